/*
 * Builds the three "my publish" tabs and the fragment that lists the current user's posts for one
 * tab. getInstance creates the single factory and fills its tabs once, and createFragment hands
 * each fragment its tab index and layout through arguments. Each PublishTabFragment picks an
 * adapter by index, shares that adapter's own list, and pages through the server by the id of the
 * last item loaded. A refresh asks from id 0 and replaces the list; a load-more asks from lastId
 * and appends.
 */
package com.tornevel.lenglian.user.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.model.BusyCooperation;
import com.tornevel.lenglian.busy.model.Caigou;
import com.tornevel.lenglian.busy.model.Gongying;
import com.tornevel.lenglian.common.factory.TabFactory;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.fragment.Tab;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.common.view.viewpager.TabPagerAdapter;
import com.tornevel.lenglian.user.adapter.MyBusyCooperationAdapter;
import com.tornevel.lenglian.user.adapter.MyCaiGouAdapter;
import com.tornevel.lenglian.user.adapter.MyGongYingAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * 描述：我的发布选项卡：我的供应、我的求购、我的合作
 */
public class MyPublishTabFactory extends TabFactory implements TabPagerAdapter.FragmentCreator {

    private static MyPublishTabFactory instance;

    /**
     * Synchronized so two threads cannot both see null and build two instances; init runs once,
     * right after construction.
     */
    public static synchronized MyPublishTabFactory getInstance() {
        if (instance == null) {
            instance = new MyPublishTabFactory();
            instance.init();
        }
        return instance;
    }

    @Override
    public void init() {
        // All three tabs share one layout; the index passed by createFragment decides what the
        // fragment loads.
        add(new Tab(0, R.string.my_publish_tab_gongying, R.layout.fragment_my_publish_tab));
        add(new Tab(1, R.string.my_publish_tab_caigou, R.layout.fragment_my_publish_tab));
        add(new Tab(2, R.string.my_publish_tab_hezuo, R.layout.fragment_my_publish_tab));
    }

    @Override
    public Fragment createFragment(Tab tab) {
        Bundle args = new Bundle();
        args.putInt("tabIndex", tab.tabIndex);
        args.putInt("layoutId", tab.layoutId);
        PublishTabFragment fragment = new PublishTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 选项卡页面：我发布的一种信息，下拉刷新、按最后一条 id 加载更多；选中时及返回本页时刷新
     */
    public static class PublishTabFragment extends IFFragment implements XListView.IXListViewListener {

        /**
         * Kept as a string for the request and parsed to an int when deciding whether another page
         * exists.
         */
        private static final String PAGE_SIZE = "12";
        private int tabIndex;
        private XListView listView;
        private BaseAdapter adapter;
        /**
         * Same object as the adapter's list, so showPage fills it directly and the adapter sees
         * the change on notifyDataSetChanged. Rows deleted inside the adapter also leave this
         * list.
         */
        private List list;
        /**
         * Id of the last item received; it is "0" before any page and right after a refresh.
         */
        private String lastId = "0";
        /**
         * Set once the first page is shown; until then onResume does not reload.
         */
        private boolean loaded;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(getArguments().getInt("layoutId"), container, false);
            tabIndex = getArguments().getInt("tabIndex");
            // Index 0 and 1 select the supply and purchase adapters; any other index falls to
            // cooperation posts.
            if (tabIndex == 0) {
                MyGongYingAdapter a = new MyGongYingAdapter(getActivity());
                list = a.getList();
                adapter = a;
            } else if (tabIndex == 1) {
                MyCaiGouAdapter a = new MyCaiGouAdapter(getActivity());
                list = a.getList();
                adapter = a;
            } else {
                MyBusyCooperationAdapter a = new MyBusyCooperationAdapter(getActivity());
                list = a.getList();
                adapter = a;
            }
            listView = (XListView) view.findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (loaded) {
                // Reloads from the start on each return to this page, so changes made elsewhere,
                // such as an edited post, show up.
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            load("0");
        }

        @Override
        public void onLoadMore() {
            load(lastId);
        }

        private void load(final String fromId) {
            String token = TornevelContext.getInstance().getCurrentUser().getToken();
            // Throws NumberFormatException if fromId is not a whole number.
            long id = Long.parseLong(fromId);
            ResultCallback callback = new ResultCallback(getActivity()) {
                @Override
                public void onSuccess(JSONObject msg) {
                    try {
                        if (msg.getString("status").equals("0")) {
                            // A request from "0" counts as a first page and replaces the list. A
                            // load-more while lastId is still "0", for example after an empty
                            // first page, therefore also replaces instead of appending.
                            showPage("0".equals(fromId), msg.getString("result"));
                        } else {
                            WinToast.toast(getActivity(), msg.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(getActivity(), R.string.system_reponse_data_error);
                    }
                }

                @Override
                public void onFinished() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            };
            if (tabIndex == 0) {
                HttpManager.BusyHttp().getMyGongYingList(token, "9", id, "", "", PAGE_SIZE, callback);
            } else if (tabIndex == 1) {
                HttpManager.BusyHttp().getMyCaiGouList(token, "9", id, "", "", PAGE_SIZE, callback);
            } else {
                HttpManager.BusyHttp().getMyHezuoList(token, id, "", "0", PAGE_SIZE, callback);
            }
        }

        @SuppressWarnings("unchecked")
        private void showPage(boolean first, String json) {
            Class<?> cls = tabIndex == 0 ? Gongying.class : tabIndex == 1 ? Caigou.class : BusyCooperation.class;
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            if (first) {
                list.clear();
                lastId = "0";
            }
            Gson gson = new Gson();
            for (JsonElement e : array) {
                list.add(gson.fromJson(e, cls));
                // Each item's "id" overwrites lastId, so it ends as the last item's id; for
                // example, a page ending with id 30 leaves lastId "30".
                lastId = e.getAsJsonObject().get("id").getAsString();
            }
            adapter.notifyDataSetChanged();
            // Fewer than 12 items means there is no further page, so the load-more footer is
            // removed. For example, 12 items keep the footer and 5 remove it.
            if (array.size() < Integer.parseInt(PAGE_SIZE)) {
                listView.removeFooterView();
            } else {
                listView.setFooterView();
            }
            loaded = true;
        }
    }
}
