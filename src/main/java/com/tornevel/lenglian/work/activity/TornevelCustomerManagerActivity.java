/*
 * Lists suppliers (type 1) or customers (type 2, the default) from the server in pages of 20 in a
 * pull-to-refresh XListView, filtered by a search keyword and an optional tag. In picker mode
 * (isEdit false) tapping a row returns it. In edit mode rows open the edit screen, and a popup
 * offers three ways to add a new one. onRefresh resets to page 1 and calls loadData. Each response
 * goes through refreshUI, which appends the page and decides from its size whether the load-more
 * footer stays. A request counter makes late responses from superseded requests be ignored.
 */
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
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.CompanyInfo;
import com.tornevel.lenglian.work.dialog.CustomerTypePopupWindow2;
import com.tornevel.lenglian.work.model.Customer;
import com.tornevel.lenglian.work.model.CustomerType;
import com.tornevel.lenglian.work.view.AddCustomerPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 描述：客户/供应商列表（type 1 供应商，2 客户），可按标签筛选；isEdit 为 false 时点选一条，以 data 返回 Customer，否则可新增、修改
 */
public class TornevelCustomerManagerActivity extends TornevelBaseActivity implements XListView.IXListViewListener, PopupWindowRefreshUI {

    /**
     * Page size sent to the server; it is also the threshold for showing the load-more footer.
     */
    private static final int pageSize = 20;
    private static final int CODE_ADD_CUSTOMER = 111;
    private static final int CODE_SEARCH_COMPANY = 333;

