/*
 * Lists system messages in pages of 20 and opens each one in a detail screen.
 * RefreshDataInBackProcess loads the page at pageNo into the data buffer, and refreshUI appends it
 * to the adapter and sets the footer and the empty view; first load, pull-to-refresh, the search
 * button and load-more all go through it. isLoadData, requestSeq and pageNo are state shared
 * between these calls and the async callbacks. Tapping an unread message first marks it read on
 * the server, lowers the unread count and broadcasts a refresh before opening it.
 */
package com.tornevel.lenglian.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.adapter.SystemMsgAdapter;
import com.tornevel.lenglian.user.model.SystemMsg;
import com.tornevel.lenglian.user.notice.NoticeUnreadCountManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 系统消息
 *
 */

public class TornevelSystemMsgActivity extends TornevelBaseActivity implements View.OnClickListener ,XListView.IXListViewListener {
    private XListView listview;
    private SystemMsgAdapter adapter;
    /**
     * Holds only the most recently fetched page: it is cleared before each request and handed to
     * the adapter in refreshUI.
     */
    private ArrayList<SystemMsg> data=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_manager, true);
        setTitle(getResources().getString(R.string.system_msg));
        initView();
        initData();
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview=(XListView)findViewById(R.id.notice_list);
        findViewById(R.id.search_btn).setOnClickListener(this);
    }
    private SimpleDateFormat sDateFormat;
    /**
     * onLoad shows the previous value and then stamps the current time, so the label shows when
     * the previous load finished, or when the screen opened.
     */
    private String time;
    private void initData(){
        sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time=sDateFormat.format(new Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter=new SystemMsgAdapter(TornevelSystemMsgActivity.this);
        listview.setAdapter(adapter);
        // Starts with no footer; refreshUI adds one only after a full page arrives, and that is
        // what lets onLoadMore fetch.
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is reduced by one because position 0 is not a data row, so the first
                // message sits at position 1.
                final SystemMsg systemMsg= adapter.getList().get(position-1);
                final Intent intent=new Intent(TornevelSystemMsgActivity.this,TornevelSystemMsgDetailActivity.class);
                intent.putExtra("msg",systemMsg.getContent());
                // Messages flagged "1" open at once; any other flag marks the message read on the
                // server first and opens it only on status "0".
                if("1".equals(systemMsg.getReadFlag()) ) {
                    startActivity(intent);
                }else{
                    LoadingDialog.showProgressDialog(TornevelSystemMsgActivity.this);
                    HttpManager.WorkHttp().updateMsgReadStatus(TornevelContext
                            .getInstance().getCurrentUser().getToken(),systemMsg.getId(), new ResultCallback(TornevelSystemMsgActivity.this) {
                        @Override
                        public void onSuccess(JSONObject result) {
                            LoadingDialog.dismissProgressDialog();
                            if (result != null) {
                                try {
                                    if (result.getString("status").equals("0")) {
                                        NoticeUnreadCountManager.getInstance().reduceTongzhigonggao();
                                        Intent intent1=new Intent();
                                        intent1.setAction("action_message_refresh_unread_notice");
                                        sendBroadcast(intent1);
                                        // The local flag changes too, so the row redraws as read
                                        // and a second tap skips the server call.
                                        systemMsg.setReadFlag("1");
                                        adapter.notifyDataSetChanged();
                                        startActivity(intent);
                                    } else {
                                        WinToast.toast(TornevelSystemMsgActivity.this,result.getString("errorMsg"));
                                    }
                                } catch (Exception e) {
                                    WinToast.toast(TornevelSystemMsgActivity.this, R.string.system_reponse_data_error);
                                    e.printStackTrace();
                                }
                            }else{
                                WinToast.toast(TornevelSystemMsgActivity.this,R.string.system_reponse_data_error);
                            }
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
            }
        });
        RefreshDataInBackProcess();
    }
    private boolean isLoadData=false;
    /**
     * Generation counter: onRefresh increments it and each request captures it in seq, so
     * callbacks from a request started before the latest refresh are dropped.
     */
    private int requestSeq=0;
    /**
     * Next page to request, starting at 1. It advances only when a page parses as a JSON array, so
     * a failed page is requested again on the next load.
     */
    private int pageNo=1;
    private static final int pageSize=20;
    private void RefreshDataInBackProcess() {
        // Prevents overlapping load-more requests; onRefresh clears isLoadData and supersedes the
        // running request. isLoadData is cleared in refreshUI, which runs on success, parse
        // failure and network error.
        if(isLoadData) return;
        data.clear();
        isLoadData=true;
        final int seq=requestSeq;
        HttpManager.WorkHttp().getMessageList(TornevelContext.getInstance().getCurrentUser().getToken(), String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject result) {
                // A stale response from before a refresh is ignored without touching isLoadData,
                // which onRefresh has already reset.
                if(seq!=requestSeq) return;
                boolean hasNewData=false;
                boolean hasShouldNextLoadData=false;
                try {
                    if(result!=null) {
                        if (result.getString("status").equals("0")) {
                            JSONObject obj = result.getJSONObject("result");
                            String str =obj.getString("list");
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonElement el = parser.parse(str);
                            // A list that is not a JSON array leaves hasNewData false, so
                            // refreshUI adds nothing and keeps the footer as it was.
                            if (el.isJsonArray()) {
                                for (JsonElement e : el.getAsJsonArray()) {
                                    SystemMsg message = gson.fromJson(e, SystemMsg.class);
                                    data.add(message);
                                }
                                hasNewData=true;
                                hasShouldNextLoadData=true;
                                pageNo++;
                            }
                        } else {
                            WinToast.toast(TornevelSystemMsgActivity.this,result.getString("errorMsg"));
                        }
                    }else{
                        WinToast.toast(TornevelSystemMsgActivity.this,R.string.system_reponse_data_error);
                    }
                } catch (Exception e) {
                    hasShouldNextLoadData =false;
                    e.printStackTrace();
                    WinToast.toast(TornevelSystemMsgActivity.this,R.string.system_reponse_data_error);
                } finally {
                    refreshUI(hasNewData);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(seq!=requestSeq) return;
                super.onError(ex, isOnCallback);
                refreshUI(false);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Footer rule with pageSize 20: a short page, e.g. 7 messages, removes the footer and ends
     * load-more; a full page of 20 adds it when absent; an empty page removes it. The empty view
     * follows the adapter's total, not this page.
     */
    private void refreshUI(boolean hasNewData){
        onLoad();
        if(hasNewData) {
            if(data.size()<pageSize&&listview.getFooterViewsCount()>0){
                listview.removeFooterView();
            }else if(data.size()==pageSize&&listview.getFooterViewsCount()==0) {
                listview.setFooterView();
            }else if(data.size()==0&&listview.getFooterViewsCount()>0){
                listview.removeFooterView();
            }
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData=false;
        if(adapter.getList().size()>0){
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        }else{
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(time);
        time= sDateFormat.format(new Date());
    }
    @Override
    public void onRefresh() {
        // Restarts from page 1: removes the footer, empties the adapter, bumps requestSeq to
        // orphan any running request and clears isLoadData so the new request is not blocked.
        pageNo=1;
        if(listview.getFooterViewsCount()>0){
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        requestSeq++;
        isLoadData=false;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // A footer exists only after a full page, so load-more does nothing once a short page has
        // arrived.
        if(listview.getFooterViewsCount()>0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_btn:
                onRefresh();
                break;
        }
    }

}
