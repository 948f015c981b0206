/*
 * Settings screen that routes taps on its rows to web pages, a feedback screen, cache clearing, an
 * update check and sign-out. The update check runs in two halves. GainVer posts to the version
 * endpoint on a MyThreadFactory worker, stores serverVersion and upLoadApkUrl, and signals
 * handler. Handler runs on the main thread, closes the progress dialog and, on code 1001, calls
 * checkVersion. checkVersion compares against localVersion, which initGlobal fills from the
 * package versionCode during onCreate.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.help.DataCleanManager;
import com.prisatix.help.MyThreadFactory;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/****
 * ==================================================
 * 功          能:设置
 * ==================================================
 */
public class SetUpActivity extends Activity implements View.OnClickListener{

	Intent intent = null;
	private RelativeLayout returnBtn;
	private RelativeLayout oneRel;
	private RelativeLayout twoRel;
	private RelativeLayout threeRel;
	private RelativeLayout fourRel;
	private RelativeLayout fiveRel;
	private RelativeLayout sixRel;
	
	private Button outlogBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		
		init();
		// Run in onCreate so localVersion is set before any tap on fourRel can start a check. If
		// getPackageInfo throws, localVersion stays 0, and any positive server version is then
		// treated as newer.
		initGlobal();
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		oneRel    = (RelativeLayout)findViewById(R.id.oneRel);
		twoRel    = (RelativeLayout)findViewById(R.id.twoRel);
		threeRel  = (RelativeLayout)findViewById(R.id.threeRel);
		fourRel   = (RelativeLayout)findViewById(R.id.fourRel);
		fiveRel   = (RelativeLayout)findViewById(R.id.fiveRel);
		sixRel    = (RelativeLayout)findViewById(R.id.sixRel);
		
		outlogBtn = (Button)findViewById(R.id.outlogBtn);
		
		returnBtn.setOnClickListener(this);
		oneRel.setOnClickListener(this);
		twoRel.setOnClickListener(this);
		threeRel.setOnClickListener(this);
		fourRel.setOnClickListener(this);
		fiveRel.setOnClickListener(this);
		sixRel.setOnClickListener(this);
		
		outlogBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnBtn:
			finish();
			break;
		case R.id.oneRel:
			intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", Constants.SERVERURL+"/Json/content.aspx?id=2");
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		case R.id.twoRel:
			// Two separate stores are wiped: DataCleanManager handles the app data plus the named
			// folder on external storage, and a fresh BitmapUtils clears the xUtils image cache.
			// The toast appears whatever those calls did.
			DataCleanManager.cleanApplicationData(SetUpActivity.this, Environment.getExternalStorageDirectory()+ "/Zgchaoshiwang");
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.clearCache();
			Toast.makeText(this, "已清除缓存", Toast.LENGTH_SHORT)
			.show();
			break;
		case R.id.threeRel:
			intent = new Intent(this,SuggestActivity.class);
			startActivity(intent);
			break;
		case R.id.fourRel:
			GainVer();
			break;
		case R.id.fiveRel:
			intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", Constants.SERVERURL+"/Json/content.aspx?id=3");
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		case R.id.sixRel:
			
			break;
		case R.id.outlogBtn:
			// Writing null under memberId is what clears the signed-in member for readers of that
			// key. MainActivity.jumpWhere(1) is called before finish, so it runs while this screen
			// is still open.
			SharePreferenceUtil.saveToSP(SetUpActivity.this, "memberId", null);
			MainActivity.jumpWhere(1);
			finish();
			break;
		}
	}
	
	/**
	 * 版本更新
	 */
	ProgressDialog progressDialog;
	float localVersion;
	float serverVersion;
	String upLoadApkUrl;
	public void initGlobal() {	
			try {
				PackageInfo pinfo=getPackageManager().getPackageInfo(getPackageName(),0);
				// versionCode is an int stored as a float so checkVersion can compare it directly
				// with the server's parsed float.
				localVersion=pinfo.versionCode;
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
	}
	public void GainVer(){
		// A cancelable dialog can be dismissed with back while the request runs, but the result
		// still arrives through handler and may open the update dialog.
		progressDialog = ProgressDialog.show(SetUpActivity.this, null, "检测中...");
		progressDialog.setCancelable(true);
		MyThreadFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String urlOrder = Constants.VERSIONURL + "/json/version.aspx?appid=4781";
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost(urlOrder);
		        try {
		            HttpResponse response = httpClient.execute(request);
		            HttpEntity entity=response.getEntity();
		                        
		            // A non-200 status, a res other than 1, a non-numeric ver_and or any thrown
		            // exception all end as message 100, which only closes the dialog.
		            if(response.getStatusLine().getStatusCode()==200){
		            	String httpResult=EntityUtils.toString(entity);
	            		JSONObject jsonObject = new JSONObject(httpResult);
		                int ret = jsonObject.getInt("res");
		                if(ret==1){
		                	String ver_and = jsonObject.getString("ver_and");
		                	// serverVersion and upLoadApkUrl are written here on the worker
		                	// thread. They are read on the main thread in checkVersion only after
		                	// message 1001 is delivered.
		                	serverVersion=Float.parseFloat(ver_and);
			                upLoadApkUrl = jsonObject.getString("durl_and");
			                handler.sendEmptyMessage(1001);
		                }else{
		                	handler.sendEmptyMessage(100);
		                }
		            }else{           	
		        		handler.sendEmptyMessage(100);
		            }
		        }catch(Exception e) {
		            e.printStackTrace();
		            handler.sendEmptyMessage(100);
		        }
			}
		});
	}
	/**升级程序**/
	public void checkVersion() {
		// Example: versionCode 12 and ver_and "13" gives 12.0 < 13.0, so the dialog appears. A
		// ver_and of "12" or "11.5" takes the else branch.
		if (localVersion < serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(SetUpActivity.this);
			alert.setTitle("软件升级")
					.setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// UpdateService is given the app name resource id and the download URL
							// from the last successful check. The download itself is left to that
							// service.
							Intent updateIntent = new Intent(SetUpActivity.this,UpdateService.class);
							updateIntent.putExtra("titleId", R.string.app_name);
							updateIntent.putExtra("apkUrl", upLoadApkUrl);
							startService(updateIntent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			alert.create().show();
		} else {
				Toast.makeText(SetUpActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				// When no update is needed, an APK named after the app, left in
				// Constants.downloadDir by an earlier download, is removed.
				File downloadDir =new File(Constants.downloadDir ,getResources().getString(R.string.app_name)+".apk");
				if (downloadDir.exists()) {
					downloadDir.delete();
				}
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed for every message before dispatch, so both the success and the
			// failure path end the spinner.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 100:
				break;
			case 1001:
				checkVersion();
				break;		
			}
		}
	};
}
