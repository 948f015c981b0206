/*
 * Shows the detail page for one product and lets the user change the quantity, add the product to
 * the cart or buy it, and mark it as a favourite. onCreate reads proId from the launching intent,
 * binds the views in init, then gainProInfo fetches the product with Volley. Each network callback
 * only sets fields such as productInfo, cartNums, allPrice, userMsg or collTag, then posts a
 * message code to handler. The handler closes the progress dialog and updates the UI for that
 * code. collTag and ifjump are set before a request and read when its reply arrives, so they carry
 * state from the click to the result.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.adapter.CommentAdapter;
import com.prisatix.adapter.MyViewPager;
import com.prisatix.adapter.ProImageAdapter;
import com.prisatix.eneity.ProductInfo;
import com.prisatix.eneity.ProductInfo.ImgData;
import com.prisatix.eneity.ProductInfo.PjData;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The warning covers the anonymous Handler assigned to the handler field, which holds a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class ProInfoActivity extends Activity implements OnClickListener{
	private RelativeLayout advertising;

	/**
	 * Created in initViewPage only after the product loads, and used to repost loopPlay. It stays
	 * null until then, which is why onDestroy checks it.
	 */
	private Handler mHandler = null;
	private LinearLayout mCustomSpace = null;
	private ViewPager viewpager = null;
	/**
	 * Ensures loopPlay is posted only once, even though the dot loop in initViewPage could post it
	 * on every pass.
	 */
	private boolean loopPlayState = false;

	private RelativeLayout returnBtn;
	private ImageView collImg,shareImg;
	private ImageView minusImg,plusImg;
	private EditText numsET;
	private LinearLayout moreLin,shopLin;
	private Button joincartBtn,buyBtn;
	private TextView pronameTV,priceTV,oldpriceTV,salenumTV,stockTV;
	private TextView cartnumsTV,allpriceTV;
	private MyListView commList,imgList;
	private WebView webView;

	/**
	 * Replaced on every request; handler cancels whichever dialog was shown last.
	 */
	ProgressDialog progressDialog;
	/**
	 * cartNums and allPrice come from the add-to-cart reply and are read by message 1003. userMsg
	 * is set just before each 1004 message so the toast shows it.
	 */
	String proId,cartNums,allPrice,userMsg;
	
	/** 图片信息 */
	List<ImgData> adImgList = new ArrayList<ImgData>();
	
	/** 评价信息 */
	List<PjData> pjlist = new ArrayList<PjData>();
	/**
	 * Starts as an empty instance and is replaced as a whole by the Gson result on a successful
	 * load. MyTextWatcher reads stock from whichever instance is current.
	 */
	ProductInfo productInfo = new ProductInfo();
	CommentAdapter commentAdapter;
	ProImageAdapter proImageAdapter;
	/** 跳转标识：0不跳转，1加入购物车后跳转到购物车 */
	int ifjump = 0;
	/** 收藏标识：1是已收藏，2是未收藏 */
	int collTag ;

	/**
	 * Registers the activity in Constants.activity so the buy flow can finish it. init must run
	 * before gainProInfo because the load reply fills the views that init binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proinfo);
		Constants.activity.add(this);// 添加Activity到缓存里
		proId = this.getIntent().getStringExtra("proId");

		init();
		gainProInfo();
	}

	/**
	 * Finds every view and wires its listeners. It also sizes the carousel at five sixths of the
	 * screen width, using integer division: a width of 1080 gives 1080/6*5 = 900, and 1085 also
	 * gives 900.
	 */
	public void init() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = width / 6 * 5;
		mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		ViewGroup.LayoutParams lp = viewpager.getLayoutParams();
		lp.width = width;
		lp.height = height;
		viewpager.setLayoutParams(lp);

		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		collImg = (ImageView) findViewById(R.id.collImg);
		shareImg = (ImageView) findViewById(R.id.shareImg);
		collImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		minusImg = (ImageView) findViewById(R.id.minusImg);
		plusImg = (ImageView) findViewById(R.id.plusImg);
		minusImg.setOnClickListener(this);
		plusImg.setOnClickListener(this);
		moreLin = (LinearLayout) findViewById(R.id.moreLin);
		shopLin = (LinearLayout) findViewById(R.id.shopLin);
		moreLin.setOnClickListener(this);
		shopLin.setOnClickListener(this);
		numsET = (EditText) findViewById(R.id.numsET);
		// The watcher is attached before Assign writes the first quantity, so that write already
		// runs the stock checks.
		numsET.addTextChangedListener(new MyTextWatcher());
		
		joincartBtn = (Button) findViewById(R.id.joincartBtn);
		buyBtn = (Button) findViewById(R.id.buyBtn);
		joincartBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		
		pronameTV = (TextView) findViewById(R.id.pronameTV);
		priceTV = (TextView) findViewById(R.id.priceTV);
		oldpriceTV = (TextView) findViewById(R.id.oldpriceTV);
		salenumTV = (TextView) findViewById(R.id.salenumTV);
		stockTV = (TextView) findViewById(R.id.stockTV);
		cartnumsTV = (TextView) findViewById(R.id.cartnumsTV);
		allpriceTV = (TextView) findViewById(R.id.allpriceTV);
		commList = (MyListView) findViewById(R.id.commList);
		imgList = (MyListView) findViewById(R.id.imgList);
		webView = (WebView) findViewById(R.id.webView);

	}

	/** 为控件赋值 */
	public void Assign() {

		/** 购买数量初始化：有库存为1，否则为0 */
		if(productInfo.getKcNum()==null || "".equals(productInfo.getKcNum()) || "0".equals(productInfo.getKcNum())){
			// Setting "0" fires MyTextWatcher, which sees missing or zero stock and shows the
			// out-of-stock toast. Both branches use the inactive minus icon because the quantity
			// starts at its floor.
			numsET.setText("0");
			minusImg.setBackgroundResource(R.drawable.minus_w);
		}else{
			numsET.setText("1");
			minusImg.setBackgroundResource(R.drawable.minus_w);
		}

		/** 收藏图标设置 */
		if("1".equals(productInfo.getScZt())){
			collImg.setBackgroundResource(R.drawable.coll_y);
			collTag = 1; //已收藏
		}else{
			collImg.setBackgroundResource(R.drawable.coll_w);
			collTag = 2; //未收藏
		}

		/** 传值数据 */
		adImgList = productInfo.getImgData();

		/**图片轮播、单图 */
		 initViewPage(adImgList);

		// The title and spec name arrive URL-encoded; decoding turns, for example, "%20" or "+"
		// into spaces.
		String title = URLDecoder.decode(productInfo.getTitle());
		String gg = URLDecoder.decode(productInfo.getGgName());
		pronameTV.setText(title + "  " + gg);
		priceTV.setText("¥ " + productInfo.getXjMoney());
		oldpriceTV.setText("原价¥" + productInfo.getYjMoney());
		oldpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
		salenumTV.setText("销量 " + productInfo.getXlNum());
		stockTV.setText("库存 " + productInfo.getKcNum());
		
		pjlist = productInfo.getPjData();
		commentAdapter = new CommentAdapter(ProInfoActivity.this, pjlist);
		commList.setAdapter(commentAdapter);
		commentAdapter.notifyDataSetChanged();
		
		// The memo field is passed to the WebView as a URL to load.
		webView.loadUrl(productInfo.getMemo());

	}

	@Override
	public void onClick(View v) {
		// For both cart buttons, ifjump is set before addCart, so message 1003 knows whether to
		// jump to the cart after the item is added.
		switch (v.getId()) {
		case R.id.minusImg:
			minpluNums(1);
			break;
		case R.id.plusImg:
			minpluNums(2);
			break;
		case R.id.collImg:
			if(collTag == 1){
				deleteColl(); //取消收藏
			}else{
				addColl(); //添加收藏
			}
			break;
		case R.id.shareImg:
			MainActivity.showShare();
			break;
		case R.id.joincartBtn:
			ifjump = 0;
			addCart();
			break;
		case R.id.buyBtn:
			ifjump = 1;
			addCart();
			break;
		case R.id.returnBtn:
			finish();
			break;
		}
	}

	/** 加减商品数量 */
	public void minpluNums(int whereId) {
		// Expects numsET to hold an integer; empty text counts as 1, the floor MyTextWatcher keeps.
		// Minus stops at 1; plus has no upper bound, and MyTextWatcher resets values above stock to 1.
		String numsText = numsET.getText().toString().trim();
		// Example: "3" with minus gives "2", but "1" with minus stays "1"; "5" with plus gives
		// "6", which MyTextWatcher then checks against stock.
		int nums = "".equals(numsText) ? 1 : Integer.valueOf(numsText);
		if (whereId == 1) {
			if (nums > 1) {
				int newnums = nums - 1;
				numsET.setText(String.valueOf(newnums));
			}
		} else {
			int newnums = nums + 1;
			numsET.setText(String.valueOf(newnums));
		}
	}

	/** 获取商品详细信息 */
	public void gainProInfo() {
		// The dialog is cancelable, so the user can dismiss it while the request is still pending.
		progressDialog = ProgressDialog.show(this, null,"加载中...");
		progressDialog.setCancelable(true);

		// The member id from shared preferences and proId are appended to the query string as they
		// are.
		String url = Constants.SERVERURL + "/Json/goodsMx.aspx?"
				+ "customId=" + SharePreferenceUtil.getFromSP(ProInfoActivity.this, "memberId") + "&"
				+ "goodsId=" + proId;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商品信息", "" + result);

						try {
							JSONObject json = new JSONObject(result);
							// A reply with no integer "result" throws here and is reported through
							// the catch as a network error.
							int res = json.getInt("result");
							if (res == 0) {
								// Only a result of 0 is parsed in full by Gson, replacing
								// productInfo before Assign reads it.
								productInfo = Constants.gson.fromJson(result, ProductInfo.class); // 包含属性属于对象集合
								handler.sendEmptyMessage(1001);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * Built as a field on the main thread, so handleMessage runs there. Each code first closes the
	 * current progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// A shop status of "2" only warns the user; the page is still filled in.
				if("2".equals(productInfo.getYyZt())){
					Toast.makeText(ProInfoActivity.this, "商家休息中，禁止下单" , Toast.LENGTH_SHORT).show();
				}
				Assign();
				break;
			case 1002:
				Toast.makeText(ProInfoActivity.this, "失  败" , Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// Updates the cart badge on MainActivity and this page's own count and total from
				// the add-to-cart reply.
				MainActivity.text6.setText(cartNums);
				MainActivity.text6.setVisibility(View.VISIBLE);

				cartnumsTV.setText(cartNums);
				cartnumsTV.setVisibility(View.VISIBLE);

				allpriceTV.setText("合计：¥ " + allPrice);

				// In buy mode, switches MainActivity to destination 3, then finishes every
				// registered activity that is not already finishing, this one included. It then
				// hides the badge and empties the list so no finished activity stays registered.
				if (ifjump == 1) {
					MainActivity.jumpWhere(3);
					for (Activity activity : Constants.activity) {
						if (!activity.isFinishing()) {
							activity.finish();
						}
					}
					MainActivity.text6.setVisibility(View.GONE);
					Constants.activity.clear();
				}
				break;
			case 1004:
				Toast.makeText(ProInfoActivity.this, userMsg , Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				collImg.setBackgroundResource(R.drawable.coll_y);
				Toast.makeText(ProInfoActivity.this, "收藏成功" , Toast.LENGTH_SHORT).show();
				break;
			case 1006:
				collImg.setBackgroundResource(R.drawable.coll_w);
				Toast.makeText(ProInfoActivity.this, "取消成功" , Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 加入购物车 */
	public void addCart() {
		// The quantity is sent exactly as it appears in numsET.
		progressDialog = ProgressDialog.show(this, null,"添加中...");
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/addCart.aspx?"
				+ "customId=" + SharePreferenceUtil.getFromSP(ProInfoActivity.this, "memberId") + "&"
				+ "goodsId=" + proId + "&" 
				+ "num=" + numsET.getText().toString().trim();
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===加入购物车", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Result 0 updates the cart; results 13 to 16 each map to their own
							// message; any other result shows the generic failure toast.
							if (res == 0) {
								cartNums = json.getString("cartNum");
								allPrice = json.getString("cartMoney");
								handler.sendEmptyMessage(1003);
							}else if(res == 13){
								userMsg = "购物车数量为空";
								handler.sendEmptyMessage(1004);
							}else if(res == 14){
								userMsg = "商品已下架";
								handler.sendEmptyMessage(1004);
							}else if(res == 15){
								userMsg = "库存不足";
								handler.sendEmptyMessage(1004);
							}else if(res == 16){
								userMsg = "商家休息中，无法购买";
								handler.sendEmptyMessage(1004);
							}
							 else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	/** 收藏商品 */
	public void addColl() {
		progressDialog = ProgressDialog.show(this, null,"收藏中...");
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/addSc.aspx?"
				+ "customId=" + SharePreferenceUtil.getFromSP(ProInfoActivity.this, "memberId") + "&"
				+ "goodsId=" + proId;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===收藏商品", "" + result);

						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								collTag = 1;
								handler.sendEmptyMessage(1005);
							}else if(res == 13){
								userMsg = "已收藏";
								handler.sendEmptyMessage(1004);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	/** 取消收藏 */
	public void deleteColl() {
		progressDialog = ProgressDialog.show(this, null,"取消中...");
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/delSc.aspx?"
				+ "customId=" + SharePreferenceUtil.getFromSP(ProInfoActivity.this, "memberId") + "&"
				+ "goodsId=" + proId;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===取消收藏", "" + result);

						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								collTag = 2;
								handler.sendEmptyMessage(1006);
							} else {
								userMsg = "取消失败";
								handler.sendEmptyMessage(1004);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the requests in the shared queue that are tagged with this activity.
		AppController.mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the carousel, which otherwise reposts itself for good.
		if (mHandler != null) {
			mHandler.removeCallbacks(loopPlay);
		}
	}

	/********************* 图片加载 ****************/

	/** * 每个页面需要显示的数据 */
	private ArrayList<View> views;

	/**
	 * Dot indicator views, one per image, in the same order as views, so a page index is also a
	 * dot index.
	 */
	private ArrayList<View> roundview;
	/**
	 * Index of the page last selected, written by MyPageChangeListener.
	 */
	private int currentiem;

	/** * 初始化viewpage页面 */
	@SuppressWarnings("deprecation")
	private void initViewPage(List<ImgData> list) {
		// Each call creates a fresh Handler and lists, and adds new dots to mCustomSpace.
		mHandler = new Handler();
		views = new ArrayList<View>();
		roundview = new ArrayList<View>();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// 图片地址
		ArrayList<String> vpageimg = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ImgData imgdata = list.get(i);
			String imageurl = imgdata.getImg();
			vpageimg.add(imageurl);
		}

		// 图片页面与小圆点
		for (int i = 0; i < vpageimg.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setOnClickListener(new ClickListener(i));
			// BitmapUtils loads the image from its URL into the ImageView.
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(iv, vpageimg.get(i));
			views.add(iv);
			View iv_round = new View(this);
			// Dot size and margins are given in pixels: each dot is 10x10 with 5 pixels on each
			// side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					10, 10);
			layoutParams.setMargins(5, 0, 5, 0);
			iv_round.setLayoutParams(layoutParams);
			if (i == 0) {
				iv_round.setBackgroundResource(R.drawable.dot_focused);
			} else {
				iv_round.setBackgroundResource(R.drawable.dot_normal);
			}
			mCustomSpace.addView(iv_round);
			roundview.add(iv_round);
			// This runs on the first pass only, when loopPlayState is still false. With zero
			// images the loop never runs, so no dots are made and no carousel is posted.
			if (adImgList != null && !loopPlayState) {
				viewpager.setCurrentItem(0);
				mHandler.postDelayed(loopPlay, 3000);
				loopPlayState = true;
			}
		}
		// The adapter gets the page views and their URLs; the page-change listener keeps the dots
		// in step with swipes and with automatic paging.
		MyViewPager myviewpager = new MyViewPager(views, this, vpageimg);
		viewpager.setAdapter(myviewpager);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		viewpager.setCurrentItem(0);

	}

	/** * 轮播 */
	Runnable loopPlay = new Runnable() {
		public void run() {
			// With three images the pages go 0, 1, 2, 0 and so on. With one image, position 0
			// equals size-1, so the page stays at 0.
			int position = viewpager.getCurrentItem();
			if (position == adImgList.size() - 1) {
				position = 0;
				viewpager.setCurrentItem(position);
			} else {
				viewpager.setCurrentItem(++position);
			}
			// Reposts itself, so paging continues every 3000 ms until onDestroy removes it.
			mHandler.postDelayed(loopPlay, 3000);
		}
	};

	/** * 页面事件监听器 */
	private class MyPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int v) {
		}

		public void onPageScrolled(int v, float n, int m) {
		}

		/**
		 * Lights the dot whose index matches the selected page and resets all the others.
		 */
		public void onPageSelected(int v) {
			currentiem = v;
			for (int i = 0; i < roundview.size(); i++) {
				if (currentiem == i) {
					roundview.get(i).setBackgroundResource(R.drawable.dot_focused);
				} else {
					roundview.get(i).setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}

	/** * 页面点击监听器 */
	private final class ClickListener implements OnClickListener {

		/**
		 * Index of the carousel image this listener was attached to.
		 */
		private int mPosition;

		public ClickListener(int position) {
			this.mPosition = position;
		}

		public void onClick(View v) {
		}
	}
	
	/**
	 * Checks every non-empty quantity against the stock of the loaded product.
	 */
	class MyTextWatcher implements TextWatcher {

		public MyTextWatcher() {
			super();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/** 文本变化后操作 */
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is skipped, so the field may stay blank; minpluNums reads blank as 1.
			if(s != null && !"".equals(s.toString())){
			try {
				// With missing or zero stock, the text is left as it is and only the icon and
				// toast change.
				if(productInfo.getKcNum()==null || "".equals(productInfo.getKcNum()) || "0".equals(productInfo.getKcNum())){
					minusImg.setBackgroundResource(R.drawable.minus_w);
					Toast.makeText(ProInfoActivity.this, "库存不足" , Toast.LENGTH_SHORT).show();
				}else{
					// Example with stock 5: typing 7 resets to "1" with a toast, 0 resets to "1",
					// and 3 turns on the active minus icon. The reset to "1" calls this method
					// again, which sets the active icon; the outer call then sets the inactive
					// icon last.
					int need = Integer.valueOf(productInfo.getKcNum());
					int edit = Integer.valueOf(numsET.getText().toString().trim());
					if(edit > need){
						numsET.setText("1");
						minusImg.setBackgroundResource(R.drawable.minus_w);
						Toast.makeText(ProInfoActivity.this, "数量超出范围~" , Toast.LENGTH_SHORT).show();
					}else if(edit<1){
						numsET.setText("1");
						minusImg.setBackgroundResource(R.drawable.minus_w);
					}else{
						minusImg.setBackgroundResource(R.drawable.minus_y);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

	}
	
}
