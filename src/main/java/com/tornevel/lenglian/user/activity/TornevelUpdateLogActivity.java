/*
 * Shows the version update history. onCreate sets up the list and adapter, then onRefresh requests
 * the history once with the current user's token, or an empty token when logged out. Each element
 * of the array in result.data is parsed into an UpdateLog, collected in data and added to the
 * adapter. A non-zero status shows the server's errorMsg, and a null result or a parse failure
 * shows a generic error toast.
 */
package com.tornevel.lenglian.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback2;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.adapter.UpdateLogAdapter;
import com.tornevel.lenglian.user.model.UpdateLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 更新日志
 */
public class TornevelUpdateLogActivity extends TornevelBaseActivity {
	private UpdateLogAdapter adapter;
	private ListView listview;
    /**
     * Collects parsed entries; it is not cleared before parsing, so each successful call appends
     * its entries to those already there.
     */
    ArrayList<UpdateLog> data=new ArrayList<>();
	/**
	 * Launches the update log screen from any activity with a plain explicit intent.
	 */
	public static void start(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, TornevelUpdateLogActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_log, true);
		setTitle(getResources().getString(R.string.activity_update_log_title));
		init();
		initData();
	}

	private void init() {
		adapter=new UpdateLogAdapter(this);
		listview=(ListView)findView(R.id.update_list);
		listview.setAdapter(adapter);

	}
	private void initData(){
		onRefresh();
	}

	@Override
	public void onRefresh() {
        String token="";
        if(TornevelContext.getInstance().getCurrentUser() != null){
            token= TornevelContext.getInstance().getCurrentUser().getToken();
        }
		HttpManager.UserHttp().getUpdateVersionList(token, "0", "1", "500", new ResultCallback2(this) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.getString("status").equals("0")) {
                            JSONObject obj = result.getJSONObject("result");
                            String str =obj.getString("data");
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonElement el = parser.parse(str);
                            // If data is not a JSON array, the list stays unchanged and no message
                            // is shown.
                            if (el.isJsonArray()) {
                                for (JsonElement e : el.getAsJsonArray()) {
                                    UpdateLog updateLog = gson.fromJson(e, UpdateLog.class);
                                    data.add(updateLog);
                                }
                                adapter.addList(data);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            WinToast.toast(TornevelUpdateLogActivity.this,result.getString("errorMsg"));
                        }
                    }else{
                        WinToast.toast(TornevelUpdateLogActivity.this,R.string.system_reponse_data_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WinToast.toast(TornevelUpdateLogActivity.this,R.string.system_reponse_data_error);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the base callback's error handling runs, and the list is left as it was.
                super.onError(ex, isOnCallback);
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
