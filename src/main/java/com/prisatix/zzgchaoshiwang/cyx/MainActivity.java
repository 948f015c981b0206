/*
 * Hosts four tabs (home, type, cart and center) as fragments in one container and switches between
 * them by hiding all four and showing the chosen one. The icons and labels are recolored so that
 * only the active tab uses its highlighted drawable and titleColor. The cart and center tabs open
 * only when shared preferences hold a non-empty memberId; otherwise LoginActivity starts. Other
 * classes can switch tabs or share through the static fields, jumpWhere and showShare, which use
 * the instance stored in mainCon, so onCreate must have run first. Exiting takes two back presses
 * within two seconds.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.igexin.sdk.PushManager;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	
	/**
	 * Set in onCreate and used by the static methods; it always points at the most recently
	 * created instance.
	 */
	public static MainActivity mainCon;
	
	private LinearLayout homeLin, typeLin, cartLin, centerLin;
	static Intent intent = null;

	/**
	 * These are static and rebuilt by every init call, so they always refer to the latest
	 * instance's fragments.
	 */
	private static FragmentHomepage fragmentHomepage;
	private static FragmentType fragmentType;
	private static FragmentCart fragmentCart;
	private static FragmentCenter fragmentCenter;

	/**
	 * Public and static so that jumpWhere can recolor the tab bar without an instance.
	 */
	public static ImageView img1, img2, img3, img4;
	public static TextView text1, text2, text3, text4, text6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // the tabs' fragments are made anew below, so none is restored
		setContentView(R.layout.main);

		mainCon = MainActivity.this;
		init();
		PushManager.getInstance().initialize(this.getApplicationContext());
		
	}

	public void init() {
		homeLin = (LinearLayout) findViewById(R.id.homeLin);
		typeLin = (LinearLayout) findViewById(R.id.typeLin);
		cartLin = (LinearLayout) findViewById(R.id.cartLin);
		centerLin = (LinearLayout) findViewById(R.id.centerLin);

		homeLin.setOnClickListener(this);
		typeLin.setOnClickListener(this);
		cartLin.setOnClickListener(this);
		centerLin.setOnClickListener(this);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text6 = (TextView) findViewById(R.id.text6);

		// Only the home fragment is added here; each of the other three is added the first time
		// its tab is selected.
		fragmentHomepage = new FragmentHomepage();
		fragmentType = new FragmentType();
		fragmentCart = new FragmentCart();
		fragmentCenter = new FragmentCenter();

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transction = manager.beginTransaction();

		// The fragment was just created, so this check always passes and home is shown at start.
		if (!fragmentHomepage.isAdded()) {
			transction.add(R.id.ll_main_container, fragmentHomepage)
					.show(fragmentHomepage).commit();

		}
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager = getSupportFragmentManager();

		FragmentTransaction transction = manager.beginTransaction();
		// Read again on every click, so memberId saved by a login takes effect at the next tab
		// press without a restart.
		String memberId = SharePreferenceUtil.getFromSP(MainActivity.this,"memberId");
		switch (v.getId()) {
		case R.id.homeLin:
			img1.setBackgroundResource(R.drawable.home_y);
			img2.setBackgroundResource(R.drawable.type_w);
			img3.setBackgroundResource(R.drawable.cart_w);
			img4.setBackgroundResource(R.drawable.center_w);

			text1.setTextColor(getResources().getColor(R.color.titleColor));
			text2.setTextColor(getResources().getColor(R.color.lightGray));
			text3.setTextColor(getResources().getColor(R.color.lightGray));
			text4.setTextColor(getResources().getColor(R.color.lightGray));

			// Hiding all four before showing one keeps exactly one fragment visible, whatever was
			// shown before.
			transction.hide(fragmentHomepage).hide(fragmentType)
					.hide(fragmentCart).hide(fragmentCenter).show(fragmentHomepage)
					.commit();
			break;

		case R.id.typeLin:
			img1.setBackgroundResource(R.drawable.home_w);
			img2.setBackgroundResource(R.drawable.type_y);
			img3.setBackgroundResource(R.drawable.cart_w);
			img4.setBackgroundResource(R.drawable.center_w);

			text1.setTextColor(getResources().getColor(R.color.lightGray));
			text2.setTextColor(getResources().getColor(R.color.titleColor));
			text3.setTextColor(getResources().getColor(R.color.lightGray));
			text4.setTextColor(getResources().getColor(R.color.lightGray));

			// Added on first selection; later selections reuse the same instance.
			if (!fragmentType.isAdded()) {
				transction.add(R.id.ll_main_container, fragmentType);
			}

			transction.hide(fragmentHomepage).hide(fragmentType).hide(fragmentCart)
					.hide(fragmentCenter).show(fragmentType).commit();

			break;

		case R.id.cartLin:
			if (memberId != null && !"".equals(memberId)) {

				img1.setBackgroundResource(R.drawable.home_w);
				img2.setBackgroundResource(R.drawable.type_w);
				img3.setBackgroundResource(R.drawable.cart_y);
				img4.setBackgroundResource(R.drawable.center_w);

				text1.setTextColor(getResources().getColor(R.color.lightGray));
				text2.setTextColor(getResources().getColor(R.color.lightGray));
				text3.setTextColor(getResources().getColor(R.color.titleColor));
				text4.setTextColor(getResources().getColor(R.color.lightGray));

				if (!fragmentCart.isAdded()) {
					transction.add(R.id.ll_main_container, fragmentCart);
				} else {
					// When the cart is already added, its onStart is called directly, so its start
					// logic runs again each time the tab is selected.
					fragmentCart.onStart();
				}

				transction.hide(fragmentHomepage).hide(fragmentType)
						.hide(fragmentCart).hide(fragmentCenter)
						.show(fragmentCart).commit();

			} else {
				// Not logged in, so the tab bar and the visible fragment stay as they are and only
				// the login screen opens.
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.centerLin:
			if (memberId != null && !"".equals(memberId)) {

				img1.setBackgroundResource(R.drawable.home_w);
				img2.setBackgroundResource(R.drawable.type_w);
				img3.setBackgroundResource(R.drawable.cart_w);
				img4.setBackgroundResource(R.drawable.center_y);

				text1.setTextColor(getResources().getColor(R.color.lightGray));
				text2.setTextColor(getResources().getColor(R.color.lightGray));
				text3.setTextColor(getResources().getColor(R.color.lightGray));
				text4.setTextColor(getResources().getColor(R.color.titleColor));

				if (!fragmentCenter.isAdded()) {
					transction.add(R.id.ll_main_container, fragmentCenter);
				}

				transction.hide(fragmentHomepage).hide(fragmentType)
						.hide(fragmentCart).hide(fragmentCenter)
						.show(fragmentCenter).commit();
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		}

	}
	
	
	
	/**
	 * A whereId of 1 selects home and 3 selects cart, with the same login check that onClick uses;
	 * any other value does nothing. It uses commitAllowingStateLoss, so it can run even after the
	 * activity's state was saved, in which case the switch may not survive a restore.
	 */
	public static void jumpWhere(int whereId) {
	FragmentManager manager = mainCon.getSupportFragmentManager();

	FragmentTransaction transction = manager.beginTransaction();
	
	String memberId = SharePreferenceUtil.getFromSP(mainCon, "memberId");

		if (whereId == 1) {

		img1.setBackgroundResource(R.drawable.home_y);
		img2.setBackgroundResource(R.drawable.type_w);
		img3.setBackgroundResource(R.drawable.cart_w);
		img4.setBackgroundResource(R.drawable.center_w);

		text1.setTextColor(mainCon.getResources().getColor(R.color.titleColor));
		text2.setTextColor(mainCon.getResources().getColor(R.color.lightGray));
		text3.setTextColor(mainCon.getResources().getColor(R.color.lightGray));
		text4.setTextColor(mainCon.getResources().getColor(R.color.lightGray));

		if (!fragmentHomepage.isAdded()) {
			transction.add(R.id.ll_main_container, fragmentHomepage);
		}

		transction.hide(fragmentHomepage).hide(fragmentType)
			.hide(fragmentCart).hide(fragmentCenter).show(fragmentHomepage)
			.commitAllowingStateLoss();
	} else if (whereId == 3) {

	if (memberId != null && !"".equals(memberId)) {

		img1.setBackgroundResource(R.drawable.home_w);
		img2.setBackgroundResource(R.drawable.type_w);
		img3.setBackgroundResource(R.drawable.cart_y);
		img4.setBackgroundResource(R.drawable.center_w);

		text1.setTextColor(mainCon.getResources().getColor(R.color.lightGray));
		text2.setTextColor(mainCon.getResources().getColor(R.color.lightGray));
		text3.setTextColor(mainCon.getResources().getColor(R.color.titleColor));
		text4.setTextColor(mainCon.getResources().getColor(R.color.lightGray));

		if (!fragmentCart.isAdded()) {
			transction.add(R.id.ll_main_container, fragmentCart);
		}
		
		transction.hide(fragmentHomepage).hide(fragmentType)
				.hide(fragmentCart).hide(fragmentCenter).show(fragmentCart)
				.commitAllowingStateLoss();
		
		} else {
		
			intent = new Intent(mainCon, LoginActivity.class);
			mainCon.startActivity(intent);
		
		}
			
		}

	}
	
	
	
	
	
	@SuppressWarnings("deprecation")
	public static void showShare() {
		ShareSDK.initSDK(mainCon);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("【中国超市网】 震撼来袭，便民利民的超市，水果果蔬应有尽有。");
		oks.setTitleUrl(Constants.SERVERURL + "/fx/index.html");
		oks.setText("我在【中国超市网】发现一个不用出门而且30分钟就能送到您家楼下！");
		oks.setUrl(Constants.SERVERURL + "/fx/index.html");
		oks.setImageUrl(Constants.SERVERURL + "/img/logo.png");
		oks.setSiteUrl(Constants.SERVERURL + "/fx/index.html");
		
		oks.show(mainCon);
		}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first event of a back press is handled, so holding the key down does not count
		// as a second press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitByClick();
			flag = true;
		} else {
			flag =super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	
	/**
	 * Static, so its value is kept across instances; the timer resets it to false two seconds
	 * after the first press.
	 */
	private static boolean isExit = false;
	
	/**
	 * The first press sets isExit and shows a toast, and a second press within 2000 ms finishes
	 * the activity and ends the process. For example, presses at 0 s and 1.5 s exit, while presses
	 * at 0 s and 2.5 s only show the toast twice.
	 */
	private void exitByClick(){
		if(!isExit){
			isExit=true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the Timer's own thread, not on the main thread.
					isExit =false;
						
				}
			}, 2000);
		}else{
			finish();
			System.exit(0);
		}
	
	}
	
	
	
	
}
