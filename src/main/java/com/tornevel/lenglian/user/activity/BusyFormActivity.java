/*
 * Runs the shared publish-or-edit flow for business posts. onCreate inflates the subclass layout
 * under the title bar, reads the optional "id" extra, lets the subclass bind its fields and return
 * the title, then wires the category picker and the save button. With an id, the detail is loaded
 * and the category and subclass fields are filled from its "result" object. Saving runs the
 * subclass check, then calls the subclass save with the user token and the application's stored
 * longitude and latitude, and on success closes with RESULT_OK.
 */
package com.tornevel.lenglian.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelApplication;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ProductTypePopupWindow;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;

/**
 * 描述：商机信息（求购、供应、合作）的发布与修改页：有 id 时先取详情，标题栏右侧保存
 */
public abstract class BusyFormActivity extends TornevelBaseActivity {

    /** 修改的信息 id，发布时为空 */
    protected String id;
    /** 所属类型：文字为类型名称，tag 为类型 id */
    protected TextView ptype;
    private ProductTypePopupWindow ptypeWindow;

    protected abstract int getLayoutId();

    /** 找到表单控件，返回页面标题 */
    protected abstract String initForm(boolean isEdit);

    /**
     * Called only when an id is present; the subclass requests that record's detail.
     */
    protected abstract void requestDetail(String token, ResultCallback callback);

    /** 用详情填表 */
    protected abstract void fillForm(JSONObject detail);

    /** 必填项检查，返回提示语，通过时返回 null */
    protected abstract String check();

    /**
     * The subclass picks publish or update from id.
     */
    protected abstract void save(String token, String longitude, String latitude, ResultCallback callback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: initForm and the lookups below search this inflated layout.
        setContentView(getLayoutId(), true);
        id = getIntent().getStringExtra("id");
        setTitle(initForm(!TextUtils.isEmpty(id)));
        ptype = findView(R.id.ptype);
        ptypeWindow = new ProductTypePopupWindow(this, null);
        ptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptypeWindow.showPopupWindow(getMenu(), ptype);
            }
        });
        setRightText(getResources().getString(R.string.busy_save));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        if (!TextUtils.isEmpty(id)) {
            LoadingDialog.showProgressDialog(this);
            requestDetail(token(), new StatusCallback(this) {
                @Override
                public void onOk(JSONObject msg) throws Exception {
                    // The category name and id are filled here for every form type; fillForm only
                    // handles the subclass's own fields.
                    JSONObject detail = msg.getJSONObject("result");
                    ptype.setText(detail.optString("ptypeName"));
                    ptype.setTag(detail.optString("ptypeId"));
                    fillForm(detail);
                }
            });
        }
    }

    protected String ptypeId() {
        // Empty string when no category has been chosen, which the check() implementations test
        // for.
        return ptype.getTag() == null ? "" : ptype.getTag().toString();
    }

    protected static String text(TextView view) {
        // Trimmed, so input made only of spaces counts as empty.
        return view.getText().toString().trim();
    }

    private String token() {
        // Requires a logged-in user.
        return TornevelContext.getInstance().getCurrentUser().getToken();
    }

    private void onSave() {
        // A non-null message means validation failed; nothing is sent.
        String error = check();
        if (error != null) {
            WinToast.toast(this, error);
            return;
        }
        TornevelApplication application = (TornevelApplication) getApplication();
        LoadingDialog.showProgressDialog(this, getResources().getString(R.string.saving));
        save(token(), application.getLongitude(), application.getLatitude(), new StatusCallback(this) {
            @Override
            public void onOk(JSONObject msg) {
                // Wording follows the mode: an empty id means a new post.
                WinToast.toast(BusyFormActivity.this, TextUtils.isEmpty(id) ? "发布成功" : "修改成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
