/*
 * Lets the user type a customer tag name, sends it to the server, then tells the listener to
 * refresh. init builds the layout and wires the confirm, cancel and dismiss handlers; confirm runs
 * refreshData only for a non-empty name, and a successful addTag call shows a confirmation, calls
 * refreshViewUI with no arguments and closes the window. Cancel and every other dismissal call
 * onDismissView when a listener is set.
 */
package com.tornevel.lenglian.work.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 添加客户类型  视图
 */
public class AddCustomerTypePopupWindow extends PopupWindow {

    private TornevelBaseActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private PopupWindowRefreshUI refresh;
    private EditText tagName;
    private TextView sure;
    private TextView cancle;

    /**
     * The activity must be an TornevelBaseActivity, because the cast fails for any other Activity.
     * refresh may be null.
     */
    public AddCustomerTypePopupWindow(Activity activity, PopupWindowRefreshUI refresh) {
        this.mActivity = (TornevelBaseActivity) activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.refresh = refresh;
        init();
    }

    /**
     * Called once from the constructor; the window is sized to match its parent in both
     * directions.
     */
    private void init() {
        LinearLayout viewGroup = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_add_customer_type, null);
        tagName = (EditText) viewGroup.findViewById(R.id.tagName);
        sure = (TextView)viewGroup.findViewById(R.id.sure);
        cancle = (TextView)viewGroup.findViewById(R.id.cancle);

        setContentView(viewGroup);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A non-null background drawable lets the window close on outside touches and the back key
        // on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces is not empty and is sent as typed.
                if(TextUtils.isEmpty(tagName.getText().toString())){
                    WinToast.toast(mActivity , R.string.activity_customer_tags_2);
                } else {
                    refreshData();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(AddCustomerTypePopupWindow.this.refresh != null){
                    AddCustomerTypePopupWindow.this.refresh.onDismissView();
                }
            }
        });
    }


    private void refreshData() {
        // Sends the current user's token and the name exactly as typed; the window stays open
        // until the server answers.
        HttpManager.WorkHttp().addTag(TornevelContext.getInstance().getCurrentUser().getToken(),
                tagName.getText().toString() , new ResultCallback(mActivity) {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    try {
                        // Only the string status "0" counts as success; on any other status the
                        // server's errorMsg is shown and the window stays open.
                        if (response.getString("status").equals("0")) {
                            WinToast.toast(mActivity, R.string.activity_customer_tags_3);
                            if(refresh != null){
                                // The listener receives no arguments, so nothing from the new tag
                                // is passed along.
                                refresh.refreshViewUI();
                            }
                            dismiss();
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

    /**
     * Toggles like the single-argument overload: opens below parent, five pixels down, and
     * notifies onShowView, or closes the window if it is already showing.
     */
    public void showPopupWindow(View parent, TextView text) {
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

    public void showPopupWindow(View parent) {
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

}
