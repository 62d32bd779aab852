/*
 * Lists the departments returned for a code passed in the "data" extra and sends the tapped Site
 * back with result code 222. The list is fetched at start, and again on a search-button click or
 * when a 111 request comes back with 222. Each fetch fills the data buffer, and refreshUI hands it
 * to the adapter and shows either the list or the empty view. isLoadData stops a second fetch from
 * starting while one is in flight, and there is no paging.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelSiteAdapter;
import com.tornevel.lenglian.work.model.Site;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 选择部门
 */

public class TornevelSelectSiteActivity extends TornevelBaseActivity implements View.OnClickListener {
    private ListView listview;
    private TornevelSiteAdapter adapter;
    private ArrayList<Site> data = new ArrayList<Site>();//部门列表


    private boolean isLoadData = false;
    private User userGlobal;
    /**
     * Holds the "data" extra, not the user's token; RefreshDataInBackProcess declares a local of
     * the same name for the token and reaches this field as this.hashcode.
     */
    private String hashcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_site, true);
        setTitle(getResources().getString(R.string.site_manager));
        isChoose = true;
        // getStringExtra gives null when the extra is absent, and that null is then the second
        // request argument.
        hashcode=getIntent().getStringExtra("data");
        initView();
        initData();

    }

    private void initView() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only the list is looked up here; no search field is bound.
        listview = (ListView) findViewById(R.id.data_list);
    }

    private void initData() {
        userGlobal= TornevelContext.getInstance().getCurrentUser();
        adapter = new TornevelSiteAdapter(TornevelSelectSiteActivity.this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is used directly, as no header row is added to this list.
                Site item = adapter.getList().get(position);
                Intent intent = new Intent();
                intent.putExtra("data", item);
                TornevelSelectSiteActivity.this.setResult(
                        222, intent);
                TornevelSelectSiteActivity.this.finish();

            }
        });

        // The first fetch comes after the adapter exists, since refreshUI writes into it.
        RefreshDataInBackProcess();

    }



    @Override
    public void onRefresh() {
        // isLoadData is not reset, so a reload during a fetch only empties the list, and the reply
        // in flight fills it again.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        RefreshDataInBackProcess();
    }

    //请求网络数据，获取部门列表
    private void RefreshDataInBackProcess() {
        {
            // This local hides the field: it is the signed-in user's token, or an empty string
            // when no one is signed in.
            String hashcode = TornevelContext.getInstance().getCurrentUser() != null ? TornevelContext.getInstance().getCurrentUser().getToken() : "";


            if (!isLoadData) {
                // data is emptied per fetch so refreshUI gets only this reply's departments.
                data.clear();
                isLoadData = true;
                //显示加载对话框
                LoadingDialog.showProgressDialog(TornevelSelectSiteActivity.this);
                // The token goes first and the code from the intent second.
                HttpManager.WorkHttp().getBumenSelectByHashcode(hashcode, this.hashcode, new ResultCallback(this) {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        LoadingDialog.dismissProgressDialog();
                        boolean isok = false;
                        try {
                            if (response != null) {
                                String status = response.getString("status");
                                // Status "0" is success; otherwise the server's errorMsg is shown
                                // and isok stays false.
                                if (status.equals("0")) {
                                    // The array is read as text directly under result and parsed
                                    // again; a result that is not an array leaves isok false with
                                    // no message.
                                    String result = response.getString("result");
                                    Gson gson = new Gson();
                                    JsonParser parser = new JsonParser();
                                    JsonElement el = parser.parse(result);
                                    //判断result是数组还是对象
                                    if (el.isJsonArray()) {
                                        JsonArray ay = el.getAsJsonArray();
                                        Iterator it = ay.iterator();
                                        while (it.hasNext()) {
                                            JsonElement el2 = (JsonElement) it.next();
                                            Site site = gson.fromJson(el2, Site.class);
                                            data.add(site);
                                        }

                                        isok = true;

                                    }

                                } else {
                                    Toast.makeText(TornevelSelectSiteActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(TornevelSelectSiteActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing key or bad JSON ends here; rows already parsed stay in
                            // data unshown until the next fetch clears them.
                            e.printStackTrace();
                            Toast.makeText(TornevelSelectSiteActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        } finally {
                            // refreshUI runs on every outcome of the reply and is what clears
                            // isLoadData.
                            refreshUI(isok);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // After an error no rows are added, so a list cleared by onRefresh shows
                        // the empty view.
                        refreshUI(false);
                    }
                });
            }
        }

    }

    private void refreshUI(boolean isok) {
        if (isok) {
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }

        isLoadData = false;
        if (adapter.getList().size() > 0) {

            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        } else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 111 request answered with 222 reloads the department list.
        if (requestCode == 111&& resultCode ==222) {// 刷新列表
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
                onRefresh();
                break;
            default:
                break;
        }
    }
}
