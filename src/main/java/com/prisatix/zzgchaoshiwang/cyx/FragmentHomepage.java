/*
 * Drives the home screen. On first view creation it builds the layout, starts repeated location
 * updates, and sends requests for hot products, announcement text and, on a background thread, the
 * server version. Each response parses JSON into Gson lists and posts a numeric code to the shared
 * `handler`, which copies the parsed "One" lists into the adapter-backed lists, updates text, ends
 * pull-to-refresh or shows toasts. The first successful location fix triggers the banner and icon
 * request and then stops location, so banners and category icons depend on a fix. Static fields
 * keep the hosting activity and a notification manager so static methods can show push dialogs and
 * notifications.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.adapter.HotAdapter;
import com.prisatix.adapter.IconAdapter;
import com.prisatix.adapter.MyViewPager;
import com.prisatix.eneity.AdImgInfo;
import com.prisatix.eneity.GonggaoInfo;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.eneity.IconInfo;
import com.prisatix.help.MyGridView;
import com.prisatix.help.MyListView;
import com.prisatix.help.MyThreadFactory;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.push.PushDemoReceiver;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 首页
 */
public class FragmentHomepage extends Fragment implements AMapLocationListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Cached root view: onCreateView inflates and initialises only while this is null, so
     * returning to the fragment reuses the same views and does not resend the startup requests.
     */
    private View mView;
    /**
     * Created in initViewPage and used only to schedule loopPlay; onDestroy null-checks it because
     * banner data may never have arrived.
     */
    private Handler mHandler = null;
    private LinearLayout mCustomSpace = null;
    private ViewPager viewpager = null;
    /**
     * Once true it is never reset, so loopPlay is posted at most once per fragment instance even
     * if initViewPage runs again.
     */
    private boolean loopPlayState = false;
    /**
     * Replaced wholesale by each banner response; loopPlay and ClickListener index into it, so its
     * size must match the number of pages built from it.
     */
    private ArrayList<AdImgInfo> adImgList = new ArrayList<AdImgInfo>();

    /**
     * Index of the last selected banner page, written by MyPageChangeListener.
     */
    private int currentiem;
    /**
     * Holds one ImageView per banner; roundview holds the indicator dots in the same order, so
     * index i in both lists refers to the same banner.
     */
    private ArrayList<View> views;
    private ArrayList<View> roundview;

    private TextView addrTV, messNumTV, rollTV;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private LinearLayout searchLin,messLin,moreproLin;
    private MyGridView typeGrid;
    private MyListView hotList;
    private PullToRefreshScrollView scrollView;
    private ImageView img;

    ProgressDialog progressDialog;
    Intent intent = null;

    /**
     * iconList is the list bound to iconAdapter; a response fills iconListOne, and message 1001
     * appends it to iconList, so each successful response adds its icons after any already shown.
     */
    ArrayList<IconInfo> iconList = new ArrayList<IconInfo>();
    ArrayList<IconInfo> iconListOne = new ArrayList<IconInfo>();
    IconAdapter iconAdapter;
    /**
     * Same two-list pattern for hot products: the response fills hotproListOne and message 1003
     * appends it to hotproList.
     */
    ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
    ArrayList<HotProInfo> hotproListOne = new ArrayList<HotProInfo>();
    HotAdapter hotAdapter;
    /**
     * Page number sent to getRmGoods; pull-down sets it back to 1, and page 1 makes gainHotPro
     * clear both product lists first.
     */
    private int pagenow = 1;

    /**
     * Announcements from getGg; only the first entry's memo is displayed.
     */
    private ArrayList<GonggaoInfo> gginfoList = new ArrayList<GonggaoInfo>();
    // 给图接受
    public static int getuiTag;
    /**
     * Set in init; getNotification uses it, so init must have run before a notification is posted.
     */
    public static NotificationManager mNotificationManager;
    public static Notification mNotification;

    /**
     * Activity that hosted the latest initView; the static dialog, sound and notification methods
     * use it as their context, so they need initView to have run first.
     */
    public static Context main;

    static NotificationCompat.Builder mBuilder;
    /**
     * Static so the button listener inside ifSureDialog can dismiss it; each new dialog replaces
     * the reference to the previous one.
     */
    static Dialog dialog;

    /**
     * Returns the cached view when present, so the setup in initView happens only once per
     * fragment instance.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            initView(inflater, container);
        }
        return mView;
    }

    /**
     * Order matters: the layout is inflated before init looks up views, and init creates
     * hotAdapter, which gainHotPro's page-1 branch notifies.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);

        // Assigned before init because init may call ifSureDialog, which builds its dialog from
        // main.
        main = getActivity();
        getuiTag = 1;
        init();
        gainHotPro();
        gainMess();
        initGlobal();
        GainVer();

    }

    public void init() {
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // A push payload that arrived before this view existed is shown as a dialog straight away;
        // a null or empty payload shows nothing.
        if (PushDemoReceiver.payloadData != null && PushDemoReceiver.payloadData.length() != 0) {

            ifSureDialog(PushDemoReceiver.payloadData);

        }
        messNumTV = (TextView) mView.findViewById(R.id.messNumTV);
        rollTV = (TextView) mView.findViewById(R.id.rollTV);
        addrTV = (TextView) mView.findViewById(R.id.addrTV);
        img = (ImageView) mView.findViewById(R.id.img);
        searchLin = (LinearLayout) mView.findViewById(R.id.searchLin);
        searchLin.setOnClickListener(this);
        
        messLin = (LinearLayout) mView.findViewById(R.id.messLin);
        messLin.setOnClickListener(this);
        
        moreproLin = (LinearLayout) mView.findViewById(R.id.moreproLin);
        moreproLin.setOnClickListener(this);

        mCustomSpace = (LinearLayout) mView.findViewById(R.id.custom_space);
        viewpager = (ViewPager) mView.findViewById(R.id.viewpager);

        typeGrid = (MyGridView) mView.findViewById(R.id.typeGrid);
        typeGrid.setOnItemClickListener(this);
        iconAdapter = new IconAdapter(getActivity(), iconList);
        typeGrid.setAdapter(iconAdapter);
        
        hotList = (MyListView) mView.findViewById(R.id.hotList);
        // A tap on a hot product sends users without a stored memberId to login; otherwise the
        // goodsId at the tapped position goes out as "proId", with the position indexing
        // hotproList directly.
        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String memberId = SharePreferenceUtil.getFromSP(getActivity(), "memberId");
                if (memberId == null || "".equals(memberId)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), ProInfoActivity.class);
                    intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
                    startActivity(intent);
                }
            }
        });
        hotAdapter = new HotAdapter(getActivity(), hotproList);
        hotList.setAdapter(hotAdapter);

        // 初始化定位
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // 设置是否只定位一次
        locationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI
        locationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        locationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        // 设置定位监听
        locationClient.setLocationListener(this);

        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

        // Location keeps updating every 2000 ms until onLocationChanged stops it after the first
        // successful fix.
        scrollView = (PullToRefreshScrollView) mView.findViewById(R.id.scrollView);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The current time, with date and abbreviated fields, becomes the "last updated"
                // text on the refresh header.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 1 makes gainHotPro clear the lists, so a refresh replaces the
                // products instead of appending; the spinner is stopped by handler on 1003, 1002
                // or 1004.
                pagenow = 1;
                gainHotPro();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up only ends the refresh gesture; no further page is requested here.
                scrollView.onRefreshComplete();
            }
        });

    }

    /**
     * Unlike init, this checks only for null, so an empty payload still opens an empty dialog;
     * main must already be set.
     */
    public static void showGeiTui() {

        // 有推送数据时弹出提示
        if (PushDemoReceiver.payloadData != null) {

            ifSureDialog(PushDemoReceiver.payloadData);

        }

    }

    /**
     * Builds an auto-cancelling notification whose tap relaunches the hosting activity; it always
     * uses ID 0, so each call replaces the previous notification.
     */
    public static void getNotification() {

        mBuilder = new NotificationCompat.Builder(main);
        // The content intent set here is overwritten further down by the launcher intent.
        mBuilder.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL)).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setSmallIcon(R.drawable.icon);
        mBuilder.setAutoCancel(true).setContentTitle("你有一条订单消息").setContentText("点击查看");

        Intent appIntent = new Intent(Intent.ACTION_MAIN);

        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The component is the package name plus the activity's local class name, e.g. package
        // "a.b" with local class "cyx.MainActivity" gives "a.b.cyx.MainActivity".
        appIntent.setComponent(new ComponentName(main.getPackageName(), main.getPackageName() + "."
                + ((Activity) main).getLocalClassName()));

        // NEW_TASK lets the activity start from the notification outside an existing task, and
        // RESET_TASK_IF_NEEDED brings an existing task forward.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent contentIntent = PendingIntent.getActivity(main, 0, appIntent, 0);

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(0, mBuilder.build());

    }

    /**
     * Wraps an empty Intent with request code 1; the caller's int is passed through as the
     * PendingIntent flags argument.
     */
    public static PendingIntent getDefalutIntent(int flags) {
        // 处理点击Notification的逻辑
        PendingIntent pendingIntent = PendingIntent.getActivity(main, 1, new Intent(), flags);
        return pendingIntent;

    }

    /**
     * Plays the bundled sound and shows the payload text in a custom dialog that ignores touches
     * outside it; main must be a live activity context.
     */
    public static void ifSureDialog(final StringBuilder payloadData) {
        // 播放音乐
        MediaPlayer mediaPlayer = MediaPlayer.create(main, R.raw.music);

        mediaPlayer.start();

        dialog = new Dialog(main, R.style.MyDialog);
        dialog.setContentView(R.layout.show_dialog_gt);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The dialog width is 90 percent of the display width, e.g. a 1080 px wide display gives
        // 972 px.
        lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());

        final TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        // TextView.setText accepts any CharSequence, so the StringBuilder is shown as is.
        titleTV.setText(payloadData);

        Button sureBtn = (Button) dialog.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Because outside touches are ignored, this button or the back key is how the
                // dialog closes.
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    
    /**
     * Refreshes the unread message badge each time the fragment becomes visible, only for users
     * with a stored memberId.
     */
    public void onStart(){
        super.onStart();
        
        String memberId = SharePreferenceUtil.getFromSP(getActivity(), "memberId");
        if (memberId != null && !"".equals(memberId)) {
            gainMessNums();
        }
        
    }

    /**
     * Routes by the server-sent icon id, not by position: ids 1 to 4 open ShopActivity with the
     * matching shopId and location extras, 5 and 6 open AreaProActivity, 7 opens seckill, 8 to 10
     * require login, and any other id does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        String memberId = SharePreferenceUtil.getFromSP(getActivity(), "memberId");
        if ("1".equals(iconList.get(arg2).getId())) {
            intent = new Intent(getActivity(), ShopActivity.class);
            intent.putExtra("shopId", "1");
            // log, lat and addr are set in onLocationChanged before gainImages runs, and icons
            // only arrive through that request, so any tappable icon already has location values.
            intent.putExtra("log", log);
            intent.putExtra("lat", lat);
            intent.putExtra("addr", addr);
            startActivity(intent);
        } else if ("2".equals(iconList.get(arg2).getId())) {
            intent = new Intent(getActivity(), ShopActivity.class);
            intent.putExtra("shopId", "2");
            intent.putExtra("log", log);
            intent.putExtra("lat", lat);
            intent.putExtra("addr", addr);
            startActivity(intent);
        } else if ("3".equals(iconList.get(arg2).getId())) {
            intent = new Intent(getActivity(), ShopActivity.class);
            intent.putExtra("shopId", "3");
            intent.putExtra("log", log);
            intent.putExtra("lat", lat);
            intent.putExtra("addr", addr);
            startActivity(intent);
        } else if ("4".equals(iconList.get(arg2).getId())) {
            intent = new Intent(getActivity(), ShopActivity.class);
            intent.putExtra("shopId", "4");
            intent.putExtra("log", log);
            intent.putExtra("lat", lat);
            intent.putExtra("addr", addr);
            startActivity(intent);
        } else if ("5".equals(iconList.get(arg2).getId())) {
            intent = new Intent(getActivity(), AreaProActivity.class);
            intent.putExtra("whereId", "1");
            startActivity(intent);
        } else if ("6".equals(iconList.get(arg2).getId())) {
            intent = new Intent(getActivity(), AreaProActivity.class);
            intent.putExtra("whereId", "2");
            startActivity(intent);
        } else if ("7".equals(iconList.get(arg2).getId())) {
            intent = new Intent(getActivity(), SeckillActivity.class);
            startActivity(intent);
        } else if ("8".equals(iconList.get(arg2).getId())) {
            // Coupons, sign-in and red packets need a memberId; without one the user is sent to
            // LoginActivity.
            if (memberId == null || "".equals(memberId)) {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), CouponActivity.class);
                startActivity(intent);
            }
        } else if ("9".equals(iconList.get(arg2).getId())) {
            if (memberId == null || "".equals(memberId)) {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        } else if ("10".equals(iconList.get(arg2).getId())) {
            if (memberId == null || "".equals(memberId)) {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), RedPacketActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Search requires login, while the message and more-products entries open without a memberId
     * check.
     */
    @Override
    public void onClick(View v) {

        String memberId = SharePreferenceUtil.getFromSP(getActivity(), "memberId");
        switch (v.getId()) {
        case R.id.searchLin:
            if (memberId == null || "".equals(memberId)) {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), SearchProActivity.class);
                startActivity(intent);
            }
            break;
            
        case R.id.messLin:
            intent = new Intent(getActivity(), MessActivity.class);
            startActivity(intent);
            break;
            
        case R.id.moreproLin:
            intent = new Intent(getActivity(), HotProActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * Shows a cancelable loading dialog that handler closes on the next message of any kind, then
     * requests banner and icon data for the given coordinates.
     */
    public void gainImages(String log, String lat) {
        progressDialog = ProgressDialog.show(getActivity(), null, "加载中...");
        progressDialog.setCancelable(true);
        // e.g. log "116.4" and lat "39.9" give ".../Json/getIndex.aspx?jingdu=116.4&weidu=39.9".
        String url = Constants.SERVERURL + "/Json/getIndex.aspx?" + "jingdu=" + log + "&" + "weidu=" + lat;
        StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.e("httpResult===广告图片和按钮图片", "" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int res = json.getInt("result");
                    if (res == 0) {

                        // 广告链接图片
                        String elements = json.getString("ggData");
                        // If the parsed value is not an array, the cast throws and the catch below
                        // posts 1002.
                        JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
                        adImgList = Constants.gson.fromJson(elementsArray,
                                new TypeToken<ArrayList<AdImgInfo>>() {
                                }.getType());
                        // Banner pages are built at once from the parsed list, while icons wait
                        // for message 1001.
                        initViewPage(adImgList);

                        // 按钮图片 iconListOne
                        elements = json.getString("icoData");
                        elementsArray = (JsonArray) Constants.parser.parse(elements);
                        iconListOne = Constants.gson.fromJson(elementsArray,
                                new TypeToken<ArrayList<IconInfo>>() {
                                }.getType());

                        handler.sendEmptyMessage(1001);

                    } else {
                        // A non-zero result code is treated as failure and shows the failure
                        // toast.
                        handler.sendEmptyMessage(1002);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(1002);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("错误", error.getMessage() + "");
                // Any transport error shows the network error toast and ends a pending refresh.
                handler.sendEmptyMessage(1004);
            }
        });
        AppController.mRequestQueue.add(stringResult);
    }

    /**
     * On page 1 both lists are cleared and the adapter notified before the request, so stale
     * products disappear at once even if the request fails.
     */
    public void gainHotPro() {
        if (pagenow == 1) {
            hotproListOne.clear();
            hotproList.clear();
            hotAdapter.notifyDataSetChanged();
        }
        // e.g. pagenow 1 gives ".../Json/getRmGoods.aspx?page=1".
        String url = Constants.SERVERURL + "/Json/getRmGoods.aspx?" + "page=" + pagenow;
        StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.e("httpResult===热门商品", "" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int res = json.getInt("result");
                    if (res == 0) {

                        String elements = json.getString("data");
                        JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
                        // The parsed page replaces hotproListOne; message 1003 then appends it to
                        // the displayed list.
                        hotproListOne = Constants.gson.fromJson(elementsArray,
                                new TypeToken<ArrayList<HotProInfo>>() {
                                }.getType());

                        handler.sendEmptyMessage(1003);

                    } else {
                        handler.sendEmptyMessage(1002);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(1002);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("错误", error.getMessage() + "");
                handler.sendEmptyMessage(1004);
            }
        });
        AppController.mRequestQueue.add(stringResult);
    }

    /**
     * Fetches announcements; transport and parse errors are only logged, while a non-zero result
     * posts 1002, which shows the failure toast.
     */
    public void gainMess() {
        String url = Constants.SERVERURL + "/Json/getGg.aspx";
        StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.e("httpResult===公告", "" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int res = json.getInt("result");
                    if (res == 0) {

                        String elements = json.getString("data");
                        JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
                        gginfoList = Constants.gson.fromJson(elementsArray,
                                new TypeToken<ArrayList<GonggaoInfo>>() {
                                }.getType());

                        handler.sendEmptyMessage(1006);

                    } else {
                        handler.sendEmptyMessage(1002);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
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
     * Unread count as the server's string, read by the 1007 branch of handler.
     */
    String messnums;
    /**
     * Asks for the unread count of the stored memberId; a non-zero result posts 100, which matches
     * no case in handler, so only the loading dialog cancel happens.
     */
    public void gainMessNums() {
        String url = Constants.SERVERURL + "/Json/getMessageNum.aspx?" + "customId="
                + SharePreferenceUtil.getFromSP(getActivity(), "memberId");
        StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.e("httpResult===消息未读数", "" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int res = json.getInt("result");
                    if (res == 0) {

                        messnums = json.getString("num");

                        handler.sendEmptyMessage(1007);

                    } else {
                        handler.sendEmptyMessage(100);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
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
     * Every message first cancels progressDialog, so a message from any request, such as 1006 from
     * announcements, also closes the banner loading dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
            case 1001:
                // Appends rather than replaces, then tells the grid to redraw.
                iconList.addAll(iconListOne);
                iconAdapter.notifyDataSetChanged();
                break;

            case 1002:
                Toast.makeText(getActivity(), "失  败", Toast.LENGTH_SHORT).show();
                // Failure paths end pull-to-refresh too, so the spinner does not stay visible.
                scrollView.onRefreshComplete();
                break;

            case 1004:
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                scrollView.onRefreshComplete();
                break;

            case 1003:
                // Appends the new page, then ends the refresh and redraws the list.
                hotproList.addAll(hotproListOne);

                scrollView.onRefreshComplete();
                hotAdapter.notifyDataSetChanged();
                break;

            case 1005:
                // 1005 is posted from GainVer's background thread; checkVersion shows a dialog, so
                // it runs here on the handler's thread.
                checkVersion();
                break;
            case 1006:
                // Only the first announcement's memo is shown; an empty list leaves the text
                // unchanged.
                if (gginfoList.size() > 0)
                    rollTV.setText(gginfoList.get(0).getMemo());
                break;
            case 1007:
                // A count of "0" or none hides the badge; any other string is shown as sent.
                if ("0".equals(messnums) || messnums == null) {
                    messNumTV.setVisibility(View.GONE);
                } else {
                    messNumTV.setText(messnums);
                    messNumTV.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests whose tag is this fragment.
        AppController.mRequestQueue.cancelAll(this);
    }

    /**
     * Stops the banner loop and releases the location client; nulling the fields keeps later code
     * from using the destroyed client.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Without this, loopPlay would keep reposting itself every 3 s after the fragment is
            // gone.
            mHandler.removeCallbacks(loopPlay);
        }
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Set by the first successful location fix and passed to ShopActivity from the category icons.
     */
    String addr, log, lat;

    @Override
    public void onLocationChanged(AMapLocation loc) {

        // Error code 0 means a valid fix; failed updates are ignored and the next one comes 2 s
        // later, because stopLocation is only reached on success.
        if (null != loc) {
            if (loc.getErrorCode() == 0) {
                img.setVisibility(View.VISIBLE);
                addrTV.setText(loc.getCity());
                addr = loc.getAddress();

                // Coordinates become strings by concatenation, e.g. 116.397 becomes "116.397".
                log = loc.getLongitude() + "";
                lat = loc.getLatitude() + "";
                Log.e("----------------", log + "\n" + lat);
                gainImages(log, lat);
                // Stopping after the first fix means gainImages runs once; otherwise every update
                // would request banners again and append duplicate icons.
                locationClient.stopLocation();
            }
        }
    }

    /**
     * Builds one centre-cropped ImageView and one indicator dot per banner URL, marks the first
     * dot focused, starts the auto-scroll once, then binds the pager adapter.
     */
    private void initViewPage(ArrayList<AdImgInfo> list) {

        mHandler = new Handler();
        views = new ArrayList<View>();
        roundview = new ArrayList<View>();

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ArrayList<String> vpageimg = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            AdImgInfo adImgInfo = list.get(i);
            String imageurl = adImgInfo.getImg();
            vpageimg.add(imageurl);
        }

        for (int i = 0; i < vpageimg.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new ClickListener(i));

            // BitmapUtils loads the image from the URL into the view.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.display(iv, vpageimg.get(i));
            views.add(iv);
            View iv_round = new View(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    10, 10);
            // Each dot is 10 by 10 px with 5 px margins on either side, so dot centres are 20 px
            // apart.
            layoutParams.setMargins(5, 0, 5, 0);
            iv_round.setLayoutParams(layoutParams);
            if (i == 0) {
                iv_round.setBackgroundResource(R.drawable.dot_focused);
            } else {
                iv_round.setBackgroundResource(R.drawable.dot_normal);
            }
            mCustomSpace.addView(iv_round);
            roundview.add(iv_round);

            // The loop start sits inside the per-banner loop, so an empty list never starts
            // auto-scrolling; loopPlayState makes later iterations skip it.
            if (adImgList != null) {
                if (!loopPlayState) {
                    viewpager.setCurrentItem(0);
                    mHandler.postDelayed(loopPlay, 3000);
                    loopPlayState = true;
                }
            }
        }
        // The adapter receives the prepared views together with the URLs they show.
        MyViewPager myviewpager = new MyViewPager(views, getActivity(), vpageimg);
        viewpager.setAdapter(myviewpager);
        viewpager.setOnPageChangeListener(new MyPageChangeListener());
        viewpager.setCurrentItem(0);

    }

    /**
     * 实现ViewPager监听类
     * */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Highlights the dot whose index matches the selected page and resets all the others.
         */
        @Override
        public void onPageSelected(int arg0) {
            currentiem = arg0;
            for (int i = 0; i < roundview.size(); i++) {
                if (currentiem == i) {
                    roundview.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    roundview.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
        }

    }

    /**
     * Holds the banner index; lx "1" opens product detail with tzId as "proId", and any other lx
     * opens shop info with tzId as "busiId".
     */
    private final class ClickListener implements View.OnClickListener {
        private int mPosition;

        public ClickListener(int position) {
            this.mPosition = position;
        }

        public void onClick(View v) {
            String whereId = adImgList.get(mPosition).getLx();
            if ("1".equals(whereId)) {
                intent = new Intent(getActivity(), ProInfoActivity.class);
                intent.putExtra("proId", adImgList.get(mPosition).getTzId());
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), ShopInfoActivity.class);
                intent.putExtra("busiId", adImgList.get(mPosition).getTzId());
                startActivity(intent);
            }

        }
    }

    /**
     * Moves to the next page every 3000 ms and wraps from the last index back to 0, e.g. with 3
     * banners 0 → 1 → 2 → 0, reposting itself until onDestroy removes it.
     */
    Runnable loopPlay = new Runnable() {
        @Override
        public void run() {
            int position = viewpager.getCurrentItem();
            if (position == adImgList.size() - 1) {
                position = 0;
                viewpager.setCurrentItem(position);
            } else {
                viewpager.setCurrentItem(++position);
            }
            mHandler.postDelayed(loopPlay, 3000);
        }
    };

    /**
     * Compared numerically in checkVersion, e.g. local versionCode 12 against server "13" gives
     * 12.0 < 13.0 and shows the update prompt.
     */
    float localVersion, serverVersion;

    /**
     * Reads versionCode of the installed package; if the lookup fails localVersion stays 0, so any
     * positive server version prompts an update.
     */
    public void initGlobal() {
        try {
            localVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on a MyThreadFactory executor because the blocking HttpClient call must not run on the
     * main thread; only HTTP 200 with "res" equal to 1 posts 1005.
     */
    public void GainVer() {
        MyThreadFactory.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String url = Constants.VERSIONURL + "/json/version.aspx?appid=YOUR_APP_ID";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost request = new HttpPost(url);
                try {
                    HttpResponse response = httpClient.execute(request);
                    HttpEntity entity = response.getEntity();
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String httpResult = EntityUtils.toString(entity);
                        JSONObject jsonObject = new JSONObject(httpResult);
                        // This endpoint signals success with "res" equal to 1, unlike the other
                        // endpoints, which use "result" equal to 0.
                        if (jsonObject.getInt("res") == 1) {
                            String version = jsonObject.getString("ver_and");
                            // A non-numeric "ver_and" throws here and is caught below, so no
                            // prompt appears.
                            serverVersion = Float.parseFloat(version);
                            upLoadApkUrl = jsonObject.getString("durl_and");
                            handler.sendEmptyMessage(1005);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Written on the background thread before 1005 is posted and read when the user accepts the
     * update.
     */
    String upLoadApkUrl;

    /**
     * Prompts when the server version is higher; otherwise deletes a previously downloaded
     * installer.
     */
    public void checkVersion() {
        if (localVersion < serverVersion) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 开启更新服务UpdateService
                            Intent updateIntent = new Intent(getActivity(), UpdateService.class);
                            // UpdateService receives the app name resource id and the download URL
                            // from the version response.
                            updateIntent.putExtra("titleId", R.string.app_name);
                            updateIntent.putExtra("apkUrl", upLoadApkUrl);
                            getActivity().startService(updateIntent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // 取消按钮事件监听
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining the update also finishes the hosting activity.
                            getActivity().finish();
                        }
                    });
            alert.create().show();
        } else {
            // 已是最新版本时删除本地残留的安装包
            File updateFile = new File(Constants.downloadDir, getResources().getString(R.string.app_name) + ".apk");
            if (updateFile.exists()) {
                updateFile.delete();
            }
        }
    }

}
