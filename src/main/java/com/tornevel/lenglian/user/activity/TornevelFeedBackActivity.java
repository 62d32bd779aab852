/*
 * Lets the signed-in user type feedback and send it to the server with their session token. The
 * screen closes only when the server answers with status "0". onCreate turns the title bar's right
 * text into the submit button, and submit checks the input, shows a progress dialog and handles
 * the reply.
 */
package com.tornevel.lenglian.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;

/**
 * 描述：意见反馈：填写内容后提交
 */
public class TornevelFeedBackActivity extends TornevelBaseActivity {

    /**
     * Multi-line input whose trimmed text is sent as the feedback body.
     */
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back, true);
        setTitle(getResources().getString(R.string.activity_feed_back_title));
        content = (EditText) findView(R.id.feed_back_content);
        setRightText(getResources().getString(R.string.activity_feed_back_submit));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed so that input made only of spaces or newlines counts as empty.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            content.requestFocus();
            WinToast.toast(this, R.string.activity_feed_back_empty);
            return;
        }
        // Dismissed first thing in onSuccess, before the status is read, so any parsed reply
        // removes the spinner.
        LoadingDialog.showProgressDialog(this);
        HttpManager.UserHttp().feedback(TornevelContext.getInstance().getCurrentUser().getToken(), text, new ResultCallback<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog.dismissProgressDialog();
                try {
                    if (result.getString("status").equals("0")) {
                        WinToast.toast(TornevelFeedBackActivity.this, R.string.activity_feed_back_success);
                        finish();
                    } else {
                        WinToast.toast(TornevelFeedBackActivity.this, result.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    // Reached when the reply lacks "status" or, on a non-zero status, lacks
                    // "errorMsg"; the screen stays open so the text is kept.
                    WinToast.toast(TornevelFeedBackActivity.this, R.string.system_reponse_data_error);
                }
            }
        });
    }
}
