/*
 * Shows a paged, pull-to-refresh list of purchase or sales orders, with `billtype` 1 or 2
 * selecting which. The type can be switched by two tabs or fixed by an intent extra.
 * `RefreshDataInBackProcess` fetches one page at a time into `data`, and `refreshUI` appends it to
 * the adapter and uses the page size to decide whether the load-more footer stays. `onRefresh`
 * resets paging and clears the adapter, `onLoadMore` only fetches while the footer is present, and
 * `requestSeq` discards replies from superseded requests. Tapping an order opens it for viewing,
 * adding opens an empty form, and returning with success reloads from page 1. `refreshViewUI`
 * builds a share link for a ticket order and opens the share panel.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.CryptoTools;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.common.view.XListView.IXListViewListener;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.share.ShareUtils;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.CaiGouOrderAdapter;
import com.tornevel.lenglian.work.model.CaiGouOrder;
import com.tornevel.lenglian.work.model.TicketOrder;
import com.umeng.socialize.ShareAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelCaiGouOrderManagerActivity extends TornevelBaseActivity implements OnClickListener, IXListViewListener, PopupWindowRefreshUI {
    private TextView buy_title, sell_title;
    private TextView title;
    private LinearLayout default_title;
    private XListView listview;
    private CaiGouOrderAdapter adapter;
    private SimpleDateFormat sDateFormat;
    private String time;
    private User userGlobal;
    private EditText editText2;
    private String searchKey = "";
    private ImageView add_or_edit, btn_back, search_btn;
    /**
     * Holds only the most recently fetched page. It is cleared before each request and then
     * appended to the adapter, which keeps the full list.
     */
    private ArrayList<CaiGouOrder> data = new ArrayList<CaiGouOrder>();
    /**
     * Set when a request starts and cleared in refreshUI after success, failure or error.
     * Load-more calls made meanwhile are ignored; onRefresh supersedes the running request.
     */
    private boolean isLoadData = false;
    /**
     * Incremented per request and captured as `seq` in its callback. A reply whose `seq` no longer
     * matches belongs to a superseded request and is dropped.
     */
    private int requestSeq = 0;
    private static final int pageSize = 20;
    /**
     * Next page to fetch. It resets to 1 in `onRefresh` and advances only when a reply carries a
     * JSON array.
     */
    private int pageNo = 1;
    /**
     * Base URL from the list reply's `ext` field. `refreshViewUI` overwrites it with the user's
     * web path before building share links.
     */
    private String website;
    /**
     * 1 or 2, sent as the bill type on every page request and passed to the add/edit screen. It
     * also decides whether the add button is shown.
     */
    public int billtype = 1;
    public static final int CODE_EDIT_ORDER = 555;
    private ShareAction shareAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caigou_order_manager);
        initView();
        initData();
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        add_or_edit = (ImageView) findViewById(R.id.add_or_edit);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        listview = (XListView) findViewById(R.id.order_list);
        editText2 = (EditText) findViewById(R.id.editText2);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        sell_title = (TextView) findViewById(R.id.sell_title);
        buy_title = (TextView) findViewById(R.id.buy_title);
        // 传入billtype时隐藏切换栏，显示固定标题
        default_title = (LinearLayout) findView(R.id.default_title);
        title = (TextView) findView(R.id.title);
        // An explicit `billtype` extra fixes the list to one type. The tab bar is hidden, and only
        // 1 and 2 get a title.
        String billtypes = getIntent().getStringExtra("billtype");
        if (!TextUtils.isEmpty(billtypes)) {
            default_title.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            // The extra must be a numeric string, or `Integer.valueOf` throws while the activity
            // is being created.
            billtype = Integer.valueOf(billtypes);
            if (billtype == 1) {
                add_or_edit.setVisibility(View.VISIBLE);
                title.setText(getResources().getString(R.string.activity_caigou_order_manager_1));
            } else if (billtype == 2) {
                add_or_edit.setVisibility(View.GONE);
                title.setText(getResources().getString(R.string.activity_caigou_order_manager_2));
            }
        }
    }

    private void initData() {
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new java.util.Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new CaiGouOrderAdapter(this);
        add_or_edit.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        sell_title.setOnClickListener(this);
        buy_title.setOnClickListener(this);
        listview.setAdapter(adapter);
        // The footer starts removed. `refreshUI` adds it only after a full page arrives.
        listview.removeFooterView();
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The list position is offset by one from the adapter list, so position 1 maps to
                // index 0.
                CaiGouOrder order = adapter.getList().get(arg2 - 1);
                adapter.setCurrent(order);
                Intent to_edit = new Intent(TornevelCaiGouOrderManagerActivity.this, TornevelAddOrEditCaiGouOrderActivity.class);
                to_edit.putExtra("billNumber", order.getBillNumber());
                to_edit.putExtra("type", billtype);
                // `isEdit` false opens the order read-only. A RESULT_OK return under
                // `CODE_EDIT_ORDER` reloads the list.
                to_edit.putExtra("isEdit", false);
                startActivityForResult(to_edit, CODE_EDIT_ORDER);
            }
        });

        // `doRefresh` styles the tabs for the current `billtype` and then loads page 1 through
        // `onRefresh`.
        doRefresh();
    }

    private void RefreshDataInBackProcess() {
        String token = "";
        if (TornevelContext.getInstance().getCurrentUser() != null) {
            token = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        // While a request runs, further calls do nothing. `onRefresh` clears the flag first, so a
        // refresh always starts a new request, and the higher `seq` silences the old one.
        if (!isLoadData) {
            data.clear();
            isLoadData = true;
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(TornevelCaiGouOrderManagerActivity.this);
            // The search text is captured only on page 1, so later pages keep the key the list was
            // opened with even if the box is edited.
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getCaigouPage(token, String.valueOf(billtype), searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(
                    this) {
                @Override
                public void onSuccess(JSONObject data) {
                    // A stale reply returns without touching the dialog or the list. The newer
                    // request's callback dismisses the dialog and resets `isLoadData`.
                    if (seq != requestSeq) {
                        return;
                    }
                    LoadingDialog.dismissProgressDialog();
                    boolean isRefreshUI = false;
                    try {
                        if (data != null) {
                            String status = data.getString("status");
                            if (status.equals("0")) {
                                // `ext` is optional. A null or empty value keeps the previous
                                // `website`.
                                if (!data.isNull("ext")) {
                                    String url = data.getString("ext");
                                    if (!TextUtils.isEmpty(url)) {
                                        website = url;
                                    }
                                }
                                // 获取data_list
                                JSONObject result = data.getJSONObject("result");
                                String data_list = result.getString("data");
                                // 使用Gson解析
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement jsonEle = parser.parse(data_list);
                                // Only an array body counts as a page. Any other JSON leaves
                                // `isRefreshUI` false, so nothing is appended and `pageNo` is
                                // unchanged.
                                if (jsonEle.isJsonArray()) {
                                    isRefreshUI = true;
                                    JsonArray jsonArray = jsonEle.getAsJsonArray();
                                    for (JsonElement dglj : jsonArray) {
                                        CaiGouOrder entity = gson.fromJson(dglj, CaiGouOrder.class);
                                        TornevelCaiGouOrderManagerActivity.this.data.add(entity);
                                    }
                                    pageNo++;
                                }
                            } else {
                                Toast.makeText(TornevelCaiGouOrderManagerActivity.this, data.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelCaiGouOrderManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        isRefreshUI = false;
                        e.printStackTrace();
                        Toast.makeText(TornevelCaiGouOrderManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        // `refreshUI` runs in `finally`, so `isLoadData` is released even after a
                        // parse error.
                        refreshUI(isRefreshUI);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // `onError` applies the same stale check, so a failed old request cannot reset
                    // the state of a newer one.
                    if (seq != requestSeq) {
                        return;
                    }
                    super.onError(ex, isOnCallback);
                    refreshUI(false);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onCancelled(CancelledException arg0) {
                }
            });
        }
    }

    private void refreshUI(boolean isRefreshUI) {
        onLoad();
        if (isRefreshUI) {
            // 比较元素长度和pageSize
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            // The adapter appends, so pages accumulate until `onRefresh` clears its list.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        // Visibility follows the adapter's total list, not the last page, so a failed load-more
        // still keeps existing rows on screen.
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
        // The label shows the time stored by the previous `onLoad`, and `time` is then advanced to
        // now for the next refresh.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new java.util.Date());
    }

    @Override
    public void onRefresh() {
        // Resets paging, removes the footer, and empties the adapter before the request, so the
        // list is rebuilt from the first page.
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Cleared so `RefreshDataInBackProcess` cannot be blocked by a request still in flight.
        // That request's reply is dropped by the sequence check.
        isLoadData = false;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // The footer is present only after a full page, so load-more stops once a short page has
        // been received.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_EDIT_ORDER:
                if (resultCode == RESULT_OK) {
                    onRefresh();
                }
                break;
            // Request 111 is the add form. It reloads the list only when that form returns result
            // code 222.
            case 111:
                if (resultCode == 222) {
                    onRefresh();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.add_or_edit:
                Intent to_add = new Intent(TornevelCaiGouOrderManagerActivity.this, TornevelAddOrEditCaiGouOrderActivity.class);
                to_add.putExtra("type", billtype);
                startActivityForResult(to_add, 111);
                break;
            case R.id.sell_title:
                // Each tab sets its own type and always reloads, even if it was already selected.
                if (billtype == 2) {
                    billtype = 1;
                }
                doRefresh();
                break;
            case R.id.buy_title:
                if (billtype == 1) {
                    billtype = 2;
                }
                doRefresh();
                break;
            case R.id.search_btn:
                onRefresh();
                break;

            default:
                break;
        }

    }

    public void doRefresh() {
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        // The selected tab gets the "press" background. The add button is shown only for type 1.
        if (billtype == 2) {
            add_or_edit.setVisibility(View.GONE);
            sell_title.setBackgroundResource(R.drawable.bg_order_manager_left_normal);
            buy_title.setBackgroundResource(R.drawable.bg_order_manager_right_press);
            sell_title.setTextColor(getResources().getColor(R.color.white));
            buy_title.setTextColor(getResources().getColor(R.color.system_text_color));
        } else if (billtype == 1) {
            add_or_edit.setVisibility(View.VISIBLE);
            sell_title.setBackgroundResource(R.drawable.bg_order_manager_left_press);
            buy_title.setBackgroundResource(R.drawable.bg_order_manager_right_normal);
            sell_title.setTextColor(getResources().getColor(R.color.system_text_color));
            buy_title.setTextColor(getResources().getColor(R.color.white));
        }
        onRefresh();
    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }

    private StringBuilder sb = new StringBuilder();

    @Override
    public void refreshViewUI(Object... params) {
        if (params != null) {
            // The share base comes from the current user's web path, replacing any `website` taken
            // from a list reply.
            website = TornevelContext.getInstance().getCurrentUser().getWebpath();
            TicketOrder order = (TicketOrder) params[0];
            // The builder is a reused field, so it is emptied before each link is built.
            sb.setLength(0);
            try {
                // The bill number is passed through `CryptoTools.encode` and then URL-encoded as
                // UTF-8, so it is safe as a query value.
                String billnum = URLEncoder.encode(CryptoTools.encode(order.getBillNumber()), "utf-8");
                sb.append(website).append("/stall/orderCode.html?entityid=").append(order.getEntityid()).append("&systemId=").append(userGlobal.getSystemId()).append("&compType=").append("lt")
                        .append("&type=").append(billtype).append("&billNumber=").append(billnum);
                shareAction = ShareUtils.initShare(TornevelCaiGouOrderManagerActivity.this, sb.toString(), "【" + order.getOentityname() + "-" + "安徽冷链电子单据" + "】", "开单单位:" + order.getEntityname() + "\n"
                        + "开单日期:" + order.getCreatetime());
                // The share action is kept in a field so `onDestroy` can close it.
                shareAction.open();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null if nothing was shared, so it is closed only when set.
        if (shareAction != null) {
            shareAction.close();
        }
    }

}
