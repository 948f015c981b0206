/*
 * Shows one product's detail screen and lets the user pick a quantity, buy, favorite or share it.
 * onCreate reads the product id, wires the views in init and calls gainProInfo. Its Volley
 * response is parsed into productInfo and passed to the handler as message 1001, where Assign
 * fills the text, the image carousel and the comment list. addColl and deleteColl report through
 * the same handler, so collTag, userMsg and productInfo are state shared between network callbacks
 * and UI code. MyTextWatcher keeps the quantity between 1 and the stock, and loopPlay turns the
 * carousel every three seconds until onDestroy removes it.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.adapter.CommentAdapter;
import com.prisatix.adapter.MyViewPager;
import com.prisatix.eneity.ProductInfo;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProOneInfoActivity extends Activity implements OnClickListener {
	private Handler mHandler=null;	
	private LinearLayout mCustomSpace=null;	
	private ViewPager viewpager=null;
	/**
	 * Set when the first delayed post of loopPlay is made, so initViewPage schedules the carousel
	 * only once however many images there are.
	 */
	private boolean loopPlayState=false;
	
	/**
	 * One ImageView per carousel image, with the dot views in roundview at matching indexes;
	 * onPageSelected relies on that pairing to light the dot of the shown page.
	 */
	private ArrayList<View> views;
	private ArrayList<View> roundview;
	private int currentiem;  //当前页号
	
	private RelativeLayout returnBtn;   //返回
	private ImageView collImg,shareImg;//收藏 、分享
	private ImageView minusImg,plusImg;//减号、加号
	private LinearLayout moreLin;     //更多
	private EditText numsET;   //数量
	private Button payBtn;   //支付
	private TextView nameTV,priceTV,oldpriceTV,saleTV,stockTV;
	private MyListView commList;   //评论
	CommentAdapter commentAdapter;
	
	String proId;
	ProgressDialog progressDialog;
	/**
	 * Text for message 1004; each callback sets it before sending that message, and the handler
	 * reads it when the message runs.
	 */
	String userMsg;
	String cartNums,allPrice;//初始化数量,总价格
	/**
	 * Chooses in onClick between deleteColl and addColl; Assign sets it from the detail response,
	 * and afterwards it changes only when a favorite request returns result 0.
	 */
	int collTag;    //收藏标签 1 已收藏  2 未收藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.prooneinfo);
		
		proId = getIntent().getStringExtra("proId");
		init();
		gainProInfo();		
	}
	
	public void init(){
		//动态计算高度
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
        int width = wm.getDefaultDisplay().getWidth();  
        // Integer division drops the remainder before scaling: a 1080-pixel width gives 1080/6*5 =
        // 900, and 1081 also gives 900.
        int height = width / 6 * 5;  
		
		mCustomSpace=(LinearLayout)findViewById(R.id.custom_space);
		viewpager=(ViewPager)findViewById(R.id.viewpager);	
		//使ViewPager高宽比为5:6
		ViewGroup.LayoutParams lp = viewpager.getLayoutParams();
		lp.width = width;
		lp.height = height;
		viewpager.setLayoutParams(lp);
		
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		collImg= (ImageView) findViewById(R.id.collImg);
		shareImg= (ImageView) findViewById(R.id.shareImg);
		collImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		
		minusImg = (ImageView) findViewById(R.id.minusImg);
		plusImg = (ImageView) findViewById(R.id.plusImg);
		minusImg.setOnClickListener(this);
		plusImg.setOnClickListener(this);
		
		moreLin = (LinearLayout) findViewById(R.id.moreLin);
		moreLin.setOnClickListener(this);
		
		numsET = (EditText) findViewById(R.id.numsET);
		// The watcher also fires for text that Assign and minpluNums set, so every quantity change
		// passes the stock check.
		numsET.addTextChangedListener(new MyTextWatcher());
		
		payBtn = (Button) findViewById(R.id.payBtn);
		payBtn.setOnClickListener(this);
		nameTV = (TextView) findViewById(R.id.nameTV);
		priceTV = (TextView) findViewById(R.id.priceTV);
		oldpriceTV = (TextView) findViewById(R.id.oldpriceTV);
		saleTV = (TextView) findViewById(R.id.saleTV);
		stockTV = (TextView) findViewById(R.id.stockTV);
		commList = (MyListView) findViewById(R.id.commList);
	}
	
	/**
	 * Runs only on message 1001, after productInfo holds the parsed detail. A missing, empty or
	 * "0" stock starts the quantity at 0, and setting that text makes MyTextWatcher show the
	 * out-of-stock toast; any other stock starts it at 1.
	 */
	public void Assign(){
		if(productInfo.getKcNum()!=null&&!"".equals(productInfo.getKcNum())&& !"0".equals(productInfo.getKcNum())){
			numsET.setText("1");
			minusImg.setBackgroundResource(R.drawable.minus_w);
		}else{
			numsET.setText("0");
			minusImg.setBackgroundResource(R.drawable.minus_w);
		}
		if("1".equals(productInfo.getScZt())){    //是否收藏
			collImg.setBackgroundResource(R.drawable.coll_y);
			collTag = 1;
		}else{
			collImg.setBackgroundResource(R.drawable.coll_w);
			collTag = 2;
		}
		
		// Also kept in adImgList because loopPlay reads its size to know where to wrap.
		adImgList = productInfo.getImgData();
		initViewPage(adImgList);
		
		// Title and spec name are URL-decoded with the platform default charset and joined by two
		// spaces.
		String title = URLDecoder.decode(productInfo.getTitle());
		String gg = URLDecoder.decode(productInfo.getGgName());
		nameTV.setText(title+"  "+ gg);             //商品名称
		priceTV .setText("¥ "+productInfo.getXjMoney());           //促销价格
		oldpriceTV .setText("原价¥"+ productInfo.getYjMoney());       //原价
	    /**设置中划线**/
	    oldpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 

		saleTV.setText("总销量 "+ productInfo.getXlNum());            //总销量
		stockTV.setText("库存 "+productInfo.getKcNum());             //库存
		
		// The review list from the same response feeds the comment adapter.
		pjlist = productInfo.getPjData();
		commentAdapter = new CommentAdapter(this, pjlist);
		commList.setAdapter(commentAdapter);
		commentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.minusImg:    //减数量
			minpluNums(1);
			break;		
		case R.id.plusImg:     //加数量
			minpluNums(2);
			break;
		case R.id.payBtn:      //支付
			// The quantity is sent as the trimmed text, so with no stock it carries 0.
			String  list  =  productInfo.getSjId() + "*"+ proId +"$"+ numsET.getText().toString().trim();
			//注意  商家id*商品id$数量: 13*24$1
			Intent intent = new Intent(ProOneInfoActivity.this, OrderConfirmActivity.class);
			intent.putExtra("list", list);
			startActivity(intent);
			break;
		case R.id.collImg:    //是否收藏   1 为收藏，2 为取消
			if(collTag == 1)
				deleteColl();
			else
				addColl();
			break;
		case R.id.shareImg:    //分享
			MainActivity.showShare();
			break;
		case R.id.returnBtn:    //返回
			finish();
			break;
		}
	}
	
	/**
	 * whereId 1 decrements and any other value increments. Decrementing stops at 1. Incrementing
	 * has no cap here: the new text goes through MyTextWatcher, so with stock 3, pressing plus at
	 * 3 writes 4, which is reset to "1". Empty text counts as 1, the floor MyTextWatcher keeps.
	 */
	public void minpluNums(int whereId){
		String numsText =numsET.getText().toString().trim();
		int nums ="".equals(numsText) ? 1 : Integer.valueOf(numsText);
		if(whereId==1){
			if(nums >1){
				int newnums =nums -1;
				numsET.setText(String.valueOf(newnums));
			}
		}else{
			int newnums =nums +1;
			numsET.setText(String.valueOf(newnums));
		}
	}
	
    /**
     * Every network callback reports here by message code. Handler() binds to the Looper of the
     * thread that created the activity. Each message first closes any open progress dialog, so a
     * request's dialog disappears whatever its outcome.
     */
    @SuppressLint("HandlerLeak")
	Handler handler=new Handler()
    {
    	@Override
		public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (progressDialog!=null) {
				progressDialog.cancel();
			}
    		switch(msg.what)
    		{
    		case 1001:    //商品信息
    			Assign();
    			break;  
    		case 1002:    //接口返回 失败
    			Toast.makeText(ProOneInfoActivity.this, "失  败", Toast.LENGTH_SHORT).show();
    			break;
    		case 1004:    //提示
    			Toast.makeText(ProOneInfoActivity.this, userMsg, Toast.LENGTH_SHORT).show();
    			break;
    		case 1005:    //收藏成功
    			collImg.setBackgroundResource(R.drawable.coll_y);
    			Toast.makeText(ProOneInfoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
    			break;
    		case 1006:    //取消成功
    			collImg.setBackgroundResource(R.drawable.coll_w);
    			Toast.makeText(ProOneInfoActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    };
	
	/**
	 * Starts as an empty instance and is replaced by the parsed detail when the response has
	 * result 0.
	 */
	ProductInfo productInfo=new ProductInfo();
    public void gainProInfo()    //商品详情
    {
    	progressDialog = ProgressDialog.show(this, null, "加载中...");
    	// Back can dismiss the dialog, but the request keeps running and its message still reaches
    	// the handler.
    	progressDialog.setCancelable(true);
    	// The member id from shared preferences and the product id from the intent are appended to
    	// the query as they are.
    	String url = Constants.SERVERURL + "/Json/goodsMx.aspx?"+"customId="+SharePreferenceUtil.getFromSP(ProOneInfoActivity.this, "memberId")+"&"+"goodsId="+proId;
    	StringRequest stringResult = new StringRequest(Method.GET, url, new Response.Listener<String>() {
    		@Override
    		public void onResponse(String result) {
    			Log.e("httpResult===商品信息", ""+result);
    			try {
					JSONObject json = new JSONObject(result);
					int res=json.getInt("result");
					// A result of 0 means success, and the whole response body is mapped onto
					// ProductInfo.
					if (res==0) {
						productInfo=Constants.gson.fromJson(result, ProductInfo.class);
						handler.sendEmptyMessage(1001);
					}else {
						// Any other result code is shown as a plain failure.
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
    			Log.e("错误", error.getMessage()+"");
    			userMsg = "网络错误";
    			handler.sendEmptyMessage(1004);
    		}
    	});
    	// Adding request to volley request queue
    	AppController.mRequestQueue.add(stringResult);
    }
    
    /**
     * Result 0 sets collTag to 1 and shows the filled icon through message 1005. Result 13 shows
     * 已收藏 and leaves collTag unchanged, and any other code is a generic failure.
     */
    public void addColl()    //添加收藏
    {
    	progressDialog = ProgressDialog.show(this, null, "收藏中...");
    	progressDialog.setCancelable(true);
    	String url = Constants.SERVERURL + "/Json/addSc.aspx?"+"customId="+SharePreferenceUtil.getFromSP(ProOneInfoActivity.this, "memberId")+"&"+"goodsId="+proId;
    	StringRequest stringResult = new StringRequest(Method.GET, url, new Response.Listener<String>() {
    		@Override
    		public void onResponse(String result) {
    			Log.e("httpResult===收藏商品", ""+result);
    			try {
					JSONObject json = new JSONObject(result);
					int res=json.getInt("result");
					if (res==0) {
						collTag = 1;
						handler.sendEmptyMessage(1005);
					}else if(res==13){
						userMsg = "已收藏";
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
    			Log.e("错误", error.getMessage()+"");
    			userMsg = "网络错误";
    			handler.sendEmptyMessage(1004);
    		}
    	});
    	// Adding request to volley request queue
    	AppController.mRequestQueue.add(stringResult);
    }
    
    /**
     * Only result 0 sets collTag to 2 and shows the empty icon. Any other code leaves collTag at
     * 1, so the next tap tries removal again.
     */
    public void deleteColl()    //取消收藏
    {
    	progressDialog = ProgressDialog.show(this, null, "取消中...");
    	progressDialog.setCancelable(true);
    	String url = Constants.SERVERURL + "/Json/delSc.aspx?"+"customId="+SharePreferenceUtil.getFromSP(ProOneInfoActivity.this, "memberId")+"&"+"goodsId="+proId;
    	StringRequest stringResult = new StringRequest(Method.GET, url, new Response.Listener<String>() {
    		@Override
    		public void onResponse(String result) {
    			Log.e("httpResult===取消收藏", ""+result);
    			try {
					JSONObject json = new JSONObject(result);
					int res=json.getInt("result");
					if (res==0) {
						collTag = 2;
						handler.sendEmptyMessage(1006);
					}else {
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
    			Log.e("错误", error.getMessage()+"");
    			userMsg = "网络错误";
    			handler.sendEmptyMessage(1004);
    		}
    	});
    	// Adding request to volley request queue
    	AppController.mRequestQueue.add(stringResult);
    }
    
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued Volley requests whose tag is this activity.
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
	
	
	/**
	 * Keeps the quantity within 1 and the stock, and leaves empty text alone. With stock 5, typing
	 * 8 resets the text to 1 with the out-of-range toast, 0 resets it to 1 quietly, and 3 stays
	 * and enables the minus icon.
	 */
	class MyTextWatcher implements TextWatcher{//当输入框内容发生变化触发
		public MyTextWatcher(){}
		@Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
        }  
  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {              
        }  
  
        @Override  
        public void afterTextChanged(Editable s) {//文本编辑  
        	if(s!=null &&!"".equals(s.toString())){
    			try {
					if(productInfo.getKcNum()!=null&&!"".equals(productInfo.getKcNum())&& !"0".equals(productInfo.getKcNum())){
						int need=Integer.valueOf(productInfo.getKcNum()) ;
						int edit=Integer.valueOf(numsET.getText().toString().trim()) ; 
						if(edit>need){
							// This setText re-enters afterTextChanged with 1, which passes the
							// check and sets minus_y, so the recursion ends after one round; the
							// minus_w set right after it is the icon left showing.
							numsET.setText("1");
							minusImg.setBackgroundResource(R.drawable.minus_w);     //不可减
							Toast.makeText(ProOneInfoActivity.this, "数量超出范围~", Toast.LENGTH_SHORT).show();
						}else if (edit <1) {
							numsET.setText("1");
							minusImg.setBackgroundResource(R.drawable.minus_w);     //不可减
						}else{
							minusImg.setBackgroundResource(R.drawable.minus_y);     //可减
						}
					}else{
						minusImg.setBackgroundResource(R.drawable.minus_w);     //不可减
						Toast.makeText(ProOneInfoActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
        }  

	}
	
	// 装载轮播图的图片资源
	List<ProductInfo.ImgData> adImgList = new ArrayList<ProductInfo.ImgData>();
	List<ProductInfo.PjData> pjlist=new ArrayList<ProductInfo.PjData>();
	/**
	 * Each URL gets a full-size, center-cropped ImageView loaded by xUtils BitmapUtils and a 10x10
	 * dot with 5-pixel side margins; only the first dot starts focused. An empty list builds no
	 * pages and starts no loop.
	 */
	private void initViewPage(List<ProductInfo.ImgData> list) {		
		// loopPlay posts through this handler, and onDestroy clears it.
		mHandler=new Handler();
		views=new ArrayList<View>();
		roundview=new ArrayList<View>();
		LayoutParams mParams=new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ArrayList<String> vpageimg = new ArrayList<String>();
		//初始化图片
		for(int i=0;i<list.size();i++){	
			ProductInfo.ImgData imgdata=list.get(i);
			String imageurl=imgdata.getImg();
			vpageimg.add(imageurl);    //轮播图片url集合
		}
		
		for (int i = 0; i <vpageimg.size(); i++) {
			ImageView iv=new ImageView(this);
			/*设置LayoutParams的width、height属性*/
			iv.setLayoutParams(mParams);
			/*设置缩放类型，保持纵横比缩放图像，剪切适合视图。*/
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setOnClickListener(new ClickListener(i));
			
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(iv,vpageimg.get(i));
			
			views.add(iv);
			View iv_round=new View(this);
			LayoutParams layoutParams=new LayoutParams(10,10);
			layoutParams.setMargins(5, 0, 5, 0);
			iv_round.setLayoutParams(layoutParams); 
			if(i==0){
				iv_round.setBackgroundResource(R.drawable.dot_focused);    
			}else{
				iv_round.setBackgroundResource(R.drawable.dot_normal);    
			}	
			mCustomSpace.addView(iv_round);
			roundview.add(iv_round);
			
			//首次加载图片时启动自动循环
			if(adImgList!=null){
				if(!loopPlayState){
					viewpager.setCurrentItem(0);
					// The first page turn comes three seconds after the first image is added.
					mHandler.postDelayed(loopPlay, 3000);
					loopPlayState=true;
				}
			}
		}
		MyViewPager myviewpager=new MyViewPager(views,this,vpageimg);
		viewpager.setAdapter(myviewpager);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());	
		//初始化当前页位置
		viewpager.setCurrentItem(0);
	}	
	
	private final class ClickListener implements OnClickListener{
        private int mPosition;
        
        public ClickListener(int position){
               this.mPosition=position;
        }
                
        @Override
        public void onClick(View v) {
        }  
}
	
	private class MyPageChangeListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {			
		}

		@Override
		public void onPageSelected(int position) {
			// The page index equals the dot index, so with three images, selecting page 2 focuses
			// the third dot and resets the other two.
			currentiem=position; 
			for(int i=0;i<roundview.size();i++) 
            {     
                if(currentiem==i){      
                	roundview.get(i).setBackgroundResource(R.drawable.dot_focused);    
                }else{    
                	roundview.get(i).setBackgroundResource(R.drawable.dot_normal);    
                }    
            }  
		}
	}
	
	/**
	 * Moves one page forward and wraps from the last index to 0, so with three images the order is
	 * 0, 1, 2, 0. Each setCurrentItem also fires onPageSelected, which moves the focused dot.
	 */
	Runnable loopPlay=new Runnable() {	
		@Override
		public void run() {
			int currentitem=viewpager.getCurrentItem();
			if(currentitem==adImgList.size()-1){  //循环播放
				currentitem=0;
				viewpager.setCurrentItem(currentitem);
			}else{
				currentitem=currentitem+1;
				viewpager.setCurrentItem(currentitem);
			}
			//循环监听事件
			mHandler.postDelayed(loopPlay, 3000);
		}
	}; 
}
