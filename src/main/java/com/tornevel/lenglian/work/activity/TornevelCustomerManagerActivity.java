package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.Customer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 描述：客户/供应商列表（type 1 供应商，2 客户）；isEdit 为 false 时点选一条，以 data 返回 Customer
 */
public class TornevelCustomerManagerActivity extends TornevelBaseActivity implements XListView.IXListViewListener {

    private static final int pageSize = 20;
    private static final int CODE_ADD_CUSTOMER = 111;

    private XListView listview;
    private EditText search_content;
    private CustomerAdapter adapter;
    private ArrayList<Customer> data = new ArrayList<Customer>();
    private int type;
    private boolean isEdit;
    private boolean isLoadData = false;
    private int pageNo = 1;
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager, true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        type = getIntent().getIntExtra("type", 2);
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        setTitle(getResources().getString(type == 1 ? R.string.activity_customer_manager_supplier : R.string.activity_customer_manager_customer));
        setRightIcon(R.mipmap.add_pic_3);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TornevelCustomerManagerActivity.this, TornevelAddOrEditCustomerActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, CODE_ADD_CUSTOMER);
            }
        });

        search_content = (EditText) findView(R.id.customer_search_content);
        listview = (XListView) findView(R.id.customer_list);
        adapter = new CustomerAdapter();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        listview.setAdapter(adapter);
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有头部，位置需减一
                int index = position - 1;
                if (!isEdit && index >= 0 && index < adapter.list.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.list.get(index));
                    setResult(222, intent);
                    finish();
                }
            }
        });
        findView(R.id.customer_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        time = sDateFormat.format(new Date());
        onRefresh();
    }

    private void loadData() {
        if (isLoadData) {
            return;
        }
        isLoadData = true;
        data.clear();
        LoadingDialog.showProgressDialog(this);
        HttpManager.WorkHttp().getCustomerList(TornevelContext.getInstance().getCurrentUser().getToken(), String.valueOf(type),
                search_content.getText().toString(), String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismissProgressDialog();
                boolean isok = false;
                try {
                    if (response.getString("status").equals("0")) {
                        JsonElement el = new JsonParser().parse(response.getJSONObject("result").getString("data"));
                        if (el.isJsonArray()) {
                            Gson gson = new Gson();
                            for (JsonElement item : el.getAsJsonArray()) {
                                data.add(gson.fromJson(item, Customer.class));
                            }
                            isok = true;
                            pageNo++;
                        }
                    } else {
                        WinToast.toast(TornevelCustomerManagerActivity.this, response.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WinToast.toast(TornevelCustomerManagerActivity.this, R.string.system_reponse_data_error);
                } finally {
                    refreshUI(isok);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                refreshUI(false);
            }
        });
    }

    private void refreshUI(boolean isok) {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(time);
        time = sDateFormat.format(new Date());
        if (isok) {
            if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                listview.setFooterView();
            }
            adapter.list.addAll(data);
            adapter.notifyDataSetChanged();
        }
        isLoadData = false;
        if (adapter.list.size() > 0) {
            listview.setVisibility(View.VISIBLE);
            hideNoDataDefaultView(getWindow().getDecorView());
        } else {
            listview.setVisibility(View.GONE);
            showNoDataDefaultView(getWindow().getDecorView());
        }
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.list.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore() {
        if (listview.getFooterViewsCount() > 0) {
            loadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_ADD_CUSTOMER && resultCode == 222) {
            onRefresh();
        }
    }

    private class CustomerAdapter extends BaseAdapter {

        private ArrayList<Customer> list = new ArrayList<Customer>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(TornevelCustomerManagerActivity.this).inflate(R.layout.item_customer_manager, parent, false);
            }
            Customer customer = list.get(position);
            ((TextView) convertView.findViewById(R.id.customer_name)).setText(customer.getCompName());
            String contact = TextUtils.isEmpty(customer.getCompPrincipal()) ? "" : customer.getCompPrincipal();
            if (!TextUtils.isEmpty(customer.getCompPhone())) {
                contact += " " + customer.getCompPhone();
            }
            ((TextView) convertView.findViewById(R.id.customer_contact)).setText(contact);
            ((TextView) convertView.findViewById(R.id.customer_address)).setText(customer.getCompAddress());
            return convertView;
        }
    }
}
