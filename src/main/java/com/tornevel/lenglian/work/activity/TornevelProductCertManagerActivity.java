/*
 * Displays product certificates fetched from the server page by page in an XListView, with a
 * search box, pull-to-refresh and load-more. onCreate wires the views and starts the first fetch.
 * RefreshDataInBackProcess requests page pageNo and parses the reply into the one-page buffer
 * data. refreshUI then appends that buffer to the adapter and decides whether the load-more footer
 * stays. The fields pageNo, isLoadData and requestSeq are shared by these steps: onRefresh resets
 * them to start again at page 1, and a reply belonging to an older request is ignored.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.adapter.TornevelProductCertAdapter;
import com.tornevel.lenglian.work.model.ProductCert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelProductCertManagerActivity extends TornevelBaseActivity implements
        View.OnClickListener,XListView.IXListViewListener {
    /**
     * Holds only the page being loaded; it is cleared before each request and appended to the
     * adapter by refreshUI, so the adapter's list is the running total.
     */
    private ArrayList<ProductCert> data = new ArrayList<ProductCert>();
    /**
     * True while a request is outstanding. refreshUI resets it, and onRefresh clears it early so
     * that a refresh is not dropped.
     */
    private boolean isLoadData = false;
    /**
     * Each request takes the next number. If request 3 is still running when onRefresh sends
     * request 4, the reply to request 3 sees 3 != 4 and returns without touching the list.
     */
    private int requestSeq = 0;
    private XListView listview;
    private SimpleDateFormat sDateFormat;
    /**
     * Time of the previous completed load; onLoad shows it as the last refresh time.
     */
    private String time;
    private TornevelProductCertAdapter adapter;
    /**
     * Sent to the server as the page size, and also the threshold refreshUI uses to decide whether
     * another page may exist.
     */
    private static final int pageSize = 20;
    /**
     * Next page to request. It advances only when a reply carries an array, so a failed page is
     * requested again.
     */
    private int pageNo = 1;
    private  EditText editText2;
    private String searchKey = "";
    private ImageView search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_cert_manager, true);
        setTitle(getResources().getString(R.string.activity_product_cert_manager_1));
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(TornevelProductCertManagerActivity.this, TornevelAddOrEditProductCertActivity.class);
                // Request code 111 matters: onActivityResult refreshes the list only for 111 with
                // result 222.
                startActivityForResult(intent,111);
            }
        });
        initView();
        initData();
    }

    private void initView() {
        TornevelProductCertManagerActivity.this.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview=(XListView)this.findViewById(R.id.product_cert_list);
        editText2=(EditText)this.findView(R.id.editText2);
        search_btn=(ImageView)this.findViewById(R.id.search_btn);
    }

    private void initData() {
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        // Load-more is enabled, but the footer is removed below. onLoadMore does nothing until
        // refreshUI adds the footer after a full page.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter=new TornevelProductCertAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indices, so position 1 opens the first
                // certificate.
                ProductCert temp = adapter.getList().get(position-1);
                Intent it = new Intent(TornevelProductCertManagerActivity.this, TornevelAddOrEditProductCertActivity.class);
                it.putExtra("data", temp);
                it.putExtra("isEdit",false);
                // Started without a result code, so returning from viewing a certificate does not
                // reload the list.
                startActivity(it);
            }


        });
        RefreshDataInBackProcess();
    }
    /**
     * Fetches page pageNo. isLoadData drops load-more calls made while a request is in flight;
     * onRefresh supersedes the running request. The token is sent as "" when no user is logged in.
     */
    private void RefreshDataInBackProcess() {
        String token = TornevelContext.getInstance().getCurrentUser()!=null?TornevelContext.getInstance().getCurrentUser().getToken():"";
        if (!isLoadData) {
            data.clear();
            isLoadData = true;
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(TornevelProductCertManagerActivity.this);
            // The search text is read when page 1 is fetched, and later pages reuse that same
            // text.
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getProductCersList(token, searchKey,String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {
                @Override
                public void onSuccess(JSONObject result) {
                    // Stale replies stop here, before the dialog is dismissed and before
                    // isLoadData is reset.
                    if (seq != requestSeq) {
                        return;
                    }
                    LoadingDialog.dismissProgressDialog();
                    boolean refresh = false;
                    try {
                        if (null != result) {
                            // Status "0" means success. Any other status shows the server's
                            // errorMsg, leaves refresh false and keeps pageNo unchanged.
                            if (result.getString("status").equals("0")) {
                                JSONObject data1 = result.getJSONObject("result");
                                // The "data" field is read as text and parsed again. A non-array
                                // value adds nothing and does not advance the page.
                                String dd = data1.getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement jsonEl= parser.parse(dd);
                                if (jsonEl.isJsonArray()) {
                                    for (JsonElement jsonElement : jsonEl.getAsJsonArray()) {
                                        ProductCert fm=gson.fromJson(jsonElement, ProductCert.class);
                                        data.add(fm);
                                    }
                                    refresh = true;
                                    pageNo++;// 请求成功一次则将页数增加
                                }
                            } else {
                                Toast.makeText(TornevelProductCertManagerActivity.this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelProductCertManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelProductCertManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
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
                    // Passing false leaves the adapter untouched but ends the loading state.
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
     * With pageSize 20: a page of 20 items adds the footer, so load-more can fetch the next page.
     * A later page of 7 removes the footer, which ends paging. The buffer is then appended to the
     * adapter and the empty view is toggled from the adapter's full list.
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
        // Checks the accumulated adapter list, not the last page, so an empty later page keeps the
        // list visible.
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
        // The label shows the previous load's time; time is then moved to now for the next load.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new java.util.Date());
    }

    @Override
    public void onRefresh() {
        // Clearing the adapter and footer first means the page-1 reply rebuilds the list from
        // scratch. The new request number makes any running request's reply obsolete.
        pageNo = 1;//下拉刷新初始化为第一页
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        isLoadData = false;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // The footer is present only when the last page was full, so load-more stops once a short
        // page arrives.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 222 from the editor started with code 111 reloads the whole list from page 1.
        if (requestCode ==111) {
            if (resultCode == 222) {////////添加后跳到这里，刷新列表数据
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
            // Search restarts from page 1, which also re-reads the search text.
            case R.id.search_btn:// 搜索
                onRefresh();
                break;
        }
    }
}
