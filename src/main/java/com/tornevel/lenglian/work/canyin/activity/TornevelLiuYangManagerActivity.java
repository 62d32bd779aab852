/*
 * Lists LiuYang records from the server in pages of twenty, filtered by the search field, with
 * pull-to-refresh and pull-up to load more. The title-bar icon opens
 * TornevelAddOrEditLiuYangActivity for a new entry, and a tapped row opens it with that item's id.
 * Each fetch runs through RefreshDataInBackProcess, whose callback parses result.data into data
 * and passes control to refreshUI. refreshUI appends the page to the adapter, shows or hides the
 * footer, and switches between the list and the empty-state view. onRefresh restarts from page
 * one, while onLoadMore continues only while the footer is shown. requestSeq ensures that a reply
 * to a superseded request is dropped.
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
import com.tornevel.lenglian.work.canyin.adapter.TornevelLiuYangAdapter;
import com.tornevel.lenglian.work.canyin.model.LiuYang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class TornevelLiuYangManagerActivity extends TornevelBaseActivity implements View.OnClickListener,XListView.IXListViewListener{
    private XListView listview;
    private TornevelLiuYangAdapter adapter;
    /**
     * Scratch list for one page: emptied when a request starts, filled by onSuccess and appended
     * to the adapter by refreshUI.
     */
    private ArrayList<LiuYang> data = new ArrayList<>();
    /**
     * True while a request is in flight; further load-more calls are ignored until refreshUI
     * clears it, while onRefresh supersedes the request in flight.
     */
    private boolean isLoadData = false;
    /**
     * Sequence number of the latest request; a callback whose captured number differs from it
     * returns without doing anything.
     */
    private int requestSeq = 0;
    /**
     * Next page to request, starting at 1; it is incremented only when a reply's data parses as an
     * array.
     */
    private int pageNo = 1;
    /**
     * Doubles as the requested page size and the count that decides whether the footer is shown.
     */
    private static final int pageSize = 20;
    private SimpleDateFormat sDateFormat;
    /**
     * Time of the last completed load, displayed by onLoad before it is replaced with the current
     * time.
     */
    private String time;
    private EditText editText2;
    private ImageView search_btn;
    /**
     * Search text fixed at page one and resent with every later page.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liu_yang_manager, true);
        setTitle(getResources().getString(R.string.liu_yang_manager));
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TornevelLiuYangManagerActivity.this,TornevelAddOrEditLiuYangActivity.class);
                // Code 111 is checked in onActivityResult together with result code 222 to trigger
                // a reload.
                startActivityForResult(intent,111);
            }
        });
        initView();
        initData();
    }

    private void initView() {
        // Stops the keyboard from opening automatically when the screen appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview = (XListView)findViewById(R.id.liu_yang_list);
        editText2=(EditText)findView(R.id.editText2);
        search_btn = (ImageView)findViewById(R.id.search_btn);
    }

    private void initData() {
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = (sDateFormat.format(new Date()));
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new TornevelLiuYangAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        // With no footer, onLoadMore is ignored until the first reply fills a whole page.
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position is offset by the list header
                LiuYang liuYang=adapter.getList().get(i-1);
                Intent intent=new Intent(TornevelLiuYangManagerActivity.this,TornevelAddOrEditLiuYangActivity.class);
                intent.putExtra("id",liuYang.getId());
                intent.putExtra("isEdit",false);
                // No result is requested here, so returning from the detail screen leaves the list
                // as it is.
                startActivity(intent);
            }
        });
        RefreshDataInBackProcess();

    }

    private void RefreshDataInBackProcess() {
        // Left as an empty string if no user is signed in.
        String token = "";
        if(TornevelContext.getInstance().getCurrentUser() != null){
            token = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        if(!isLoadData){
            data.clear();
            isLoadData = true;
            // Each request takes the next sequence value; the callback keeps this copy to compare
            // with requestSeq later.
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(this);
            // The search text is read when page one is requested; load more keeps that query.
            if(pageNo == 1){
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getLiuyangList(token,searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Replies to a request replaced by onRefresh stop here and leave the dialog,
                    // data and flags alone.
                    if (seq != requestSeq) {
                        return;
                    }
                    LoadingDialog.dismissProgressDialog();
                    boolean isSu = false;
                    try {
                        if(jsonObject != null){
                            // A status other than "0" shows errorMsg from the reply and leaves
                            // isSu false.
                            if(jsonObject.getString("status").equals("0")){
                                String result = jsonObject.getJSONObject("result").getString("data");
                                final Gson lGson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement root = parser.parse(result);
                                // A non-array payload counts as failure; pageNo is not advanced,
                                // so the same page is asked for on the next load.
                                if (root.isJsonArray()) {
                                    JsonArray jsonArray = root.getAsJsonArray();
                                    for (JsonElement obj : jsonArray) {
                                        LiuYang liuYang = lGson.fromJson(obj, LiuYang.class);
                                        data.add(liuYang);
                                    }
                                    isSu = true;
                                    pageNo++;
                                }
                            }else {
                              Toast.makeText(TornevelLiuYangManagerActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            Toast.makeText(TornevelLiuYangManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelLiuYangManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        // Reached whether parsing succeeds or throws, so isLoadData is reset and
                        // the pull indicators stop.
                        refreshUI(isSu);
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    if (seq != requestSeq) {
                        return;
                    }
                    super.onError(throwable, b);
                    // Keeps the rows already shown and only resets loading state and the
                    // empty-state view.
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
    }


    private void refreshUI(boolean isSu) {
        onLoad();
        // Example: a full page of 20 adds the footer and leaves pageNo at 2. If page 2 then brings
        // 3 items, the footer is removed and onLoadMore stops fetching.
        if(isSu){
            if(data.size() < pageSize){
                // 最后一页,且footerview存在,去掉footerview
                if(listview.getFooterViewsCount()>0){
                    listview.removeFooterView();
                }
            }else if(data.size() == pageSize){
                // 不是最后一页,且footerview不存在,添加footerview
                if(listview.getFooterViewsCount() == 0){
                    listview.setFooterView();
                }
            }
            else if(data.size() == 0){
                if(listview.getFooterViewsCount()>0){
                    listview.removeFooterView();
                }
            }
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        // Visibility follows the total in the adapter, so a refresh that returns nothing shows the
        // no-data view.
        if(adapter.getList().size() > 0){
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(this.getWindow().getDecorView());
        }else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(this.getWindow().getDecorView());
        }
    }
    /**
     * Ends both pull animations, labels them with the previous load time, then stores the current
     * time.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(time);
        time = (sDateFormat.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // Page one makes RefreshDataInBackProcess read the search field again.
        pageNo = 1;
        if(listview.getFooterViewsCount() > 0){
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Forced false so the new request starts even if one is still pending; the pending reply
        // then fails the sequence check.
        isLoadData = false;
        RefreshDataInBackProcess();

    }

    @Override
    public void onLoadMore() {
        // The footer is shown only after a full page, so its presence signals that more may
        // follow.
        if(listview.getFooterViewsCount() > 0){
            RefreshDataInBackProcess();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 111&&resultCode==222){
            onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back-button id closes the screen, and the search button restarts the list with
            // the current query.
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_btn:
                onRefresh();
                break;
        }
    }
}
