/*
 * Collects a number and unit for one product picked for a jucan and hands the result back as a
 * JSON string. The product arrives as the serializable "data" extra. The confirm button checks the
 * number, builds an object with procode, proname, number and unit, and starts the jucan activity
 * with it and index -1 so it is appended. Then this screen finishes. The unit text can be changed
 * through the unit popup.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.ProductList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：聚餐菜品明细：所选菜品（data 为 ProductList）填份数和单位，确定后把明细（JSON）交回聚餐页面的 onNewIntent
 */
public class TornevelAddOrEditJuCanDetailActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {
    private ProductList product;
    private EditText number;
    private TextView unit;
    private ProductUnitPopupWindow pupw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_ju_can_detail, true);
        setTitle(getResources().getString(R.string.ju_can_detail_title));
        setRightText(getResources().getString(R.string.ju_can_detail_ok));
        // The extra must be present, because a null product fails on the getProname call that
        // follows.
        product = (ProductList) getIntent().getSerializableExtra("data");
        number = findView(R.id.number);
        unit = findView(R.id.unit);
        ((TextView) findView(R.id.product_name)).setText(product.getProname());
        // An empty product unit falls back to "份".
        unit.setText(TextUtils.isEmpty(product.getProUnit()) ? "份" : product.getProUnit());
        unit.setOnClickListener(this);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, which keeps the screen open
                // with a toast.
                if (TextUtils.isEmpty(number.getText().toString().trim())) {
                    WinToast.toast(TornevelAddOrEditJuCanDetailActivity.this, "数量不能为空");
                    return;
                }
                try {
                    JSONObject dish = new JSONObject();
                    dish.put("procode", product.getProcode());
                    dish.put("proname", product.getProname());
                    dish.put("number", number.getText().toString().trim());
                    // These keys are the ones the jucan screen's refreshDishes reads for each row.
                    dish.put("unit", unit.getText().toString());
                    Intent intent = new Intent(TornevelAddOrEditJuCanDetailActivity.this, TornevelAddOrEditJuCanActivity.class);
                    intent.putExtra("data", dish.toString());
                    // -1 tells the receiver's onNewIntent to append rather than replace.
                    intent.putExtra("index", -1);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    // On failure the screen stays open and nothing is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The popup is built on first tap and reused after that.
        if (pupw == null) {
            pupw = new ProductUnitPopupWindow(this, this);
        }
        pupw.showPopupWindow(getMenu(), unit);
    }

    /**
     * All results are ignored here. On confirm, the unit is read straight from the unit text.
     */
    @Override
    public void refreshViewUI(Object... result) {
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
