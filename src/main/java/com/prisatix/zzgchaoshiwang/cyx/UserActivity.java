/*
 * Profile screen that loads the member's avatar, nickname, name, phone and address, and lets the
 * user replace the avatar. onStart always calls gainMemberInfo, so returning from the edit screens
 * reloads the data. The Volley callback stores the parsed UserInfo and posts 1001 so Assign fills
 * the views. The avatar flow runs imgsPopWin, then the camera (request 1) or the gallery (request
 * 2), then a system crop (request 111), then reviseMemInfo's multipart upload, which on success
 * posts 1003 to fetch and show the info again. The image path passes between these steps in the
 * static Constants.HEADIMG.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.dialog.ActionSheetDialog;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 个人中心(设置/用户信息)
 */
public class UserActivity extends Activity implements View.OnClickListener{

	private TextView addrTV, nickTV, nameTV, phoneTV;
	private RelativeLayout returnBtn, headRel, nickRel, nameRel, phoneRel, addrRel;
	private CircularImageOther headImg;
	/**
	 * This is read once, when the activity object is constructed. Later mounts or unmounts are not
	 * seen by doTakePhoto or onActivityResult.
	 */
	String storageState = Environment.getExternalStorageState();
	
	Intent intent = null;
	/**
	 * It is replaced wholesale by the Gson result on each successful load. onClick passes its
	 * current nickname and name to ReviseActivity, so before the first load completes those extras
	 * are whatever a fresh UserInfo holds.
	 */
	UserInfo userInfo = new UserInfo();
	BitmapUtils bitmapUtils;
	
	ProgressDialog progressDialog;
	String userMsg;

	/**
	 * Every message cancels the current progress dialog before dispatch, and 1003 then opens a new
	 * one through gainMemberInfo. Codes not listed here, such as 100 from reviseMemInfo, only
	 * cancel the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				Toast.makeText(UserActivity.this, "失  败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				gainMemberInfo();
				break;
			default:
				break;
			}
        };
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		bitmapUtils = new BitmapUtils(this);
		init();
	}
	
	/**
	 * 控件初始化
	 */
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		headRel = (RelativeLayout) findViewById(R.id.headRel);
		nickRel = (RelativeLayout) findViewById(R.id.nickRel);
		nameRel = (RelativeLayout) findViewById(R.id.nameRel);
		phoneRel = (RelativeLayout) findViewById(R.id.phoneRel);
		addrRel = (RelativeLayout) findViewById(R.id.addrRel);

		returnBtn.setOnClickListener(this);
		headRel.setOnClickListener(this);
		nickRel.setOnClickListener(this);
		nameRel.setOnClickListener(this);
		phoneRel.setOnClickListener(this);
		addrRel.setOnClickListener(this);

		headImg = (CircularImageOther) findViewById(R.id.headImg);

