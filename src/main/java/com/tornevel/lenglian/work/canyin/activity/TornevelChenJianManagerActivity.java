/*
 * Shows a paged, searchable list of ChenJian records fetched with getMcPage, with a title-bar add
 * icon that opens TornevelAddChenJianActivity for a result. RefreshDataInBackProcess requests
 * pageNo, parses result.data into the data staging list and passes it to refreshUI. refreshUI
 * appends the page to the adapter, keeps or drops the load-more footer and toggles the empty view.
 * onRefresh restarts from page 1, and onLoadMore asks for the next page only while the footer is
 * showing. isLoadData blocks overlapping calls, and requestSeq, advanced for each request sent,
 * lets a callback detect that a newer request has replaced it.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import com.tornevel.lenglian.work.canyin.adapter.TornevelChenJianAdapter;
import com.tornevel.lenglian.work.canyin.model.ChenJian;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelChenJianManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener{
    private XListView listview;
    /**
     * Holds only the page just received. It is cleared for each request and added to the adapter
     * once parsing succeeds.
     */
    private ArrayList<ChenJian> data = new ArrayList<>();
    private TornevelChenJianAdapter adapter;
    private EditText editText2;
    /**
     * Read from editText2 only when page 1 is requested, so later pages keep searching with the
     * same text.
     */
    private String searchKey = "";
    private ImageView search_btn;
    private boolean isLoadData = false;
    /**
     * Incremented for every request sent. A callback whose captured value no longer matches
     * ignores its reply.
     */
    private int requestSeq = 0;
    /**
     * Next page to request, starting at 1; it advances only after a page parses as a JSON array.
     */
    private int pageNo = 1;
    /**
     * A reply with exactly this many rows adds the load-more footer.
     */
    private static final int pageSize = 20;
    private SimpleDateFormat sDateFormat;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chenjian_manager,true);
        setTitle(getResources().getString(R.string.activity_chenjian_manager_1));
        setRightIcon(R.mipmap.add_pic_3);
        // Started with request code 111; coming back with result 222 reloads the list in
        // onActivityResult.
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(TornevelChenJianManagerActivity.this,TornevelAddChenJianActivity.class);
                startActivityForResult(in,111);
            }
        });
        initView();
        initData();
    }
    private void initView(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview=(XListView)findViewById(R.id.chenjian_list);
        editText2=(EditText)findView(R.id.editText2);
        search_btn=(ImageView)findViewById(R.id.search_btn);
    }
    private void initData(){
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter=new TornevelChenJianAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        // The footer starts removed and is shown only after a full page, so load-more does nothing
        // until then.
        listview.removeFooterView();
        // The first load calls the request directly, since pageNo is already 1 and the adapter is
        // empty.
        RefreshDataInBackProcess();
    }

    private void RefreshDataInBackProcess(){
        String userToken = "";
        if(TornevelContext.getInstance().getCurrentUser()!=null){
            userToken = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        // Calls made while a request is pending are ignored unless onRefresh cleared the flag, in
        // which case the older reply is dropped. The flag is cleared in refreshUI on both success
        // and error.
        if(!isLoadData){
            data.clear();
            isLoadData = true;
            // Each request takes a new number. If onRefresh fires while page 2 is pending as
            // number 2, the new request becomes 3, and the page 2 reply is then ignored.
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(this);
            if(pageNo == 1){
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getMcPage(userToken,searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {
                @Override
                public void onSuccess(JSONObject response) {
                    // A stale reply returns before dismissing the dialog, leaving that to the
                    // newer request's callback.
                    if (seq != requestSeq) {
                        return;
                    }
                    LoadingDialog.dismissProgressDialog();
                    boolean isSuccess = false;
                    try {
                        if (response != null) {
                            String status = response.getString("status");
                            if(status.equals("0")){
                                // Rows sit under result.data and must form a JSON array. Any other
                                // shape leaves isSuccess false without a message.
                                String data = response.getJSONObject("result").getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(data);
                                ChenJian chenjian;
                                if(element.isJsonArray()){
                                    for(JsonElement e:element.getAsJsonArray()){
                                        chenjian = gson.fromJson(e, ChenJian.class);
                                        TornevelChenJianManagerActivity.this.data.add(chenjian);
                                    }
                                    isSuccess = true;
                                    pageNo++;//标识加载完成后视为已加载了一页的数据
                                }
                            }else {
                                Toast.makeText(TornevelChenJianManagerActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelChenJianManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelChenJianManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    }finally{
                        // Runs on success, on an error status and on parse exceptions alike, so
                        // the flag is released and the pull indicators stop.
                        refreshUI(isSuccess);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (seq != requestSeq) {
                        return;
                    }
                    super.onError(ex, isOnCallback);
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

    private void refreshUI(boolean isSuccess){
        onLoad();
        if(isSuccess){
            //要根据拉回来刷新的数据量做添加底视图的操作
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            }else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            // Appends to the rows from earlier pages; only onRefresh empties the adapter.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        // The empty view follows the adapter's total rather than this page, so a failed later page
        // keeps the earlier rows on screen.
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
        // Labels this load with the time stored by the previous one, then stores the current time
        // for the next label.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        // Old rows are cleared before the request, so nothing stale shows while it runs.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Frees the flag so a new request starts even while another is pending; the progress
        // dialog is not dismissed here.
        isLoadData = false;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // Only a full previous page leaves the footer, so load-more after a short page sends
        // nothing.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==111 && resultCode==222){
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
                // The search restarts at page 1, where the current text of editText2 becomes the
                // search key.
                onRefresh();
                break;
        }
    }

}
