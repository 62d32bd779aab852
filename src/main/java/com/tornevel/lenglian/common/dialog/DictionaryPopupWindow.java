/*
 * Loads a named dictionary from the server into a list popup whose behavior comes from
 * BasePopupWindow2. The constructor passes the current Dictionary selection, the keywords and the
 * "key"/"value" field names to the base class. refreshData fetches the entries and gives the JSON
 * result to parsingData.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class DictionaryPopupWindow extends BasePopupWindow2<Dictionary> {

    private String dicName;

    public DictionaryPopupWindow(Activity mActivity, Dictionary dictionary, String dicName, String keywords, PopupWindowRefreshUI refresh) {
        super(mActivity, refresh, dictionary, Dictionary.class, keywords, "key", "value");
        this.dicName = dicName;
    }

    @Override
    public void refreshData() {
        // If no user is logged in, an empty token is sent instead of failing.
        String token;
        if(TornevelContext.getInstance().getCurrentUser()==null){
            token = "";
        }else{
            token = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        // Without a dictionary name there is nothing to request, so no call is made and the list
        // stays as it is.
        if(TextUtils.isEmpty(dicName)){
            return;
        }
        HttpManager.WorkHttp().getDictionary(token, dicName, new ResultCallback(mActivity) {
            @Override
            public void onSuccess(JSONObject object) {
                if(object!=null){
                    try {
                        // Status "0" means success. The result string goes to parsingData together
                        // with a message string resource.
                        if(object.getString("status").equals("0")){
                            String result = object.getString("result");
                            parsingData(mActivity.getResources().getString(R.string.dictionary_data_null), result);
                        }else{
                            WinToast.toast(mActivity, object.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(mActivity, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(mActivity, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
