/*
 * Shows a drop-down list of Waste entries fetched from the server and hands the one the user taps
 * back to a PopupWindowRefreshUI listener. showPopupWindow calls refreshData only while list is
 * empty, so fetched entries are kept for later openings. refreshData parses the JSON array in the
 * response into list and calls refreshUI, which rebuilds one row per entry inside the scroll view.
 * Tapping a row passes its Waste to refreshViewUI and closes the window, and every dismissal, by
 * tap or otherwise, reports onDismissView.
 */
package com.tornevel.lenglian.work.canyin.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ScreenUtil;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.canyin.model.Waste;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * HS和名称 视图
 */
public class ChooseHsCompPopupWindow extends PopupWindow {

    private TornevelBaseActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private PopupWindowRefreshUI refresh;
    /**
     * Cache of fetched entries; while it is empty each showPopupWindow call sends a new request,
     * and refreshUI renders exactly its contents in order.
     */
    private List<Waste> list = new ArrayList<>();
    private LinearLayout conentView;
    /**
     * Its height is changed by refreshUI once the list holds more than five entries.
     */
    private ScrollView scroll_view;

    /**
     * The activity must be an TornevelBaseActivity, because the cast fails for any other Activity.
     * refresh may be null, and every callback on it is guarded.
     */
    public ChooseHsCompPopupWindow(Activity activity, PopupWindowRefreshUI refresh) {
        this.mActivity = (TornevelBaseActivity) activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.refresh = refresh;

        LinearLayout viewGroup = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_choose_hscomp, null);
        conentView = (LinearLayout) viewGroup.findViewById(R.id.content_layout);
        scroll_view = (ScrollView) viewGroup.findViewById(R.id.scroll_view);
        setContentView(viewGroup);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A non-null background drawable lets the window close on outside touches and the back key
        // on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(ChooseHsCompPopupWindow.this.refresh != null){
                    ChooseHsCompPopupWindow.this.refresh.onDismissView();
                }
            }
        });
    }


    /**
     * Sends no request when there is no current user or the token is empty. Fetched items
     * replace the contents of list.
     */
    private void refreshData() {
        String token = null;
        if(TornevelContext.getInstance().getCurrentUser() == null){
            token = "";
        } else {
            token = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        if (!TextUtils.isEmpty(token)) {
            HttpManager.WorkHttp().getHsCompnameInfo(token, new ResultCallback(mActivity) {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        try {
                            // The server reports success as the string status "0"; any other
                            // status shows its errorMsg text and leaves list untouched.
                            if (response.getString("status").equals("0")) {
                                // 处理数据
                                String result = response.getString("result");
                                if (TextUtils.isEmpty(result)) {
                                    WinToast.toast(mActivity, R.string.hscomp_data_null);
                                    dismiss();
                                }else{
                                    Gson gson = new Gson();
                                    // The result field holds JSON text, so it is parsed again; an
                                    // object or plain value here falls to the else branch, which
                                    // shows the empty-data message and closes the window.
                                    JsonElement parseElement = new JsonParser().parse(result);
                                    if(parseElement.isJsonArray()){
                                        JsonArray jsonArray = parseElement.getAsJsonArray();
                                        if(jsonArray.size() > 0){
                                            // Old entries are cleared only when the new array has
                                            // at least one element, so the list is replaced rather
                                            // than appended to.
                                            list.clear();
                                            for (JsonElement mElements : jsonArray) {
                                                Waste info = gson.fromJson(mElements, Waste.class);
                                                list.add(info);
                                            }
                                            refreshUI();
                                        }else{
                                            dismiss();
                                            WinToast.toast(mActivity, R.string.hscomp_data_null);
                                        }
                                    } else {
                                        dismiss();
                                        WinToast.toast(mActivity, R.string.hscomp_data_null);
                                    }
                                }

                            } else {
                                WinToast.toast(mActivity, response.getString("errorMsg"));
                            }
                        } catch (Exception e) {
                            WinToast.toast(mActivity, R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(mActivity, R.string.system_reponse_null);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                public void onFinished() {

                }
            });
        }
    }

    public void showPopupWindow(View parent) {
        // The request is asynchronous, so on the first call the window opens empty and the rows
        // appear when onSuccess calls refreshUI.
        if (list.size() == 0) {
            refreshData();
        }
        // Calling again while the window is showing closes it, so the same trigger toggles it open
        // and shut.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            setFocusable(true);
            this.showAsDropDown(parent, 0, 5);
            if (refresh != null) {
                refresh.onShowView();
            }
        } else {
            this.dismiss();
        }
    }

    /**
     * Clears and rebuilds every row from list, so repeated calls never duplicate rows.
     */
    private void refreshUI() {
        conentView.removeAllViews();
        int size = list.size();
        // With more than five entries the scroll view is capped at 60% of the display height, e.g.
        // 1152 pixels on a 1920-pixel display; a shorter list keeps the layout's height, and once
        // capped the height is not restored by later rebuilds.
        if(size > 5){
            ViewGroup.LayoutParams return_btn_Params = scroll_view.getLayoutParams();
            return_btn_Params.height = (int)(ScreenUtil.getDisplayHeight() * 0.6);
            scroll_view.setLayoutParams(return_btn_Params);
        }
        for (int i = 0; i < size; i++) {
            final Waste waste = list.get(i);
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.item_choose_hscomp, conentView, false);
            TextView hsCompname =(TextView)inflate.findViewById(R.id.hs_compname);
            TextView yongtu =(TextView)inflate.findViewById(R.id.yongtu);
            hsCompname.setText(waste.getHsCompname());
            yongtu.setText(waste.getYongtu());
            // The row's tag carries its Waste so the shared click logic reads the chosen entry
            // back from the clicked view.
            inflate.setTag(waste);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Waste product = (Waste)v.getTag();
                    // The rows are rebuilt before the chosen Waste goes to the listener and the
                    // window is dismissed, which in turn fires onDismissView.
                    refreshUI();
                    if(refresh != null){
                        refresh.refreshViewUI(product);
                    }
                    dismiss();
                }
            });
            conentView.addView(inflate);
        }
    }

}
