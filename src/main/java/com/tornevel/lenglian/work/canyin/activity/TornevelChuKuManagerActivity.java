/*
 * Shows a paged, searchable list of ChuKu records fetched from the work HTTP service, twenty per
 * page, with pull-to-refresh and load-more from the XListView. onRefresh resets to page 1, clears
 * the adapter and calls RefreshDataInBackProcess, which starts one request. Its callback parses
 * the result array into the shared data buffer and hands off to refreshUI. refreshUI appends that
 * page to the adapter, decides whether the load-more footer stays, and clears the in-flight flag.
 * pageNo, searchKey, isLoadData and requestSeq are the state these calls share. The add icon and a
 * row click both open TornevelAddOrEditChuKuActivity; only the add path waits for a result and
 * reloads on code 222.
 */
package com.tornevel.lenglian.work.canyin.activity;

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
import com.tornevel.lenglian.work.canyin.adapter.TornevelChuKuAdapter;
import com.tornevel.lenglian.work.canyin.model.ChuKu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelChuKuManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listview;
    private String time;
    private boolean isLoadData=false;
    /**
     * Counts requests started; each callback compares its captured number with this, so a response
     * from a request that onRefresh has superseded is dropped.
     */
    private int requestSeq = 0;
    private SimpleDateFormat sDateFormat;
    /**
     * Holds only the most recent page; it is cleared when each request starts and appended to the
     * adapter in refreshUI, so the adapter owns the full list.
     */
    private ArrayList<ChuKu> data = new ArrayList<>();
    private TornevelChuKuAdapter adapter;
    private EditText editText2;
    private String searchKey = "";
    private ImageView search_btn;
    private static final int pageSize=20;
    /**
     * Next page to request, starting at 1; it advances only after a page parses successfully, so a
     * failed load-more retries the same page.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_ku_manager, true);
        setTitle(getResources().getString(R.string.chu_ku_manager));
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TornevelChuKuManagerActivity.this,TornevelAddOrEditChuKuActivity.class);
                // Request code 111 pairs with the check in onActivityResult, where a result of 222
                // from the add screen triggers a full reload.
                startActivityForResult(intent,111);
            }
        });
        initView();
        initData();
    }

    private void initView(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview=(XListView)findViewById(R.id.chu_ku_list);
        editText2=(EditText) findView(R.id.editText2);
        search_btn=(ImageView) findViewById(R.id.search_btn);
    }
    private void initData() {
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new java.util.Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new TornevelChuKuAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        // The footer starts removed, so onLoadMore does nothing until refreshUI sees a full page.
        listview.removeFooterView();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the clicked position, so position 1 opens the
                // first record; the detail screen opens with isEdit false and without waiting for
                // a result.
                ChuKu chuKu = adapter.getList().get(position - 1);
                Intent intent = new Intent(TornevelChuKuManagerActivity.this,TornevelAddOrEditChuKuActivity.class);
                intent.putExtra("id",chuKu.getId());
                intent.putExtra("isEdit",false);
                startActivity(intent);
            }
        });

        RefreshDataInBackProcess();
    }

    private void RefreshDataInBackProcess() {
        String token = TornevelContext.getInstance().getCurrentUser() != null ? TornevelContext.getInstance().getCurrentUser().getToken() : "";
        // isLoadData drops load-more calls made while a request is in flight; onRefresh supersedes
        // the running request. refreshUI clears the flag again.
        if(!isLoadData){
            data.clear();
            isLoadData=true;
            // Capturing the new sequence number here lets the callbacks tell whether a later
            // refresh has replaced this request.
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(this);
            ResultCallback resultCallback = new ResultCallback(this){
                @Override
                public void onSuccess(JSONObject response) {
                    // A stale response returns before touching the dialog, data or flags, which
                    // now belong to the newer request.
                    if (seq != requestSeq) {
                        return;
                    }
                    boolean isOK = false;
                    LoadingDialog.dismissProgressDialog();
                    try{
                        if (response != null) {
                            // Only status "0" counts as success; any other status shows the
                            // server's errorMsg and leaves pageNo unchanged.
                            if (response.getString("status").equals("0")) {
                                String chukuListOrder = response.getJSONObject("result").getString("data");
                                //解析出库数据
                                Gson gson = new Gson();
                                JsonElement jsonElement = new JsonParser().parse(chukuListOrder);
                                // A data value that is not an array leaves isOK false, so nothing
                                // is appended and the page does not advance.
                                if (jsonElement.isJsonArray()) {
                                    for (JsonElement listJson : jsonElement.getAsJsonArray()) {
                                        ChuKu chuKu= gson.fromJson(listJson, ChuKu.class);
                                        data.add(chuKu);
                                    }
                                    isOK=true;
                                    pageNo++;
                                }
                            } else {
                                Toast.makeText(TornevelChuKuManagerActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelChuKuManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelChuKuManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs for success, error status and parse exceptions alike, so isLoadData
                        // is cleared whenever a current response arrives.
                        refreshUI(isOK);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (seq != requestSeq) {
                        return;
                    }
                    super.onError( ex, isOnCallback);
                    refreshUI(false);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            };
            // The search text is read when page 1 is fetched; later pages reuse it. Page number and
            // size go as strings.
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getProductChukuList(token, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), resultCallback);
        }
    }


    private void refreshUI(boolean isOK) {
        onLoad();
        if (isOK) {
            // The footer follows page size: a 20-item page shows the footer so another page can
            // load, while a 7-item page is taken as the last and hides it.
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            // Appends rather than replaces, so pages accumulate; onRefresh is what empties the
            // adapter.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData=false;
        // Visibility depends on the whole adapter list, so a failed load-more keeps rows that are
        // already loaded on screen.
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
        // The label shows the time stored by the previous call, then time is reset to now for the
        // next call.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new java.util.Date());
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Clearing the flag lets a refresh start even while an older request is running; the
        // sequence check then discards that older response.
        isLoadData = false;
        RefreshDataInBackProcess();
    }
    @Override
    public void onLoadMore() {
        // Load-more is honoured only while the footer is present, and refreshUI keeps the footer
        // only after a full page.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode== 111 && resultCode == 222) {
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
                // Searching is a refresh, so the current text is read as the new page-1 search
                // key.
                onRefresh();
                break;
        }
    }

}
