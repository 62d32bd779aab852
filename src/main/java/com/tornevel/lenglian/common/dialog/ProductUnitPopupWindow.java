/*
 * Fills a generic picker popup with the measurement-unit entries from the server's dictionary
 * service. The base class BasePopupWindow2 is used as a raw type and is given a null empty bean,
 * the Dictionary item class, a prompt and two field-name strings. This class only fetches the
 * data, sending the current user's token, or an empty one when no user is logged in. A successful
 * result string goes to the inherited parsingData.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.view.View;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class ProductUnitPopupWindow extends BasePopupWindow2 implements View.OnClickListener {


    public ProductUnitPopupWindow(Activity context, PopupWindowRefreshUI refresh) {
        super(context,refresh, null,Dictionary.class,"请选择计量单位","key","value");
    }

    @Override
    public void refreshData() {
        // A missing current user yields an empty token rather than a local error.
        String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
        HttpManager.WorkHttp().getDictionary(token, "计量单位", new ResultCallback(mActivity) {
            @Override
            public void onSuccess(JSONObject objectJSONObject) {
                // A null response, a non-"0" status, and a missing field or exception each produce
                // their own toast. Only status "0" reaches parsingData, which receives the
                // empty-dictionary message to show if the result is blank.
                if (objectJSONObject != null) {
                    try {
                        if (objectJSONObject.getString("status").equals("0")) {
                            String jsonString = objectJSONObject.getString("result");
                            parsingData(mActivity.getResources().getString(R.string.dictionary_data_null),jsonString);
                        } else {
                            WinToast.toast(mActivity, objectJSONObject.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(mActivity, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(mActivity, R.string.system_reponse_null);
                }
            }

            // Neither callback changes any state. All popup updates happen in onSuccess.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
