/*
 * Lists balance records, each row showing whether the entry is income or a withdrawal, its signed
 * amount and its date, reusing a recycled row's Holder through its tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.SHRecordInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class SHRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;

	private ArrayList<SHRecordInfo> sinfoList = new ArrayList<SHRecordInfo>();
	private Holder holder;

	public SHRecordAdapter(Context context, ArrayList<SHRecordInfo> sinfoList) {
		this.context = context;
		// The caller's list is kept by reference, so later changes to it are what the list shows
		// after a data-changed notice.
		this.sinfoList = sinfoList;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	public int getCount() {
		return sinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return sinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.sh_record_item, null);
			holder.statusTV = (TextView) convertView.findViewById(R.id.statusTV);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.timeTV);
			holder.valueTV = (TextView) convertView
					.findViewById(R.id.valueTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// zt "1" means income, labelled 收入 with a plus sign; every other zt, null included, counts
		// as a withdrawal, labelled 提现 with a minus sign. Example: money "20" with zt "2" shows as
		// -20.
		if("1".equals(sinfoList.get(position).getZt())){
			holder.statusTV.setText("收入");
			holder.valueTV.setText("+"+sinfoList.get(position).getMoney());
		}else{
			holder.statusTV.setText("提现");
			holder.valueTV.setText("-"+sinfoList.get(position).getMoney());
		}
		// The date is shown exactly as getPudate returns it, with no formatting.
		holder.timeTV.setText(sinfoList.get(position).getPudate());
		
		return convertView;
	}


	public class Holder {
		TextView statusTV;
		TextView timeTV;
		TextView valueTV;
	}
}
