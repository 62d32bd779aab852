/*
 * Records one morning check. The form defaults to today, loads the selectable check items from the
 * server dictionary, lays them out three per row, and keeps a running count of ticked boxes.
 * Saving requires a name and at least one item. It then sends the date, the trimmed name, a
 * bracketed comma list of the ticked boxes' dictionary values, and the pass flag. The date popup
 * reports its choice back through refreshViewUI.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 描述：新增晨检：日期、从业人员姓名、勾选的晨检项目（"晨检项目"字典，三个一行）、是否合格（hege "0" 为合格），成功返回222
 */
public class TornevelAddChenJianActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {
    private TextView day;
    private EditText name;
    private LinearLayout checkLayout;
    private TextView chenjian_count;
    private RadioButton hege_ye;
    private DateChoosePopupWindow dcpw;
    /**
     * Every check box created by showItems, in dictionary order; checkedItems and the counter read
     * only this list.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chenjian, true);
        setTitle(getResources().getString(R.string.add_chenjian));
        setRightText(getResources().getString(R.string.save));
        day = findView(R.id.day);
        name = findView(R.id.name);
        checkLayout = findView(R.id.checkLayout);
        chenjian_count = findView(R.id.chenjian_count);
        hege_ye = findView(R.id.hege_ye);
        // The popup gets this activity as its refresh target, which is how a picked date reaches
        // refreshViewUI.
        dcpw = new DateChoosePopupWindow(this, this);
        dcpw.setType(2);
        // The default date is today in the device time zone, as year-month-day.
        day.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        day.setOnClickListener(this);
        // Runs before any box exists, so the counter starts at 0.
        refreshCount();
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        HttpManager.WorkHttp().getDictionary(TornevelContext.getInstance().getCurrentUser().getToken(), "晨检项目", new StatusCallback(this) {
            @Override
            public void onOk(JSONObject response) throws Exception {
                showItems(response.getString("result"));
            }
        });
    }

    /**
     * 字典项三个一行，勾选框的 tag 为字典值
     */
    private void showItems(String result) {
        // A response that is not a JSON array leaves no boxes, and save then refuses with the
        // empty-items message.
        JsonElement element = new JsonParser().parse(result);
        if (!element.isJsonArray()) {
            return;
        }
        Gson gson = new Gson();
        // One entry per slot in a row: container, label and check box ids.
        int[][] ids = {{R.id.one, R.id.one_name, R.id.one_check}, {R.id.two, R.id.two_name, R.id.two_check},
                {R.id.three, R.id.three_name, R.id.three_check}};
        View row = null;
        int i = 0;
        for (JsonElement e : element.getAsJsonArray()) {
            Dictionary dictionary = gson.fromJson(e, Dictionary.class);
            // A new row is inflated at items 0, 3, 6 and so on. For example, 5 items give two
            // rows, and only the first two slots of the second row are made visible.
            if (i % 3 == 0) {
                row = LayoutInflater.from(this).inflate(R.layout.item_choose_chenjian_type, checkLayout, false);
                checkLayout.addView(row);
            }
            row.findViewById(ids[i % 3][0]).setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(ids[i % 3][1])).setText(dictionary.getKey());
            CheckBox checkBox = (CheckBox) row.findViewById(ids[i % 3][2]);
            // The tag carries the dictionary value that save sends, while the label shows the key.
            checkBox.setTag(dictionary.getValue());
            checkBox.setOnClickListener(this);
            checkBoxes.add(checkBox);
            i++;
        }
    }

    private String checkedItems() {
        StringBuilder items = new StringBuilder();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                // Values are joined with commas in box order; for example, ticked values 3 and 7
                // give "3,7".
                items.append(items.length() == 0 ? "" : ",").append(checkBox.getTag().toString());
            }
        }
        return items.toString();
    }

    private void refreshCount() {
        // The count comes from splitting the joined values. An empty string is special-cased to 0
        // because splitting it would yield one empty piece.
        int count = TextUtils.isEmpty(checkedItems()) ? 0 : checkedItems().split(",").length;
        chenjian_count.setText(String.format(getString(R.string.activity_add_or_edit_chenjian_7), String.valueOf(count)));
    }

    private void save() {
        // Only the trimmed name is checked and sent, so an all-blank name is rejected.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            WinToast.toast(this, "姓名不能为空");
            return;
        }
        String items = checkedItems();
        if (TextUtils.isEmpty(items)) {
            WinToast.toast(this, "检测项目不能为空");
            return;
        }
        LoadingDialog.showProgressDialog(this);
        // Items go out wrapped in brackets, for example "[3,7]".
        HttpManager.WorkHttp().addMorningCheck(TornevelContext.getInstance().getCurrentUser().getToken(),
                day.getText().toString(), name.getText().toString().trim(), "[" + items + "]",
                hege_ye.isChecked() ? "0" : "1", StatusCallback.saved(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.day) {
            dcpw.showPopupWindow(getMenu());
        } else {
            // Every other click comes from a check box, so the count is refreshed after each
            // toggle.
            refreshCount();
        }
    }

    @Override
    public void refreshViewUI(Object... result) {
        // Only a String first argument is taken as the new date; anything else is ignored.
        if (result != null && result.length > 0 && result[0] instanceof String) {
            day.setText((String) result[0]);
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
