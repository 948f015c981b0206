/*
 * Builds a bottom-aligned, full-width dialog in code. builder() creates the window, the cancel row
 * and an empty container; addSheetItem only records an item; show() turns the recorded items into
 * rows inside that container and then shows the dialog. builder() must run first, because
 * setCancelable, setCanceledOnTouchOutside and show all use the dialog it creates and would hit a
 * null dialog otherwise. The calls return this so they can be chained, as in new
 * ActionSheetDialog(ctx).builder().addSheetItem(...).show().
 */
package com.prisatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: one row per added item and a cancel row. Items are numbered from 1 in the
 * order they were added; tapping one closes the sheet and calls its listener with that number.
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout contentLin;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
	/**
	 * Screen density turns dp sizes into pixels: with density 2.0 a 45dp row is 90px high and the
	 * 8dp gap above cancel is 16px.
	 */
	private float density;

	public ActionSheetDialog(Context context) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// Item rows go into contentLin, which sits above the cancel row, so items always appear
		// above cancel whatever order they are added in.
		contentLin = new LinearLayout(context);
		contentLin.setOrientation(LinearLayout.VERTICAL);
		root.addView(contentLin);

		TextView cancelTV = createRow("取消", Color.GRAY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
		lp.topMargin = (int) (8 * density);
		cancelTV.setLayoutParams(lp);
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the sheet; no item listener is called.
				dialog.dismiss();
			}
		});
		root.addView(cancelTV);

		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The width is set to match the screen so the sheet spans the bottom edge instead of
		// wrapping its content.
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		for (int i = 0; i < sheetItemList.size(); i++) {
			final int index = i + 1;
			final SheetItem item = sheetItemList.get(i);
			TextView itemTV = createRow(item.name, Color.parseColor(item.color.getColor()));
			itemTV.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density)));
			itemTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs, and an item with a null listener
					// just closes it.
					dialog.dismiss();
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
				}
			});
			// Lines go only between items: three items get two lines, and there is none before the
			// first.
			if (i > 0) {
				// 1px 分隔线
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				contentLin.addView(line);
			}
			contentLin.addView(itemTV);
		}
		dialog.show();
	}

	private TextView createRow(String text, int textColor) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(textColor);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		return tv;
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		public SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * Holds a color string that show() hands to Color.parseColor for the row text.
		 */
		Blue("#037BFF");

		private String color;

		private SheetItemColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}
}
