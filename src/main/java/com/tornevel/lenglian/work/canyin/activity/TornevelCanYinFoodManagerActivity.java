/*
 * Shows a paged, searchable list of dishes in one category, fetched over HTTP twenty at a time. A
 * pull-to-refresh or a search resets to page 1 and clears the adapter. A load-more asks for the
 * next page only while the footer is shown. Each reply is parsed into data, appended to the
 * adapter, and the footer is then added or removed based on how many rows came back. When editing
 * is off, tapping a row routes by the "from" extra. The add icon, the popup callback and a barcode
 * scan all open the add-product screen, and a 222 result from that screen reloads the list.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.app.Activity;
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
import com.google.gson.JsonArray;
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
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderProductActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductActivity;
import com.tornevel.lenglian.work.adapter.TornevelProductListAdapter;
import com.tornevel.lenglian.work.model.ProductList;
import com.tornevel.lenglian.work.view.AddProductPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelCanYinFoodManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener, PopupWindowRefreshUI {
    private XListView listview;
    private TornevelProductListAdapter adapter;
    private ArrayList<ProductList> data = new ArrayList<ProductList>();
    /**
     * True while a request is in flight. RefreshDataInBackProcess ignores calls until refreshUI
     * resets it on success or error, or onRefresh resets it to start over.
     */
    private boolean isLoadData = false;
    /**
     * Number of the latest request; replies to older requests are ignored.
     */
    private int requestSeq = 0;
    /**
     * Next page to ask for. It only advances after a page's array is parsed, so a failed page is
     * asked for again on the next load-more.
     */
    private int pageNo = 1;
    private EditText editText2;
    /**
     * Keyword sent with every request. It is only taken from the search box when page 1 is
     * fetched.
     */
    private String searchKey = "";
    private SimpleDateFormat sDateFormat;
    /**
     * Time shown as the list's last refresh. onLoad displays the stored value and then replaces it
     * with the current time.
     */
    private String time;

    /**
     * Page size sent to the server. It is also the row count at which refreshUI assumes more pages
     * exist.
     */
    private static final int pageSize = 20;
    /**
     * Read from the intent with a default of true. It is passed to the adapter, and while it is
     * true, row taps do nothing.
     */
    public boolean isEdit = true;
    /**
     * Picks what a row tap does in non-edit mode: "JuCan", "LiuYang", or anything else, including
     * null.
     */
    private String from;
    /**
     * 当前用户
     */
    private User userGlobal;

    /**
     * 菜品分类ID
     */
    private String productId = "10.";

    private AddProductPopupWindow appw;

    private ImageView search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_manager, true);
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        from = getIntent().getStringExtra("from");
        setTitle(getResources().getString(R.string.cai_pin_manager));
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(TornevelCanYinFoodManagerActivity.this, TornevelAddOrEditProductActivity.class);
                intent.putExtra("isAdd", true);
                intent.putExtra("productId", productId);
                // Request code 111 pairs with onActivityResult, which refreshes the list only when
                // that screen answers with result code 222.
                startActivityForResult(intent, 111);
            }
        });
        initView();
        initData();
    }

    private void initView() {
        // Keeps the soft keyboard from popping up for the search box when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview = (XListView) findViewById(R.id.product_list);
        editText2 = (EditText) findViewById(R.id.editText2);
        search_btn = (ImageView) findViewById(R.id.search_btn);
    }

    private void initData() {
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new TornevelProductListAdapter(this);
        adapter.setEdit(isEdit);
        adapter.setProductId(productId);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        // 先移除底部加载更多视图
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                if (!isEdit) {
                    // 点菜 去详细画面
                    ProductList pl = adapter.getList().get(arg2 - 1);
                    if ("JuCan".equals(from)) {
                        Intent intent = new Intent(TornevelCanYinFoodManagerActivity.this, TornevelAddOrEditJuCanDetailActivity.class);
                        intent.putExtra("data", pl);
                        startActivity(intent);
                    } else if ("LiuYang".equals(from)) {
                        Intent intent = new Intent();
                        intent.putExtra("data", pl);
                        // Hands the chosen product back to the caller and closes this screen, so
                        // nothing opens here.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(TornevelCanYinFoodManagerActivity.this, TornevelAddOrEditOrderProductActivity.class);
                        intent.putExtra("procode", pl.getProcode());
                        intent.putExtra("target_class", TornevelAddOrEditCanYinOrderActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // First load. pageNo is 1, so this also captures the current search text.
        RefreshDataInBackProcess();
    }

    private void RefreshDataInBackProcess() {
        // Left empty when no user is logged in, and the request is still sent.
        String token = "";
        if (TornevelContext.getInstance().getCurrentUser() != null) {
            token = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        // A load-more that arrives during a request is dropped, not queued.
        if (!isLoadData) {
            //请求网络数据
            data.clear();
            isLoadData = true;
            // Each request takes a new number. A reply whose number is no longer current returns
            // at once, so it neither appends rows cleared by a newer request nor resets the flag
            // that request owns.
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(this);
            // The search box text goes as the keyword, with page number and size sent as strings.
            // The search text is read when page 1 is fetched; later pages reuse it.
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getProductList(token, "", "0", productId, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject result) {
                    if (seq != requestSeq) {
                        return;
                    }
                    LoadingDialog.dismissProgressDialog();
                    boolean isSuccess = false;
                    try {
                        if (result != null) {
                            // Status "0" is success. Any other status shows the server's errorMsg
                            // and leaves the list unchanged.
                            if (result.getString("status").equals("0")) {
                                String dataStr = result.getJSONObject("result").getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement el = parser.parse(dataStr);
                                // A payload that is not an array leaves isSuccess false without a
                                // toast, so no rows are added and pageNo stays.
                                if (el.isJsonArray()) {
                                    JsonArray ja = el.getAsJsonArray();
                                    for (JsonElement e : ja) {
                                        ProductList item = gson.fromJson(e, ProductList.class);
                                        data.add(item);
                                    }
                                    pageNo++;
                                    isSuccess = true;
                                }
                            } else {
                                Toast.makeText(TornevelCanYinFoodManagerActivity.this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelCanYinFoodManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                        Toast.makeText(TornevelCanYinFoodManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs even after a parse exception, so isLoadData is always reset and the
                        // spinner state is cleared.
                        refreshUI(isSuccess);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (seq != requestSeq) {
                        return;
                    }
                    super.onError(ex, isOnCallback);
                    // Keeps the rows already shown. It still resets the busy flag and re-checks
                    // the empty view.
                    refreshUI(false);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

            });
        }
    }

    /**
     * Only appends rows when isRefresh is true. Example: a page of 20 with no footer adds one so
     * load-more can fire, while a page of 7 removes it, marking the end.
     */
    private void refreshUI(boolean isRefresh) {
        onLoad();
        if (isRefresh) {
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                // 已加载全部数据
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                // 还有更多数据
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        // Based on the adapter's whole list across pages, not the last page. So a failed or empty
        // later page keeps earlier rows visible.
        if (adapter.getList().size() > 0) {
            listview.setVisibility(View.VISIBLE);
            this.hideNoDataDefaultView(getWindow().getDecorView());
        } else {
            listview.setVisibility(View.GONE);
            this.showNoDataDefaultView(getWindow().getDecorView());
        }
    }

    /**
     * Stops both the refresh and load-more animations. Because of the swap order, the header shows
     * when the previous load finished, not this one.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(time);
        time = sDateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Forces the next request to re-read the search text and start from the first page.
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        // 清除数据
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Cleared so a refresh is never blocked by a request in flight. That older reply is
        // dropped by the sequence check.
        isLoadData = false;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // The footer exists only after a full page, so this ignores load-more once a short page
        // has ended the list.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 99) {
            // 处理扫描结果
            if (resultCode == RESULT_OK) {
                // The scanner returns its text in the "RESULT" extra. Only text that BarCodeUtils
                // accepts opens the add screen, with the code prefilled as procode.
                String scanResult = intent.getStringExtra("RESULT");
                if (!TextUtils.isEmpty(scanResult)) {
                    if (BarCodeUtils.isBarCode(scanResult)) {
                        Intent addOrnEditProductActivity = new Intent(this,
                                TornevelAddOrEditProductActivity.class);
                        addOrnEditProductActivity.putExtra("isAdd", true);
                        addOrnEditProductActivity.putExtra("procode",
                                scanResult);
                        addOrnEditProductActivity.putExtra("productId",
                                productId);
                        startActivityForResult(addOrnEditProductActivity, 111);
                    } else {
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
        } else if (requestCode == 111 && resultCode == 222) {
            // 刷新 列表
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_btn:
                // Searching is a full refresh. Since pageNo becomes 1, the new box text is read as
                // the keyword.
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshViewUI(Object... args) {
        if (args != null && args.length > 0) {
            int operType = (Integer) args[0];
            if (1 == operType) {
                // 去添加商品
                Intent addOrnEditProductActivity = new Intent(TornevelCanYinFoodManagerActivity.this, TornevelAddOrEditProductActivity.class);
                addOrnEditProductActivity.putExtra("isAdd", true);
                addOrnEditProductActivity.putExtra("productId", productId);
                startActivityForResult(addOrnEditProductActivity, 111);
            } else if (2 == operType) {
                // 扫码添加商品
                Intent openCameraIntent = new Intent(TornevelCanYinFoodManagerActivity.this, TornevelCaptureActivity.class);
                startActivityForResult(openCameraIntent, 99);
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
