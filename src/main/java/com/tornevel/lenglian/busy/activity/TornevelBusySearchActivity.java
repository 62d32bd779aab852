/*
 * Search screen for buy, sell and cooperation posts. The checked radio button picks the type, and
 * the trimmed keyword and the user's token go to searchBusiness. Each reply replaces the whole
 * result list. Results are parsed with the same type that was sent, so the adapter gives them the
 * matching row layout, and tapping a row opens its web detail page. There is no paging on this
 * screen.
 */
package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.adapter.BusyInfoAdapter;
import com.tornevel.lenglian.busy.model.FindBusinessType;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 描述：商机搜索（求购、供应、合作）
 */
public class TornevelBusySearchActivity extends TornevelBaseActivity {

    private EditText keyword;
    private RadioGroup typeGroup;
    private BusyInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busy_search, true);
        setTitle(getResources().getString(R.string.busy_search_title));
        keyword = findView(R.id.keyword);
        typeGroup = findView(R.id.type_group);
        ListView listView = findView(R.id.listview);
        adapter = new BusyInfoAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is a plain ListView with no header rows, so the position indexes the
                // adapter directly.
                adapter.openDetail(position);
            }
        });
        findView(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Any selection other than sell or hezuo, including no selection (id -1), falls back to
        // the buy type.
        final String type = typeGroup.getCheckedRadioButtonId() == R.id.type_sell ? FindBusinessType.sell
                : typeGroup.getCheckedRadioButtonId() == R.id.type_hezuo ? FindBusinessType.hezuo : FindBusinessType.buy;
        String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
        LoadingDialog.showProgressDialog(this);
        // An empty keyword is still sent, and token is empty when nobody is logged in.
        HttpManager.BusyHttp().searchBusiness(token, keyword.getText().toString().trim(), type, new StatusCallback(this) {
            @Override
            public void onOk(JSONObject msg) throws Exception {
                // A new search drops the earlier results instead of appending to them.
                adapter.getList().clear();
                adapter.getList().addAll(BusyInfoAdapter.parse(type, msg.getString("result")));
                adapter.notifyDataSetChanged();
                // The count is checked after the update, so an empty reply both clears the list
                // and shows the not-found toast.
                if (adapter.getCount() == 0) {
                    WinToast.toast(TornevelBusySearchActivity.this, "没有找到相关信息");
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
