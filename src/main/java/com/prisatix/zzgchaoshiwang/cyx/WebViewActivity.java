/*
 * Shows a title row and a WebView for the page named in the intent; the back row finishes the
 * activity.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the "title" extra in the title row and loads the "url" extra (content.aspx pages:
 * agreement, about us).
 */
public class WebViewActivity extends Activity {

	private RelativeLayout returnBtn;
	private TextView titleTV;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
	}

	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleTV = (TextView)findViewById(R.id.titleTV);
		// A missing "title" extra leaves the title empty.
		titleTV.setText(getIntent().getStringExtra("title"));
		webView = (WebView)findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());    //链接在本页打开
		// Loads the "url" extra exactly as given, so the caller must pass a full address.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
