/*
 * Popup for editing one product's stock. showPopupWindow records the row position and procode,
 * fills the label and input, and shows the popup. The save button rejects empty input, then
 * saveStock posts procode and the new value. On status "0" the popup closes and the callback gets
 * the stored position and the entered text; any other status shows errorMsg and keeps the popup
 * open. One instance can be reused, since each show replaces the stored row.
 */
package com.tornevel.lenglian.work.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.KuCunCallBack;

import org.json.JSONObject;

/**
 * 描述：修改商品库存，保存后通过 KuCunCallBack.getData(行号, 新库存) 返回
 */
public class KuCunPopupWindow extends PopupWindow {

    private TornevelBaseActivity mActivity;
    private KuCunCallBack callBack;
    private TextView procodeText;
    private EditText stockEdit;
    /**
     * Each showPopupWindow call sets position and procode, and saveStock reads them. A save before
     * any show would send a null procode.
     */
    private int position;
    private String procode;

    public KuCunPopupWindow(TornevelBaseActivity activity, KuCunCallBack callBack) {
        super(activity);
        this.mActivity = activity;
        this.callBack = callBack;
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_ku_cun, null);
        procodeText = (TextView) view.findViewById(R.id.procode);
        stockEdit = (EditText) view.findViewById(R.id.stock);
        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so whitespace-only input counts as empty and nothing is
                // sent.
                String stock = stockEdit.getText().toString().trim();
                if (TextUtils.isEmpty(stock)) {
                    WinToast.toast(mActivity, R.string.kucun_empty);
                    return;
                }
                saveStock(stock);
            }
        });
        setContentView(view);
        // The popup fills both the width and the height of its parent.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
    }

    private void saveStock(final String stock) {
        LoadingDialog.showProgressDialog(mActivity);
        HttpManager.WorkHttp().updateProductStock(TornevelContext.getInstance().getCurrentUser().getToken(), procode, stock,
                new ResultCallback<JSONObject>(mActivity) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The progress dialog is closed before the status check, so both branches
                        // leave it hidden.
                        LoadingDialog.dismissProgressDialog();
                        if ("0".equals(result.optString("status"))) {
                            dismiss();
                            // Dismiss runs before the callback. The value passed is the user's
                            // trimmed text, e.g. "12", not a value read back from the server.
                            callBack.getData(position, stock);
                        } else {
                            WinToast.toast(mActivity, result.optString("errorMsg"));
                        }
                    }
                });
    }

    public void showPopupWindow(View parent, String stock, String procode, int position) {
        this.position = position;
        this.procode = procode;
        // procode is the format argument of the product_procode string.
        procodeText.setText(mActivity.getResources().getString(R.string.product_procode, procode));
        stockEdit.setText(stock);
        // The popup is made focusable so the EditText inside it can take keyboard input.
        setFocusable(true);
        // The popup is anchored below parent with no x or y offset.
        showAsDropDown(parent, 0, 0);
    }
}
