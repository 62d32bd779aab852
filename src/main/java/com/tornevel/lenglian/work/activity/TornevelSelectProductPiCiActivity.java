/*
 * Shows the batches of one product, given by the code in the "data" extra, and returns the tapped
 * SelectPiCi to the caller with result code 222. The list is fetched at start, again when the
 * search button is tapped, and again when a 111 request comes back with 222. Each fetch parses the
 * reply into the data buffer, and refreshUI passes it to the adapter and switches between the list
 * and the empty view. isLoadData stops a second fetch from starting while one is in flight. There
 * is no paging: the whole list comes in one reply.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tornevel.lenglian.work.adapter.TornevelSelectProdcutPiCiAdapter;
import com.tornevel.lenglian.work.model.SelectPiCi;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 批次号列表
 */

public class TornevelSelectProductPiCiActivity extends TornevelBaseActivity implements View.OnClickListener {
    private ListView listview;//批次号列表
    private EditText editText2;//搜索输入框
    private ImageView search_btn; //搜索按钮
    private TornevelSelectProdcutPiCiAdapter adapter;//批次号列表适配器
    private ArrayList<SelectPiCi> data = new ArrayList<SelectPiCi>();//批次列表


    private boolean isLoadData = false; //是否正在加载数据
    private User userGlobal; //user 对象

    /**
     * Read once in onCreate and sent unchanged with every fetch.
     */
    private String procode;//商品编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product_pici, true);
        setTitle(getResources().getString(R.string.pi_ci_manager));
        // getStringExtra gives null when the extra is absent, and procode is then null for every
        // request.
        procode = getIntent().getStringExtra("data");
        initView();
        initData();

    }

    private void initView() {
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview = (ListView) findViewById(R.id.data_list);
        editText2 = (EditText) findViewById(R.id.editText2);
        search_btn = (ImageView) findViewById(R.id.search_btn);
    }

    private void initData() {
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        adapter = new TornevelSelectProdcutPiCiAdapter(TornevelSelectProductPiCiActivity.this);
        listview.setAdapter(adapter);
        // The search button reloads the list for the same product code.
        search_btn.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is used as it is, since no header row is added to this ListView,
                // unlike the customer search list.
                SelectPiCi item = adapter.getList().get(position);
                Intent intent = new Intent();
                intent.putExtra("data", item);
                TornevelSelectProductPiCiActivity.this.setResult(
                        222, intent);
                TornevelSelectProductPiCiActivity.this.finish();

            }
        });

        // The first fetch comes after the adapter exists, because refreshUI writes into it.
        RefreshDataInBackProcess();

    }


    @Override
    public void onRefresh() {
        // Clearing first means a failed reload leaves the empty view showing. isLoadData is not
        // reset here, so a reload tapped mid-fetch only empties the list, and the reply in flight
        // fills it again.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        RefreshDataInBackProcess();
    }

    //请求网络数据，获取批次号列表
    private void RefreshDataInBackProcess() {
        {
            // With no signed-in user the token is an empty string and the request is still sent.
            String hashcode = TornevelContext.getInstance().getCurrentUser() != null ? TornevelContext.getInstance().getCurrentUser().getToken() : "";


            if (!isLoadData) {
                // data is a per-fetch buffer, emptied before each request, so refreshUI receives
                // only this reply's rows.
                data.clear();
                isLoadData = true;
                //显示加载对话框
                LoadingDialog.showProgressDialog(TornevelSelectProductPiCiActivity.this);
                // The type sent is the static field of TornevelAddOrEditOrderActivity. The list
                // depends on whatever value that holds when the request is made.
                HttpManager.WorkHttp().getProPiciByProcode(hashcode, procode,
                        String.valueOf(TornevelAddOrEditOrderActivity.type), new ResultCallback(this) {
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
                                        // Status "0" is success; any other status shows the
                                        // server's errorMsg and leaves isok false.
                                        if (status.equals("0")) {
                                            // Here the array sits directly under result and is
                                            // read as text and parsed again; a result that is not
                                            // an array leaves isok false with no message.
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
                                                    SelectPiCi site = gson.fromJson(el2, SelectPiCi.class);
                                                    data.add(site);
                                                }

                                                isok = true;

                                            }

                                        } else {
                                            Toast.makeText(TornevelSelectProductPiCiActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(TornevelSelectProductPiCiActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A missing key or bad JSON ends here; rows already parsed
                                    // stay in data unshown, and the next fetch clears them.
                                    e.printStackTrace();
                                    Toast.makeText(TornevelSelectProductPiCiActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                } finally {
                                    // refreshUI runs on every outcome of the reply, and it alone
                                    // resets isLoadData.
                                    refreshUI(isok);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                // After an error no rows are added, so a list cleared by onRefresh
                                // turns into the empty view.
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

        // Only here is the in-flight flag cleared, which lets the next fetch start.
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
        // A 111 request answered with 222 reloads the batch list.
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