		nickTV = (TextView) findViewById(R.id.nickTV);
		nameTV = (TextView) findViewById(R.id.nameTV);
		phoneTV = (TextView) findViewById(R.id.phoneTV);
		addrTV = (TextView) findViewById(R.id.addrTV);
	}
	
	/**
	 * 数据赋值
	 */
	public void Assign(){
		// BitmapUtils loads the avatar from the value of getImg asynchronously. The text views are
		// set directly from the parsed object.
		bitmapUtils.display(headImg, userInfo.getImg());
		nickTV.setText(userInfo.getNicheng());
		nameTV.setText(userInfo.getName());
		phoneTV.setText(userInfo.getPhone());
		addrTV.setText(userInfo.getAdress());
	}

	@Override
	public void onStart() {
		// onStart runs on first launch and on every return from ReviseActivity, AddrActivity, the
		// camera, the gallery or the crop screen. So each return triggers a fresh request and a
		// new progress dialog.
		super.onStart();
		gainMemberInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.headRel:
			imgsPopWin();
			break;
		case R.id.nickRel:
			// typeId tells ReviseActivity which field is being edited: 0 for the nickname and 1
			// for the name. The content extra pre-fills the current value.
			intent = new Intent(UserActivity.this, ReviseActivity.class);
			intent.putExtra("content", userInfo.getNicheng());
			intent.putExtra("typeId", "0");
			startActivity(intent);
			break;
		case R.id.nameRel:
			intent = new Intent(UserActivity.this, ReviseActivity.class);
			intent.putExtra("content", userInfo.getName());
			intent.putExtra("typeId", "1");
			startActivity(intent);
			break;
		case R.id.addrRel:
			Intent intent = new Intent(UserActivity.this, AddrActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取会员基本信息
	 */
	public void gainMemberInfo(){
		// A new dialog is created on every call and stored in the same field, so the handler can
		// only cancel the most recent one.
		progressDialog = ProgressDialog.show(UserActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/personal.aspx?"
				+ "customId="+ SharePreferenceUtil.getFromSP(UserActivity.this, "memberId");
	
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
		   		new Response.Listener<String>() {
		                @Override
		                public void onResponse(String result) {
		                	Log.e("httpResult===会员基本信息", result + "");
		                	JSONObject obj;
		                	try {
		                		obj=new JSONObject(result);
		                		int code=obj.getInt("result");
		                		// Only result 0 replaces userInfo. The whole response body is
		                		// mapped onto UserInfo by Gson, so its top-level keys must match
		                		// the entity's fields.
		                		if (code==0) {
									userInfo = Constants.gson.fromJson(result, UserInfo.class);
		                			handler.sendEmptyMessage(1001);
		                		}else {
		                			handler.sendEmptyMessage(1002);
		                		}
							} catch (Exception e) {
								e.printStackTrace();
							}
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	Log.e("错误", error.getMessage() + "");
		                }
		            });
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 修改会员信息
	 */
	public void reviseMemInfo(){
		// The request is sent as a multipart POST through xUtils. customId is always present; the
		// file part is added only when Constants.HEADIMG holds a path, which doTakePhoto or
		// onActivityResult set before the crop.
		RequestParams params = new RequestParams();
		params.addBodyParameter("customId", SharePreferenceUtil.getFromSP(UserActivity.this, "memberId"));
		if (!"".equals(Constants.HEADIMG)) {
			params.addBodyParameter("file", new File(Constants.HEADIMG));
		}

		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL + "/Json/editImg.aspx";
	
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("httpResult===修改个人信息", url + "\n" + arg0.result);
		            	JSONObject obj;
						try {
							obj = new JSONObject(arg0.result);
							int dataCode = obj.getInt("result");

							if (!"".equals(arg0.result)) {
								if (dataCode == 0) {
									// Clearing the shared path after a successful upload keeps a
									// later call from attaching the same file again. Message 1003
									// then reloads the profile so the new avatar is displayed.
									Constants.HEADIMG = "";
									handler.sendEmptyMessage(1003);
								}else {
									handler.sendEmptyMessage(1002);
								}
							} else {
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}

	/***********************************************************************************************************
	 * 拍照/相册
	 */

	public void imgsPopWin(){
		// Each sheet item starts an activity for a result with its own request code, 1 for the
		// camera and 2 for the gallery. onActivityResult uses that code to choose the next step.
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).
			addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					doTakePhoto();
				}
			}).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					doChoosePhoto();
				}
			}).show();
	}
	
	/**
	 * 拍照获取图片
	 */
	public void doTakePhoto() {
		// When external storage is not mounted, the method returns without launching anything and
		// leaves HEADIMG unchanged.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()+"/Zgchaoshiwang");
			if (!file.exists()) {
				file.mkdirs();
			}
			// The file name is the current time in the yyyyMMdd_hhmmss pattern, so captures taken
			// in different seconds get separate files.
			String time = (String) DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA));
			Constants.HEADIMG = Environment.getExternalStorageDirectory() + "/Zgchaoshiwang/" + time +".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its image to this Uri, which is the same path just stored in
			// HEADIMG. That is how onActivityResult finds the file without reading the returned
			// Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/Zgchaoshiwang", time +".jpg")));
			// 启动拍照,并保存到临时文件
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 从相册获取图片
	 */
	public void doChoosePhoto() {
		Intent getImage = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(getImage, 2);
	}

	String filepath = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result for any request code does nothing. The upload is therefore reached
		// only when the camera or gallery and then the crop all return RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				System.out.println("进入拍照后回调");

				File picture = new File(Constants.HEADIMG);
				if (picture.exists()) {
					System.out.println("file is exists");
				}
				// For a camera shot, the crop reads from and writes back to the same file,
				// replacing the original with the cropped square.
				startPhotoZoom(Uri.fromFile(picture), Uri.fromFile(picture));
			}

			if (requestCode == 2) {
				// This local Uri shadows the filepath field. The gallery result is used only as
				// the crop source, while the crop output goes to a fresh time-named file whose
				// path is stored in HEADIMG.
				Uri filepath = data.getData();// 相册中所选图片的Uri
				String time = (String) DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA));
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(Environment.getExternalStorageDirectory()+"/Zgchaoshiwang");
					if (!file.exists()) {
						file.mkdirs();
					}
				}

				Constants.HEADIMG = Environment.getExternalStorageDirectory() + "/Zgchaoshiwang/" + time +".jpg";

				startPhotoZoom(filepath, Uri.fromFile(new File(
						Constants.HEADIMG)));
			}

			// 111 is the crop result. By this point the cropped image is at HEADIMG, which
			// reviseMemInfo uploads.
			if (requestCode == 111) {
				reviseMemInfo();
			}
		}

	}

	public void startPhotoZoom(Uri uri, Uri uri2) {
		// upfileFlag is a shared static set before every crop launch; nothing in this class reads
		// it.
		Constants.upfileFlag = true;
		Intent intent = new Intent("com.android.camera.action.CROP");// 调用系统图片剪切功能

		intent.setDataAndType(uri, "image/*");
		//设置可缩放、剪裁
		intent.putExtra("crop", "true");
		//设置宽高比例
		intent.putExtra("aspectX", 1);
		// aspectX and aspectY of 1 force a square selection, and outputX and outputY scale it to
		// 500 by 500 pixels.
		intent.putExtra("aspectY", 1);
		//设置裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
		// return-data false asks the crop activity to write to EXTRA_OUTPUT rather than return a
		// bitmap in the result Intent. That is why request 111 reads nothing from data.
		intent.putExtra("return-data", false);

		intent.putExtra("noFaceDetection", true);
		// 这里我们在把裁剪后的图片保存了一份高清图片在指定位置了，所以这里就不要去接收了，如果接收有可能会报错
		//发送裁剪信号
		startActivityForResult(intent, 111);

	}

}
