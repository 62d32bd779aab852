/*
 * Shared base for the paged info lists. A subclass sets its layout, calls initList, and supplies
 * request and getType. A refresh requests with lastId 0 and replaces the adapter contents, while
 * load-more passes the id of the last shown item and appends the new page. The footer is removed
 * once a page comes back shorter than PAGE_SIZE, and onFinished stops both the refresh and
 * load-more indicators.
 */
package com.tornevel.lenglian.busy.activity;

import android.view.View;
import android.widget.AdapterView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.adapter.BusyInfoAdapter;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

import java.util.ArrayList;

/**
 * 描述：商机信息列表页：下拉刷新，按最后一条信息的 id 加载更多，点击查看详情
 */
public abstract class BusyListActivity extends TornevelBaseActivity implements XListView.IXListViewListener {

    /**
     * Kept as a string because it is passed straight to the HTTP calls; it is parsed back to an
     * int to detect the last page.
     */
    protected static final String PAGE_SIZE = "12";
    private XListView listView;
    private BusyInfoAdapter adapter;

    /**
     * 请求一页信息，lastId 为 0 时取最新一页
     */
    protected abstract void request(String token, long lastId, ResultCallback callback);

    /**
     * 信息类型（FindBusinessType）
     */
    protected abstract String getType();

    protected void initList() {
        listView = findView(R.id.listview);
        adapter = new BusyInfoAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView positions count its header rows, so they are subtracted to get the
                // adapter index.
                adapter.openDetail(position - listView.getHeaderViewsCount());
            }
        });
        // Starts the first load at once, with lastId 0.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        load(0);
    }

    @Override
    public void onLoadMore() {
        // An empty adapter returns 0 here, so load-more on an empty list acts like a refresh.
        load(adapter.getLastId());
    }

    private void load(final long lastId) {
        // With no logged-in user an empty token is sent instead.
        String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
        request(token, lastId, new StatusCallback(this) {
            @Override
            public void onOk(JSONObject msg) throws Exception {
                ArrayList<Object> items = BusyInfoAdapter.parse(getType(), msg.getString("result"));
                // lastId 0 marks a refresh, so the old rows are dropped before the new page is
                // added.
                if (lastId == 0) {
                    adapter.getList().clear();
                }
                adapter.getList().addAll(items);
                adapter.notifyDataSetChanged();
                // With PAGE_SIZE 12, a reply of 7 items means there is no further page and the
                // footer is removed; exactly 12 keeps it, even if the next page turns out empty.
                if (items.size() < Integer.parseInt(PAGE_SIZE)) {
                    listView.removeFooterView();
                } else {
                    listView.setFooterView();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }
}
