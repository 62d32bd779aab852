/*
 * Hosts a four-tab bar and a scan button, swapping child fragments inside one container and acting
 * on whatever the scanner returns. init binds the views, wires each tab area to OnTabSelected and
 * selects the second tab. OnTabSelected looks up the four child fragments by tag, creates the
 * chosen one on first use, hides the others, and updates the title, status bar and tab icons and
 * colors. Once checkIsLogin passes, the scan button starts the capture screen with request code
 * 99. onActivityResult then routes the returned string: to an order screen, a web page or a QR
 * login request. currentPage holds the selected tab's tag, so selecting the same tab twice does
 * nothing.
 */
package com.tornevel.lenglian.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelCaptureActivity;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.CryptoTools;
import com.tornevel.lenglian.common.utils.StatusBarUtil;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderActivity;
import com.tornevel.lenglian.work.canyin.activity.TornevelAddOrEditCanYinOrderActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 选项卡
 */
public class TabsFragment extends IFFragment {
    /**
     * Host activity, cast in onCreateView. It serves login checks, title changes and status bar
     * changes, and it is the context for several toasts.
     */
    private TornevelBaseActivity activity;

    public TabsFragment() {
    }

    /**
     * Tag of the tab on display. Empty means no tab has been selected yet, and OnTabSelected
     * returns at once when asked for the tab already stored here.
     */
    private String currentPage = "";
    /**
     * Child fragment references. OnTabSelected reloads them from the fragment manager by tag on
     * every call before using them.
     */
    Fragment busy_fragment;
    Fragment work_fragment;
    Fragment service_fragment;
    Fragment my_fragment;

    /**
     * Icons, labels and clickable areas of the four tabs. OnTabSelected switches the icons between
     * pressed and normal images and the labels between system_text_color_22 and black.
     */
    ImageView tab_one_iv;
    ImageView tab_two_iv;
    ImageView tab_three_iv;
    ImageView tab_four_iv;

    TextView tab_one_tv;
    TextView tab_two_tv;
    TextView tab_three_tv;
    TextView tab_four_tv;

    LinearLayout tab_onebg;
    LinearLayout tab_twobg;
    LinearLayout tab_threebg;
    LinearLayout tab_fourbg;

