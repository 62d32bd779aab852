/*
 * Shows a paged, searchable list of practitioners fetched from the server, 20 per page, in an
 * XListView with pull-to-refresh and load-more. RefreshDataInBackProcess requests page pageNo,
 * parses the returned JSON array into the data buffer and passes it to refreshUI, which appends it
 * to the adapter, shows or hides the load-more footer and switches to the no-data view when the
 * list is empty. onRefresh resets paging and clears the adapter before loading page 1, and
 * onLoadMore fetches the next page only while the footer is shown. With isEdit false the screen
 * acts as a picker that returns the tapped practitioner with result code 222.
 */
package com.tornevel.lenglian.work.activity;

import android.annotation.SuppressLint;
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
import com.tornevel.lenglian.work.adapter.TornevelPractitionersAdapter;
import com.tornevel.lenglian.work.model.Practitioners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelPractitionersManagerActivity extends TornevelBaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private XListView listview;
    private TornevelPractitionersAdapter adapter;
    /**
     * Created in initData; both onLoad and the initial time use it.
     */
    private SimpleDateFormat sDateFormat;// "yyyy-MM-dd HH:mm:ss"
    /**
     * Refresh-time label text; onLoad shows it and then replaces it with the current time, so each
     * load displays when the previous one finished.
     */
    private String time;
    /**
     * Holds only the latest page: cleared before each request and appended to the adapter by
     * refreshUI, so the adapter holds all loaded rows.
     */
    private ArrayList<Practitioners> data = new ArrayList<Practitioners>();
    /**
     * Set while a request is in flight. Further load-more calls are dropped, not queued, until
     * refreshUI clears the flag. A refresh supersedes the request in flight.
     */
    private boolean isLoadData = false;
    /**
     * Incremented for each request. Responses to any earlier request are ignored.
     */
    private int requestSeq = 0;
    /**
     * Next page to request, starting at 1; advanced only after a page parses as an array, so a
     * failed request retries the same page.
     */
    private int pageNo = 1;
    /**
     * A page of exactly this many rows means more may follow and shows the load-more footer.
     */
    private static final int pageSize = 20;
    /**
     * Read from the isEdit extra, default true; when false, tapping a row returns that
     * practitioner, and when true, row taps do nothing here.
     */
    public boolean isEdit = true;
    private EditText editText2;
    private String searchKey = "";
    private ImageView search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practitioners_manager, true);

        isEdit = getIntent().getBooleanExtra("isEdit", true);

        setTitle(getResources().getString(R.string.practitioners_manager));
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TornevelPractitionersManagerActivity.this,
                        TornevelAddOrEditPractitionersActivity.class);
                // The add screen reports a change with result 222, which onActivityResult answers
                // with a full refresh.
                startActivityForResult(intent, 111);
            }
        });

        initView();
        initData();
    }


    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview = (XListView) findViewById(R.id.data_list);
        editText2 = (EditText) findView(R.id.editText2);
        search_btn = (ImageView) findViewById(R.id.search_btn);
    }

    @SuppressLint("SimpleDateFormat")
    private void initData() {
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new java.util.Date());

        // Load-more is enabled, but the footer is removed until a full first page arrives, and
        // onLoadMore requires the footer.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new TornevelPractitionersAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (!isEdit) {
                    // Click positions are one ahead of the adapter list, hence arg2 - 1.
                    Practitioners data = adapter.getList().get(arg2 - 1);
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    setResult(222, intent);
                    finish();
                }
            }
        });

        RefreshDataInBackProcess();

    }

    private void RefreshDataInBackProcess() {
        // Without a current user an empty token is sent.
        String deviceToken = TornevelContext.getInstance().getCurrentUser() != null
                ? TornevelContext.getInstance().getCurrentUser().getToken() : "";
        if (!isLoadData) {
            data.clear();
            isLoadData = true;
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(this);
            // Later pages reuse the key captured for page 1, so typing in the box changes nothing
            // until the next refresh.
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            HttpManager.WorkHttp().getPersonList(deviceToken,
                    searchKey, pageNo + "", pageSize + "",
                    new ResultCallback(this) {

                        @Override
                        public void onCancelled(CancelledException arg0) {

                        }

                        @Override
                        public void onError(Throwable throwable, boolean isposetrue) {
                            // A stale error returns before touching the UI, leaving isLoadData as
                            // the newer request set it.
                            if (seq != requestSeq) {
                                return;
                            }
                            super.onError(throwable, isposetrue);
                            refreshUI(false);
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            if (seq != requestSeq) {
                                return;
                            }
                            LoadingDialog.dismissProgressDialog();
                            boolean isResult = false;
                            try {
                                if (result != null) {
                                    // Status "0" marks success; result.data is read as text and
                                    // re-parsed, and only a JSON array adds rows, otherwise
                                    // isResult stays false.
                                    if (result.getString("status").equals("0")) {
                                        JSONObject res = result.getJSONObject("result");
                                        String item = res.getString("data");
                                        Gson gson = new Gson();
                                        JsonParser parser = new JsonParser();
                                        JsonElement el = parser.parse(item);
                                        if (el.isJsonArray()) {
                                            JsonArray arry = el.getAsJsonArray();
                                            for (JsonElement item1 : arry) {
                                                Practitioners info = gson.fromJson(item1,
                                                        Practitioners.class);
                                                data.add(info);
                                            }
                                            isResult = true;
                                            pageNo++;
                                        }
                                    } else {
                                        Toast.makeText(TornevelPractitionersManagerActivity.this,
                                                result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(
                                            TornevelPractitionersManagerActivity.this,
                                            R.string.system_reponse_data_error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(
                                        TornevelPractitionersManagerActivity.this,
                                        R.string.system_reponse_data_error, Toast.LENGTH_SHORT)
                                        .show();
                            } finally {
                                refreshUI(isResult);
                            }
                        }

                    });
        }
    }

    /**
     * With isResult false the adapter and footer stay as they were, but the loading flag is
     * cleared and the empty view updated.
     */
    private void refreshUI(boolean isResult) {
        onLoad();
        if (isResult) {
            // Footer rules follow the page size: a short page, for example 7 of 20, removes the
            // footer and ends load-more, while a full page of 20 adds it so onLoadMore fetches the
            // next page.
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            // Appends the page; only onRefresh clears earlier rows.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        // An empty adapter swaps the list for the base activity's no-data view.
        if (adapter.getList().size() > 0) {
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        } else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        // Both indicators are stopped, whichever gesture started the load.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(time);
        time = sDateFormat.format(new java.util.Date());
    }

    @Override
    public void onRefresh() {
        // Resets paging and clears the shown rows before page 1 is loaded again.
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();

        // Clearing the flag lets this refresh start even with a request in flight; its newer
        // sequence number makes the older response be ignored.
        isLoadData = false;
        RefreshDataInBackProcess();
    }

    @Override
    public void onLoadMore() {
        // The footer exists only after a full page, so load-more stops once a short page arrives.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 is the add screen; result 222 reloads the list from page 1.
        if (requestCode == 111) {
            if (resultCode == 222) {
                onRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Reloads from page 1 using the text now in the search box.
            case R.id.search_btn:
                onRefresh();
                break;
        }
    }


}
