/*
 * Holds app-wide static settings and shared objects: the server base addresses that request URLs
 * are built on, one Gson and one JsonParser reused for parsing responses, screen measurements, and
 * flags that other screens set and read.
 */
package com.prisatix.pub;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class Constants {

	//服务器地址
	public static String SERVERURL ="http://shop-api.example";
	//版本检测服务器地址
	public static String VERSIONURL ="http://203.0.113.10:8888";

	public static int mHeight;
	public static int mWidth;
	public static float scale;
	public static int serverVersion;
	public static int localVersion;
	public static String url;

	/**
	 * Shared instances: SMerManActivity parses its data array with parser and maps it to objects
	 * with gson.
	 */
	public static Gson gson = new Gson();
	public static JsonParser parser = new JsonParser();

	public static String upLoadApkUrl = "";
	public static String downloadDir = "jutaoapp/download/";

	public static ArrayList<Activity> activity = new ArrayList<Activity>();//存放已打开的activity

	public static boolean upfileFlag = false;//初次进入上传图片flag

	public static boolean fragment = false;//fragment跳转后标记刷新

	public static String PHOTO_PATH ="";

	public static String HEADIMG = "";



	public static float density = 0;
	public static int scaleHeight = 0;

	public static int mScreenHeight = 0;
	public static int mScreenWidth = 0;
}