    private XListView listview;
    private EditText search_content;
    private CustomerAdapter adapter;
    private ArrayList<Customer> data = new ArrayList<Customer>();
    private int type;
    private boolean isEdit;
    /**
     * Blocks a second load while one is in flight; onRefresh clears it to force a new request.
     */
    private boolean isLoadData = false;
    /**
     * Incremented per request; each callback compares its own number with it and drops the
     * response if a newer request has started.
     */
    private int requestSeq = 0;
    /**
     * Keyword used for every page of the current listing, taken from the search box only when page
     * 1 is loaded.
     */
    private String searchKey = "";
    private int pageNo = 1;
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Time of the previous refresh, shown as the "last refreshed" label at the next one.
     */
    private String time;
    private TextView tag_filter;
    /**
     * Currently selected tag filter; null means no tag filter and an empty tag id is sent.
     */
    private CustomerType tag;
    private CustomerTypePopupWindow2 tagPopup;
    private AddCustomerPopupWindow addPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager, true);
        // Keeps the soft keyboard hidden when the screen opens, even though a search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        type = getIntent().getIntExtra("type", 2);
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        setTitle(getResources().getString(type == 1 ? R.string.activity_customer_manager_supplier : R.string.activity_customer_manager_customer));
        if (isEdit) {
            setRightIcon(R.mipmap.add_pic_3);
            setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPopup == null) {
                        // Created on first use and reused afterwards; this activity receives the
                        // chosen add method in refreshViewUI.
                        addPopup = new AddCustomerPopupWindow(TornevelCustomerManagerActivity.this, TornevelCustomerManagerActivity.this);
                    }
                    addPopup.showPopupWindow(getMenu());
                }
            });
        }
        tag_filter = (TextView) findView(R.id.customer_tag_filter);
        tag_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagPopup == null) {
                    // The popup is built once with the tag current at that moment and reused on
                    // later taps.
                    tagPopup = new CustomerTypePopupWindow2(TornevelCustomerManagerActivity.this, TornevelCustomerManagerActivity.this, tag);
                }
                tagPopup.showPopupWindow(tag_filter);
            }
        });

        search_content = (EditText) findView(R.id.customer_search_content);
        listview = (XListView) findView(R.id.customer_list);
        adapter = new CustomerAdapter();
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        listview.setAdapter(adapter);
        // The footer starts hidden; refreshUI adds it only after a full page arrives.
        listview.removeFooterView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有头部，位置需减一
                int index = position - 1;
                // The bounds check also ignores taps on the header (index -1) and on the footer
                // (index equal to the list size).
                if (index < 0 || index >= adapter.list.size()) {
                    return;
                }
                if (!isEdit) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.list.get(index));
                    // The 222 result code carries the chosen Customer back to the caller in picker
                    // mode.
                    setResult(222, intent);
                    finish();
                } else {
                    Intent intent = new Intent(TornevelCustomerManagerActivity.this, TornevelAddOrEditCustomerActivity.class);
                    intent.putExtra("ctype", type);
                    intent.putExtra("data", adapter.list.get(index));
                    // Edit mode opens the edit screen for the customer; a 222 result there
                    // triggers a reload in onActivityResult.
                    startActivityForResult(intent, CODE_ADD_CUSTOMER);
                }
            }
        });
        findView(R.id.customer_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // Seeds the refresh time so the first pull-to-refresh has a value to show.
        time = sDateFormat.format(new Date());
        onRefresh();
    }

    private void loadData() {
        if (isLoadData) {
            return;
        }
        isLoadData = true;
        final int seq = ++requestSeq;
        // data holds only the page being loaded; refreshUI appends it to the adapter's list.
        data.clear();
        LoadingDialog.showProgressDialog(this);
        if (pageNo == 1) {
            searchKey = search_content.getText().toString();
        }
        HttpManager.WorkHttp().getCustomerList(TornevelContext.getInstance().getCurrentUser().getToken(), String.valueOf(type),
                searchKey, String.valueOf(pageNo), String.valueOf(pageSize), tag == null ? "" : tag.getId(), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                // A stale response returns early, so it neither dismisses the dialog nor touches
                // the list or isLoadData; the newer request handles those.
                if (seq != requestSeq) {
                    return;
                }
                LoadingDialog.dismissProgressDialog();
                boolean isok = false;
                try {
                    if (response.getString("status").equals("0")) {
                        // result.data is parsed as raw JSON. If it is not an array, isok stays
                        // false and pageNo does not advance.
                        JsonElement el = new JsonParser().parse(response.getJSONObject("result").getString("data"));
                        if (el.isJsonArray()) {
                            Gson gson = new Gson();
                            for (JsonElement item : el.getAsJsonArray()) {
                                data.add(gson.fromJson(item, Customer.class));
                            }
                            isok = true;
                            // pageNo advances only after a page parses, so a failed page is
                            // requested again by the next load-more.
                            pageNo++;
                        }
                    } else {
                        WinToast.toast(TornevelCustomerManagerActivity.this, response.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WinToast.toast(TornevelCustomerManagerActivity.this, R.string.system_reponse_data_error);
                } finally {
                    // Runs on success, on a server error status and on a parse failure, so the
                    // list animations always stop and isLoadData is reset.
                    refreshUI(isok);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (seq != requestSeq) {
                    return;
                }
                // Errors from superseded requests are dropped silently; only the current one
                // reaches the default handling.
                super.onError(ex, isOnCallback);
                refreshUI(false);
            }
        });
    }

    /**
     * Example: with pageSize 20, a page of 20 rows adds the footer so load-more stays possible; a
     * later page of 7 removes it, so onLoadMore does nothing. A page that fails leaves the list
     * and footer unchanged.
     */
    private void refreshUI(boolean isok) {
        listview.stopRefresh();
        listview.stopLoadMore();
        // Shows the time of the previous refresh, then records now for the next one.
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
        // The empty-state view replaces the list whenever no rows are held, including after a
        // failed first page.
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
        // Clearing the flag lets a refresh start even while another load is in flight; requestSeq
        // then discards the older response.
        isLoadData = false;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The footer is present only after a full page, so it doubles as the "more pages exist"
        // flag.
        if (listview.getFooterViewsCount() > 0) {
            loadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_ADD_CUSTOMER && resultCode == 222) {
            onRefresh();
        } else if (requestCode == CODE_SEARCH_COMPANY && resultCode == 333) {
            Intent intent = new Intent(this, TornevelAddOrEditCustomerActivity.class);
            intent.putExtra("ctype", type);
            intent.putExtra("company", (CompanyInfo) data.getSerializableExtra("data"));
            startActivityForResult(intent, CODE_ADD_CUSTOMER);
        }
    }

    @Override
    public void refreshViewUI(Object... args) {
        if (args[0] instanceof Integer) {
            // 1 从已注册单位添加，2 添加单位，3 添加个人
            int way = (Integer) args[0];
            if (way == 1) {
                startActivityForResult(new Intent(this, TornevelSearchCustomerActivity.class), CODE_SEARCH_COMPANY);
            } else {
                Intent intent = new Intent(this, TornevelAddOrEditCustomerActivity.class);
                intent.putExtra("ctype", type);
                // Method 2 opens the add screen with type 1, and method 3 with type 2; ctype still
                // carries the supplier or customer list type.
                intent.putExtra("type", way == 2 ? 1 : 2);
                startActivityForResult(intent, CODE_ADD_CUSTOMER);
            }
        } else if (args[0] instanceof CustomerType) {
            CustomerType chosen = (CustomerType) args[0];
            // 选“全部”时回调的标签 id 为 "tornevel"
            tag = "tornevel".equals(chosen.getId()) ? null : chosen;
            // Resets the label to the default filter text when no tag is chosen, then reloads from
            // page 1 with the new filter.
            tag_filter.setText(tag == null ? getResources().getString(R.string.customer_tag_filter) : tag.getTagName());
            onRefresh();
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }

    /**
     * Adapter over the rows loaded so far. refreshUI appends each page to list and onRefresh
     * clears it.
     */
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
            // The position doubles as the id; the click handler uses the position, not this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(TornevelCustomerManagerActivity.this).inflate(R.layout.item_customer_manager, parent, false);
            }
            Customer customer = list.get(position);
            ((TextView) convertView.findViewById(R.id.customer_name)).setText(customer.getCompName());
            // Joins contact person and phone with a space; with no contact person but phone "123"
            // the text is " 123", and with neither it is empty.
            String contact = TextUtils.isEmpty(customer.getCompPrincipal()) ? "" : customer.getCompPrincipal();
            if (!TextUtils.isEmpty(customer.getCompPhone())) {
                contact += " " + customer.getCompPhone();
            }
            ((TextView) convertView.findViewById(R.id.customer_contact)).setText(contact);
            ((TextView) convertView.findViewById(R.id.customer_address)).setText(customer.getCompAddress());
            ((TextView) convertView.findViewById(R.id.customer_tags)).setText(customer.getTagNames());
            return convertView;
        }
    }
}
