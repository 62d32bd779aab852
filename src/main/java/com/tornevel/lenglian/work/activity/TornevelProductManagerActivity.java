/*
 * Lists products from the server page by page, with search, pull-to-refresh and load-more, and
 * also serves as a product picker. Intent extras set the query filters (hashcode, isSc, protype)
 * and the mode. With isEdit true the list is for browsing; with isEdit false, tapping a product
 * hands it to the flow named by from. The add icon opens AddProductPopupWindow, which calls back
 * refreshViewUI to open either the add screen or the barcode scanner, and a valid scanned code
 * opens the add screen pre-filled. pageNo, isLoadData and requestSeq are shared by
 * RefreshDataInBackProcess, refreshUI and onRefresh, so a refresh restarts at page 1 and replies
 * to superseded requests are discarded.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelCaptureActivity;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.BarCodeUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelProductListAdapter;
import com.tornevel.lenglian.work.canyin.activity.TornevelAddOrEditCanYinOrderActivity;
import com.tornevel.lenglian.work.model.ProductList;
import com.tornevel.lenglian.work.view.AddProductPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 产品库
 */
public class TornevelProductManagerActivity extends TornevelBaseActivity implements
        View.OnClickListener,XListView.IXListViewListener, PopupWindowRefreshUI {
    /**
     * One-page buffer that is cleared before every request; refreshUI appends it to the adapter,
     * so the adapter holds all pages loaded so far.
     */
    private ArrayList<ProductList> data = new ArrayList<ProductList>();
    private boolean isLoadData = false;
    /**
     * Sequence number of the latest request. Callbacks carrying an older number return early, so a
     * reply to a page requested before a refresh cannot be appended to the new list.
     */
    private int requestSeq = 0;
    private XListView listview;
    private SimpleDateFormat sDateFormat;
    private String time;
    private TornevelProductListAdapter adapter;
    /**
     * Page size sent to the server. A reply of exactly this many items makes refreshUI show the
     * footer that enables load-more.
     */
    private static final int pageSize = 20;
    private int pageNo = 1;
    private EditText editText2;
    private String searchKey = "";
    private ImageView search_btn;
    public boolean isEdit=true;////添加订单里面的产品进来
    /**
     * Chooses what a tap does in picking mode. A value matching none of the named flows, including
     * null, falls through to the default order flow.
     */
    private String from ;
    /**
     * Sent with every request and passed on to the add screen. Defaults to "0" when the extra is
     * absent or empty, and together with comp mode "1001" it picks the title.
     */
    private String isSc="0";
    /**
     * Product type filter for the request; an absent extra becomes "" rather than null.
     */
    private String protype = "";
    private String hashcode = "";
    /**
     * Forwarded unchanged to the order-product editors opened from a tap.
     */
    private String customer_price;
    /**
     * Read once in onCreate and used only to pick the title.
     */
    private User userGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manager, true);
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        hashcode = getIntent().getStringExtra("hashcode");
        isSc = getIntent().getStringExtra("isSc");
        if (TextUtils.isEmpty(isSc)) {
            isSc = "0";
        }
        protype = getIntent().getStringExtra("protype");
        if (TextUtils.isEmpty(protype)) {
            protype = "";
        }
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        from = getIntent().getStringExtra("from");
        customer_price = getIntent().getStringExtra("customer_price");
        // For comp mode "1001" the title is finished goods when isSc is "1" and materials
        // otherwise. Every other mode uses the goods library title.
        if ("1001".equals(userGlobal.getCompMode())) {
            if ("1".equals(isSc)) {
                setTitle(getResources().getString(R.string.finish_manager));
            } else {
                setTitle(getResources().getString(R.string.materials_manager));
            }
        } else {
            setTitle(getResources().getString(R.string.goods_library));
        }
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {////1 添加产品 2扫描产品
                // The popup is created on the first tap and reused. It reports the chosen entry
                // through refreshViewUI on this activity.
                if (appw == null) {
                    appw = new AddProductPopupWindow(TornevelProductManagerActivity.this, TornevelProductManagerActivity.this);
                }
                appw.showPopupWindow(getMenu());
            }
        });
        initView();
        initData();
    }

    private void initView() {
        TornevelProductManagerActivity.this.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview=(XListView)this.findViewById(R.id.product_list);
        editText2=(EditText)this.findViewById(R.id.editText2);
        search_btn=(ImageView)this.findViewById(R.id.search_btn);

    }

    private void initData() {
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter=new TornevelProductListAdapter(this);
        adapter.setEdit(isEdit);/////隐藏编辑，查看才能看到2个编辑按钮
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        // The footer starts removed, so load-more is inert until a full page arrives.
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing in browsing mode. position - 1 converts the list position to an
                // adapter index, so position 1 picks the first product.
                if(!isEdit){
                    ProductList temp = adapter.getList().get(position-1);
                    // The outbound-stock and certificate flows both return the product to the
                    // caller with result 222 and close this screen.
                    if("ChuKu".equals(from)) { //出库选择产品
                        Intent intent = new Intent();
                        intent.putExtra("data", temp);
                        setResult(222, intent);
                        TornevelProductManagerActivity.this.finish();
                    } else if ("AddCertificate".equals(from)) {
                        Intent intent = new Intent();
                        intent.putExtra("data", temp);
                        setResult(222, intent);
                        TornevelProductManagerActivity.this.finish();
                    } else if ("CanYinOrder".equals(from)) { // 餐饮订单
                        Intent it = new Intent(TornevelProductManagerActivity.this, TornevelAddOrEditOrderProductActivity.class);
                        it.putExtra("procode", temp.getProcode());
                        it.putExtra("customer_price", customer_price);
                        it.putExtra("target_class", TornevelAddOrEditCanYinOrderActivity.class);
                        startActivity(it);
                    } else if ("CaiGouOrder".equals(from)) {  // 采购订单
                        Intent it = new Intent(TornevelProductManagerActivity.this, TornevelAddOrEditCaiGouOrderProductActivity.class);
                        Gson gson = new Gson();
                        it.putExtra("data", gson.toJson(temp));
                        it.putExtra("customer_price", customer_price);
                        it.putExtra("target_class", TornevelAddOrEditCaiGouOrderActivity.class);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(TornevelProductManagerActivity.this, TornevelAddOrEditOrderProductActivity.class);
                        it.putExtra("procode", temp.getProcode());
                        it.putExtra("customer_price", customer_price);
                        it.putExtra("target_class", TornevelAddOrEditOrderActivity.class);
                        startActivity(it);
                    }
                }

            }
        });
        RefreshDataInBackProcess();
    }
    /**
     * Fetches page pageNo with the filters and search text. isLoadData drops a load-more made
     * while a load runs (onRefresh clears it first), and the token is "" without a user.
     */
    private void RefreshDataInBackProcess() {
        String token = TornevelContext.getInstance().getCurrentUser()!=null?TornevelContext.getInstance().getCurrentUser().getToken():"";
        if (!isLoadData) {
            data.clear();
            isLoadData = true;
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(TornevelProductManagerActivity.this);
            // The search text is captured on page 1, and later pages reuse it even if the field
            // has changed since.
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            // The filters from the intent go with every page, so load-more stays within the same
            // filtered set.
            HttpManager.WorkHttp().getProductList(token, hashcode, isSc, protype, searchKey, String.valueOf(pageNo), String.valueOf(pageSize),new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject result) {
                    // A stale reply returns before dismissing the dialog or resetting isLoadData;
                    // those are left to the newer request.
                    if (seq != requestSeq) {
                        return;
                    }
                    LoadingDialog.dismissProgressDialog();
                    boolean refresh = false;
                    try {
                        if (null != result) {
                            // Only status "0" with an array under "data" adds items and advances
                            // pageNo. Any other outcome leaves pageNo as it was, so the same page
                            // is asked for again.
                            if (result.getString("status").equals("0")) {
                                JSONObject data1 = result.getJSONObject("result");
                                String dd = data1.getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement jsonEl= parser.parse(dd);
                                if (jsonEl.isJsonArray()) {
                                    for (JsonElement jsonElement : jsonEl.getAsJsonArray()) {
                                        ProductList fm=gson.fromJson(jsonElement, ProductList.class);
                                        data.add(fm);
                                    }
                                    refresh = true;
                                    pageNo++;// 请求成功一次则将页数增加
                                }
                            } else {
                                Toast.makeText(TornevelProductManagerActivity.this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelProductManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelProductManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        refreshUI(refresh);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (seq != requestSeq) {
                        return;
                    }
                    super.onError(ex, isOnCallback);
                    // No items are added on error, but the loading flag and the empty view are
                    // updated.
                    refreshUI(false);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

            });
        }
    }
    /**
     * With pageSize 20: a page of 20 adds the footer and the next load-more fetches page pageNo; a
     * page of 5 removes it and paging stops. The empty view is based on the adapter's whole list.
     */
    private void refreshUI(boolean refresh) {
        onLoad();
        if (refresh) {
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }

        isLoadData = false;
        if (adapter.getList().size() > 0) {
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        } else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        // Shows the time of the previous load, then records now for the next one.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new java.util.Date());
    }

    @Override
    public void onRefresh() {
        pageNo = 1;//下拉刷新初始化为第一页
        // Cleared before calling RefreshDataInBackProcess so that a refresh is not dropped while
        // an older request is still running. The older reply is then discarded by its sequence
        // number.
        isLoadData = false;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // Only fetches when the footer is present, which means the last page was full.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 is the scanner started from refreshViewUI, which returns the code in the
        // "RESULT" extra.
        if (requestCode ==99) {
            if (resultCode == RESULT_OK) {
                String ntid = data.getStringExtra("RESULT");
                if (!TextUtils.isEmpty(ntid)) {
                    // A code that passes the barcode check opens the add screen pre-filled with
                    // it, for result code 111, so saving the product reloads this list.
                    if(BarCodeUtils.isBarCode(ntid)){
                        Intent it = new Intent(this,TornevelAddOrEditProductActivity.class);
                        it.putExtra("isAdd", true);
                        it.putExtra("procode", ntid);
                        it.putExtra("isSc", isSc);
                        startActivityForResult(it, 111);
                    }else{
                        WinToast.toast(this, "当前条形码格式不正确!");
                    }
                } else {
                    WinToast.toast(this, "不支持当前一维码或二维码格式!");
                }
            } else if (resultCode == RESULT_CANCELED) {
                WinToast.toast(this, "扫描取消");
            } else {
                WinToast.toast(this, "扫描异常");
            }
        } else if (requestCode ==111) {
            if (resultCode == 222) {////////添加产品后跳到这里，刷新列表数据
                onRefresh();//刷新 再次去加载数据
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_btn:// 搜索
                onRefresh();
                break;
        }
    }

    /**
     * Created lazily by the add icon's listener and kept for later taps.
     */
    private AddProductPopupWindow appw;

    @Override
    public void refreshViewUI(Object... params) {
        if (params != null && params.length > 0) {
            int index = (int) params[0];
            if (1 == index) {
                Intent it = new Intent(TornevelProductManagerActivity.this, TornevelAddOrEditProductActivity.class);
                it.putExtra("isAdd", true);
                it.putExtra("isSc", isSc);
                startActivityForResult(it, 111);
            } else if (2 == index) {
                startActivityForResult(new Intent(this, TornevelCaptureActivity.class), 99);
            }
        }
    }

    @Override
    public void onDismissView() {
    }

    @Override
    public void onShowView() {
    }
}
