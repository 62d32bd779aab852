/*
 * Lists the user's stalls 20 per page in a pull-to-refresh list, filtered by a search key. In
 * choose mode it returns a tapped stall to the caller. RefreshDataInBackProcess requests page
 * pageNo and advances it only after the page parses. refreshUI then appends the page to the
 * adapter and shows or hides the list footer, and the footer is what lets onLoadMore ask for the
 * next page. onRefresh resets to page 1 and clears the adapter; the search button and a result
 * from the add screen both lead there. A sequence number drops responses from requests that a
 * refresh has overtaken.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelDangKouAdapter;
import com.tornevel.lenglian.work.model.DangKou;
import com.tornevel.lenglian.work.view.AddProductPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class TornevelDangKouManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener, PopupWindowRefreshUI {
    private XListView listview;//档口列表
    private EditText editText2;
    /**
     * The key sent with every page; it is refreshed from the search box only when page 1 is
     * requested.
     */
    private String searchKey = "";
    private ImageView search_btn;
    private TornevelDangKouAdapter adapter;
    private ArrayList<DangKou> data = new ArrayList<DangKou>();//传送过来的数据
    /**
     * Guards against overlapping loads. onRefresh clears it on purpose, so a refresh can start
     * while a page request is still pending.
     */
    private boolean isLoadData = false;
    /**
     * Bumped for every request. Each callback keeps its own value and acts only if it still
     * matches, so the response of a request overtaken by a refresh is discarded.
     */
    private int requestSeq = 0;
    private AddProductPopupWindow appw;//添加产品对话框的设置


    private User userGlobal;
    private static final int pageSize = 20;
    /**
     * The next page to request, starting at 1; it moves forward only when a page arrives as a JSON
     * array.
     */
    private int pageNo = 1;
    /**
     * The timestamp shown as the last refresh time. onLoad shows it and then replaces it with the
     * current time, so the label shows when the previous load finished.
     */
    private String time;
    private SimpleDateFormat sDateFormat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dang_kou_manager, true);
        setTitle(getResources().getString(R.string.dang_kou_manager));
        // When the launching intent sets isChoose, a tap on a row returns that stall; otherwise
        // taps do nothing.
        isChoose = getIntent().getBooleanExtra("isChoose", false);
        setRightIcon(R.mipmap.add_pic_3);//添加
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TornevelDangKouManagerActivity.this, com.tornevel.lenglian.work.activity.TornevelAddOrEditDangKouActivity.class);
                // The add screen is opened with request code 111, and onActivityResult reloads
                // from page 1 when it answers with 222.
                startActivityForResult(intent, 111);
            }
        });
        initView();
        initData();
    }

    //实例化控件
    private void initView() {
        //=============软键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listview = (XListView) findViewById(R.id.dang_kou_list);
        editText2 = (EditText) findViewById(R.id.editText2);
        search_btn = (ImageView) findViewById(R.id.search_btn);
    }

    //数据处理  控件显示对应的数据
    private void initData() {
        userGlobal = TornevelContext.getInstance().getCurrentUser();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sDateFormat.format(new Date());
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new TornevelDangKouAdapter(this);
        search_btn.setOnClickListener(this);
        listview.setAdapter(adapter);
        // The list starts without a footer; refreshUI adds one only once a full page arrives.
        listview.removeFooterView();//去除底否则出现重复数据
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isChoose) {
                    // The tap position is one ahead of the adapter index, so a tap at position 1
                    // picks the first stall. The stall goes back under "data" with result code
                    // 222.
                    DangKou info = adapter.getList().get(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("data", info);
                    setResult(222, intent);
                    finish();
                }
            }
        });
        RefreshDataInBackProcess();
    }

    //访问后租服务器
    private void RefreshDataInBackProcess() {
        String accToken="";
        if(TornevelContext.getInstance().getCurrentUser()!=null){
            accToken = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        //是否正在加载数据
        if (!isLoadData) {
            data.clear();
            isLoadData = true;
            // Captured before the call so the callbacks can tell whether a newer request has been
            // sent since.
            final int seq = ++requestSeq;
            LoadingDialog.showProgressDialog(this);
            if (pageNo == 1) {
                searchKey = editText2.getText().toString();
            }
            // pageNo starts at 1. The search text is read when page 1 is fetched; later pages
            // reuse it.
            HttpManager.WorkHttp().getDangkouList(accToken, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject res) {
                    // A stale response returns here, before the loading dialog, flag or data are
                    // touched.
                    if (seq != requestSeq) {
                        return;
                    }
                    boolean flag = false;
                    LoadingDialog.dismissProgressDialog();
                    try {
                        if (res != null) {
                            if (res.getString("status").equals("0")) {
                                JSONObject jsonObject = res.getJSONObject("result");
                                int total = jsonObject.getInt("totalResult");
                                // With a total of 35 the title becomes the stall-manager title
                                // followed by "(35)"; a total of zero leaves the title as it was.
                                if (total > 0) {
                                    setTitle(getResources().getString(R.string.dang_kou_manager) + "(" + total + ")");
                                }
                                JSONObject jsObj = res.getJSONObject("result");
                                String content = jsObj.getString("data");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonElement el = parser.parse(content);
                                if (el.isJsonArray()) {
                                    for (JsonElement js : el.getAsJsonArray()) {
                                        DangKou info = gson
                                                .fromJson(js, DangKou.class);
                                        data.add(info);
                                    }
                                    flag = true;
                                    // Advanced only here, so a failed or malformed page is asked
                                    // for again on the next load-more.
                                    pageNo++;
                                }
                            } else {
                                Toast.makeText(TornevelDangKouManagerActivity.this, res.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TornevelDangKouManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TornevelDangKouManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        refreshUI(flag);
                    }

                }

                @Override
                public void onError(Throwable err, boolean flag) {
                    // An error from an overtaken request is ignored, so it cannot reset the
                    // loading flag of the request that replaced it.
                    if (seq != requestSeq) {
                        return;
                    }

                    super.onError(err, flag);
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
        onLoad();
        if (flag) {
            // The footer marks that more pages may exist: a page of 20 rows adds it, and a short
            // page such as 7 rows removes it, which stops onLoadMore. Example: 45 stalls arrive as
            // 20, 20 and then 5 rows, after which the footer is gone and pageNo is 4.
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
        listview.setRefreshTime(time);
        time = sDateFormat.format(new Date());
    }

    //刷新时
    @Override
    public void onRefresh() {//刷新时调用
        // Page 1 also makes RefreshDataInBackProcess read the search box again.
        pageNo = 1;
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView();
        }
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Cleared so the reload starts even if an older request is still pending; that older
        // response is then dropped by the sequence check.
        isLoadData = false;
        RefreshDataInBackProcess();
    }

    //加载更多时
    @Override
    public void onLoadMore() {
        // With no footer the last page has already arrived, so pulling for more does nothing.
        if (listview.getFooterViewsCount() > 0) {
            RefreshDataInBackProcess();
        }
    }

    //数据更新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        if (objs != null && objs.length > 0) {
            int refreshRew = (int) objs[0];
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
