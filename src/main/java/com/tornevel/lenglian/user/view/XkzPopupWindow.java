package com.tornevel.lenglian.user.view;

import android.app.Activity;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.BasePopupWindow2;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 描述：许可证（企业证件）类型选择，选项取自字典 dicName；选中后 key 写入文字，value 写入 tag
 */
public class XkzPopupWindow extends BasePopupWindow2<Dictionary> {

    private String dicName;

    public XkzPopupWindow(Activity activity, Dictionary current, String dicName, String title, PopupWindowRefreshUI refresh) {
        super(activity, refresh, current, Dictionary.class, title, "key", "value");
        this.dicName = dicName;
    }

    @Override
    public void refreshData() {
        String token = "";
        if (TornevelContext.getInstance().getCurrentUser() != null) {
            token = TornevelContext.getInstance().getCurrentUser().getToken();
        }
        HttpManager.WorkHttp().getDictionary(token, dicName, new ResultCallback(mActivity) {
            @Override
            public void onSuccess(JSONObject object) {
                if (object != null) {
                    try {
                        if (object.getString("status").equals("0")) {
                            parsingData(mActivity.getResources().getString(R.string.dictionary_data_null), object.getString("result"));
                        } else {
                            WinToast.toast(mActivity, object.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(mActivity, R.string.system_reponse_data_error);
                    }
                } else {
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
