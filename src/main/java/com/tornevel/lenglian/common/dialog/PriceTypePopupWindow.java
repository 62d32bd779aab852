/*
 * Fills a generic picker popup with the price-type entries from the server's dictionary service.
 * Nearly all behaviour comes from BasePopupWindow2. This class passes the item class, a prompt
 * string and two field-name strings to the base constructor, and supplies only the network fetch.
 * The fetch result goes to the inherited parsingData, together with the message to show when the
 * dictionary is empty.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.PriceType;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class PriceTypePopupWindow extends BasePopupWindow2<PriceType> {


    public PriceTypePopupWindow(Activity activity, PriceType emtpyBean, PopupWindowRefreshUI refresh) {
        super(activity,refresh,emtpyBean,PriceType.class,"请选择价格类型","key","value");
    }

    @Override
    public void refreshData() {
        // When no user is logged in, an empty token is sent instead of failing locally.
        String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance()
                .getCurrentUser().getToken();
        HttpManager.WorkHttp().getDictionary(token, "价格类型", new ResultCallback(mActivity) {
            @Override
            public void onSuccess(JSONObject objectJSONObject) {
                // Outcomes are distinguished as follows. A status of "0" passes the raw result
                // string on for parsing. Any other status toasts the server's errorMsg. A missing
                // field or a parse exception shows the generic data-error toast. A null response
                // shows the empty-response toast.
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

            // Cancellation and completion need no handling. The popup state changes only in
            // onSuccess.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
