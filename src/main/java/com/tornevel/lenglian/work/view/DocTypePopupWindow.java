/*
 * Popup list of document types. The constructor gives the base class the current choice,
 * DocType.class, a title, and the field names key and value. refreshData() asks the server
 * dictionary for the entries and passes the raw result string to parsingData(). Failures never
 * reach the caller, because every error path only shows a toast.
 */
package com.tornevel.lenglian.work.view;

import android.app.Activity;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.BasePopupWindow2;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.work.model.DocType;

import org.json.JSONObject;

/**
 * 描述：文档类型选择，类型取自字典“文档类型”（显示 key，编码 value）
 */
public class DocTypePopupWindow extends BasePopupWindow2<DocType> {

    public DocTypePopupWindow(Activity activity, DocType current, PopupWindowRefreshUI refresh) {
        super(activity, refresh, current, DocType.class, "请选择文档类型", "key", "value");
    }

    @Override
    public void refreshData() {
        HttpManager.WorkHttp().getDictionary(TornevelContext.getInstance().getCurrentUser().getToken(), "文档类型", new ResultCallback(mActivity) {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    try {
                        // Status "0" counts as success, and the dictionary_data_null text is
                        // passed along with the result. Any other status shows the server's
                        // errorMsg.
                        if (response.getString("status").equals("0")) {
                            parsingData(mActivity.getResources().getString(R.string.dictionary_data_null), response.getString("result"));
                        } else {
                            WinToast.toast(mActivity, response.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        // Reached when a key such as status, result or errorMsg is missing, since
                        // JSONObject.getString throws, and also on anything thrown during parsing.
                        WinToast.toast(mActivity, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(mActivity, R.string.system_reponse_null);
                }
            }
        });
    }
}
