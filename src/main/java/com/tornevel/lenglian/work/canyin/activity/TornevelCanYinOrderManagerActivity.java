/*
 * Shows a paged, searchable list of TicketOrder records fetched with searchCanyinOrder, and
 * switches between two order kinds through the sell and buy tabs and the type field. Every reload
 * goes through doRefresh or onRefresh. These reset pageNo to 1, clear the adapter and advance
 * requestSeq before RefreshDataInBackProcess sends the request. Load-more reuses
 * RefreshDataInBackProcess for the next page. Each reply is parsed into the data staging list, and
 * refreshUI appends it to the adapter, decides whether the load-more footer stays and toggles the
 * empty view. The isLoadData flag blocks overlapping load-more calls, and the requestSeq check
 * discards replies from a request a refresh has replaced.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.canyin.adapter.TornevelCanYinOrderAdapter;
import com.tornevel.lenglian.work.model.TicketOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelCanYinOrderManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener{
    private XListView listview;
    /**
     * Staging list for the page just received. It is cleared at the start of each request and
     * handed to the adapter only when parsing succeeds, so it holds at most one page.
     */
    private ArrayList<TicketOrder> data = new ArrayList<>();
    private TornevelCanYinOrderAdapter adapter;
    private EditText editText2;
    /**
     * Captured when page 1 is requested and reused for later pages, so text typed afterwards takes
     * effect only after a new search or refresh.
     */
    private String searchKey = "";
    private ImageView add_or_edit,search_btn,btn_back;
    private TextView sell_title,buy_title;
    /**
     * Set in RefreshDataInBackProcess, and cleared in refreshUI or when onRefresh abandons the
     * pending request.
     */
    private boolean isLoadData = false;
    /**
     * Generation counter advanced only by onRefresh; each request captures it, and its callback
     * ignores the reply once the value has changed.
     */
    private int requestSeq = 0;
    /**
     * Page to request next, starting at 1; it advances only after a page parses as a JSON array.
     */
    private int pageNo = 1;
    /**
     * A reply with exactly this many rows is taken to mean another page may follow.
     */
    private static final int pageSize = 20;
    private SimpleDateFormat sDateFormat;
    /**
     * Shown as the refresh label the next time onLoad runs.
     */
    private String time;

    public String type = "1";
    /**
     * Passed unchanged to the search request and to the add and detail screens; it falls back to
     * "1" when the intent has none.
     */
    public String ordertype;
    private User userGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_can_yin_order_manager);
        type=getIntent().getStringExtra("type");
        ordertype=getIntent().getStringExtra("ordertype");
        if(TextUtils.isEmpty(type))type="1";
        if(TextUtils.isEmpty(ordertype))ordertype="1";
        initView();
        initData();
    }
    private void initView(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        add_or_edit=(ImageView)findViewById(R.id.add_or_edit);
        btn_back=(ImageView)findViewById(R.id.btn_back);
        listview=(XListView)findViewById(R.id.order_list);
        editText2=(EditText)findViewById(R.id.editText2);
        search_btn=(ImageView)findViewById(R.id.search_btn);
        sell_title=(TextView)findViewById(R.id.sell_title);
        buy_title=(TextView)findViewById(R.id.buy_title);
    }
    private void initData(){
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter=new TornevelCanYinOrderAdapter(this);
        add_or_edit.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        sell_title.setOnClickListener(this);
        buy_title.setOnClickListener(this);
        listview.setAdapter(adapter);
        // Load-more is enabled above but the footer is removed at once; refreshUI adds it back
        // only after a full page arrives.
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts one row above the adapter's items, hence the minus one
                // when indexing the adapter's list.
                TicketOrder pm = adapter.getList().get(position - 1);
                Intent intent = new Intent(TornevelCanYinOrderManagerActivity.this,TornevelAddOrEditCanYinOrderActivity.class);
                intent.putExtra("billNumber",pm.getBillNumber());
                // type goes out as an Integer here, while ordertype stays a String.
                intent.putExtra("type", Integer.valueOf(type));
                intent.putExtra("isEdit", false);
                intent.putExtra("ordertype",ordertype);
                startActivity(intent);
            }
        });
        // The first load goes through doRefresh so the tab styling and add button match the
        // starting type before the request is sent.
        doRefresh();//刷新判断type
    }

    private void RefreshDataInBackProcess(){
        // An empty token is sent when no user is logged in.
        String userToken = "";
        if(TornevelContext.getInstance().getCurrentUser()!=null){
            userToken = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        // Only one request may be pending. A load-more call is dropped until refreshUI clears the
        // flag after success, a failed parse or an error; a refresh replaces the pending request.
        if(!isLoadData){
            // Only the staging list is cleared; rows already in the adapter stay, so load-more
            // appends after them.
            data.clear();
            isLoadData = true;
            // Captures the current generation without incrementing it; onRefresh advances
            // requestSeq before it calls here.
            final int seq = requestSeq;
            LoadingDialog.showProgressDialog(this);
            if(pageNo == 1){
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().searchCanyinOrder(userToken, type, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), ordertype, new ResultCallback(this) {
                @Override
                public void onSuccess(JSONObject response) {
                    // A reply from a request that onRefresh has replaced is dropped before it
                    // touches the dialog or the lists.
                    if (seq != requestSeq) return;
                    LoadingDialog.dismissProgressDialog();
                    boolean isSuccess = false;
                    try {
                        if (response != null) {
                            String status = response.getString("status");
                            if(status.equals("0")){
                                // result must be a JSON array of orders. Any other shape leaves
                                // isSuccess false without a message, and pageNo does not change.
                                String data = response.getString("result");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(data);
                                TicketOrder ticketOrder;
                                if(element.isJsonArray()){
                                    for(JsonElement e:element.getAsJsonArray()){
                                        ticketOrder = gson.fromJson(e, TicketOrder.class);
                                        TornevelCanYinOrderManagerActivity.this.data.add(ticketOrder);
                                    }
                                    isSuccess = true;
                                    pageNo++;//标识加载完成后视为已加载了一页的数据
                                }
                            }else {
                                Toast.makeText(TornevelCanYinOrderManagerActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelCanYinOrderManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelCanYinOrderManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    }finally{
                        // Runs on every non-stale reply, including parse exceptions, so isLoadData
                        // is released and the pull indicators stop.
                        refreshUI(isSuccess);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (seq != requestSeq) return;
                    // A non-stale error gets the base callback's handling, then releases the flag
                    // without adding rows.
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
            // Appends to what the adapter already holds; only onRefresh empties it for a fresh
            // load.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        // The empty view depends on the adapter's total, so a failed load-more after earlier pages
        // keeps the list visible.
        if(adapter.getList().size()>0){
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        }else{
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }

    /**
     * Stops both pull indicators and labels this load with the previous stored time, then stores
     * the current time for the next label.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(time);
        time = sDateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and empties the adapter at once, so old rows disappear before the reply
        // arrives.
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Abandons a pending request: its dialog closes and the flag is freed so the request below
        // is not blocked.
        if (isLoadData) {
            LoadingDialog.dismissProgressDialog();
            isLoadData = false;
        }
        // Advancing the generation makes the abandoned request's callback ignore its reply.
        requestSeq++;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // The footer exists only after a full page, so load-more after a short last page sends
        // nothing.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when the add screen is opened, and a 222 result from it
        // reloads from page 1.
        if(requestCode==111 && resultCode==222){
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_or_edit:
                Intent in=new Intent(TornevelCanYinOrderManagerActivity.this,TornevelAddOrEditCanYinOrderActivity.class);
                in.putExtra("type", Integer.valueOf(type));
                in.putExtra("ordertype", ordertype);
                startActivityForResult(in,111);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.buy_title:
                // Switching to "2" also hides the add button. Tapping the tab that is already
                // selected skips the switch but still reloads.
                if("1".equals(type)){//type:1-售票（兑换卖出）；2-购票（兑换买入）
                    type = "2";
                    add_or_edit.setVisibility(View.GONE);
                }
                doRefresh();
                break;
            case R.id.search_btn:
                // The search restarts at page 1, where RefreshDataInBackProcess reads the new text
                // from editText2.
                onRefresh();
                break;
            case R.id.sell_title:
                if("2".equals(type)){//type:1-售票（兑换卖出）；2-购票（兑换买入）
                    type = "1";
                    add_or_edit.setVisibility(View.VISIBLE);
                }
                doRefresh();
                break;
        }
    }
    public void doRefresh(){
        // Visibility is derived from type here, so it also matches a type read from the intent on
        // the first load.
        add_or_edit.setVisibility("1".equals(type) ? View.VISIBLE : View.GONE);
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        // A type other than "1" or "2" leaves the styling of both tabs unchanged.
        if("2".equals(type)){
            sell_title.setBackgroundResource(R.drawable.bg_order_manager_left_normal);
            buy_title.setBackgroundResource(R.drawable.bg_order_manager_right_press);
            sell_title.setTextColor(getResources().getColor(R.color.white));
            buy_title.setTextColor(getResources().getColor(R.color.system_text_color));
        }else if("1".equals(type)){
            sell_title.setBackgroundResource(R.drawable.bg_order_manager_left_press);
            buy_title.setBackgroundResource(R.drawable.bg_order_manager_right_normal);
            sell_title.setTextColor(getResources().getColor(R.color.system_text_color));
            buy_title.setTextColor(getResources().getColor(R.color.white));
        }
        // Every tab tap and the first load end here, reloading from page 1.
        onRefresh();
    }
}
