/*
 * Shows order statistics for the shop whose id is saved in shared preferences, over a date range
 * the user picks. Tapping the start or end field sets Type and opens a year/month/day wheel
 * dialog, and its confirm button calls getTime, which writes subTime1 or subTime2 and rejects an
 * end date earlier than the start. The query button needs both dates set. It then calls
 * gainOrderSta, which sends a Volley GET, stores the totals and the item list in fields, and posts
 * message 1001 or 1002 to handler, which closes the progress dialog and fills the views.
 */
package com.prisatix.zshd.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.SStatisAdapter;
import com.prisatix.eneity.StatisInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.time.NumericWheelAdapter;
import com.prisatix.time.OnWheelChangedListener;
import com.prisatix.time.ScreenInfo;
import com.prisatix.time.WheelView;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SStatisticsActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout returnBtn;//返回按钮
	/**
	 * stimeTV and etimeTV open the date dialog, queryTV runs the query, and allNumTV and
	 * allMoneyTV show the totals from the last successful response.
	 */
	private TextView stimeTV,etimeTV,queryTV,allNumTV,allMoneyTV;
	private PullToRefreshListView statisList;
	
	SStatisAdapter sStatisAdapter;
	/**
	 * Each successful response replaces this list entirely rather than adding to it.
	 */
	ArrayList<StatisInfo> sinfoList = new ArrayList<>();
	ProgressDialog progressDialog;
	/**
	 * The response listener writes these and handler reads them, so they always hold the values of
	 * the latest response.
	 */
	String allNum,allMoney,userMsg;
	Dialog dialog;
	/**
	 * 1 while picking the start date and 2 for the end date; onClick sets it before timeDialog,
	 * which reads it for the title and for the confirm action.
	 */
	int Type;
	int pagenow = 1;
	/**
	 * Dates are kept in yyyy-MM-dd form; an empty string means not chosen yet, which blocks the
	 * query.
	 */
	String subTime1 = "";
	String subTime2 = "";
	
	private WheelView syear;
	private WheelView smonth;
	private WheelView sday;
	/**
	 * Year wheel range; wheel item index i stands for year START_YEAR + i, so index 34 is 2024.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_statistics);
		init();
	}
	
	public void init() {
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		stimeTV=(TextView) findViewById(R.id.stimeTV);
		etimeTV=(TextView) findViewById(R.id.etimeTV);
		queryTV=(TextView) findViewById(R.id.queryTV);
		stimeTV.setOnClickListener(this);
		etimeTV.setOnClickListener(this);
		queryTV.setOnClickListener(this);
		
		allNumTV=(TextView) findViewById(R.id.allNumTV);
		allMoneyTV=(TextView) findViewById(R.id.allMoneyTV);
		
		statisList=(PullToRefreshListView) findViewById(R.id.statisList);
		// Both pull directions are enabled, but each callback below only ends the refresh
		// animation and requests no data.
		statisList.setMode(PullToRefreshBase.Mode.BOTH);
		statisList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sets the last-updated label to the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				        statisList.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				statisList.onRefreshComplete();
			}
		});
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.stimeTV:
			Type = 1;
			timeDialog();
			break;
		case R.id.etimeTV:
			Type = 2;
			timeDialog();
			break;
		case R.id.queryTV:
			// Both ends of the range must be chosen; subTime2 is also empty again after getTime
			// rejects an end date.
			if("".equals(subTime1)||"".equals(subTime2)){
				Toast.makeText(SStatisticsActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
			}else{
				gainOrderSta();
			}
			break;
		default:
			break;
		}
	}
	
	
	//订单统计
	public void gainOrderSta(){
			// Cancelable so Back can close it; otherwise it closes only when handler receives a
			// message, which happens only after a response has been parsed.
			progressDialog = ProgressDialog.show(this, null, "加载中...");
			progressDialog.setCancelable(true);
			// Dates go out in the yyyy-MM-dd form built by getTime, e.g.
			// date1=2024-03-01&date2=2024-03-05.
			String url = Constants.SERVERURL + "/Json/tjOrder.aspx?"
					+ "shopId=" + SharePreferenceUtil.getFromSP(SStatisticsActivity.this, "shopId") + "&"
					+ "date1=" + subTime1 + "&"
					+ "date2=" + subTime2;
	        StringRequest stringResult = new StringRequest(Request.Method.GET, url,
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String result) {

	                        Log.e("httpResult===订单统计", result + "");
	                        try {
	                            JSONObject json = new JSONObject(result);
	                            int res = json.getInt("result");
	                            // result 0 means success; any other value leads to a generic
	                            // failure toast.
	                            if (res == 0) {
	                            	allNum =json.getString("sumNum");
	                            	allMoney =json.getString("sumMoney");
	                                // Data arrives as a JSON string that is parsed again into a
	                                // Gson array and mapped to StatisInfo items.
	                                String elements = json.getString("Data");
	        						JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
	        						sinfoList= Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<StatisInfo>>() {
	        						}.getType());
	        						// Views are updated in handler rather than here, so UI changes
	        						// stay together with closing the progress dialog.
	        						handler.sendEmptyMessage(1001);
	                            } else  {
	                            	userMsg = "失败";
	                            	handler.sendEmptyMessage(1002);
	                            }

	                        } catch (Exception e) {
	                            // Any JSON or cast error is only printed, and no message is
	                            // posted, so the progress dialog stays open until the user cancels
	                            // it.
	                            e.printStackTrace();
	                        }

	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        // Network errors are only logged; the progress dialog is not closed
	                        // here.
	                        Log.e("错误", error.getMessage() + "");
	                    }
	                });
	        AppController.mRequestQueue.add(stringResult);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Asks the shared Volley queue to cancel pending requests whose tag equals this activity.
		AppController.mRequestQueue.cancelAll(SStatisticsActivity.this);
	}
	
	/**
	 * Created on the UI thread, so handleMessage runs there; 1001 fills the totals and the list,
	 * and 1002 shows userMsg.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed first, for both outcomes.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				allNumTV.setText(Html.fromHtml("交易量：<font color='#FF7272'>" + allNum + "</font>"));
				
				allMoneyTV.setText(Html.fromHtml("成交金额：<font color='#FF7272'>" + allMoney + "</font>"));
				
				// A new adapter is built for each query over the freshly parsed list, so rows from
				// an earlier query are dropped.
				sStatisAdapter = new SStatisAdapter(SStatisticsActivity.this, sinfoList);
				statisList.setAdapter(sStatisAdapter);
				statisList.onRefreshComplete();
				sStatisAdapter.notifyDataSetChanged();
				break;
			case 1002:
				Toast.makeText(SStatisticsActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	
	};
	
	
	//选择时间段弹框
	public void timeDialog() {
		// Builds a fresh dialog on each call and keeps it in the dialog field, which setUpTime and
		// the button listeners use.
		dialog=new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.sh_dialog_ymd);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();    
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // The width is 90% of the display width, so a 1080 px screen gives 972.
        lp.width = (int) (d.getWidth() * 0.90);    
        
        TextView titleTV=(TextView) dialog.findViewById(R.id.titleTV);
        if(Type==1){
        	titleTV.setText("开始日期");
        }else{
        	titleTV.setText("结束日期");
        }
	
        // The wheels start on today's date.
        Calendar calendar = Calendar.getInstance();  
		int year =calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // Must run after setContentView, because it looks up the wheels inside this dialog.
        setUpTime(year, month, day);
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
				// Reads the Type field as it was set when the dialog was opened.
				if(Type==1){
        		  getTime(1);
        	     }else if(Type==2){
        		  getTime(2);
        	     }
        	 	// The dialog closes after getTime even when the end date has been rejected.
        	 	dialog.dismiss();
			}
		});
        
        dialog.show();
	}
	
	
	/**
	 * Receives month zero-based, as Calendar returns it, and day one-based.
	 */
	public void setUpTime(int year,int month,int day){
		syear = (WheelView)dialog.findViewById(R.id.year);
        smonth = (WheelView) dialog.findViewById(R.id.month);
        sday = (WheelView) dialog.findViewById(R.id.day);
        // 定义大小月份。
        String[] months_big = { "1", "3", "5", "7", "8", "10","12" };
        String[] months_little = { "4", "6", "9", "11" };
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        syear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        syear.setCyclic(true);// 可循环滚动
        syear.setLabel("年");
        // The index is the offset from START_YEAR, so 2024 becomes 34.
        syear.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
        smonth.setAdapter(new NumericWheelAdapter(1, 12));
        smonth.setCyclic(true);
        smonth.setLabel("月");
        // Calendar months are zero-based, which matches wheel index 0 for January.
        smonth.setCurrentItem(month);
        // The day count depends on month and year. February 2000 gets 29 days because 2000 is
        // divisible by 400. February 1900 gets 28 because 1900 is divisible by 100 but not by 400.
        // February 2024 gets 29.
        sday.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            sday.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            sday.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if (year % 4 == 0
                    && year % 100 != 0
                    || year % 400 == 0)
                sday.setAdapter(new NumericWheelAdapter(1, 29));
            else
                sday.setAdapter(new NumericWheelAdapter(1, 28));
            
        }
        sday.setLabel("日");
        // The day wheel index is zero-based, so day 5 is item 4.
        sday.setCurrentItem(day - 1);
        
        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            // Rebuilds the day adapter from the new year and the current month, so February
            // follows leap years; the selected day index is not reset.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue 10 gives year 2000.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(smonth
                        .getCurrentItem() + 1))) {
                    sday.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(smonth
                        .getCurrentItem() + 1))) {
                    sday.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                        sday.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        sday.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            // Applies the same rule when the month changes, using the year currently shown on the
            // year wheel.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    sday.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little
                        .contains(String.valueOf(month_num))) {
                    sday.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((syear.getCurrentItem() + START_YEAR) % 4 == 0 && (syear
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (syear.getCurrentItem() + START_YEAR) % 400 == 0)
                        sday.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        sday.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        syear.addChangingListener(wheelListener_year);
        smonth.addChangingListener(wheelListener_month);
        
        ScreenInfo screenInfo = new ScreenInfo(this);
        // 根据屏幕高度来指定选择器字体的大小
        int textSize = (screenInfo.getHeight()/100)*3;
        sday.TEXT_SIZE = textSize;
        smonth.TEXT_SIZE = textSize;
        syear.TEXT_SIZE = textSize;
	}
	
	/**
	 * The parameter Type shadows the field. It builds yyyy-MM-dd from the wheel indices, so year
	 * index 34, month index 2 and day index 4 give 2024-03-05.
	 */
	public void getTime(int Type){
		StringBuffer sb = new StringBuffer();
		int YEAR = syear.getCurrentItem() + START_YEAR;
		String years = YEAR+"";
		int MONTH = smonth.getCurrentItem() + 1;
		String months;
		// Zero-padding keeps the fixed width that the yyyy-MM-dd parse below and the query string
		// use.
		if(MONTH<10){
			months ="0"+MONTH;
		}else{
			months = MONTH+"";
		}
		int DAY = sday.getCurrentItem() + 1;
		String days;
		if(DAY<10){
			days ="0"+DAY;
		}else{
			days = DAY+"";
		}
		
		if(Type==1){
			subTime1 = years+"-"+months+"-"+days;
			stimeTV.setText(subTime1);
		}else{
			// subTime2 is set before the check and cleared again if it falls before the start
			// date.
			subTime2 = years+"-"+months+"-"+days;
			
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = df.parse(subTime1);
				Date d2 = df.parse(subTime2);
				long diff = d2.getTime() - d1.getTime();
				// Equal dates give diff 0 and are accepted, so a one-day range is allowed.
				if(diff>=0){
					etimeTV.setText(subTime2);
				}else{
					// 结束日期早于开始日期时不保留
					subTime2 = "";
					etimeTV.setText("结束日期");
					Toast.makeText(SStatisticsActivity.this, "结束日期不符合要求", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// If no start date has been chosen, parsing the empty subTime1 fails here, leaving
				// subTime2 set and etimeTV unchanged.
				e.printStackTrace();
			}
			
		}
	
	}
	
}
