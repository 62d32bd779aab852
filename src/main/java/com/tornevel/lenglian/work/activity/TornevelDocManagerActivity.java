/*
 * Pages through document entries 20 at a time in a pull-to-refresh list filtered by a document
 * type, and opens a tapped entry in a web detail screen. The filter comes from the tag of the type
 * label, and tapping the label opens a type popup. When refreshViewUI receives a DocType, the list
 * reloads from page 1. RefreshDataInBackProcess sends the request for pageNo, and the success
 * callback stores the link prefix and the page rows. refreshUI then appends them and sets the
 * footer that gates onLoadMore. A request sequence number makes callbacks from overtaken requests
 * do nothing.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelDocAdapter;
import com.tornevel.lenglian.work.model.DocDetail;
import com.tornevel.lenglian.work.model.DocType;
import com.tornevel.lenglian.work.view.DocTypePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

    public class TornevelDocManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener, PopupWindowRefreshUI {
        private XListView listview;//文档管理列表
        /**
         * A TextView acting as the type selector; its tag, not its text, is what gets sent as the
         * filter.
         */
        private TextView editText2;
        private TornevelDocAdapter adapter;
        private ArrayList<DocDetail> data = new ArrayList<DocDetail>();//传送过来的数据
        private boolean isLoadData = false;
        private DocTypePopupWindow dtpw;//文档类型选择弹窗
        private User userGlobal;
        private static final int pageSize = 20;
        private int pageNo = 1;
        /**
         * Bumped for each request and compared in the callbacks, so only the newest request may
         * update the list.
         */
        private int requestSeq = 0;
        private String time;
        private SimpleDateFormat sDateFormat;
        /**
         * The link prefix taken from the "ext" field of the latest successful response; a
         * document's detail page is this prefix followed by its id.
         */
        private String baseHttp;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_doc_manager, true);
            userGlobal = TornevelContext.getInstance().getCurrentUser();
            setTitle(getResources().getString(R.string.doc_manager));
            initView();
            initData();
        }

        //实例化控件
        private void initView() {
            //=============软键盘默认隐藏
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            listview = (XListView) findViewById(R.id.doc_list);
            editText2 = (TextView) findViewById(R.id.editText2);
        }

        //数据处理  控件显示对应的数据
        private void initData() {
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sDateFormat.format(new Date());
            listview.setPullLoadEnable(true);
            listview.setXListViewListener(this);
            adapter = new TornevelDocAdapter(this);
            editText2.setOnClickListener(this);
            listview.setAdapter(adapter);
            // The list starts without a footer, so load-more stays off until a full page of 20 has
            // arrived.
            listview.removeFooterView();//去除底否则出现重复数据
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored until a successful response has supplied the prefix.
                    if (!TextUtils.isEmpty(baseHttp)) {
                        // The tap position is one ahead of the adapter index, so a tap at position
                        // 1 opens the first document.
                        DocDetail info = adapter.getList().get(position - 1);
                        String url = baseHttp + info.getId();
                        Intent intent = new Intent(TornevelDocManagerActivity.this, TornevelWebDetailActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "文档管理");
                        intent.putExtra("isShowTitle", true);
                        startActivity(intent);
                    }
                }
            });
            RefreshDataInBackProcess();
        }

        //访问后租服务器
        private void RefreshDataInBackProcess() {
            String accToken = "";
            if (TornevelContext.getInstance().getCurrentUser() != null) {
                accToken = TornevelContext.getInstance().getCurrentUser().getToken();
            }
            //是否正在加载数据
            if (!isLoadData) {
                data.clear();
                isLoadData = true;
                final int seq = ++requestSeq;
                LoadingDialog.showProgressDialog(this);
                // A null tag sends an empty filter.
                String endStr = editText2.getTag() == null ? "" : editText2.getTag().toString();
                HttpManager.WorkHttp().getNewsList(accToken, endStr, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {

                    @Override
                    public void onSuccess(JSONObject res) {
                        if (seq != requestSeq) {
                            return;
                        }
                        boolean flag = false;
                        LoadingDialog.dismissProgressDialog();
                        try {
                            if (res != null) {
                                if (res.getString("status").equals("0")) {
                                    JSONObject jsObj = res.getJSONObject("result");
                                    String content = jsObj.getString("data");
                                    // Read from the top level of the response, not from result,
                                    // and before the array check, so it is updated even when the
                                    // page yields no rows. A response without "ext" throws and is
                                    // handled as a data error.
                                    baseHttp = res.getString("ext");
                                    Gson gson = new Gson();
                                    JsonParser parser = new JsonParser();
                                    JsonElement el = parser.parse(content);
                                    // Only an array counts as a page: flag becomes true and pageNo
                                    // moves on, while anything else leaves both unchanged.
                                    if (el.isJsonArray()) {
                                        for (JsonElement js : el.getAsJsonArray()) {
                                            DocDetail info = gson
                                                    .fromJson(js, DocDetail.class);
                                            data.add(info);
                                        }
                                        flag = true;
                                        pageNo++;
                                    }
                                } else {
                                    Toast.makeText(TornevelDocManagerActivity.this, res.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(TornevelDocManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TornevelDocManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        } finally {
                            // Runs for every outcome of a current request, so isLoadData is reset
                            // even after an exception.
                            refreshUI(flag);
                        }

                    }

                    @Override
                    public void onError(Throwable err, boolean flag) {

                        // An overtaken request's error is skipped, so the newer request keeps its
                        // loading state.
                        if (seq == requestSeq) {
                            super.onError(err, flag);
                            refreshUI(false);
                        }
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
            onLoad();
            if (flag) {
                // With pageSize 20, a page of exactly 20 rows adds the footer and a shorter one
                // removes it; onLoadMore only fetches while the footer is present. Example: 33
                // documents arrive as 20 rows and then 13, leaving pageNo at 3 and no footer.
                if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
                    listview.removeFooterView();
                } else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
                    listview.setFooterView();
                } else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
                    listview.removeFooterView();
                }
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

        //重新布局listview
        private void onLoad() {
            listview.stopRefresh();
            listview.stopLoadMore();
            // Shows the time kept from the previous load, then stores the current time for the
            // next one.
            listview.setRefreshTime(time);
            time = sDateFormat.format(new Date());
        }

        //刷新时
        @Override
        public void onRefresh() {//刷新时调用
            pageNo = 1;
            // Cleared before fetching so a refresh is never blocked by a pending request; that
            // request's callbacks are ignored once requestSeq moves on.
            isLoadData = false;
            if (listview.getFooterViewsCount() > 0) {
                listview.removeFooterView();
            }
            adapter.getList().clear();
            adapter.notifyDataSetChanged();
            RefreshDataInBackProcess();
        }

        @Override
        public void onLoadMore() {
            if (listview.getFooterViewsCount() > 0) {
                RefreshDataInBackProcess();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.editText2:
                    if (dtpw == null) {
                        // The popup is built on the first tap and reused afterwards, shown against
                        // the type label.
                        dtpw = new DocTypePopupWindow(this, null, this);
                        dtpw.setCallBack(true);
                    }
                    dtpw.showPopupWindow(getMenu(), editText2);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void refreshViewUI(Object... objs) {
            if (objs != null && objs.length > 0) {
                Object object = objs[0];
                // Only a DocType argument triggers a reload; null or other objects are ignored.
                if (object != null && object instanceof DocType) {
                    onRefresh();
                }
            }
        }

        @Override
        public void onShowView() {
        }

        @Override
        public void onDismissView() {
        }
    }
