/*
 * Edits one ChenJian2 record's check items and its pass flag. The record arrives as the "data"
 * intent extra. init sets the two pass/fail radio buttons from its hege value and requests a
 * dictionary list under a fixed key. parsingData collects those entries, and refreshUI lays them
 * out three per row as tagged checkboxes, pre-checking the ones the record already lists. Every
 * checkbox reports to onCheckedChanged, which keeps checkcount and the counter text current. The
 * save action refuses an empty selection, gathers the checked tags into a bracketed comma list and
 * sends it with the pass flag through editMorningCheck. editDetail handles the reply and, on
 * success, returns result 222 and closes.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.canyin.model.ChenJian2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelEditChenJianItemActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI, CompoundButton.OnCheckedChangeListener {
    private LinearLayout checkLayout;

    private RadioButton hege_ye;
    private RadioButton hege_no;
    private TextView chenjian_count;

    private ChenJian2 chenJian;
    /**
     * Number of boxes currently checked, including those pre-checked while rows are built; only
     * onCheckedChanged changes it.
     */
    private int checkcount = 0;
    /**
     * Reused buffer for the save payload; each save clears it first so repeated taps do not
     * accumulate items.
     */
    private StringBuffer checkitems = new StringBuffer();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_chenjian_item, true);
        user = TornevelContext.getInstance().getCurrentUser();
        // The record must be present, since init reads its hege value without a null check.
        chenJian = (ChenJian2) getIntent().getSerializableExtra("data");
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the payload below: with at least one box checked, the buffer starts with
                // a comma, which substring(1) then removes.
                if (checkcount<=0) {
                    WinToast.toast(TornevelEditChenJianItemActivity.this, "检测项目不能为空");
                    return;
                }
                int childCount = checkLayout.getChildCount();
                checkitems.setLength(0);
                // Each row holds up to three checkboxes, and each checked one contributes its tag,
                // which is the dictionary value rather than the shown name.
                for (int i = 0; i < childCount; i++) {
                    View childAt = checkLayout.getChildAt(i);
                    CheckBox checkBox = (CheckBox) childAt.findViewById(R.id.one_check);
                    if (checkBox.isChecked())
                        checkitems.append(",").append(checkBox.getTag().toString());
                    if (childAt.findViewById(R.id.two_check) != null) {
                        checkBox = (CheckBox) childAt.findViewById(R.id.two_check);
                        if (checkBox.isChecked())
                            checkitems.append(",").append(checkBox.getTag().toString());
                        if (childAt.findViewById(R.id.two_check) != null) {
                            checkBox = (CheckBox) childAt.findViewById(R.id.three_check);
                            if (checkBox.isChecked())
                                checkitems.append(",").append(checkBox.getTag().toString());
                        }
                    }
                }
                // Example: checked tags 3 and 5 build ",3,5", giving "[3,5]", the same bracketed
                // form that isChecked parses.
                String items = "[" + checkitems.substring(1) + "]";
                LoadingDialog.showProgressDialog(TornevelEditChenJianItemActivity.this);
                // The pass flag is "0" when hege_ye is checked and "1" otherwise, matching how
                // init reads hege.
                HttpManager.WorkHttp().editMorningCheck(user.getToken(), chenJian.getId(), items, hege_ye.isChecked() ? "0" : "1", chenJian.getDay(), editDetail);
            }
        });
        init();
    }

    private void init() {
        checkLayout = (LinearLayout) findView(R.id.checkLayout);
        hege_ye = (RadioButton) findView(R.id.hege_ye);
        hege_no = (RadioButton) findView(R.id.hege_no);
        chenjian_count = (TextView) findView(R.id.chenjian_count);
        // The two buttons clear each other when checked, so at most one of them stays checked.
        hege_ye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    hege_no.setChecked(false);
            }
        });
        hege_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    hege_ye.setChecked(false);
            }
        });
        // The counter starts at zero; pre-checking in refreshUI then raises it through
        // onCheckedChanged.
        chenjian_count.setText(String.format(getString(R.string.activity_add_or_edit_chenjian_7), "0"));

        setTitle(getResources().getString(R.string.edit_chenjian));
        setRightText(getResources().getString(R.string.save));
        // Any hege other than "0", including null, selects hege_no.
        if ("0".equals(chenJian.getHege())) {
            hege_ye.setChecked(true);
            hege_no.setChecked(false);
        } else {
            hege_ye.setChecked(false);
            hege_no.setChecked(true);
        }

        refreshData("晨检项目");
    }

    private void refreshData(String key) {
        String str = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
        // An empty key skips the request and leaves no check rows.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        HttpManager.WorkHttp().getDictionary(str, key, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("status").equals("0")) {
                            String data = response.getString("result");
                            // Errors thrown while parsing inside parsingData land in the catch
                            // below and show the data-error toast.
                            parsingData(data);
                        } else {
                            WinToast.toast(TornevelEditChenJianItemActivity.this, response.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelEditChenJianItemActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelEditChenJianItemActivity.this, R.string.system_reponse_null);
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

    /**
     * Entries are appended to dictionaryList and the rows are rebuilt; a result that is not an
     * array adds nothing and leaves the layout as it is.
     */
    private void parsingData(String dictionaryList) {
        Gson gson = new Gson();
        JsonElement jsonElement = new JsonParser().parse(dictionaryList);
        if (jsonElement.isJsonArray()) {
            for (JsonElement listJson : jsonElement.getAsJsonArray()) {
                Dictionary dictionary = gson.fromJson(listJson, Dictionary.class);
                TornevelEditChenJianItemActivity.this.dictionaryList.add(dictionary);
            }
            refreshUI();
        }
    }

    /**
     * Filled only by parsingData; its order decides the row and column of each checkbox.
     */
    private ArrayList<Dictionary> dictionaryList = new ArrayList<>();

    /**
     * 记录的检测项目（形如[a,b]）是否含有该值，按整项比较
     */
    private boolean isChecked(String value) {
        // A missing record or item list becomes the empty string, which splits into a single empty
        // entry.
        String items = chenJian == null || chenJian.getCheckitems() == null ? "" : chenJian.getCheckitems();
        // Brackets and whitespace are stripped before splitting, so "[3, 12]" yields 3 and 12, and
        // the value "1" does not match "12".
        return Arrays.asList(items.replaceAll("[\\[\\]\\s]", "").split(",")).contains(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDismissView() {

    }

    @Override
    public void onShowView() {

    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        // Rebuilding starts from an empty layout so that repeated refreshes do not stack rows.
        checkLayout.removeAllViews();
        int size = dictionaryList.size();
        // Rows are counted as size / 3 plus one, and the extra row is skipped when it would be
        // empty. With 7 entries, rows start at 0, 3 and 6, and the last holds one box; with 6
        // entries, rows start at 0 and 3 only.
        int lengths = size / 3;
        for (int i = 0; i <= lengths; i++) {
            int change = i * 3;
            if (change < size) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_choose_chenjian_type, checkLayout, false);

                View one = view.findViewById(R.id.one);
                TextView one_name = (TextView) view.findViewById(R.id.one_name);
                CheckBox one_check = (CheckBox) view.findViewById(R.id.one_check);

                one.setVisibility(View.VISIBLE);
                Dictionary dictionary = dictionaryList.get(change);
                one_name.setText(dictionary.getKey());
                one_check.setTag(dictionary.getValue());
                // The listener is attached before the pre-check so that pre-checked items are
                // counted in checkcount; reversing these steps would leave the counter at zero and
                // block saving until a box is toggled.
                one_check.setOnCheckedChangeListener(this);
                if (isChecked(dictionary.getValue()))
                    one_check.setChecked(true);

                // The second and third cells are shown only when entries remain for them, so the
                // last row may hold one or two boxes.
                if (change + 1 < size) {
                    View two = view.findViewById(R.id.two);
                    TextView two_name = (TextView) view.findViewById(R.id.two_name);
                    CheckBox two_check = (CheckBox) view.findViewById(R.id.two_check);
                    two.setVisibility(View.VISIBLE);
                    dictionary = dictionaryList.get(change + 1);
                    two_name.setText(dictionary.getKey());
                    two_check.setTag(dictionary.getValue());
                    two_check.setOnCheckedChangeListener(this);
                    if (isChecked(dictionary.getValue()))
                        two_check.setChecked(true);
                    if (change + 2 < size) {
                        View three = view.findViewById(R.id.three);
                        TextView three_name = (TextView) view.findViewById(R.id.three_name);
                        CheckBox three_check = (CheckBox) view.findViewById(R.id.three_check);
                        three.setVisibility(View.VISIBLE);
                        dictionary = dictionaryList.get(change + 2);
                        three_name.setText(dictionary.getKey());
                        three_check.setTag(dictionary.getValue());
                        three_check.setOnCheckedChangeListener(this);
                        if (isChecked(dictionary.getValue()))
                            three_check.setChecked(true);
                    }
                }
                LinearLayout.LayoutParams paramsfinal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                checkLayout.addView(view, paramsfinal);
            }
        }

    }

    @Override
    public void refreshViewUI(Object... data) {
        if (data != null && data.length > 0) {

        }
    }

    /**
     * Reply handler for the save request; it dismisses the progress dialog opened by the save
     * action before looking at the response.
     */
    ResultCallback editDetail = new ResultCallback(this) {
        @Override
        public void onSuccess(JSONObject response) {
            LoadingDialog.dismissProgressDialog();
            if (response != null) {
                try {
                    if (response.getString("status").equals("0")) {
                        WinToast.toast(TornevelEditChenJianItemActivity.this, R.string.activity_add_or_edit_customer_7);
                        // Result 222 tells the calling screen that the record changed.
                        setResult(222);
                        finish();
                    } else {
                        WinToast.toast(TornevelEditChenJianItemActivity.this, response.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelEditChenJianItemActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelEditChenJianItemActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking lowers the count, so it tracks the boxes currently checked, and the counter
        // label is reformatted on each change.
        if (isChecked)
            checkcount++;
        else
            checkcount--;
        chenjian_count.setText(String.format(getString(R.string.activity_add_or_edit_chenjian_7), String.valueOf(checkcount)));
    }
}
