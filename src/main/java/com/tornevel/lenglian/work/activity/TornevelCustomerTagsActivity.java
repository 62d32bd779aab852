/*
 * Shows the current user's customer tags in a plain list, fetched in one request and filtered by
 * the search box text. initData wires up the adapter and starts the first load. The search button,
 * the add popup's refreshViewUI callback and a matching activity result all go through onRefresh,
 * which empties the adapter and fetches again. The isLoadData flag is set when a request starts
 * and cleared in refreshUI, so a second request cannot start while one is pending. Each response
 * is parsed into the data field and appended to the adapter, and the list or the no-data view is
 * shown depending on whether the adapter holds any rows.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.adapter.TornevelCustomerTypeAdapter;
import com.tornevel.lenglian.work.dialog.AddCustomerTypePopupWindow;
import com.tornevel.lenglian.work.model.CustomerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class TornevelCustomerTagsActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {
    private ListView listview;//客户标签列表
    private EditText editText2;
    private ImageView search_btn;
    private TornevelCustomerTypeAdapter adapter;
    /**
     * Holds only the rows of the latest response: it is cleared at the start of every request and
     * then handed to the adapter.
     */
    private ArrayList<CustomerType> data = new ArrayList<CustomerType>();//传送过来的数据
    /**
     * True from the moment a request is sent until refreshUI runs, so reloads asked for in between
     * are dropped.
     */
    private boolean isLoadData = false;
    private AddCustomerTypePopupWindow actpw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_tags, true);
        setTitle(getResources().getString(R.string.customer_tags));
        setRightIcon(R.mipmap.add_pic_3);//添加
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and reused afterwards, with this activity
                // passed in as both arguments.
                if (actpw == null) {
                    actpw = new com.tornevel.lenglian.work.dialog.AddCustomerTypePopupWindow(TornevelCustomerTagsActivity.this, TornevelCustomerTagsActivity.this);
                }
                actpw.showPopupWindow(findView(R.id.layout));
            }
        });
        initView();
        initData();
    }

    //实例化控件
    private void initView() {
        //=============软键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview = (ListView) findViewById(R.id.data_list);
        editText2 = (EditText) findView(R.id.editText2);
        search_btn = (ImageView) findViewById(R.id.search_btn);
    }

    //数据处理  控件显示对应的数据
    private void initData() {
        adapter = new TornevelCustomerTypeAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        RefreshDataInBackProcess();
    }

    //访问后租服务器
    private void RefreshDataInBackProcess() {
        // With no logged-in user the request is still sent, with an empty token.
        String accToken="";
        if(TornevelContext.getInstance().getCurrentUser()!=null){
            accToken = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        //是否正在加载数据
        if (!isLoadData) {
            data.clear();
            isLoadData = true;
            LoadingDialog.showProgressDialog(this);
            // The search text is read when the request is sent, so each reload uses whatever the
            // box holds at that moment.
            HttpManager.WorkHttp().getTagList(accToken, editText2.getText().toString(), new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject res) {
                    boolean flag = false;
                    LoadingDialog.dismissProgressDialog();
                    try {
                        if (res != null) {
                            // Only status "0" is handled as success; any other status shows the
                            // server's errorMsg and leaves flag false, so the adapter keeps its
                            // rows.
                            if (res.getString("status").equals("0")) {
                                JSONObject jsObj = res.getJSONObject("result");
                                // The data field is read as a string and then parsed again as
                                // JSON; if it is not an array, nothing is added and flag stays
                                // false.
                                String content = jsObj.getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement el = parser.parse(content);
                                if (el.isJsonArray()) {
                                    for (JsonElement js : el.getAsJsonArray()) {
                                        CustomerType info = gson
                                                .fromJson(js, CustomerType.class);
                                        data.add(info);
                                    }
                                    flag = true;
                                }
                            } else {
                                Toast.makeText(TornevelCustomerTagsActivity.this, res.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelCustomerTagsActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelCustomerTagsActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs on every outcome, including a parse exception, so isLoadData is
                        // cleared and the empty view matches the adapter.
                        refreshUI(flag);
                    }

                }

                @Override
                public void onError(Throwable err, boolean flag) {

                    super.onError(err, flag);
                    // A failed request keeps whatever the adapter already shows and only resets
                    // the loading flag and the empty view.
                    refreshUI(false);
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException err) {

                }

                @Override
                public void onFinished() {

                }

            });
        }
    }

    //更新UI
    private void refreshUI(boolean flag) {
        if (flag) {
            // Every reload that comes through onRefresh clears the adapter first, so appending
            // here replaces the list instead of doubling it.
            adapter.addList(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        // Visibility follows the adapter, not this response: after a refresh that returns no tags,
        // the list is hidden and the no-data view is shown.
        if (adapter.getList().size() > 0) {
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        } else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }
    @Override
    public void onRefresh() {//刷新时调用
        // A refresh asked for while a request is pending is ignored entirely, and the current rows
        // stay on screen.
        if (!isLoadData) {
            adapter.getList().clear();
            adapter.notifyDataSetChanged();
            RefreshDataInBackProcess();
        }
    }

    //数据更新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 with result code 222 is the pair treated as "data changed"; any other
        // result is ignored.
        if (requestCode == 111 && resultCode == 222) {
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

    @Override
    public void refreshViewUI(Object... objs) {
        // Any call from the popup reloads the list, whatever its arguments.
        onRefresh();
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
