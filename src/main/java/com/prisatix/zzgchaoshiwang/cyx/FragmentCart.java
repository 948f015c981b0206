/*
 * Shows the signed-in member's shopping cart as shop groups of items, lets the user tick items,
 * totals the ticked ones and sends them on to order confirmation. gainCart fetches the cart with
 * Volley and hands the parsed groups to the static handler. The handler fills cinfoList and resets
 * two parallel selection stores, both keyed by group index: one flag per group in the adapter, and
 * one list of item flags per group in SelectedState. Static methods for deleting items, changing
 * quantities and syncing check boxes edit those stores and post message 1004, which recomputes the
 * total and the badge count. Views and data live in static fields so these static methods can
 * reach them.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.prisatix.adapter.CartAdapter;
import com.prisatix.eneity.CartInfo;
import com.prisatix.help.SelectedState;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Listens to its own buttons and list; public static methods expose deletion, quantity changes and
 * check-box syncing.
 */
public class FragmentCart extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mView;

    /**
     * Static so the static handler and static methods can reach the views without an instance;
     * each call to init points them at the views of the fragment that ran it.
     */
    private static RelativeLayout bottomRel;
    private static LinearLayout startLin;
    private static CheckBox checkBtn;
    private static TextView allpriceTV;
    private Button payBtn;
    private Button jumpBtn;
    private static PullToRefreshListView cartList;
    static CartAdapter cartAdapter;

    /**
     * Shown by the delete and quantity requests; the handler cancels it for every message it
     * handles.
     */
    static ProgressDialog progressDialog;
    /**
     * Text for the toast of message 1002, set just before that message is sent.
     */
    static String userMsg;
    /**
     * Set to 1 by setChecked and to 2 by setCheckedOne.
     */
    static int ifallCho;

    /**
     * Activity context stored in initView, used by static code for toasts and progress dialogs.
     */
    public static Context main;
    /**
     * Page number for gainCart; only 1 is ever assigned here, so every load clears the lists
     * first.
     */
    private int pagenow = 1;

    /**
     * Backing list of the adapter; the same instance is changed in place so notifyDataSetChanged
     * shows the changes.
     */
    static ArrayList<CartInfo> cinfoList = new ArrayList<CartInfo>();

    /**
     * Groups from the latest response; Gson replaces it with a new list on each success, and
     * message 1001 appends it to cinfoList.
     */
    static ArrayList<CartInfo> cinfoListOne = new ArrayList<CartInfo>();

    /**
     * Per-group flags handed to the adapter, keyed by group index.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    /**
     * Per-group lists of per-item flags handed to SelectedState; entry j of a list matches
     * getSpData() index j of that group.
     */
    private static HashMap<Integer, ArrayList<Boolean>> Selected = new HashMap<Integer, ArrayList<Boolean>>();

    /**
     * Sum of price times quantity over ticked items and the number of ticked item rows, both
     * rebuilt by gainPrice; checknums decides whether the pay button proceeds.
     */
    static double allprice = 0.0;
    static int checknums = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view only once; later calls return the cached view so fields and listeners
        // are not set up again.
        if (mView == null) {
            initView(inflater, container);
        }
        return mView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_cart, container, false);
        main = getActivity();
        init();
    }

    public void init() {
        startLin = (LinearLayout) mView.findViewById(R.id.startLin);
        bottomRel = (RelativeLayout) mView.findViewById(R.id.bottomRel);
        checkBtn = (CheckBox) mView.findViewById(R.id.checkBtn);
        checkBtn.setOnClickListener(this);
        allpriceTV = (TextView) mView.findViewById(R.id.allpriceTV);
        payBtn = (Button) mView.findViewById(R.id.payBtn);
        payBtn.setOnClickListener(this);
        jumpBtn = (Button) mView.findViewById(R.id.jumpBtn);
        jumpBtn.setOnClickListener(this);

        cartList = (PullToRefreshListView) mView.findViewById(R.id.cartList);
        // BOTH enables pull-down and pull-up, but only pull-down loads data.
        cartList.setMode(PullToRefreshBase.Mode.BOTH);
        cartAdapter = new CartAdapter(getActivity(), cinfoList);
        cartList.setAdapter(cartAdapter);

        cartList.setOnItemClickListener(this);

        cartList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Down to Pull
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to page one so gainCart clears the lists before reloading.
                pagenow = 1;
                gainCart();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Ends the pull-up at once; no request is made and no further page is loaded.
                cartList.onRefreshComplete();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, but only for a signed-in member, and resets the all-check box,
        // the shown total and the counters, because the reload leaves every flag unticked.
        String memberid = SharePreferenceUtil.getFromSP(getActivity(),
                "memberId");
        if (memberid != null && !"".equals(memberid)) {
            pagenow = 1;
            gainCart();
            checkBtn.setChecked(false);
            allpriceTV.setText("");
            allprice = 0.0;
            checknums = 0;
        }
    }

    /**
     * Runs UI work posted by the request callbacks: 1001 shows the loaded cart, 1002 toasts
     * userMsg, and 1004 recomputes the total and the badge. It dismisses any progress dialog
     * first, whichever message arrives.
     */
    @SuppressLint("HandlerLeak")
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            switch (msg.what) {
                case 1001:
                    // An empty response shows the empty-cart layout and hides the badge instead of
                    // the list.
                    if (cinfoListOne.size() > 0) {
                        startLin.setVisibility(View.GONE);
                        bottomRel.setVisibility(View.VISIBLE);
                        // Appends; gainCart has already cleared cinfoList for page one, so this
                        // replaces the contents.
                        cinfoList.addAll(cinfoListOne);
                        // Selection is rebuilt from scratch: every group flag and every item flag
                        // starts false, with one item flag per entry of the group's getSpData(),
                        // so the indices line up for gainPrice and checkPro.
                        Selected.clear();
                        SelectedState.setIsSelected(Selected);

                        cartAdapter.setIsSelected(isSelected);

                        for (int i = 0; i < cinfoList.size(); i++) {
                            // 设置初始都未被选中
                            cartAdapter.getIsSelected().put(i, false);
                            ArrayList<Boolean> tab = new ArrayList<Boolean>();
                            for (int j = 0; j < cinfoList.get(i).getSpData().size(); j++) {
                                tab.add(false);
                            }
                            SelectedState.getIsSelected().put(i, tab);
                        }

                        // Stops the pull-to-refresh spinner, then redraws.
                        cartList.onRefreshComplete();
                        cartAdapter.notifyDataSetChanged();

                    } else {
                        startLin.setVisibility(View.VISIBLE);
                        bottomRel.setVisibility(View.GONE);
                        MainActivity.text6.setVisibility(View.GONE);
                    }
                    break;
                case 1002:
                    Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1004:
                    // A delete or quantity change succeeded, so the total and the item count shown
                    // in MainActivity.text6 are recomputed.
                    gainPrice();
                    carNums();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBtn:
                allCheck();

                break;
            case R.id.payBtn:
                // checknums comes from the last gainPrice run; with nothing ticked, a prompt is
                // shown instead of opening checkout.
                if (checknums > 0) {
                    checkPro();
                } else {
                    Toast.makeText(getActivity(), "请选择需要购买的商品", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.jumpBtn:
                MainActivity.jumpWhere(1);

                break;

            default:
                break;
        }
    }

    public void allCheck() {
        // Applies the all-check box state to every group flag and every item flag, keeping both
        // stores consistent. Ticking lets gainPrice compute the total; unticking writes a zero
        // total directly.
        if (checkBtn.isChecked()) {

            for (int i = 0; i < cinfoList.size(); i++) {

                cartAdapter.getIsSelected().put(i, true);

                // The group's stored list is updated in place; the put writes the same list back.
                ArrayList<Boolean> tab = SelectedState.getIsSelected().get(i);
                for (int j = 0; j < tab.size(); j++) {
                    tab.set(j, true);
                }
                SelectedState.getIsSelected().put(i, tab);
            }

            gainPrice();

        } else {

            for (int i = 0; i < cinfoList.size(); i++) {
                cartAdapter.getIsSelected().put(i, false);

                ArrayList<Boolean> tab = SelectedState.getIsSelected().get(i);
                for (int j = 0; j < tab.size(); j++) {
                    tab.set(j, false);
                }
                SelectedState.getIsSelected().put(i, tab);
            }
            String price = "合计： <font color='#FF7272'>¥ 0.00</font>";
            allpriceTV.setText(Html.fromHtml(price));

        }
        cartAdapter.notifyDataSetChanged();
    }

    // 获取
    public static void gainPrice() {
        // Sums money times num over ticked items, both parsed from strings, so a non-numeric value
        // throws NumberFormatException. Example: ticked items with money "12.5" and num "2", and
        // money "3" and num "1", give allprice 28.0 and checknums 2, shown as ¥ 28.00 through the
        // "#.00" pattern. The checked branch walks cinfoList; the other walks SelectedState's map
        // by key 0 to size-1. Both rely on the two stores having the same group count and item
        // order.
        if (checkBtn.isChecked()) {

            allprice = 0.0;
            checknums = 0;
            for (int i = 0; i < cinfoList.size(); i++) {

                for (int j = 0; j < cinfoList.get(i).getSpData().size(); j++) {
                    if (SelectedState.getIsSelected().get(i).get(j)) {
                        Double price = Double.parseDouble(cinfoList.get(i).getSpData().get(j).getMoney());
                        int nums = Integer.parseInt(cinfoList.get(i).getSpData().get(j).getNum());
                        allprice += (price * nums);

                        checknums++;
                    }
                }

            }
        } else {
            allprice = 0.0;
            checknums = 0;

            HashMap<Integer, ArrayList<Boolean>> isCheck = SelectedState.getIsSelected();
            for (int i = 0; i < isCheck.size(); i++) {

                ArrayList<Boolean> arrayList = isCheck.get(i);

                if (arrayList.contains(true)) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        if (arrayList.get(j)) {
                            Double price = Double.parseDouble(cinfoList.get(i).getSpData().get(j).getMoney());
                            int nums = Integer.parseInt(cinfoList.get(i).getSpData().get(j).getNum());
                            allprice += (price * nums);
                            checknums++;
                        }
                    }
                }

            }
        }

        DecimalFormat df = new DecimalFormat("#.00");
        String price = "合计： <font color='#FF7272'>¥ " + df.format(allprice)
                + "</font>";
        // A total of exactly zero shows no text. With no groups left, as after deleting the last
        // item, the empty-cart layout is shown and the badge hidden.
        if (cinfoList.size() > 0) {
            if (allprice > 0.0) {
                allpriceTV.setText(Html.fromHtml(price));
            } else {
                allpriceTV.setText("");
            }
        } else {
            allpriceTV.setText("");
            startLin.setVisibility(View.VISIBLE);
            bottomRel.setVisibility(View.GONE);
            MainActivity.text6.setVisibility(View.GONE);
        }
    }

    // 确认结算
    public void checkPro() {
        // Encodes the ticked items as shop*goodsId$num,goodsId$num, joins groups with @, and
        // passes the result to OrderConfirmActivity as extra "list". Example: group sjId "5" with
        // goods "7" (num 2) and "9" (num 1) ticked gives proString "7$2,9$1,", alllist
        // "5*7$2,9$1@" and list "5*7$2,9$1".
        HashMap<Integer, ArrayList<Boolean>> isCheck = SelectedState.getIsSelected();
        String alllist = "";
        for (int i = 0; i < isCheck.size(); i++) {

            String shopString = "";
            String proString = "";
            ArrayList<Boolean> arrayList = isCheck.get(i);

            if (arrayList.contains(true)) {
                for (int j = 0; j < arrayList.size(); j++) {
                    if (arrayList.get(j)) {
                        proString += cinfoList.get(i).getSpData().get(j).getGoodsId()
                                + "$"
                                + cinfoList.get(i).getSpData().get(j).getNum()
                                + ",";

                        // Each ticked item of a group writes the same group sjId here.
                        shopString = cinfoList.get(i).getSjId();
                    }
                }
            }
            // Only groups with at least one ticked item add a segment; their trailing comma is cut
            // off here.
            if (proString.length() - 1 > 0) {
                alllist += shopString + "*"
                        + proString.substring(0, proString.length() - 1) + "@";
            }

        }

        // Drops the final @; onClick calls this only when checknums is positive.
        String list = alllist.substring(0, alllist.length() - 1);
        Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
        intent.putExtra("list", list);
        startActivity(intent);
    }

    // 更新购物车数量

    public static void carNums() {
        // The badge counts quantities, not rows: two items with num 2 and 3 give 5. With an empty
        // list the text is left as is; gainPrice hides the badge in that case.
        int carnums = 0;
        if (cinfoList.size() > 0) {
            for (int i = 0; i < cinfoList.size(); i++) {

                for (int j = 0; j < cinfoList.get(i).getSpData().size(); j++) {
                    carnums += Integer.valueOf(cinfoList.get(i).getSpData()
                            .get(j).getNum());
                }
            }
            MainActivity.text6.setText(carnums + "");
        }
    }

    /**
     * 获取购物车列表信息
     *
     * @method gainCart
     */
    public void gainCart() {
        // Clearing both lists leaves the old flags out of line with the data until message 1001
        // rebuilds them.
        if (pagenow == 1) {
            cinfoListOne.clear();
            cinfoList.clear();
            cartAdapter.notifyDataSetChanged();
        }

        // Fetches the cart by the member id from preferences; onStart calls this only when that id
        // is non-empty, while pull-down calls it regardless.
        String url = Constants.SERVERURL + "/Json/getCart.aspx?"
                + "customId="
                + SharePreferenceUtil.getFromSP(getActivity(), "memberId");

        StringRequest stringResult = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        Log.e("httpResult===购物车列表", url + "\n" + result);

                        try {
                            JSONObject json = new JSONObject(result);
                            int res = json.getInt("result");
                            // Result 0 means success, and Data is parsed into CartInfo groups
                            // through the shared parser and Gson. Any other code toasts a failure.
                            // A parse exception is only printed and posts no message.
                            if (res == 0) {

                                String elements = json.getString("Data");
                                JsonArray elementsArray = (JsonArray) Constants.parser
                                        .parse(elements);
                                cinfoListOne = Constants.gson
                                        .fromJson(
                                                elementsArray,
                                                new TypeToken<ArrayList<CartInfo>>() {
                                                }.getType());

                                // The list is filled on the handler, not here.
                                handler.sendEmptyMessage(1001);

                            } else {
                                userMsg = "失  败";
                                handler.sendEmptyMessage(1002);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the screen is left unchanged.
                Log.e("错误", error.getMessage() + "");

            }
        });

        AppController.mRequestQueue.add(stringResult);
    }

    /**
     * 删除购物车商品
     *
     * @method deleteCartPro
     */
    public static void deleteCartPro(String cartId, final int tab,
                                     final int position) {

        // Progress dialog the user may cancel; the handler dismisses it when the response posts a
        // message.
        progressDialog = ProgressDialog.show(main, null, "加载中...");
        progressDialog.setCancelable(true);

        String url = Constants.SERVERURL + "/Json/delCart.aspx?" + "cartId="
                + cartId;

        StringRequest stringResult = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        Log.e("httpResult===删除购物车商品", "" + result);

                        try {
                            JSONObject json = new JSONObject(result);
                            int res = json.getInt("result");
                            if (res == 0) {

                                // tab is the group index and position the item index within it;
                                // the item and its flag are removed together so the indices stay
                                // aligned.
                                cinfoList.get(tab).getSpData().remove(position);
                                SelectedState.getIsSelected().get(tab).remove(position);
                                // An emptied group is removed and both maps are re-keyed. Example:
                                // with groups 0, 1 and 2, removing group 1 moves key 2 to 1, and
                                // the loop stops because cinfoList now holds two groups.
                                if (cinfoList.get(tab).getSpData().size() <= 0) {
                                    cinfoList.remove(tab);
                                    // The flags of the later groups move down one index with them.
                                    SelectedState.getIsSelected().remove(tab);
                                    cartAdapter.getIsSelected().remove(tab);
                                    for (int i = tab; i < cinfoList.size(); i++) {
                                        SelectedState.getIsSelected().put(i, SelectedState.getIsSelected().remove(i + 1));
                                        cartAdapter.getIsSelected().put(i, cartAdapter.getIsSelected().remove(i + 1));
                                    }
                                }

                                cartAdapter.notifyDataSetChanged();

                                // The total and the badge are recomputed on the handler.
                                handler.sendEmptyMessage(1004);
                            } else if (res == 11) {

                                userMsg = "购物车id为空";
                                handler.sendEmptyMessage(1002);
                            } else {
                                userMsg = "失  败";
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
     * 修改购物车数量
     *
     * @method reviseCartNums
     */
    public static void reviseCartNums(String cartId, final int tab,
                                      final int position, final String nums) {

        // Asks the server to set the item's quantity to nums. The local num changes only after
        // result 0, so a refused change leaves the list as it was. Codes 11, 12 and 13 each get
        // their own toast text, 13 meaning insufficient stock.
        progressDialog = ProgressDialog.show(main, null, "加载中...");
        progressDialog.setCancelable(true);

        String url = Constants.SERVERURL + "/Json/editCart.aspx?" + "cartId="
                + cartId + "&" + "num=" + nums;
        StringRequest stringResult = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        Log.e("httpResult===修改购物车数量", "" + result);

                        try {
                            JSONObject json = new JSONObject(result);
                            int res = json.getInt("result");
                            if (res == 0) {

                                // The quantity is stored as the same string sent to the server;
                                // gainPrice and carNums parse it.
                                cinfoList.get(tab).getSpData().get(position).setNum(nums);

                                cartAdapter.notifyDataSetChanged();
                                handler.sendEmptyMessage(1004);

                            } else if (res == 11) {

                                userMsg = "购物车id为空";
                                handler.sendEmptyMessage(1002);
                            } else if (res == 12) {

                                userMsg = "商品数量为空";
                                handler.sendEmptyMessage(1002);
                            } else if (res == 13) {
                                userMsg = "库存不足";
                                handler.sendEmptyMessage(1002);
                            } else {
                                userMsg = "失  败";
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

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued Volley requests whose tag is this fragment.
        AppController.mRequestQueue.cancelAll(this);
    }

    public static void setChecked() {
        // Syncs the all-check box after a group flag changes: it is ticked only when no flag in
        // the adapter's group map is false. Then it redraws and recomputes the total.
        ifallCho = 1;
        if (cartAdapter.getIsSelected().containsValue(false)) {
            checkBtn.setChecked(false);
        } else {
            checkBtn.setChecked(true);
        }

        cartAdapter.notifyDataSetChanged();
        gainPrice();
    }

    public static void setCheckedOne(int tab) {
        // Syncs the flags after an item in group tab changes. The group flag becomes true only
        // when every item of that group is ticked, and the all-check box only when every group's
        // items are all ticked. Then it redraws and recomputes the total.
        ifallCho = 2;
        boolean ifsel = true;
        ArrayList<Boolean> arrayList = SelectedState.getIsSelected().get(tab);
        if (arrayList.contains(false)) {
            cartAdapter.getIsSelected().put(tab, false);
            checkBtn.setChecked(false);

        } else {
            cartAdapter.getIsSelected().put(tab, true);

            for (int i = 0; i < cinfoList.size(); i++) {
                // Reads the item lists rather than the adapter's group flags, so the result does
                // not depend on those flags being current.
                if (SelectedState.getIsSelected().get(i).contains(false)) {
                    ifsel = false;
                }
            }
            if (ifsel) {
                checkBtn.setChecked(true);
            } else {
                checkBtn.setChecked(false);
            }
        }

        cartAdapter.notifyDataSetChanged();
        gainPrice();
    }
}
