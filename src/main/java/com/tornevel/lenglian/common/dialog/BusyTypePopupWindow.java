/*
 * Builds a business-type picker whose choices come from the server rather than from the layout.
 * Both constructors hand the base popup the activity, the refresh callback, the current value, the
 * BusyType class, a title and the two strings "key" and "value". The title comes either from a
 * string resource or from the caller. refreshData requests the dictionary, passes the returned
 * result string to the inherited parsingData, and reports any failure with a toast.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.BusyType;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class BusyTypePopupWindow extends BasePopupWindow2 {

    public BusyTypePopupWindow(Activity activity, BusyType value, PopupWindowRefreshUI refresh) {
        // Same as the other constructor, except the title is read from a fixed string resource
        // instead of being passed in.
        super(activity, refresh, value, BusyType.class, activity.getResources().getString(R.string.activity_edit_company_info_16_tips), "key", "value");
    }

    public BusyTypePopupWindow(Activity activity, BusyType value, String title, PopupWindowRefreshUI refresh) {
        super(activity, refresh, value, BusyType.class, title, "key", "value");
    }

    @Override
    public void refreshData(){
        // With no current user the token keeps its initial value, and the request is still sent.
        String token = "";
        if(TornevelContext.getInstance().getCurrentUser() != null){
            token = TornevelContext.getInstance().getCurrentUser().getToken();
        }

        // Copied into a final local so the anonymous callback can use it for resources and toasts.
        final Activity currentActivity = mActivity;
        HttpManager.WorkHttp().getDictionary(token, "企业经营方式", new ResultCallback(currentActivity) {
            @Override
            public void onSuccess(JSONObject response) {
                if(response != null){
                    try {
                        // A status of "0" takes the success path; any other status shows the
                        // server's errorMsg text instead of parsing.
                        if(response.getString("status").equals("0")){
                            String result = response.getString("result");
                            BusyTypePopupWindow.this.parsingData(currentActivity.getResources().getString(R.string.dictionary_data_null), result);
                        }else{
                            WinToast.toast(currentActivity, response.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(currentActivity, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(currentActivity, R.string.system_reponse_null);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }
}
