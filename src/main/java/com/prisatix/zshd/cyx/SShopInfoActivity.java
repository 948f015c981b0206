/*
 * Shows a shop's profile (name, introduction, phone, opening hours, and rest/restock hours) from
 * the SHShopInfo passed in the launching Intent, next to the user's avatar and nickname from
 * shared preferences. Tapping a row stores which field is being edited in whoId and opens either a
 * text dialog or a dialog with four time wheels. Confirming saves the new value into SContent or
 * the subYY/subXX fields and calls reviseShopInfo, which sends one GET request through the shared
 * Volley queue. The request callbacks post 1001 or 1002 to handler, which closes the progress
 * dialog and then updates or restores the row. whoId, Type, SContent and the time fields are
 * shared by these steps, and each new edit overwrites them.
 */
package com.prisatix.zshd.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.eneity.SHShopInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.time.NumericWheelAdapter;
import com.prisatix.time.ScreenInfo;
import com.prisatix.time.WheelView;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 商家主界面信息
 */
public class SShopInfoActivity extends Activity implements OnClickListener{

	BitmapUtils bitmapUtils;
	/**
	 * onCreate replaces this instance with the one read from the Intent extra.
	 */
	SHShopInfo shShopInfo = new SHShopInfo();
	
	private RelativeLayout returnBtn,oneRel,twoRel,threeRel,fourRel,fiveRel;
	private TextView userNameTV,nameTV,contentTV,phoneTV,yyTimeTV,xxTimeTV;
	CircularImageOther headImg;
	
	Dialog dialog;
	//id 1：店铺名称；2：店铺介绍；3:店铺电话；4:营业时间；5:休息、补货时间；
	int whoId;
	/**
	 * Holds the trimmed, non-empty text from the edit dialog. It is sent URL-encoded and shown in
	 * the row when the edit succeeds.
	 */
	String SContent;
	
	ProgressDialog progressDialog;
	/**定义时间所需资源*/
	private WheelView swv_hours, swv_mins, ewv_hours, ewv_mins;
	//Type 1：编辑营业时间；2：休息、补货时间；
	int Type;
	/**
	 * These hold "HH:mm" strings that getTime writes and reviseShopInfo puts in the URL, for
	 * example "06:00" and "18:00".
	 */
	String subYYTime1,subYYTime2,subXXTime1,subXXTime2;

