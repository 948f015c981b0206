/*
 * Builds a small white dialog in code, with a spinner above a text line. ShowDialog creates and
 * shows a new dialog on each call, and DisMiss closes the one from the latest call.
 */
package com.prisatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisatix.zzgchaoshiwang.cyx.R;

/**
 * The app's loading dialog: a spinner with a short text, shown while a request runs.
 * Back cancels it, so it does not stay up when no answer comes.
 */
public class ProgressDialog {

	private Dialog dialog;

	public void ShowDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The padding is 20dp converted to pixels, for example 60px at density 3.0.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(context));
		TextView msgTV = new TextView(context);
		msgTV.setText("加载中...");
		layout.addView(msgTV);

		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		// Touching outside does not close it; only back or DisMiss does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void DisMiss() {
		// Does nothing if ShowDialog was never called or the dialog is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
