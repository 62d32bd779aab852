/*
 * Edits one purchase-order line item that arrives as a JSON string. init parses the "data" extra
 * into proObj and fills in code, name, unit and count. Saving writes the four fields back into
 * that same object, starts the activity named by the "target_class" extra with the updated JSON
 * and the "index" extra, then closes this screen. Keys in proObj that this screen does not show
 * are carried through unchanged.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购 添加/编辑 产品详情页面
 * */
public class TornevelAddOrEditCaiGouOrderProductActivity extends TornevelBaseActivity {

    private ProductUnitPopupWindow pupw;

    private JSONObject proObj;//参数
    /**
     * Read from the "target_class" extra; the save handler opens it with the edited item.
     */
    private Class targetClass;//目标activity
    private TextView procode,proname,proUnit;//产品编码/名称/单位
    private EditText proCount;//产品数量
    private String customer_price;
    private int index = -1;//如果是编辑订单,传index来标记是编辑订单中的第几个商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_caigou_order_product, true);
        targetClass = (Class) getIntent().getSerializableExtra("target_class");
        customer_price = getIntent().getStringExtra("customer_price");
        // Defaults to -1 when the caller passes no index; the value is forwarded unchanged on
        // save.
        index = getIntent().getIntExtra("index", -1);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // proObj is null when no "data" extra arrived or it failed to parse, so there
                    // is nothing to update.
                    if (proObj == null) {
                        WinToast.toast(TornevelAddOrEditCaiGouOrderProductActivity.this, "商品信息初始化失败");
                        return;
                    }

                    // The count is trimmed only for this check; a count with surrounding spaces is
                    // stored with the spaces.
                    if(TextUtils.isEmpty(proCount.getText().toString().trim())){
                        proCount.requestFocus();
                        WinToast.toast(TornevelAddOrEditCaiGouOrderProductActivity.this, "数量不能为空");
                        return;
                    }
                    // put replaces these four keys and keeps every other key the caller supplied.
                    proObj.put("procode", procode.getText().toString());
                    proObj.put("proname", proname.getText().toString());
                    proObj.put("proUnit", proUnit.getText().toString());
                    proObj.put("proCount", proCount.getText().toString());
                    // The result is handed over by starting targetClass afresh rather than through
                    // setResult, and then this screen finishes.
                    Intent intent = new Intent(TornevelAddOrEditCaiGouOrderProductActivity.this, targetClass);
                    intent.putExtra("data", proObj.toString());
                    intent.putExtra("index", index);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        init();
    }

    /**
     * 类初始化
     */
    private void init() {
        // Created once here and reused for every tap on proUnit.
        pupw = new ProductUnitPopupWindow(this, null);
        procode = (TextView) findView(R.id.procode);
        proname = (TextView) findView(R.id.proname);
        proUnit = (TextView) findView(R.id.proUnit);
        proCount= (EditText) findView(R.id.proCount);
        setRightText(getResources().getString(R.string.save));
        setTitle(getResources().getString(R.string.activity_add_or_edit_product_2));
        proUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pupw.showPopupWindow(getMenu(), (TextView) v);
            }
        });
        String yyInfo = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(yyInfo)) {
            try {
                proObj = new JSONObject(yyInfo);
                // Keys that are missing or JSON null leave the view's layout text in place.
                if (!proObj.isNull("procode")) {
                    procode.setText(proObj.getString("procode"));
                }
                if (!proObj.isNull("proname")) {
                    proname.setText(proObj.getString("proname"));
                }
                if (!proObj.isNull("proUnit")) {
                    proUnit.setText(proObj.getString("proUnit"));
                }
                if (!proObj.isNull("proCount")) {
                    proCount.setText(proObj.getString("proCount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                WinToast.toast(this, "数据异常,解析失败!");
            }
        }
    }

    /** 网络访问回调 */
    ResultCallback editDetail = new ResultCallback<JSONObject>(this) {
        // Status "0" shows success and closes the screen; any other status shows errorMsg, and a
        // malformed reply or a null body gets its own message.
        @Override
        public void onSuccess(JSONObject data) {
            LoadingDialog.dismissProgressDialog();
            if (data != null) {
                try {
                    if (data.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddOrEditCaiGouOrderProductActivity.this, R.string.activity_add_or_edit_customer_7);
                        finish();
                    } else {
                        WinToast.toast(TornevelAddOrEditCaiGouOrderProductActivity.this, data.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddOrEditCaiGouOrderProductActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddOrEditCaiGouOrderProductActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
        }
    };
}
