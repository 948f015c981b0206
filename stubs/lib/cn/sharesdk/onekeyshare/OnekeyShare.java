// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, a share service): show() displays what would be shared
// (title, text, url) in a dialog and sends nothing; the text shown is kept in lastShown.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	public static String lastShown;

	private String title, titleUrl, text, url, imageUrl, siteUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		lastShown = title + "\n" + text + "\n" + url;
		new AlertDialog.Builder(context).setTitle("分享").setMessage(lastShown)
				.setPositiveButton("确定", null).show();
	}
}
