/*
 * Lets the user view and replace their own list of check items. On creation it asks the server for
 * the current items and adds one row view per item to check_list, while the add control appends an
 * empty row. The save action collects each row's CheckItem into dataList in display order and
 * hands over to takeHttp. takeHttp posts the list as one JSON array and, on status "0", returns
 * result code 222 and closes the screen. The current user, read once in onCreate, supplies the
 * token for both requests.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.CheckItem;
import com.tornevel.lenglian.work.view.MyCheckItemView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 设置我的检测项目
 */
public class TornevelMyCheckItemsActivity extends TornevelBaseActivity {

    /**
     * Holds only rows inflated from item_my_check_items, because the save action casts every child
     * to MyCheckItemView.
     */
    private LinearLayout check_list;//所有检测项目
    private TextView add_line;
    private User user;
    /**
     * Rebuilt on each save click from the rows in their current order; takeHttp serializes it.
     */
    private ArrayList<CheckItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_check_items,true);

        check_list = (LinearLayout) findView(R.id.check_list);
        add_line = (TextView) findView(R.id.add_line);
        user = TornevelContext.getInstance().getCurrentUser();

        setTitle(getResources().getString(R.string.set_check_item));
        setRightText(getResources().getString(R.string.save));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list object is reused across clicks, so it is cleared rather than appended
                // to.
                int childCount = check_list.getChildCount();
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }else{
                    dataList.clear();
                }
                for (int i = 0; i < childCount; i++) {
                    CheckItem checkItem = ((MyCheckItemView) check_list.getChildAt(i)).getCheckItem();
                    // If any row yields null, the click returns before takeHttp and nothing is
                    // sent. dataList keeps the rows gathered before that one until the next click
                    // clears it.
                    if(checkItem == null){
                       return;
                    }
                    dataList.add(checkItem);
                }
                // For example, three rows that all return items give a three-element list, sent in
                // top-to-bottom order.
                takeHttp();

            }
        });
        add_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflating with attachToRoot false takes layout params from check_list without
                // attaching, so the row is added explicitly; a new row gets no CheckItem set.
                MyCheckItemView item = (MyCheckItemView) LayoutInflater.from(TornevelMyCheckItemsActivity.this).inflate(R.layout.item_my_check_items, check_list, false);
                check_list.addView(item);
            }
        });

        //http 获取我的检测项目
        HttpManager.WorkHttp().getPrivateCheckItems(user.getToken(), new ResultCallback<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        // Status "0" means success, and "result" holds the items as a JSON array
                        // string. Each element becomes one CheckItem row in server order; a
                        // non-array result adds nothing and shows no message.
                        if (result.getString("status").equals("0")) {
                            String resultStr = result.getString("result");
                            Gson gson = new Gson();
                            JsonParser jsonParser = new JsonParser();
                            JsonElement jsonElement = jsonParser.parse(resultStr);
                            if (jsonElement.isJsonArray()) {
                                JsonArray data = jsonElement.getAsJsonArray();
                                Iterator<JsonElement> iterator = data.iterator();
                                while (iterator.hasNext()) {
                                    JsonElement next = iterator.next();
                                    CheckItem item = gson.fromJson(next, CheckItem.class);
                                    MyCheckItemView checkItemView = (MyCheckItemView) LayoutInflater.from(TornevelMyCheckItemsActivity.this).inflate(R.layout.item_my_check_items, check_list, false);
                                    check_list.addView(checkItemView);
                                    checkItemView.setCheckItem(item);
                                }
                            }
                        } else {
                            WinToast.toast(TornevelMyCheckItemsActivity.this, result.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        // A missing "status", "result" or "errorMsg" key, or unparsable JSON, ends
                        // up here with a data-error toast.
                        WinToast.toast(TornevelMyCheckItemsActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelMyCheckItemsActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void takeHttp() {
        Gson gson = new Gson();
        // The whole list travels as a single JSON array string, sent together with the user's
        // token and real name.
        String s = gson.toJson(dataList);
        // The progress dialog is shown before the request; onSuccess dismisses it before examining
        // the response.
        LoadingDialog.showProgressDialog(this);
        HttpManager.WorkHttp().addPrivateCheckItems(user.getToken(), s, user.getUserRealName(), new ResultCallback<JSONObject>(this) {

            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog.dismissProgressDialog();
                if (result != null) {
                    try {
                        if (result.getString("status").equals("0")) {
                            WinToast.toast(TornevelMyCheckItemsActivity.this,R.string.activity_add_or_edit_customer_7);
                            // The caller can read result code 222 as a request to reload its data
                            // before this screen finishes.
                            setResult(222);//请求刷新
                            finish();
                        } else {
                            WinToast.toast(TornevelMyCheckItemsActivity.this, result.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelMyCheckItemsActivity.this,R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelMyCheckItemsActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
