/*
 * Lists refund orders page by page with a search box, backed by searchRefundOrder. Tapping an
 * order opens TornevelAddRefundOrderActivity for that bill number with isEdit false. The title's
 * right icon opens the same activity for a result, and a reply of 222 reloads the list. Paging
 * follows one cycle: RefreshDataInBackProcess fills the per-page buffer, and its callback passes
 * the parsed rows to refreshUI, which appends them to the adapter and shows or hides the footer
 * and the no-data view. isLoadData limits sending to one request at a time, and requestSeq makes
 * any callback from a request started before the latest onRefresh return at once.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelRefundOrderAdapter;
import com.tornevel.lenglian.work.model.TicketOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelRefundOrderManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listview;
    private TornevelRefundOrderAdapter adapter;
    /**
     * Page size sent to the server; it is also the row count that signals a further page may
     * exist.
     */
    private final static int pageSize = 20;
    /**
     * Per-request buffer; refreshUI copies it into the adapter, which holds every loaded row.
     */
    private ArrayList<TicketOrder> data = new ArrayList<>();
    private SimpleDateFormat sDateFormat;
    /**
     * Refresh-time label value, always one load behind the current time.
     */
    private String time;
    private User userGlobal;
    /**
     * Guards against sending a second request while one is pending; only onRefresh overrides it.
     */
    private boolean isLoadData = false;
    /**
     * Request generation; each callback compares its captured copy with this to detect being
     * superseded.
     */
    private int requestSeq = 0;
    /**
     * Page requested next, reset to 1 by onRefresh.
     */
    private int  pageNo = 1;
    private EditText editText2;
    private String searchKey = "";
    private ImageView search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_order_manager, true);
        setTitle(getResources().getString(R.string.activity_add_or_edit_refund_order_1));

        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TornevelRefundOrderManagerActivity.this, TornevelAddRefundOrderActivity.class);
                // Request code 111 is matched in onActivityResult, where result 222 triggers a
                // reload.
                startActivityForResult(intent,111);
            }
        });
        initView();
        initData();
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview = (XListView)findViewById(R.id.order_list);
        editText2 = (EditText)findViewById(R.id.editText2);
        search_btn = (ImageView)findViewById(R.id.search_btn);
    }

    private void initData() {
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new TornevelRefundOrderAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        // Removes the footer at start; it is added back only after a page arrives full.
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the first order; the one is subtracted before indexing the adapter
                // list.
                TicketOrder tradeclient = adapter.getList().get(position - 1);
                Intent intent = new Intent(TornevelRefundOrderManagerActivity.this, TornevelAddRefundOrderActivity.class);
                intent.putExtra("billNumber", tradeclient.getBillNumber());
                intent.putExtra("isEdit",false);
                // Started without a result, so returning from this view does not reload the list.
                startActivity(intent);
            }
        });
        RefreshDataInBackProcess();
    }

    /**
     * Requests page pageNo. The search text is read when page 1 is fetched; later pages reuse it.
     * A load-more call made while a request is in flight is dropped; onRefresh supersedes the
     * running request. An empty token is sent when no user is logged in.
     */
    private void RefreshDataInBackProcess() {
        String token = "";
        if(TornevelContext.getInstance().getCurrentUser()!=null)
            token =  TornevelContext.getInstance().getCurrentUser().getToken();
        if (!isLoadData) {
            // The buffer is emptied before the request so it ends up holding only this page.
            data.clear();
            isLoadData = true;
            // A later onRefresh increments requestSeq, so this request's callbacks can see they
            // are stale.
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(this);
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().searchRefundOrder(token, searchKey,String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(TornevelRefundOrderManagerActivity.this) {
                @Override
                public void onSuccess(JSONObject response) {
                    // Ignores a response that an onRefresh has superseded; the newer request owns
                    // the list and the loading state.
                    if (seq != requestSeq) {
                        return;
                    }
                    LoadingDialog.dismissProgressDialog();
                    boolean isRefresh = false;
                    try {
                        if (response != null) {
                            if (response.getString("status").equals("0")) {
                                // The orders are read from result.data as a JSON array string and
                                // parsed again with Gson.
                                String result = response.getJSONObject("result").getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(result);
                                if (element.isJsonArray()) {
                                    JsonArray jsonArray = element.getAsJsonArray();
                                    TicketOrder obj;
                                    for (JsonElement jsonElement : jsonArray) {
                                        obj = gson.fromJson(jsonElement, TicketOrder.class);
                                        data.add(obj);
                                    }
                                    // Both the adapter update and the page advance depend on the
                                    // reply being an array; any other reply leaves pageNo alone.
                                    isRefresh = true;
                                    pageNo++;
                                }
                            } else {
                                // With a non-zero status the server's errorMsg is shown and no
                                // rows are added.
                                Toast.makeText(TornevelRefundOrderManagerActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelRefundOrderManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelRefundOrderManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        // Always reached, so the list stops its refresh and load indicators and
                        // accepts new requests whatever the outcome.
                        refreshUI(isRefresh);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (seq != requestSeq) {
                        return;
                    }
                    super.onError(ex, isOnCallback);
                    // Passing false keeps the adapter as it was while still resetting the loading
                    // state.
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

    private void refreshUI(boolean isRefresh) {
        //加载停止  刷新停止，刷新时间更新
        onLoad();
        if (isRefresh) {
            // For a page of 20 with no footer, the footer is added; for a page of 7 with a footer,
            // it is removed and load-more stops.
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            // Adds this page to the rows already shown.
            adapter.addList(data);
            adapter.notifyDataSetChanged();

        }

        // Reset here rather than in the callback, so any path that reaches refreshUI frees the
        // list for another request.
        isLoadData = false;
        // An empty adapter hides the list and shows the no-data view over the window's decor view.
        if (adapter.getList().size() > 0) {
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        }
        else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }

    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        // The label shows when the previous load finished; the new time is stored afterwards for
        // the next call.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        if(listview.getFooterViewsCount()>0) listview.removeFooterView();
        // The adapter is emptied at once, before the reply arrives, so a failed reload leaves the
        // no-data view shown.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Cleared so a reload started during a pending request is not dropped.
        isLoadData = false;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // No footer means the last page was short, so there is nothing more to fetch.
        if(listview.getFooterViewsCount()>0)
            RefreshDataInBackProcess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add activity started with 111 and finishing with 222 causes a full reload.
        if(requestCode == 111 && resultCode == 222){
            onRefresh();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_btn:
                onRefresh();
                break;
        }
    }
}
