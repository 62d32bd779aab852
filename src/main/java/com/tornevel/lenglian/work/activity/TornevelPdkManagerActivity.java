/*
 * Shows a paged list of ledger records, either outgoing (billtype 1) or incoming (billtype 2), and
 * opens a record's detail screen when a row is tapped. Start-up reads the ledger type, wires the
 * tab, search and list listeners, and calls doRefresh, which colours the selected tab and hands
 * over to onRefresh. onRefresh resets the page number and the paixu/date values and bumps
 * requestSeq, then RefreshDataInBackProcess sends the filters and paging values to one of two
 * endpoints. Each callback parses the result array into data, carries the last record's paixu and
 * createtime into the next request, and calls refreshUI to append rows and manage the footer. The
 * search screen returns new filters through onActivityResult, which restarts from page one.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.PdkManagerAdapter;
import com.tornevel.lenglian.work.model.Pdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/***
 *
 * 台账管理
 *
 */
public class TornevelPdkManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private ImageView btn_back;
    private XListView listview;
    private ImageView search_btn;
    private PdkManagerAdapter adapter;
    /**
     * Holds only the page being fetched: it is cleared when each request starts, and refreshUI
     * copies it into the adapter, which keeps every loaded row.
     */
    private ArrayList<Pdk> data = new ArrayList<>();
    private boolean isLoadData = false;
    /**
     * Also the threshold refreshUI uses to decide whether another page may exist.
     */
    private static final int pageSize = 20;
    /**
     * Starts at 1, goes up by one after each successfully parsed page, and returns to 1 in
     * onRefresh.
     */
    private int pageNo = 1;
    private User userGlobal;
    private SimpleDateFormat sDateFormat;
    private String time;
    private LinearLayout default_title;
    private TextView title;
    private LinearLayout out_layout;
    private TextView out;
    private View out_line;
    private LinearLayout in_layout;
    private TextView in;
    private View in_line;
    public int billtype = 1;  //台账类型 1发货台账 2收货台账

    private String procode;
    private String proname;
    private String pici;
    private String compName;
    private String compNo;
    private String compName_lw;
    private String compNo_lw;
    private String startDate;
    private String endDate;
    private String regiCode;
    private String regiCodeName;
    /**
     * paixu "0" and date null are what the first page sends; after each page they hold the values
     * of that page's last record.
     */
    private String paixu = "0";
    private String date = null;
    /**
     * onRefresh increments this, and each request's callbacks compare it with the value they
     * captured, so replies to superseded requests are dropped.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdk_manager);
        initView();
        initData();
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        listview = (XListView) findViewById(R.id.order_list);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        default_title = (LinearLayout) findView(R.id.default_title);
        title = (TextView) findView(R.id.title);
        out_layout = (LinearLayout) findView(R.id.out_layout);
        out = (TextView) findView(R.id.out);
        out_line = findView(R.id.out_line);
        in_layout = (LinearLayout) findView(R.id.in_layout);
        in = (TextView) findView(R.id.in);
        in_line = findView(R.id.in_line);
        // The type arrives as a string extra; when present it hides the default title bar and
        // replaces the tab choice. A non-numeric value makes Integer.valueOf throw, and any value
        // other than 1 is later sent as "in".
        String billtype_str = getIntent().getStringExtra("billtype");
        if (!TextUtils.isEmpty(billtype_str)) {
            default_title.setVisibility(View.GONE);
            billtype = Integer.valueOf(billtype_str);
            if (billtype == 1) {
                title.setText("发货台账");
            } else if (billtype == 2) {
                title.setText("收货台账");
            }
        }
    }

    private void initData() {
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        // time holds the moment the list was last loaded; onLoad shows it as the refresh time.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        out_layout.setOnClickListener(this);
        in_layout.setOnClickListener(this);
        // Pull-to-load is enabled, but the footer is removed straight away; onLoadMore only
        // fetches while a footer is shown, so loading more stays off until a full page arrives.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new PdkManagerAdapter(this);
        btn_back.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter index is the click position minus one, because position 0 belongs to
                // the list's header row.
                Pdk pdk = adapter.getList().get(i - 1);
                Intent intent = new Intent(TornevelPdkManagerActivity.this, TornevelPdkDetailActivity.class);
                intent.putExtra("data", pdk);
                intent.putExtra("billtype", billtype);
                startActivity(intent);
            }
        });
        // Makes the first load, which also applies the tab colours for the chosen type.
        doRefresh();
    }

    private void RefreshDataInBackProcess() {
        // Falls back to an empty token when no user is signed in; userGlobal, captured in
        // initData, is still read below for the step code and company mode.
        String token = TornevelContext.getInstance().getCurrentUser() != null ? TornevelContext.getInstance().getCurrentUser().getToken() : "";
        // This flag allows one request at a time. refreshUI clears it on success, on a parse or
        // status failure, and on error, so a load-more while loading is ignored. onRefresh clears
        // it too and supersedes the earlier request.
        if (!isLoadData) {
            // Emptied before the request so that only the new page is appended later.
            data.clear();
            isLoadData = true;
            // Captures the sequence number for this request; a later onRefresh makes these
            // callbacks return early.
            final int seq = requestSeq;
            // An empty or "-1" region filter means no region was picked, so the user's own step
            // code is searched; for example regiCode "-1" sends getStepCode(), while "3201" is
            // sent as given.
            String stepCodeSearch = TextUtils.isEmpty(regiCode) || "-1".equals(regiCode) ? userGlobal.getStepCode() : regiCode;
            LoadingDialog.showProgressDialog(this);
            // Company mode "4001" selects getNongmaoZhangList; any other mode uses getTaiZhangList
            // with the same arguments.
            if ("4001".equals(userGlobal.getCompMode())) {
                // The direction argument is "out" for billtype 1 and "in" otherwise; pageNo and
                // pageSize are sent as strings.
                HttpManager.WorkHttp().getNongmaoZhangList(token, procode, proname, pici, compName, compNo, compName_lw, compNo_lw, startDate, endDate, stepCodeSearch, billtype == 1 ? "out" : "in", String.valueOf(pageNo), String.valueOf(pageSize), paixu, date,
                        new ResultCallback(this) {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // A stale reply neither hides the progress dialog nor touches
                                // data; the newer request's callback does both.
                                if (seq != requestSeq) return;
                                LoadingDialog.dismissProgressDialog();
                                boolean checkBack = false;
                                try {
                                    if (jsonObject == null) {
                                        checkBack = false;
                                        Toast.makeText(TornevelPdkManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Status "0" marks success; any other status shows the
                                        // server's errorMsg and counts as a failure.
                                        if (jsonObject.getString("status").equals("0")) {
                                            String result = jsonObject.getString("result");
                                            Gson gson = new Gson();
                                            JsonParser parser = new JsonParser();
                                            JsonElement temple = parser.parse(result);
                                            // result is itself a JSON string and is parsed again;
                                            // anything other than an array fails quietly, without
                                            // a toast.
                                            if (temple.isJsonArray()) {
                                                JsonArray jsonArray = temple.getAsJsonArray();
                                                for (JsonElement element : jsonArray) {
                                                    Pdk pdk = gson.fromJson(element, Pdk.class);
                                                    // Each record overwrites paixu and date, so after
                                                    // the loop they hold the last record's values. An
                                                    // empty array leaves them unchanged but still counts
                                                    // as success and advances pageNo.
                                                    paixu = pdk.getPaixu();
                                                    data.add(pdk);
                                                    date = pdk.getCreatetime();
                                                }
                                                checkBack = true;
                                                pageNo++;
                                            } else {
                                                checkBack = false;
                                            }
                                        } else {
                                            Toast.makeText(TornevelPdkManagerActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                            checkBack = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(TornevelPdkManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                    checkBack = false;
                                } finally {
                                    // Runs on every outcome, including parse exceptions, so
                                    // isLoadData is always cleared and the refresh indicators
                                    // stop.
                                    refreshUI(checkBack);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                if (seq != requestSeq) return;
                                // Nothing is appended on error; refreshUI(false) only stops the
                                // indicators, clears the busy flag and updates the empty view.
                                super.onError(throwable, b);
                                refreshUI(false);
                            }

                            @Override
                            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } else {
                // Same request and parsing as the branch above for other company modes; a change
                // to how replies are handled must be made in both callbacks.
                HttpManager.WorkHttp().getTaiZhangList(token, procode, proname, pici, compName, compNo, compName_lw, compNo_lw, startDate, endDate, stepCodeSearch,billtype==1?"out":"in", String.valueOf(pageNo), String.valueOf(pageSize), paixu, date,
                        new ResultCallback(this) {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (seq != requestSeq) return;
                                LoadingDialog.dismissProgressDialog();
                                boolean checkBack = false;
                                try {
                                    if (jsonObject == null) {
                                        checkBack = false;
                                        Toast.makeText(TornevelPdkManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (jsonObject.getString("status").equals("0")) {
                                            String result = jsonObject.getString("result");
                                            Gson gson = new Gson();
                                            JsonParser parser = new JsonParser();
                                            JsonElement temple = parser.parse(result);
                                            if (temple.isJsonArray()) {
                                                JsonArray jsonArray = temple.getAsJsonArray();
                                                for (JsonElement element : jsonArray) {
                                                    Pdk pdk = gson.fromJson(element, Pdk.class);
                                                    paixu = pdk.getPaixu();
                                                    data.add(pdk);
                                                    date = pdk.getCreatetime();
                                                }
                                                checkBack = true;
                                                pageNo++;
                                            } else {
                                                checkBack = false;
                                            }
                                        } else {
                                            Toast.makeText(TornevelPdkManagerActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                            checkBack = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(TornevelPdkManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                    checkBack = false;
                                } finally {
                                    refreshUI(checkBack);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                if (seq != requestSeq) return;
                                super.onError(throwable, b);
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
    }

    /**
     * Adjusts the footer by page size. A page of 20 with no footer shows one, which enables
     * load-more. A page of 7 with a footer removes it, which ends paging. A page larger than 20
     * leaves the footer as it is.
     */
    private void refreshUI(boolean checkBack) {
        onLoad();
        if (checkBack) {
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            // addList appends this page to the rows already shown; data is cleared again before
            // the next request.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        // Cleared on both success and failure so that the next refresh or load-more can start.
        isLoadData = false;
        // The empty view depends on every loaded row, so a failed load-more keeps the earlier rows
        // visible.
        if (adapter.getList().size() > 0) {
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        } else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }

    /**
     * Stops both indicators, then shows the previous load time before recording the current one
     * for the next load.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        // The label therefore shows when the list was loaded before this one, not now.
        listview.setRefreshTime(time);
        time = sDateFormat.format(new Date());
    }


    @Override
    public void onRefresh() {
        // Bumping the sequence number orphans any request in flight, and clearing isLoadData lets
        // the new request start at once instead of being ignored.
        requestSeq++;
        isLoadData = false;
        pageNo = 1;
        // Resetting date and paixu together with pageNo makes the first page's request send the
        // same values as at start-up.
        date = null;
        paixu = "0";
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        // Clears the shown rows before the reload, so the empty view appears only if the new first
        // page is also empty.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // The footer is present only after a full page, so a scroll to the bottom after a short
        // page does not fetch again.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when opening the search screen, and 222 is the result code
        // it must return. Every filter is taken as returned, so a field cleared there is cleared
        // here ("regiCode" is absent when no region was chosen).
        if (requestCode == 111 && resultCode == 222) {
            procode = data.getStringExtra("procode");
            proname = data.getStringExtra("proname");
            pici = data.getStringExtra("pici");
            compName = data.getStringExtra("compName");
            compNo = data.getStringExtra("compNo");
            compName_lw = data.getStringExtra("compName_lw");
            compNo_lw = data.getStringExtra("compNo_lw");
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            regiCode = data.getStringExtra("regiCode");
            regiCodeName = data.getStringExtra("regiCodeName");
            // New filters always restart from page one, discarding rows loaded under the old
            // filters.
            onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_btn:
                // The current filters are passed so the search screen opens with them filled in;
                // request code 111 must match the check in onActivityResult.
                Intent i = new Intent(this, TornevelPdkSearchActivity.class);
                i.putExtra("procode", procode);
                i.putExtra("proname", proname);
                i.putExtra("pici", pici);
                i.putExtra("compName", compName);
                i.putExtra("compNo", compNo);
                i.putExtra("compName_lw", compName_lw);
                i.putExtra("compNo_lw", compNo_lw);
                i.putExtra("startDate", startDate);
                i.putExtra("endDate", endDate);
                i.putExtra("regiCode", regiCode);
                i.putExtra("regiCodeName", regiCodeName);
                startActivityForResult(i, 111);
                break;
            case R.id.out_layout:
                // Tapping the tab that is already selected does nothing; switching type reloads
                // the list from page one.
                if (billtype == 2) {
                    billtype = 1;
                    doRefresh();
                }
                break;
            case R.id.in_layout:
                if (billtype == 1) {
                    billtype = 2;
                    doRefresh();
                }
                break;

        }
    }

    /**
     * Highlights the tab for the current billtype and resets the other tab to black text with a
     * white underline. A type other than 1 or 2 leaves both tabs unchanged before the reload.
     */
    public void doRefresh() {
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        if (billtype == 2) {
            in.setTextColor(getResources().getColor(R.color.system_text_color_22));
            in_line.setBackgroundColor(getResources().getColor(R.color.system_text_color_22));
            out.setTextColor(getResources().getColor(R.color.black));
            out_line.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (billtype == 1) {
            out.setTextColor(getResources().getColor(R.color.system_text_color_22));
            out_line.setBackgroundColor(getResources().getColor(R.color.system_text_color_22));
            in.setTextColor(getResources().getColor(R.color.black));
            in_line.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // The footer removal above is repeated in onRefresh; the reload always starts from page
        // one.
        onRefresh();
    }
}
