/*
 * Creates a liuyang record or shows a saved one read-only. In the form, the product is chosen in
 * the food manager and returned through onActivityResult, which sets procode and the product name.
 * The unit popup, the date popup and the two edit texts supply the other fields. save checks
 * procode, number and user, then sends every field. In view mode the fields come from the detail
 * request, parsed with Gson, and no click listeners are set.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.canyin.model.LiuYang;
import com.tornevel.lenglian.work.model.ProductList;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 描述：新增留样（菜品从菜品库选择、留样量和单位、留样日期、留样人）或查看留样（id + isEdit=false）；保存成功返回222
 */
public class TornevelAddOrEditLiuYangActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {
    /**
     * onActivityResult matches this request code, and results for any other code are ignored
     * there.
     */
    private static final int REQUEST_FOOD = 100;
    private TextView product_name, unit, ly_date;
    private EditText number, ly_user;
    private DateChoosePopupWindow dcpw;
    private ProductUnitPopupWindow pupw;
    /**
     * Only a product pick sets this value. Until then it stays null, which save treats as no
     * product chosen.
     */
    private String procode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_liu_yang, true);
        product_name = findView(R.id.product_name);
        unit = findView(R.id.unit);
        ly_date = findView(R.id.ly_date);
        number = findView(R.id.number);
        ly_user = findView(R.id.ly_user);
        String id = getIntent().getStringExtra("id");
        // View mode needs both a non-empty id and isEdit false. A missing extra counts as true, so
        // an id alone opens the new-record form.
        if (!TextUtils.isEmpty(id) && !getIntent().getBooleanExtra("isEdit", true)) {
            setTitle(getResources().getString(R.string.liu_yang_detail));
            number.setEnabled(false);
            ly_user.setEnabled(false);
            // product_name, unit and ly_date need no disabling, because they get click listeners
            // only in the other branch.
            HttpManager.WorkHttp().getLiuyangDetail(TornevelContext.getInstance().getCurrentUser().getToken(), id, new StatusCallback(this) {
                @Override
                public void onOk(JSONObject response) throws Exception {
                    // The result is read as a JSON string and mapped by field name onto LiuYang.
                    LiuYang liuYang = new Gson().fromJson(response.getString("result"), LiuYang.class);
                    product_name.setText(liuYang.getProname());
                    number.setText(liuYang.getNumber());
                    unit.setText(liuYang.getUnit());
                    ly_date.setText(liuYang.getLyDate());
                    ly_user.setText(liuYang.getLyUser());
                }
            });
        } else {
            setTitle(getResources().getString(R.string.add_liu_yang));
            setRightText(getResources().getString(R.string.save));
            setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            dcpw = new DateChoosePopupWindow(this, this);
            dcpw.setType(2);
            // The date defaults to today in yyyy-MM-dd form and the user to the current user's
            // real name. Both can be changed before save.
            ly_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            ly_user.setText(TornevelContext.getInstance().getCurrentUser().getUserRealName());
            product_name.setOnClickListener(this);
            unit.setOnClickListener(this);
            ly_date.setOnClickListener(this);
        }
    }

    private void save() {
        // Checks stop at the first missing value, in the order procode, number, then ly_user.
        if (TextUtils.isEmpty(procode)) {
            WinToast.toast(this, "请选择留样菜品");
            return;
        }
        if (TextUtils.isEmpty(number.getText().toString().trim())) {
            WinToast.toast(this, "留样量不能为空");
            return;
        }
        if (TextUtils.isEmpty(ly_user.getText().toString().trim())) {
            WinToast.toast(this, "留样人不能为空");
            return;
        }
        LoadingDialog.showProgressDialog(this);
        // Number and user are sent trimmed, while product name, unit and date go as shown.
        HttpManager.WorkHttp().addLiuyang(TornevelContext.getInstance().getCurrentUser().getToken(), procode,
                product_name.getText().toString(), number.getText().toString().trim(), unit.getText().toString(),
                ly_date.getText().toString(), ly_user.getText().toString().trim(), StatusCallback.saved(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_name:
                Intent intent = new Intent(this, TornevelCanYinFoodManagerActivity.class);
                intent.putExtra("isEdit", false);
                intent.putExtra("from", "LiuYang");
                // The screen is started for a result so the pick comes back tagged with
                // REQUEST_FOOD.
                startActivityForResult(intent, REQUEST_FOOD);
                break;
            case R.id.unit:
                // The popup is built on first tap and reused after that.
                if (pupw == null) {
                    pupw = new ProductUnitPopupWindow(this, this);
                }
                pupw.showPopupWindow(getMenu(), unit);
                break;
            case R.id.ly_date:
                // dcpw is non-null here because this listener is set only in the form branch that
                // creates it.
                dcpw.showPopupWindow(getMenu());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data changes nothing.
        if (requestCode == REQUEST_FOOD && resultCode == Activity.RESULT_OK && data != null) {
            // The "data" extra must hold a ProductList; if it is absent, the next line throws.
            ProductList product = (ProductList) data.getSerializableExtra("data");
            procode = product.getProcode();
            product_name.setText(product.getProname());
        }
    }

    @Override
    public void refreshViewUI(Object... result) {
        // Only a String in the first slot sets the date.
        if (result != null && result.length > 0 && result[0] instanceof String) {
            ly_date.setText((String) result[0]);
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
