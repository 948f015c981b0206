/*
 * Lets a shop publish a new product or edit an existing one, using a form of text fields, a
 * category picked from a server list and a grid of product image URLs. When the intent extra
 * "whereId" is "1", the product named by "commId" is fetched first to fill the form, and the
 * submit button sends to the edit endpoint; otherwise it sends to the add endpoint. An image goes
 * from camera or gallery through a crop screen, is uploaded, and the URL the server returns is
 * appended to the static image list. Every network callback only stores a value such as userMsg,
 * serverUrl or the parsed data, then posts a code to handler, which closes the progress dialog and
 * does the UI work on the main thread. The Volley requests are tagged with the activity so that
 * onDestroy can cancel them.
 */
package com.prisatix.zshd.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.ImageAdapter;
import com.prisatix.adapter.SHTypeAdapter;
import com.prisatix.dialog.ActionSheetDialog;
import com.prisatix.eneity.SHEditComInfo;
import com.prisatix.eneity.TypeInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.MyGridView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back button, category label and submit button, and as
 * the item-click listener for the image grid.
 */
public class SSubmitComActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout returnBtn;
	private TextView actTV;

	private Button submitBtn;
	private EditText nameET, priceET, oldPriceET, specET, stockET,
			contentET;

	private MyGridView gridView, gridoneView;
	private TextView typeTV;

	/**
	 * Category id sent as flId; it is set when a category is picked in the dialog or when an
	 * existing product is loaded.
	 */
	String typeId;

	/**
	 * Read once when the activity is constructed, so the camera and gallery paths check the
	 * storage state as it was at creation.
	 */
	String storageState = Environment.getExternalStorageState();

	/**
	 * Chooses which image list and adapter the upload handler, deleteImg and the crop ratio use: 0
	 * selects oneImgList/imageAdapter, 1 selects twoImgList/imageOneAdapter. It is static so the
	 * static deleteImg can read it.
	 */
	static int whoImg;
	/**
	 * Static, so these lists outlive one activity instance; init clears oneImgList to drop images
	 * left over from an earlier screen.
	 */
	static ArrayList<String> oneImgList = new ArrayList<String>();
	static ArrayList<String> twoImgList = new ArrayList<String>();

	/**
	 * Static so deleteImg can refresh the grid after removing an entry.
	 */
	static ImageAdapter imageAdapter, imageOneAdapter;

	/**
	 * imgOneString is rebuilt by content() from oneImgList; both strings are appended unencoded as
	 * imgList1 and imgList2.
	 */
	String imgOneString = "", imgTwoString = "";

	private ListView typeList;
	SHTypeAdapter typeAdapter;

	String userMsg;

	/**
	 * Replaced by the object parsed in gainCommInfo; Assign reads it to fill the form.
	 */
	SHEditComInfo shEditComInfo = new SHEditComInfo();

	ArrayList<TypeInfo> tinfoList = new ArrayList<TypeInfo>();

	BitmapUtils bitmapUtils;

	/**
	 * whereId "1" means edit mode; commId is the product id passed as goodsId to the view and edit
	 * endpoints.
	 */
	String whereId, commId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_submitcom);
		bitmapUtils = new BitmapUtils(this);

		whereId = getIntent().getStringExtra("whereId");
		commId = getIntent().getStringExtra("commId");

		// init must run before gainCommInfo, because Assign writes into the views and the adapter
		// that init creates.
		init();

		if ("1".equals(whereId)) {
			gainCommInfo();
		}
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		actTV = (TextView) findViewById(R.id.actTV);

		// The title text depends on the mode.
		if ("1".equals(whereId)) {
			actTV.setText("编辑商品");
		} else {
			actTV.setText("发布商品");
		}

		typeTV = (TextView) findViewById(R.id.typeTV);
		typeTV.setOnClickListener(this);

		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);

		nameET = (EditText) findViewById(R.id.nameET);
		priceET = (EditText) findViewById(R.id.priceET);
		oldPriceET = (EditText) findViewById(R.id.oldPriceET);
		specET = (EditText) findViewById(R.id.specET);
		stockET = (EditText) findViewById(R.id.stockET);
		contentET = (EditText) findViewById(R.id.contentET);

		gridView = (MyGridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);

		oneImgList.clear();
		if ("1".equals(whereId)) {
			// The adapter's third argument is 2 in edit mode and 1 otherwise; the value is passed
			// through as is.
			imageAdapter = new ImageAdapter(this, oneImgList, 2);
		} else {
			imageAdapter = new ImageAdapter(this, oneImgList, 1);
		}
		gridView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();

	}

	/**
	 * Fills the form from shEditComInfo once the product has loaded.
	 */
	public void Assign() {
		// The server stores images as one "*"-separated string; the star is escaped because split
		// takes a regex. Example: "a.png*b.png" becomes two grid entries.
		String[] img1 = shEditComInfo.getImgList1().split("\\*");
		oneImgList.clear();
		for (int i = 0; i < img1.length; i++) {
			oneImgList.add(img1[i]);
		}
		imageAdapter.notifyDataSetChanged();

		// Title and spec are decoded here because both endpoints send them URL-encoded; the
		// one-argument decode uses the platform default charset.
		String title = URLDecoder.decode(shEditComInfo.getTitle());
		String gg = URLDecoder.decode(shEditComInfo.getGgName());

		nameET.setText(title);
		priceET.setText(shEditComInfo.getXjMoney());
		oldPriceET.setText(shEditComInfo.getYjMoney());
		specET.setText(gg);
		stockET.setText(shEditComInfo.getKcNum());
		contentET.setText(shEditComInfo.getMemo());

		typeTV.setText(shEditComInfo.getFlName());
		typeId = shEditComInfo.getFlId();
	}

	/**
	 * Filled by content() and then read by submitComm and editComm when they build the request
	 * URL.
	 */
	String name, price, oldPrice, spec, type, stock, content;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gridView:
			// Only grid positions 0 to 5 open the picture chooser; taps on later cells do nothing.
			if (position < 6) {
				whoImg = 0;
				imgsPopWin();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.submitBtn:
			// content() must succeed first: it validates the form and also fills the fields and
			// imgOneString that the request URLs are built from.
			if (content()) {
				if ("1".equals(whereId)) {
					editComm();
				} else {
					submitComm();
				}
			}
			break;
		case R.id.typeTV:
			gainType();
			break;
		}
	}

	/**
	 * Reads every field, joins the images and checks required fields in a fixed order, showing a
	 * toast for the first empty one and returning false. The description is read but not required.
	 */
	public boolean content() {
		name = nameET.getText().toString().trim();
		price = priceET.getText().toString().trim();
		oldPrice = oldPriceET.getText().toString().trim();
		spec = specET.getText().toString().trim();
		// The category is checked by the label text in typeTV, not by typeId.
		type = typeTV.getText().toString().trim();
		stock = stockET.getText().toString().trim();
		content = contentET.getText().toString().trim();

		if (oneImgList.size() > 0) {
			String oneString = "";
			for (int i = 0; i < oneImgList.size(); i++) {
				// Each URL gets a trailing star and the last one is cut off: ["u1","u2"] gives
				// "u1*u2*", which becomes "u1*u2".
				oneString = oneString + oneImgList.get(i) + "*";
			}
			imgOneString = oneString.substring(0, oneString.length() - 1) + "";
		} else {
			Toast.makeText(this, "商品图片不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if ("".equals(name)) {
			Toast.makeText(this, "商品名称不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(price)) {
			Toast.makeText(this, "商品价格不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(oldPrice)) {
			Toast.makeText(this, "商品原价不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(spec)) {
			Toast.makeText(this, "商品规格不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(type)) {
			Toast.makeText(this, "商品分类不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(stock)) {
			Toast.makeText(this, "商品库存不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else
			return true;
	}

	ProgressDialog progressDialog;

	public void gainType() {
		// Cancelable, so the user can dismiss it; the handler also cancels it when any reply
		// arrives.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/getFl.aspx";
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商品分类", result + "");
						try {
							JSONObject json = new JSONObject(result);
							// A "result" of 0 means success in every response handled here.
							int res = json.getInt("result");
							if (res == 0) {
								// "Data" is read as a string and then parsed into a JSON array, so
								// it can arrive either as a nested array or as array text.
								String elements = json.getString("Data");
								JsonArray elementsArray = Constants.parser
										.parse(elements).getAsJsonArray();
								tinfoList = Constants.gson
										.fromJson(
												elementsArray,
												new TypeToken<ArrayList<TypeInfo>>() {
												}.getType());
								// 1003 makes the handler open the category dialog on the main
								// thread with the new tinfoList.
								handler.sendEmptyMessage(1003);
							} else {
								userMsg = "商品分类获取失败";
								handler.sendEmptyMessage(1002);
							}

						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		// The tag lets onDestroy cancel this request by activity.
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}

	public void submitComm() {
		progressDialog = ProgressDialog.show(this, null, "处理中...");
		progressDialog.setCancelable(true);

		// The text fields go through URLEncoder with the default charset, so "A B" is sent as
		// "A+B". shopId, flId and the image strings are appended as they are.
		String url = Constants.SERVERURL + "/Json/addGoods.aspx?" + "shopId="
				+ SharePreferenceUtil.getFromSP(this, "shopId") + "&"
				+ "title=" + URLEncoder.encode(name) + "&" + "flId=" + typeId
				+ "&" + "xjMoney=" + URLEncoder.encode(price) + "&" + "yjMoney="
				+ URLEncoder.encode(oldPrice) + "&"
				+ "ggName=" + URLEncoder.encode(spec) + "&" + "kcNum="
				+ URLEncoder.encode(stock)
				+ "&" + "memo=" + URLEncoder.encode(content) + "&"
				+ "imgList1=" + imgOneString + "&" + "imgList2=" + imgTwoString;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===发布商品", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								userMsg = "发布成功";
								// 1004 makes the handler finish the activity and show userMsg.
								handler.sendEmptyMessage(1004);
							} else {
								userMsg = "发布失败";
								handler.sendEmptyMessage(1002);
							}

						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}

	public void editComm() {
		progressDialog = ProgressDialog.show(this, null, "处理中...");
		progressDialog.setCancelable(true);

		final String url = Constants.SERVERURL + "/Json/editGoods.aspx?"
				+ "shopId=" + SharePreferenceUtil.getFromSP(this, "shopId")
				+ "&" + "goodsId=" + commId + "&" + "title="
				+ URLEncoder.encode(name) + "&" + "flId=" + typeId + "&"
				+ "xjMoney=" + URLEncoder.encode(price) + "&" + "yjMoney="
				+ URLEncoder.encode(oldPrice) + "&"
				+ "ggName=" + URLEncoder.encode(spec) + "&" + "kcNum="
				+ URLEncoder.encode(stock)
				+ "&" + "memo=" + URLEncoder.encode(content) + "&"
				+ "imgList1=" + imgOneString + "&" + "imgList2=" + imgTwoString;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// The full request URL is logged along with the reply.
						Log.e("httpResult===编辑商品", url + "\n" + result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								userMsg = "发布成功";
								// Posted before the handler finishes the screen, so subscribers
								// listening for "refresh" can reload the edited product.
								EventBus.getDefault().post(
										new HandleEvent("refresh"));
								handler.sendEmptyMessage(1004);
							} else {
								userMsg = "发布失败";
								handler.sendEmptyMessage(1002);
							}

						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}

	public void gainCommInfo() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/seeGoods.aspx?" + "shopId="
				+ SharePreferenceUtil.getFromSP(this, "shopId") + "&"
				+ "goodsId=" + commId;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商品详情信息", result + "");
						try {

							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								// The whole response body, not just a data field, is mapped onto
								// SHEditComInfo.
								shEditComInfo = Constants.gson.fromJson(result,
										SHEditComInfo.class);
								// 1005 makes the handler call Assign on the main thread.
								handler.sendEmptyMessage(1005);
							} else {
								userMsg = "商品信息获取失败";
								handler.sendEmptyMessage(1002);
							}

						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the Volley requests tagged with this activity so their callbacks do not post to
		// a finished screen. The image upload uses HttpUtils and has no tag, so it is not
		// cancelled here.
		AppController.mRequestQueue.cancelAll(this);
	}

	/**
	 * URL returned by the last successful upload; handler case 1001 appends it to the selected
	 * image list.
	 */
	String serverUrl;
	String filepath = "";

	/**
	 * Uploads the cropped image at Constants.PHOTO_PATH as a multipart part named "file". When the
	 * path is empty, no file part is added.
	 */
	public void submitImg() {

		progressDialog = ProgressDialog.show(this, null, "处理中...");
		progressDialog.setCancelable(true);

		RequestParams params = new RequestParams();
		if (!"".equals(Constants.PHOTO_PATH)) {
			params.addBodyParameter("file", new File(Constants.PHOTO_PATH));
		}

		HttpUtils http = new HttpUtils();

		final String url = Constants.SERVERURL + "/Json/UploadImg.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===上传图片",
								url + "\n" + responseInfo.result + "");
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							int res = json.getInt("result");

							if (!"".equals(responseInfo.result)) {
								if (res == 0) {
									// The server's "url" for the stored image is kept in serverUrl
									// before code 1001 is posted, so the handler reads it after it
									// is set.
									serverUrl = json.getString("url");
									handler.sendEmptyMessage(1001);
								} else {
									userMsg = "选取图片发生错误";
									handler.sendEmptyMessage(1002);
								}
							} else {
								handler.sendEmptyMessage(100);
							}

						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				if (whoImg == 0) {
					oneImgList.add(serverUrl);
					imageAdapter.notifyDataSetChanged();
					// PHOTO_PATH is cleared so a later upload cannot resend the same file.
					Constants.PHOTO_PATH = "";
				} else if (whoImg == 1) {
					twoImgList.add(serverUrl);
					imageOneAdapter.notifyDataSetChanged();
					Constants.PHOTO_PATH = "";
				}
				break;
			case 1002:
				Toast.makeText(SSubmitComActivity.this, userMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				comTypeDialog();
				break;
			case 1004:
				// The toast still shows after finish(), because the activity context stays valid
				// until it is destroyed.
				finish();
				Toast.makeText(SSubmitComActivity.this, userMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				Assign();
				break;
			}
		};
	};

	/**
	 * Removes the image at position from the list chosen by whoImg and refreshes its grid. The
	 * position must be within that list's bounds, or remove throws.
	 */
	public static void deleteImg(int position) {
		if (whoImg == 0) {
			oneImgList.remove(position);
			imageAdapter.notifyDataSetChanged();
		} else if (whoImg == 1) {
			twoImgList.remove(position);
			imageOneAdapter.notifyDataSetChanged();
		}
	}

	Dialog dialog;

	/**
	 * Shows the categories from tinfoList in a dialog. Tapping one stores its id and name and
	 * closes the dialog, and the close icon dismisses it without a choice.
	 */
	public void comTypeDialog() {

		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.sh_dialog_type);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		// 设置窗口的宽度
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = this.getWindowManager();
		// The dialog is 90 percent of the display width, so a 1080-pixel-wide screen gives 972.
		lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.9);

		ImageView finishImg = (ImageView) dialog.findViewById(R.id.finishImg);
		finishImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		typeList = (ListView) dialog.findViewById(R.id.typeList);
		typeAdapter = new SHTypeAdapter(this, tinfoList);
		typeList.setAdapter(typeAdapter);
		typeAdapter.notifyDataSetChanged();

		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// typeId is sent as flId, and the label is what content() checks.
				typeId = tinfoList.get(position).getId();
				typeTV.setText(tinfoList.get(position).getName());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Offers two choices, camera or photo album, each of which starts a request that later reaches
	 * the crop step.
	 */
	public void imgsPopWin() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								doTakePhoto();
							}
						})
				.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								doChoosePhoto();
							}
						}).show();
	}

	/**
	 * Does nothing unless storage was mounted when the activity was created. The camera writes
	 * straight to the timestamped file whose path is also kept in Constants.PHOTO_PATH, so the
	 * result code 1 handler can find it.
	 */
	public void doTakePhoto() {

		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/ZhongGuoChaoShiWang");
			if (!file.exists()) {
				file.mkdirs();
			}

			String time = (String) DateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA));
			Constants.PHOTO_PATH = Environment.getExternalStorageDirectory()
					+ "/ZhongGuoChaoShiWang/" + time + ".png";

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/ZhongGuoChaoShiWang", time + ".png")));
			// Request code 1 is handled in onActivityResult, which passes the photo to the crop
			// screen.
			startActivityForResult(intent, 1);
		}
	}

	public void doChoosePhoto() {
		Intent getImage = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 returns the chosen image's content URI in the result intent.
		startActivityForResult(getImage, 2);
	}

	/**
	 * Request codes chain the image flow: 1 (camera) crops the photo in place, 2 (gallery) crops
	 * the chosen image into a new file, and 111 (crop done) uploads the file at PHOTO_PATH.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera, gallery or crop screens do nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				System.out.println("进入拍照后回调");
				File picture = new File(Constants.PHOTO_PATH);
				startPhotoZoom(Uri.fromFile(picture), Uri.fromFile(picture));
			}
			if (requestCode == 2) {
				// The gallery gives a content URI, which becomes the crop source; the crop writes
				// its output to a new file path.
				Uri filepath = data.getData();
				String time = (String) DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA));

				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/ZhongGuoChaoShiWang");
					if (!file.exists()) {
						file.mkdirs();
					}
				}

				// The target path is set even when storage was not mounted; in that case only the
				// folder creation above is skipped.
				Constants.PHOTO_PATH = Environment.getExternalStorageDirectory()
						+ "/ZhongGuoChaoShiWang/" + time + ".png";
				startPhotoZoom(filepath,
						Uri.fromFile(new File(Constants.PHOTO_PATH)));
			}
			if (requestCode == 111) {
				submitImg();
			}
		}
	}

	/**
	 * Starts the crop screen as request 111, writing the result to output. The ratio is 6:5 when
	 * whoImg is 0 and 2:3 when it is 1. return-data is false, so the cropped image comes back only
	 * as the file that submitImg later reads from PHOTO_PATH.
	 */
	public void startPhotoZoom(Uri source, Uri output) {
		Constants.upfileFlag = true;

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");

		if (whoImg == 0) {
			intent.putExtra("aspectX", 6);
			intent.putExtra("aspectY", 5);
		} else if (whoImg == 1) {
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 3);
		}

		intent.putExtra("scale", true);
		intent.putExtra("output", output);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, 111);
	}
}
