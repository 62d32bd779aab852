/*
 * Lets the user search a company list page by page and pick one, which goes back to the caller as
 * a CompanyInfo under "data" with result code 333. A refresh comes from start-up, the search
 * button or a pull-down. It resets to page 1 and calls RefreshDataInBackProcess, while a load-more
 * calls it again only while the list footer is shown. Each reply is parsed into the data buffer,
 * and refreshUI then passes that page to the adapter, sets the footer from the page's size and
 * switches between the list and the empty view. isLoadData and requestSeq together keep one load
 * running and drop replies from requests that a newer one replaced.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.CompanyInfo;
import com.tornevel.lenglian.work.adapter.TornevelSearchCustomerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 选择客户
 */

public class TornevelSearchCustomerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listview; //客户列表
    private TextView search_btn;// 搜索按钮
    private EditText search_content;//搜索框
    private String searchKey = "";
    private ImageView left_icon;
    private TornevelSearchCustomerAdapter adapter; //搜索客户适配器

    /**
     * While true, RefreshDataInBackProcess ignores load-more calls; onRefresh clears it first.
     * refreshUI resets it on success, failure and error alike.
     */
    private boolean isLoadData = false;//是否正在加载数据
    private int requestSeq = 0;//当前请求序号，旧请求的响应被忽略
    private int pageNo = 1;//当前页数
    private ArrayList<CompanyInfo> data = new ArrayList<CompanyInfo>();//客户列表

    /**
     * Holds the moment of the previous load: onLoad shows it on the list, then overwrites it with
     * the current time, so each label shows when the load before it finished, or when the activity
     * opened for the first load.
     */
    private String time;//刷新时间
    private SimpleDateFormat sDateFormat;//时间工具类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_search_customer);

        /**
         * 始终隐藏软键盘
         * **/
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        initView();
        initData();

    }

    private void initView() {
        listview = (XListView) findView(R.id.data_list);
        search_btn = (TextView) findView(R.id.search_btn);
        search_content = (EditText) findView(R.id.search_content);
        left_icon = (ImageView) findView(R.id.left_icon);
        adapter = new TornevelSearchCustomerAdapter(TornevelSearchCustomerActivity.this);
        // Load-more is enabled, but the footer is removed straight away; refreshUI adds it back
        // only after a full page, and onLoadMore acts only while it is present.
        listview.setPullLoadEnable(true);//设置可以上拉加载
        listview.setXListViewListener(this);
        listview.setAdapter(adapter);
        listview.removeFooterView();
        search_btn.setOnClickListener(this);
        left_icon.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long l) {

                // 列表带有头部，位置需减一
                CompanyInfo item = adapter.getList().get(position - 1);
                Intent intent = new Intent();
                // The CompanyInfo travels as an Intent extra, so it has to be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("data", item);
                TornevelSearchCustomerActivity.this.setResult(
                        333, intent);
                TornevelSearchCustomerActivity.this.finish();

            }
        });
    }

    private void initData() {
        // The format is kept because onLoad reuses it after every load; time starts as the opening
        // moment, which becomes the label of the first load.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new java.util.Date());
        // The first page is fetched at once, with whatever text the search box holds.
        onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.search_btn:
                // A search is simply a refresh: page 1 is fetched, and that fetch reads the search
                // box again.
                onRefresh();
                break;
            default:
                break;
        }
    }

    //请求网络数据，获取客户列表
    public void RefreshDataInBackProcess() {
        {
            // With no signed-in user the token is an empty string and the request is still sent.
            String hashcode = TornevelContext.getInstance().getCurrentUser() != null ? TornevelContext.getInstance().getCurrentUser().getToken() : "";

            // A load-more made while a load is in flight does nothing. onRefresh clears isLoadData
            // first, and requestSeq then drops the older reply.
            if (!isLoadData) {
                // data holds only the page being fetched, so refreshUI receives just the new rows.
                data.clear();
                isLoadData = true;
                // Each request takes a new number; both callbacks compare it with requestSeq and
                // return at once if a newer request has started, so rows from an older search
                // never reach the list.
                final int seq = ++requestSeq;
                //显示加载对话框
                LoadingDialog.showProgressDialog(TornevelSearchCustomerActivity.this);
                // Page number and page size go as strings. The search text is sent exactly as
                // typed; it is read when page 1 is fetched, and later pages reuse it.
                if (pageNo == 1) {
                    searchKey = search_content.getText().toString();
                }
                HttpManager.WorkHttp().getCompanyList(hashcode, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        LoadingDialog.dismissProgressDialog();
                        boolean isok = false;
                        try {
                            if (response != null) {
                                String status = response.getString("status");
                                // Status "0" is success; any other status shows the server's
                                // errorMsg and leaves isok false, so no rows are shown.
                                if (status.equals("0")) {
                                    // The rows sit under result.data as JSON text and are parsed
                                    // again with Gson's tree parser so the array case can be told
                                    // apart.
                                    String result = response.getJSONObject("result").getString("data");
                                    Gson gson = new Gson();
                                    JsonParser parser = new JsonParser();
                                    JsonElement el = parser.parse(result);
                                    //判断result是数组还是对象
                                    if (el.isJsonArray()) {
                                        JsonArray ay = el.getAsJsonArray();
                                        Iterator it = ay.iterator();
                                        while (it.hasNext()) {
                                            JsonElement el2 = (JsonElement) it.next();
                                            CompanyInfo site = gson.fromJson(el2, CompanyInfo.class);
                                            data.add(site);
                                        }

                                        isok = true;
                                        // The page number advances only after a page parsed fully,
                                        // so a failed page is asked for again on the next
                                        // load-more; after pages 1 and 2 succeed, pageNo is 3.
                                        pageNo += 1;

                                    }

                                } else {
                                    Toast.makeText(TornevelSearchCustomerActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(TornevelSearchCustomerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing key or bad JSON ends here; rows parsed before the failure
                            // stay in data but are not shown, because isok is false, and the next
                            // request clears them.
                            e.printStackTrace();
                            Toast.makeText(TornevelSearchCustomerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        } finally {
                            // refreshUI runs on every outcome of a current reply, and it is what
                            // clears isLoadData; without it no later load could start.
                            refreshUI(isok);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (seq != requestSeq) {
                            return;
                        }
                        super.onError(ex, isOnCallback);
                        // A current error still ends the spinners and resets isLoadData, leaving
                        // the rows already shown in place.
                        refreshUI(false);
                    }
                });
            }
        }

    }

    private void refreshUI(boolean isok) {
        // The pull header and footer spinners stop on every outcome, success or not.
        this.onLoad();
        if (isok) {

            // The footer follows the size of this page: fewer than 20 rows means the last page, so
            // the footer goes and load-more stops; exactly 20 adds it so another page can be asked
            // for. E.g. 45 results arrive as 20, 20 and 5: the footer appears after page 1, stays
            // after page 2 and is removed after page 3.
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            // onRefresh cleared the adapter before page 1, and the rows of each later page are
            // handed over here.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }

        isLoadData = false;
        // Visibility is judged on the adapter's whole list, not on this page, so an empty or
        // failed later page keeps earlier rows on screen.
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
        listview.setRefreshTime(time);
        time = sDateFormat.format(new java.util.Date());
    }

    @Override
    public void onRefresh() {
        // A refresh starts over: page 1, no footer, an empty adapter.
        pageNo = 1;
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
        // The footer exists only after a full page, so pulling up past a short last page fetches
        // nothing.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }


    /**
     * Rows per page: it is sent to the server and also compared with each page's size to decide
     * the footer.
     */
    private static final int pageSize = 20;//每页数据多少条
}