    /**
     * Scan button whose click starts the capture screen with request code 99.
     */
    private ImageView scan_icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be an TornevelBaseActivity. The cast is needed for checkIsLogin,
        // setTitle and setTitleVisibility.
        activity = (TornevelBaseActivity)getActivity();
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View convertView = inflater.inflate(R.layout.fragment_toolbar, container, false);
        // init binds every view and already selects the default tab, so the tab fields must be set
        // before any selection logic runs.
        init(convertView);
        return convertView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 99 is the same request code that init passes when starting TornevelCaptureActivity.
        // Results with any other code are ignored here.
        if(requestCode == 99){
            // 扫描二维码/条码回传
            if (resultCode== Activity.RESULT_OK) {
                // The scanned text arrives in the extra "RESULT". A null or empty value falls
                // through to the unsupported-format toast near the end.
                String result = intent.getStringExtra("RESULT");
                if(!TextUtils.isEmpty(result)){
                    // Only text that begins with lowercase "http:" or "https:" counts as a link,
                    // since indexOf returning 0 means a prefix match. Text starting with "HTTPS:"
                    // would go to the length checks instead.
                    if(result.indexOf("http:") == 0 || result.indexOf("https:") == 0){
                        // url链接
                        Uri uri = Uri.parse(result);
                        // compType, type, billNumber
                        String compType = uri.getQueryParameter("compType");
                        String type = uri.getQueryParameter("type");
                        String billNumber = uri.getQueryParameter("billNumber");
                        // All three parameters must be non-empty to take the bill path. If any one
                        // is missing, the link is searched for a bare order code instead.
                        if(!TextUtils.isEmpty(compType) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(billNumber)){
                            // Only billNumber goes through CryptoTools.decode; compType and type
                            // are used exactly as read from the query.
                            billNumber = CryptoTools.decode(billNumber);
                            Intent intentOrder = new Intent();
                            // A compType equal to "cy" selects
                            // TornevelAddOrEditCanYinOrderActivity. Any other non-empty value
                            // selects the general order screen.
                            if(!"cy".equals(compType)){
                                intentOrder.setClass(getActivity(), TornevelAddOrEditOrderActivity.class);
                            }else{
                                intentOrder.setClass(getActivity(), TornevelAddOrEditCanYinOrderActivity.class);
                            }
                            // Both order screens get the same extras: type, isEdit set to false
                            // and the decoded bill number.
                            intentOrder.putExtra("type",type);
                            intentOrder.putExtra("isEdit",false);
                            intentOrder.putExtra("billNumber", billNumber);
                            startActivity(intentOrder);
                        }else{
                            // Parameter "c" takes precedence. "code" is read only when "c" is
                            // absent or empty.
                            String scannerResult  = uri.getQueryParameter("c");
                            if(TextUtils.isEmpty(scannerResult)){
                                scannerResult = uri.getQueryParameter("code");
                            }
                            // The code must be exactly 18 characters. A 17- or 19-character value,
                            // or a link with neither parameter, opens as a web page instead.
                            if(!TextUtils.isEmpty(scannerResult) && scannerResult.length()==18){
                                // 18位单号，第5位为单据类型
                                String orderType = scannerResult.substring(4, 5);
                                Intent intentOrder = new Intent();
                                if (!"1".equals(orderType)) {
                                    // 不是待收货单 ，默认为代发单
                                    orderType = "2";
                                }
                                // Unlike the parameter path, this path always opens the general
                                // order screen and passes the raw code as billNumber without
                                // decoding it.
                                intentOrder.setClass(getActivity(), TornevelAddOrEditOrderActivity.class);
                                intentOrder.putExtra("type",orderType);
                                intentOrder.putExtra("isEdit",false);
                                intentOrder.putExtra("billNumber", scannerResult);
                                startActivity(intentOrder);
                            }else{
                                // 不是单号,直接打开网页
                                Intent intentWeb = new Intent(getActivity(),TornevelWebDetailActivity.class);
                                // The whole scanned link is passed, query included, and
                                // isShowTitle is false.
                                intentWeb.putExtra("url",result);
                                intentWeb.putExtra("isShowTitle", false);
                                startActivity(intentWeb);
                            }
                        }
                    }else if(result.length() == 33){
                        // PC WEB端扫码登录
                        String visual = result.substring(0, 1);
                        // Only the flags "0", "1" and "2" are accepted. For example, "1" plus 32
                        // characters sends those 32 characters together with the current user's
                        // token; any other flag gets the unsupported toast.
                        if("0".equals(visual) || "1".equals(visual) || "2".equals(visual)){
                            // This dialog is dismissed in onSuccess or onCancelled below.
                            LoadingDialog.showProgressDialog(getContext(), "验证中");
                            // Reads the token of the current user. The scan button starts the
                            // capture screen only after checkIsLogin returns true.
                            HttpManager.UserHttp().loginForQrcode(TornevelContext.getInstance().getCurrentUser().getToken(), result.substring(1), new ResultCallback(getActivity()) {
                                @Override
                                public void onSuccess(JSONObject resultObj) {
                                    LoadingDialog.dismissProgressDialog();
                                    if(resultObj != null){
                                        try {
                                            // A status of "0" means the login succeeded; any other
                                            // status shows the server's errorMsg.
                                            if(resultObj.getString("status").equals("0")){
                                                WinToast.toast(TabsFragment.this.getContext(), "登录成功!");
                                            }else {
                                                WinToast.toast(TabsFragment.this.getContext(), resultObj.getString("errorMsg"));
                                            }
                                        }catch (Exception e){
                                            // A response without a status or errorMsg key makes
                                            // getString throw, and that exception lands here.
                                            WinToast.toast(TabsFragment.this.activity, R.string.system_reponse_data_error);
                                        }
                                    }else{
                                        // A null response body gets its own message, separate from
                                        // the parse-error message.
                                        WinToast.toast(TabsFragment.this.activity, R.string.system_reponse_null);
                                    }
                                }

                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                    // On cancellation the dialog is closed and a connection error
                                    // toast is shown.
                                    LoadingDialog.dismissProgressDialog();
                                    WinToast.toast(TabsFragment.this.activity, R.string.system_connect_error);
                                }
                            });
                        }else{
                            WinToast.toast(activity, "暂不支持该二维码");
                        }
                    }else{
                        WinToast.toast(activity,
                                "暂不支持该二维码");
                    }
                }else{
                    WinToast.toast(activity, "不支持当前一维码或二维码格式!");
                }
            }else if(resultCode== Activity.RESULT_CANCELED){
                WinToast.toast(getContext(), "扫描取消");
            }else {
                WinToast.toast(getContext(), "扫描异常");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance keeps its fields, currentPage included, when the activity is
        // recreated, while the view is inflated again and init runs again.
        this.setRetainInstance(true);
    }

