// Stand-in for the zlistview library's BaseSwipeAdapter (com.zpersonal.zlistview, served by no registry):
// a BaseAdapter whose rows are made once by generateView and filled by fillValues.
package com.zpersonal.zlistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zpersonal.zlistview.widget.ZSwipeItem;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			// 复用的行先收起
			ZSwipeItem item = (ZSwipeItem) v.findViewById(getSwipeLayoutResourceId(position));
			if (item != null) {
				item.close();
			}
		}
		fillValues(position, v);
		return v;
	}
}
