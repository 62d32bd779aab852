/*
 * Shows a paged, searchable list of sites loaded from the server, and can also serve as a picker.
 * Pull-to-refresh, the search button and a successful return from the add screen all go through
 * onRefresh. It resets to page 1 and clears the adapter before RefreshDataInBackProcess fetches.
 * Load-more fetches the next page with the same search key. isLoadData allows one request at a
 * time, and refreshPending holds one refresh asked for during a fetch, which refreshUI replays.
 * When started with isChoose true, tapping a row returns that Site as extra "data" with result
 * code 222.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.common.view.XListView.IXListViewListener;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelSiteAdapter;
import com.tornevel.lenglian.work.model.Site;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 地点管理
 */
public class TornevelSiteManagerActivity extends TornevelBaseActivity implements OnClickListener, IXListViewListener, PopupWindowRefreshUI {
    private XListView listview;
    private TornevelSiteAdapter adapter;
    private SimpleDateFormat sDateFormat;
    /**
     * Refresh-time label. onLoad shows the previous value and then stores the current time, so the
     * header shows when the prior load finished.
     */
    private String time;
    private ImageView search_btn;
    private EditText editText2;
    /**
     * Filter sent with every page request. It is captured from editText2 only when page 1 is
     * fetched.
     */
    private String searchKey = "";
    private static final int pageSize = 20;
    /**
     * Holds only the rows of the most recent page. It is cleared at the start of each fetch and
     * then appended to the adapter, which keeps the running total.
     */
    private ArrayList<Site> data = new ArrayList<Site>();
    /**
     * True from the start of a request until refreshUI runs. While it is set,
     * RefreshDataInBackProcess does nothing.
     */
    private boolean isLoadData = false;
    private boolean refreshPending = false;
    /**
     * Next page to request, counting from 1. It advances only when a response parses into a JSON
     * array.
     */
    private int pageNo = 1;
    private User userGlobal;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_manager, true);
        setTitle(getResources().getString(R.string.site_manager));
        isChoose = getIntent().getBooleanExtra("isChoose", false);
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TornevelSiteManagerActivity.this, TornevelAddOrEditSiteActivity.class);
                // Request code 111 pairs with onActivityResult, which refreshes the list only when
                // the add screen returns result code 222.
                startActivityForResult(intent, 111);
            }
        });
        initView();
        initData();
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏输入框默认焦点
        listview = findViewById(R.id.data_list);
        editText2 = findViewById(R.id.editText2);
        search_btn = (ImageView) findViewById(R.id.search_btn);
    }

    private void initData() {
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new java.util.Date());
        // Pull-load is enabled but the footer is removed at once. refreshUI adds the footer back
        // only after a full page, so load-more stays inert until then.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new TornevelSiteAdapter(TornevelSiteManagerActivity.this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        listview.removeFooterView();
        listview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isChoose) {
                    // position is offset by the list header
                    Site site = adapter.getList().get(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("data", site);
                    setResult(222, intent);
                    finish();
                }
            }
        });
        RefreshDataInBackProcess();
    }

    private void RefreshDataInBackProcess() {
        // An empty token is sent when no user is logged in.
        String token = TornevelContext.getInstance().getCurrentUser() != null ? TornevelContext.getInstance().getCurrentUser().getToken() : "";
        // A call made during a fetch is dropped here. onRefresh queues itself through
        // refreshPending instead, but onLoadMore does not.
        if (!isLoadData) {
            data.clear();
            isLoadData = true;
            LoadingDialog.showProgressDialog(this);
            // The search text is read when page 1 is fetched; later pages reuse it. It is sent as a
            // filter, with pageNo and pageSize passed as strings.
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getBumenList(token, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback<JSONObject>(this) {
                @Override
                public void onSuccess(JSONObject data) {
                    LoadingDialog.dismissProgressDialog();
                    boolean isData = false;
                    try {
                        if (data != null) {
                            // Status "0" means success. Any other status shows the server's
                            // errorMsg and adds no rows.
                            if (data.getString("status").equals("0")) {
                                // result.data arrives as a string and is parsed again as JSON. If
                                // it is not an array, isData stays false and pageNo is not
                                // advanced.
                                String listData = data.getJSONObject("result").getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement el = parser.parse(listData);
                                if (el.isJsonArray()) {
                                    JsonArray arry = el.getAsJsonArray();
                                    for (JsonElement jsonElement : arry) {
                                        Site ds = gson.fromJson(jsonElement, Site.class);
                                        TornevelSiteManagerActivity.this.data.add(ds);
                                    }
                                    isData = true;
                                    pageNo++;
                                }
                            } else {
                                Toast.makeText(TornevelSiteManagerActivity.this, data.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelSiteManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        isData = false;
                        ex.printStackTrace();
                        Toast.makeText(TornevelSiteManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs for every outcome of onSuccess, including parse exceptions, so
                        // isLoadData is always reset there.
                        refreshUI(isData);
                    }
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // A failed request adds nothing, but refreshUI still stops the pull indicators
                    // and clears isLoadData.
                    refreshUI(false);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });
        }
    }

    private void refreshUI(boolean isData) {
        onLoad();
        if (isData) {
            // These checks look only at the size of the latest page. With pageSize 20, a page of
            // 20 adds the footer so onLoadMore can fetch page 2. A page of 7 removes the footer,
            // which ends paging. If no branch matches, the footer is left as it is.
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
        // A refresh queued during the fetch runs before the visibility update. That refresh
        // updates the views itself when it completes.
        if (refreshPending) {
            refreshPending = false;
            onRefresh();
            return;
        }
        // The empty-state check uses the adapter's total across pages, not the last page alone.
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
        // Shows the time saved after the previous load, then stamps the current time for the next
        // one.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new java.util.Date());
    }

    @Override
    public void onRefresh() {
        // Remember the request rather than start a second fetch. refreshUI replays it once the
        // current fetch ends.
        if (isLoadData) {
            refreshPending = true;
            return;
        }
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        // Clearing the adapter first means page 1 replaces the old rows instead of being appended
        // to them.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // The footer is present only when the last page was full. Without it, load-more makes no
        // request.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == 222) {
            onRefresh();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The search runs as a full refresh, which resets pageNo to 1 so the search text
                // is read again.
                onRefresh();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void refreshViewUI(Object... params) {
        if (params != null && params.length > 0) {
            int functionId = (Integer) params[0];
            switch (functionId) {

            }
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
