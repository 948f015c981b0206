/*
 * Drives a start-time and end-time picker made of four WheelViews found inside a given layout
 * view. The caller builds it with the view and a flag for whether time selection is shown, sets
 * screenheight, then calls initDateTimePicker. That call looks up the wheels, fills them with hour
 * and minute ranges, preselects values and sizes the text. getTime afterwards reads the four
 * wheels into a range string.
 */
package com.prisatix.time;

import android.view.View;

import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.Arrays;
import java.util.List;

public class CustomHM {
	private View view;  

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	private WheelView swv_hours;
	private WheelView swv_mins;
	private WheelView ewv_hours;
	private WheelView ewv_mins;
	private static int START_YEAR = 1990, END_YEAR = 2100;

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}
	private boolean hasSelectTime;

	public CustomHM(View view) {  
		super();  
		this.view = view;  
		hasSelectTime = false;
		setView(view);
	}  


	public CustomHM(View view,boolean hasSelectTime){
		super();
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		setView(view);
	}

	/**
	 * Year, month and day are accepted but ignored; only the four time values reach the wheels.
	 */
	public void initDateTimePicker(int year, int month, int day,int shour,int smin,int ehour,int emin) {  

		initDateTimePicker( shour, smin,ehour,emin);

	}  



	public void initDateTimePicker(int shour,int smin,int ehour,int emin) {  
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };  
		String[] months_little = { "4", "6", "9", "11" };  

		final List<String> list_big = Arrays.asList(months_big);  
		final List<String> list_little = Arrays.asList(months_little);  

		swv_hours = (WheelView) view.findViewById(R.id.shour);
		swv_mins = (WheelView) view.findViewById(R.id.smin);
		ewv_hours = (WheelView) view.findViewById(R.id.ehour);
		ewv_mins = (WheelView) view.findViewById(R.id.emin);

		// When time selection is off, the wheels are hidden but are still looked up and sized
		// below, so the four view ids must exist either way.
		if(hasSelectTime){

			swv_hours.setVisibility(View.VISIBLE);
			swv_mins.setVisibility(View.VISIBLE);
			ewv_hours.setVisibility(View.VISIBLE);
			ewv_mins.setVisibility(View.VISIBLE);

			// 时
			swv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			swv_hours.setCyclic(true);
			swv_hours.setLabel("时"); 
			// Hours run 0 to 23 and the item index equals the value, so passing 14 selects hour
			// 14. Cyclic wheels wrap from 23 back to 0.
			swv_hours.setCurrentItem(shour);

			// 时
			ewv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			ewv_hours.setCyclic(true);
			ewv_hours.setLabel("时"); 
			ewv_hours.setCurrentItem(ehour);


			// 分
			swv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			swv_mins.setCyclic(true);
			swv_mins.setLabel("分");
			swv_mins.setCurrentItem(smin);
			
			// 分
			ewv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			ewv_mins.setCyclic(true);
			ewv_mins.setLabel("分");
			ewv_mins.setCurrentItem(emin);

		}else{
			swv_hours.setVisibility(View.GONE);
			swv_mins.setVisibility(View.GONE);
			ewv_hours.setVisibility(View.GONE);
			ewv_mins.setVisibility(View.GONE);
		}

		// Integer division truncates first. With screenheight 1920, 1920 / 100 = 19, giving 57
		// when selection is shown and 76 when it is not. If screenheight is still 0, the size is
		// 0.
		int textSize =0;  
		if(hasSelectTime)  
			textSize = screenheight / 100 * 3;  
		else  
			textSize = screenheight / 100 * 4;  


		swv_hours.TEXT_SIZE = textSize;
		swv_mins.TEXT_SIZE = textSize;
		ewv_hours.TEXT_SIZE = textSize;
		ewv_mins.TEXT_SIZE = textSize;



	}  

	/**
	 * Values are appended without zero padding, so 9:05 to 18:30 comes out as "9:5 - 18:30". Only
	 * valid after initDateTimePicker has assigned the wheels.
	 */
	public String getTime() {  
		StringBuffer sb = new StringBuffer();  

		sb.append(swv_hours.getCurrentItem())  
		.append(":").append((swv_mins.getCurrentItem()))
		.append(" - ").append(ewv_hours.getCurrentItem())  
		.append(":").append((ewv_mins.getCurrentItem()));  
		return sb.toString();  
	}  

	/**
	 * Must be set by the caller before initDateTimePicker, which derives the text size from it.
	 */
	public int screenheight;// 屏幕高度  

}