	/**
	 * Set just before message 1002 is sent, and shown as that message's toast.
	 */
	String userMsg;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed before either outcome is handled, so the spinner goes
			// away on success and on failure alike.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				if(whoId==1){
					nameTV.setText(SContent);
				}else if(whoId==2){
					contentTV.setText(SContent);
				}else if(whoId==3){
					phoneTV.setText(SContent);
				}
				Toast.makeText(SShopInfoActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
				break;
			case 1002:
				// On failure the rows are rewritten from shShopInfo, which no response updates, so
				// a time range shown before the reply reverts to the values the screen opened
				// with.
				if(whoId==4){
					yyTimeTV.setText(shShopInfo.getShopYyDate1()+" - "+shShopInfo.getShopYyDate2());
				}else if(whoId==5){
					xxTimeTV.setText(shShopInfo.getShopXxDate1()+" - "+shShopInfo.getShopXxDate2());
				}
				if(whoId==1){
					nameTV.setText(URLDecoder.decode(shShopInfo.getShopName()));
				}else if(whoId==2){
					contentTV.setText(URLDecoder.decode(shShopInfo.getShopJjeShao()));
				}else if(whoId==3){
					phoneTV.setText(shShopInfo.getShopPhone());
				}
				Toast.makeText(SShopInfoActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_shopinfo);
		
		bitmapUtils = new BitmapUtils(this);
		// The profile comes from the Intent, so every row below depends on this extra.
		shShopInfo = (SHShopInfo) getIntent().getSerializableExtra("shShopInfo");
		init();
	}
	
	public void init(){
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		oneRel=(RelativeLayout) findViewById(R.id.oneRel);
		twoRel=(RelativeLayout) findViewById(R.id.twoRel);
		threeRel=(RelativeLayout) findViewById(R.id.threeRel);
		fourRel=(RelativeLayout) findViewById(R.id.fourRel);
		fiveRel=(RelativeLayout) findViewById(R.id.fiveRel);
		returnBtn.setOnClickListener(this);
		oneRel.setOnClickListener(this);
		twoRel.setOnClickListener(this);
		threeRel.setOnClickListener(this);
		fourRel.setOnClickListener(this);
		fiveRel.setOnClickListener(this);
		
		headImg=(CircularImageOther) findViewById(R.id.headImg);
		userNameTV=(TextView) findViewById(R.id.userNameTV);
		nameTV=(TextView) findViewById(R.id.nameTV);
		contentTV=(TextView) findViewById(R.id.contentTV);
		phoneTV=(TextView) findViewById(R.id.phoneTV);
		yyTimeTV=(TextView) findViewById(R.id.yyTimeTV);
		xxTimeTV=(TextView) findViewById(R.id.xxTimeTV);
		
		
		bitmapUtils.display(headImg, SharePreferenceUtil.getFromSP(this, "headImg"));
		String usernick = SharePreferenceUtil.getFromSP(this, "nick");
		String phone = SharePreferenceUtil.getFromSP(this, "phone");
		// If no nickname is stored, the phone number from preferences is shown in its place.
		if(usernick==null||"".equals(usernick)){
			userNameTV.setText(phone);
		}else{
			userNameTV.setText(usernick);
		}
		
		// Name and introduction are kept URL-encoded, so they are decoded here, in the failure
		// path, and encoded again when sent.
		nameTV.setText(URLDecoder.decode(shShopInfo.getShopName()));
		
		contentTV.setText(URLDecoder.decode(shShopInfo.getShopJjeShao()));
		phoneTV.setText(shShopInfo.getShopPhone());
		// Each time row shows "start - end", the same format getTime returns.
		yyTimeTV.setText(shShopInfo.getShopYyDate1()+" - "+shShopInfo.getShopYyDate2());
		xxTimeTV.setText(shShopInfo.getShopXxDate1()+" - "+shShopInfo.getShopXxDate2());
	}

	@Override
	public void onClick(View v) {
		// Rows 1–3 open the text dialog. Rows 4 and 5 also set Type, which chooses the dialog
		// title and which subYY/subXX pair getTime fills.
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.oneRel:
			whoId=1;
			editDialog();
			break;
		case R.id.twoRel:
			whoId=2;
			editDialog();
			break;
		case R.id.threeRel:
			whoId=3;
			editDialog();
			break;
		case R.id.fourRel:
			whoId=4;
			Type=1;
			customTimeDialog();
			break;
		case R.id.fiveRel:
			whoId=5;
			Type=2;
			customTimeDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 修改商家信息
	 */
	public void reviseShopInfo() {
		// The dialog is cancelable, so the back key can hide the spinner while the request keeps
		// running.
		progressDialog = ProgressDialog.show(SShopInfoActivity.this, null, "修改中...");
		progressDialog.setCancelable(true);
		
		String shopId = SharePreferenceUtil.getFromSP(SShopInfoActivity.this,"shopId");
		String url = null;
		// whoId is read at call time, so onClick must set it before either dialog can call this.
		// Name, intro and phone are URL-encoded, while the HH:mm times go into the URL as they are.
		if(whoId==1){
			url = Constants.SERVERURL + "/Json/editShopName.aspx?"
					+ "shopId=" + shopId+"&"
					+ "shopName=" + URLEncoder.encode(SContent);
		}else if(whoId==2){
			url = Constants.SERVERURL + "/Json/editShopJjeShao.aspx?"
					+ "shopId=" + shopId+"&"
					+ "shopJjeShao=" + URLEncoder.encode(SContent);
		}else if(whoId==3){
			url = Constants.SERVERURL + "/Json/editShopPhone.aspx?"
					+ "shopId=" + shopId+"&"
					+ "shopPhone=" +URLEncoder.encode(SContent);
		}else if(whoId==4){
			url = Constants.SERVERURL + "/Json/editYyDate.aspx?"
					+ "shopId=" + shopId+"&"
					+ "shopYyDate1=" + subYYTime1+"&"
					+ "shopYyDate2=" +subYYTime2;
		}else if(whoId==5){
			url = Constants.SERVERURL + "/Json/editXxDate.aspx?"
					+ "shopId=" + shopId+"&"
					+ "shopXxDate1=" + subXXTime1+"&"
					+ "shopXxDate2=" +subXXTime2;
		}
			
		// The body must be JSON with an integer "result" field.
		StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					Log.e("httpResult===修改店铺信息", result+"");
					// Only result 0 counts as success. Any other result, an unparsable body or a
					// network error takes the failure path (1002).
					try {
						JSONObject json = new JSONObject(result);
						int res = json.getInt("result");
						if(res==0){
							handler.sendEmptyMessage(1001);
						}else{
							userMsg = "失  败";
							handler.sendEmptyMessage(1002);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("错误", error.getMessage()+"");
					userMsg = "网络错误";
					handler.sendEmptyMessage(1002);
				}
			});
		AppController.mRequestQueue.add(stringResult);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}
	
	/**
	 * 修改信息
	 */
	public void editDialog(){
		// The dialog field is replaced on each open, and the buttons inside dismiss whichever
		// dialog it currently holds.
		dialog = new Dialog(SShopInfoActivity.this, R.style.MyDialog);
		dialog.setContentView(R.layout.sh_dialog_edit);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		/**设置对话框大小***/
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = this.getWindowManager();
		// The width is 90% of the display width, so a 1080-pixel-wide screen gives 972.
		lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());
		//控件
		TextView titleTV=(TextView) dialog.findViewById(R.id.titleTV);
		final EditText contentET=(EditText) dialog.findViewById(R.id.contentET);
		//赋值
		if(whoId==1){
			titleTV.setText("编辑店铺名称");
		}else if(whoId==2){
			titleTV.setText("编辑店铺介绍");
		}else if(whoId==3){
			titleTV.setText("编辑店铺电话");
			// The phone input type brings up a phone keypad.
			contentET.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		
		Button cancleBtn=(Button) dialog.findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		Button sureBtn=(Button) dialog.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If the input is blank after trimming, a toast is shown and the dialog stays
				// open. Otherwise the request starts and the dialog closes.
				SContent = contentET.getText().toString().trim();
				if(SContent==null||"".equals(SContent)){
					Toast.makeText(SShopInfoActivity.this, "请输入相关信息", Toast.LENGTH_SHORT).show();
				}else{
					reviseShopInfo();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 设置时间
	 */
	public void customTimeDialog(){
		dialog = new Dialog(SShopInfoActivity.this, R.style.MyDialog);
		dialog.setContentView(R.layout.sh_dialog_hm);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		/**设置对话框大小***/
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = this.getWindowManager();
		lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());
		
		TextView titleTV=(TextView) dialog.findViewById(R.id.titleTV);
		if(Type==1){
			titleTV.setText("选择营业时间");
		}else{
			titleTV.setText("选择休息、补货时间");
		}
		// The wheels always open at 06:00 to 18:00, whatever times the shop has saved.
		setUpTime(6,0,18,0);
		
		Button cancleBtn=(Button) dialog.findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		Button sureBtn=(Button) dialog.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Type==1){
					// getTime must run before reviseShopInfo because it fills the subYY/subXX
					// fields the URL reads. On failure, the 1002 handler puts the old times back
					// in the row.
					yyTimeTV.setText(getTime(Type));
				}else if(Type==2){
					xxTimeTV.setText(getTime(Type));
				}
				reviseShopInfo();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Looks the wheels up in the current dialog, so it has to run after customTimeDialog sets that
	 * dialog's content view.
	 */
	public void setUpTime(int shour,int smin,int ehour,int emin) {
		swv_hours = (WheelView) dialog.findViewById(R.id.shour);
		swv_mins = (WheelView) dialog.findViewById(R.id.smin);
		ewv_hours = (WheelView) dialog.findViewById(R.id.ehour);
		ewv_mins = (WheelView) dialog.findViewById(R.id.emin);
		// 初始化时
		// 所选的时、分
		swv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		// 设置是否循环滚动
		swv_hours.setCyclic(true);
		// 设置初始值
		swv_hours.setLabel("时");
		swv_hours.setCurrentItem(shour);
		ewv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		ewv_hours.setCyclic(true);
		ewv_hours.setLabel("时");
		ewv_hours.setCurrentItem(ehour);
		
		swv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		swv_mins.setCyclic(true);
		swv_mins.setLabel("分");
		swv_mins.setCurrentItem(smin);
		ewv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		ewv_mins.setCyclic(true);
		ewv_mins.setLabel("分");
		ewv_mins.setCurrentItem(emin);

		int textSize = 0;
		ScreenInfo screenInfo = new ScreenInfo(SShopInfoActivity.this);
		// The integer division happens first, so a screen height of 1920 gives 19 * 3 = 57, and
		// 1999 also gives 57.
		textSize = (screenInfo.getHeight() / 100) * 3;
		swv_hours.TEXT_SIZE = textSize;
		swv_mins.TEXT_SIZE = textSize;
		ewv_hours.TEXT_SIZE = textSize;
		ewv_mins.TEXT_SIZE = textSize;
	}
	
	/**
	 * Builds "HH:mm - HH:mm" from the four wheels and also saves the two halves. Type 1 fills
	 * subYYTime1/2, and any other value fills subXXTime1/2. For example, wheels at 6, 5, 18, 30
	 * give "06:05 - 18:30".
	 */
	public String getTime(int Type) {
		StringBuffer sb = new StringBuffer();
		String shour = "";
		String smin = "";
		String ehour = "";
		String emin = "";
		// Values 0 to 9 get a leading zero, so each part is always two digits.
		if (swv_hours.getCurrentItem() < 10) {
			shour = "0" + swv_hours.getCurrentItem();
		} else {
			shour = swv_hours.getCurrentItem() + "";
		}
		if (swv_mins.getCurrentItem() < 10) {
			smin = "0" + swv_mins.getCurrentItem();
		} else {
			smin = swv_mins.getCurrentItem() + "";
		}
		if (ewv_hours.getCurrentItem() < 10) {
			ehour = "0" + ewv_hours.getCurrentItem();
		} else {
			ehour = ewv_hours.getCurrentItem() + "";
		}
		if (ewv_mins.getCurrentItem() < 10) {
			emin = "0" + ewv_mins.getCurrentItem();
		} else {
			emin = ewv_mins.getCurrentItem() + "";
		}
		if(Type==1){
			subYYTime1 = shour + ":" + smin;
			subYYTime2 = ehour + ":" + emin;
		}else{
			subXXTime1 = shour + ":" + smin;
			subXXTime2 = ehour + ":" + emin;
		}
		// The returned text uses the same halves just stored, so the row and the request match.
		sb.append(shour).append(":").append(smin).append(" - ").append(ehour).append(":").append(emin);
		return sb.toString();
	}
}