    /**
     * Must run on a freshly inflated view. It binds views, attaches click handlers and ends by
     * selecting the default tab.
     */
    void init(View convertView){
        scan_icon = (ImageView)convertView.findViewById(R.id.scan_icon);
        scan_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture screen opens only when checkIsLogin returns true. Because
                // startActivityForResult is called on the fragment, the result comes back to this
                // fragment's onActivityResult.
                if(activity.checkIsLogin()){
                    Intent intent = new Intent(getActivity(), TornevelCaptureActivity.class);
                    startActivityForResult(intent,99);
                }
            }
        });
        tab_one_iv = (ImageView) convertView.findViewById(R.id.tab_one_iv);
        tab_two_iv = (ImageView) convertView.findViewById(R.id.tab_two_iv);
        tab_three_iv = (ImageView) convertView.findViewById(R.id.tab_three_iv);
        tab_four_iv = (ImageView) convertView.findViewById(R.id.tab_four_iv);

        tab_one_tv = (TextView) convertView.findViewById(R.id.tab_one_tv);
        tab_two_tv = (TextView)convertView.findViewById(R.id.tab_two_tv);
        tab_three_tv = (TextView) convertView.findViewById(R.id.tab_three_tv);
        tab_four_tv = (TextView) convertView.findViewById(R.id.tab_four_tv);

        tab_onebg = (LinearLayout)convertView.findViewById(R.id.tab_onebg);
        // Each tab area passes a fixed tag string, which is also the fragment tag that
        // OnTabSelected adds and looks up.
        tab_onebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_one");
            }
        });

        tab_twobg = (LinearLayout) convertView.findViewById(R.id.tab_twobg);
        tab_twobg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_two");
            }
        });

        tab_threebg = (LinearLayout) convertView.findViewById(R.id.tab_threebg);
        tab_threebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_three");
            }
        });

        tab_fourbg = (LinearLayout)convertView.findViewById(R.id.tab_fourbg);
        tab_fourbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_four");
            }
        });
        // 默认选中
        currentPage = "";
        // currentPage is cleared just above so this call is never cut short by the early return in
        // OnTabSelected, even when a retained instance still holds an earlier tab name. tab_two is
        // the default tab.
        OnTabSelected("tab_two");
    }

    /// 选项卡变换
    public void OnTabSelected(String name){
        // Reselecting the tab on display begins no transaction. A name other than the four tab
        // tags changes nothing but still commits an empty transaction.
        if(name.equals(currentPage)) return;
        FragmentTransaction ft =  getFragmentManager().beginTransaction();
        // Lookup by tag, rather than trusting the fields, lets fragments already held by the
        // manager be shown again instead of being added a second time.
        busy_fragment = getFragmentManager().findFragmentByTag("tab_one");
        work_fragment = getFragmentManager().findFragmentByTag("tab_two");
        service_fragment = getFragmentManager().findFragmentByTag("tab_three");
        my_fragment = getFragmentManager().findFragmentByTag("tab_four");
        // Every branch takes the same steps. It sets the title and status bar, records
        // currentPage, adds the chosen fragment on first use or shows it, hides the other three if
        // present, and marks the chosen tab pressed and the rest normal.
        if(name == "tab_one"){
            // 闲置
            activity.setTitleVisibility(View.GONE);
            // Only this tab uses a white status bar with setStatusBarDarkTheme true; the other
            // three tabs pass false.
            StatusBarUtil.setStatusBarColor(activity, R.color.white);
            StatusBarUtil.setStatusBarDarkTheme(activity, true);
            currentPage = "tab_one";
            if(busy_fragment == null){
                busy_fragment = new BusyFragment();
                // Added under the tag "tab_one" so the lookup above finds it on later calls.
                ft.add(R.id.fragment_enterprise_container,busy_fragment,"tab_one");
            }else{
                ft.show(busy_fragment);
            }
            // Other tabs are hidden rather than removed, so each keeps its fragment and view while
            // another tab is shown.
            if(work_fragment != null)
                ft.hide(work_fragment);
            if(service_fragment != null)
                ft.hide(service_fragment);
            if(my_fragment != null)
                ft.hide(my_fragment);

            tab_one_iv.setImageResource(R.mipmap.tab_one_pressed);
            tab_one_tv.setTextColor(getResources().getColor( R.color.system_text_color_22));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor( R.color.black));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.black));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.black));
        }else if(name =="tab_two"){
            // 工作
            activity.setTitleVisibility(View.VISIBLE);
            // Tabs two and three show the title bar with their own string, while tabs one and four
            // hide it.
            activity.setTitle(getResources().getString(R.string.tab_two_msg));
            StatusBarUtil.setStatusBarColor(activity, R.color.system_text_color);
            StatusBarUtil.setStatusBarDarkTheme(activity, false);
            currentPage = "tab_two";
            if(work_fragment == null){
                work_fragment = new WorkFragment();
                ft.add(R.id.fragment_enterprise_container,work_fragment,"tab_two");
            }else{
                ft.show(work_fragment);
            }
            if(busy_fragment != null)
                ft.hide(busy_fragment);
            if(service_fragment != null)
                ft.hide(service_fragment);

            if(my_fragment != null)
                ft.hide(my_fragment);

            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor( R.color.black));
            tab_two_iv.setImageResource(R.mipmap.tab_two_pressed);
            tab_two_tv.setTextColor(getResources().getColor( R.color.system_text_color_22));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.black));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.black));
        }else if(name == "tab_three"){
            // 服务
            activity.setTitleVisibility(View.VISIBLE);
            activity.setTitle(getResources().getString(R.string.tab_three_msg));
            StatusBarUtil.setStatusBarColor(activity, R.color.system_text_color);
            StatusBarUtil.setStatusBarDarkTheme(activity, false);
            currentPage = "tab_three";
            if(service_fragment == null){
                service_fragment = new ServiceFragment();
                ft.add(R.id.fragment_enterprise_container,service_fragment,"tab_three");
            }else{
                ft.show(service_fragment);
            }
            if(busy_fragment != null)
                ft.hide(busy_fragment);
            if(work_fragment != null)
                ft.hide(work_fragment);

            if(my_fragment != null)
                ft.hide(my_fragment);
            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor( R.color.black));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor( R.color.black));
            tab_three_iv.setImageResource(R.mipmap.tab_three_pressed);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.black));
        }else if(name == "tab_four"){
            // 我的
            activity.setTitleVisibility(View.GONE);
            // Tab four is the only tab whose status bar uses system_text_color_58.
            StatusBarUtil.setStatusBarColor(activity, R.color.system_text_color_58);
            StatusBarUtil.setStatusBarDarkTheme(activity, false);
            currentPage = "tab_four";
            if(my_fragment == null){
                my_fragment = new MyFragment();
                ft.add(R.id.fragment_enterprise_container,my_fragment,"tab_four");
            }else{
                ft.show(my_fragment);
            }
            if(busy_fragment != null)
                ft.hide(busy_fragment);
            if(work_fragment != null)
                ft.hide(work_fragment);

            if(service_fragment != null)
                ft.hide(service_fragment);

            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor( R.color.black));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor( R.color.black));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.black));
            tab_four_iv.setImageResource(R.mipmap.tab_four_pressed);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
        }
        // All adds, shows and hides go through one commit. The commit runs later on the main
        // thread, so a newly added fragment has no view yet when this method returns.
        ft.commit();
    }

}
