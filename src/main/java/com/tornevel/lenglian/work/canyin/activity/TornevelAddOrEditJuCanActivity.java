/*
 * Builds and submits a new jucan record, or shows a saved one read-only. In the new-record form
 * the dishes list is filled from outside this screen: the add button opens the food manager, the
 * chosen product goes to the detail screen, and that screen starts this activity again with the
 * dish JSON, which arrives in onNewIntent. refreshDishes redraws the dish rows from the dishes
 * list after every change. save sends the text fields plus the whole list as one JSON array
 * string. The date text changes only through the date popup, which reports back through
 * refreshViewUI.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：新增聚餐（事由、日期、人数、菜品）或查看聚餐（id + isEdit=false）；菜品从菜品库选出后经明细页面由 onNewIntent 交回；保存成功返回222
 */
public class TornevelAddOrEditJuCanActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {
    private EditText name, renshu;
    private TextView jc_date;
    private LinearLayout dish_layout;
    private DateChoosePopupWindow dcpw;
    /**
     * Both modes use this list: view mode fills it from the server, and the new-record form fills
     * it through onNewIntent and delete clicks. Entries from the detail screen carry procode,
     * proname, number and unit.
     */
    private ArrayList<JSONObject> dishes = new ArrayList<>();
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_ju_can, true);
        name = findView(R.id.name);
        renshu = findView(R.id.renshu);
        jc_date = findView(R.id.jc_date);
        dish_layout = findView(R.id.dish_layout);
        String id = getIntent().getStringExtra("id");
        // True unless a non-empty id comes with isEdit false. An id alone, with the extra missing,
        // still gives the new-record form and loads nothing.
        isEdit = TextUtils.isEmpty(id) || getIntent().getBooleanExtra("isEdit", true);
        if (isEdit) {
            setTitle(getResources().getString(R.string.add_ju_can));
            setRightText(getResources().getString(R.string.save));
            setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            // The popup and the date click listener exist only in this branch, so onClick never
            // reaches a null dcpw in view mode.
            dcpw = new DateChoosePopupWindow(this, this);
            dcpw.setType(2);
            // Defaults to today in yyyy-MM-dd form, and save sends this text as it stands.
            jc_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            jc_date.setOnClickListener(this);
            findView(R.id.add_dish).setOnClickListener(this);
        } else {
            setTitle(getResources().getString(R.string.ju_can_detail));
            name.setEnabled(false);
            renshu.setEnabled(false);
            findView(R.id.add_dish).setVisibility(View.GONE);
            // The view-mode fields are filled only when the request succeeds. jc_date needs no
            // disabling because no click listener is set on it in this branch.
            HttpManager.WorkHttp().getJucanDetail(TornevelContext.getInstance().getCurrentUser().getToken(), id, new StatusCallback(this) {
                @Override
                public void onOk(JSONObject response) throws Exception {
                    JSONObject jucan = response.getJSONObject("result");
                    name.setText(jucan.optString("name"));
                    jc_date.setText(jucan.optString("jcDate"));
                    renshu.setText(jucan.optString("renshu"));
                    // Entries are appended to whatever dishes already holds, then drawn once after
                    // the loop.
                    JSONArray array = jucan.getJSONArray("dishes");
                    for (int i = 0; i < array.length(); i++) {
                        dishes.add(array.getJSONObject(i));
                    }
                    refreshDishes();
                }
            });
        }
    }

    /**
     * 菜品明细页面交回的菜品：index 为 -1 时新增，否则替换该行
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // created the activity.
        setIntent(intent);
        String data = intent.getStringExtra("data");
        int index = intent.getIntExtra("index", -1);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dish = new JSONObject(data);
                // The detail screen always sends -1, so its dishes are appended. An index past the
                // list end makes set throw IndexOutOfBoundsException, which the JSONException
                // catch does not cover.
                if (index >= 0) {
                    dishes.set(index, dish);
                } else {
                    dishes.add(dish);
                }
                refreshDishes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshDishes() {
        // Every row is rebuilt from scratch, so the layout always matches dishes after a change.
        dish_layout.removeAllViews();
        for (final JSONObject dish : dishes) {
            // Number and unit are joined with no space, so number "2" and unit "份" show as "2份".
            View row = LayoutInflater.from(this).inflate(R.layout.item_ju_can_dish, dish_layout, false);
            ((TextView) row.findViewById(R.id.product_name)).setText(dish.optString("proname"));
            ((TextView) row.findViewById(R.id.number)).setText(dish.optString("number") + dish.optString("unit"));
            View delete = row.findViewById(R.id.delete);
            // Delete buttons are hidden in view mode, so the list there cannot change.
            delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry equal to this row's object, then redraws all rows.
                    dishes.remove(dish);
                    refreshDishes();
                }
            });
            dish_layout.addView(row);
        }
    }

    private void save() {
        // Checks stop at the first failure, in the order name, renshu, then dishes. The date is
        // not checked because it always holds a value.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            WinToast.toast(this, "聚餐事由不能为空");
            return;
        }
        if (TextUtils.isEmpty(renshu.getText().toString().trim())) {
            WinToast.toast(this, "人数不能为空");
            return;
        }
        if (dishes.isEmpty()) {
            WinToast.toast(this, "请添加菜品");
            return;
        }
        LoadingDialog.showProgressDialog(this);
        // Name and renshu are sent trimmed, the date as shown, and dishes as a JSON array string
        // of its objects.
        HttpManager.WorkHttp().addJucan(TornevelContext.getInstance().getCurrentUser().getToken(), name.getText().toString().trim(),
                jc_date.getText().toString(), renshu.getText().toString().trim(), new JSONArray(dishes).toString(), StatusCallback.saved(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jc_date) {
            dcpw.showPopupWindow(getMenu());
        } else if (v.getId() == R.id.add_dish) {
            Intent intent = new Intent(this, TornevelCanYinFoodManagerActivity.class);
            intent.putExtra("isEdit", false);
            intent.putExtra("from", "JuCan");
            // This uses plain startActivity, so the chosen dish comes back through the detail
            // screen and onNewIntent, not onActivityResult.
            startActivity(intent);
        }
    }

    @Override
    public void refreshViewUI(Object... result) {
        // Only a String in the first slot is taken, and anything else is ignored.
        if (result != null && result.length > 0 && result[0] instanceof String) {
            jc_date.setText((String) result[0]);
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
