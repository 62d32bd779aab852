/*
 * Lets the user enter or scan a 13-character certificate number, preview its web page, and bind it
 * to a stall identified by `hashcode`. Saving runs a chain of steps. If no stall is known, a
 * dialog first sends the user to the stall manager with request 222, and the returned stall feeds
 * `checkAndBind`. `checkAndBind` calls `checkProductExsit`, and its status decides whether
 * `bindCertificate` runs directly, after a confirmation dialog, or not at all. The shared
 * `editDetail` callback handles the bind reply and closes the screen on success.
 */
package com.tornevel.lenglian.work.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.activity.TornevelCaptureActivity;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.DangKou;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelBindCertificateActivity extends TornevelBaseActivity implements OnClickListener {
    EditText no;
    TextView pic, scan, view, btn_save;
    User user;
    /**
     * Stall id sent with both server calls. It stays null when the user's comp mode is 4001, until
     * a stall is picked in `onActivityResult` for request 111 or 222.
     */
    private String hashcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_certificate, true);
        init();
    }

    private void init() {
        user = TornevelContext.getInstance().getCurrentUser();
        setTitle(getResources().getString(R.string.activity_bind_certificate_1));
        no = (EditText) findView(R.id.no);

        pic = (TextView) findView(R.id.pic);
        scan = (TextView) findView(R.id.scan);
        view = (TextView) findView(R.id.view);
        btn_save = (TextView) findView(R.id.btn_save);
        pic.setOnClickListener(this);
        scan.setOnClickListener(this);
        view.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // 模式为4001时不取用户自身的档口，保存前需选择档口
        if (!"4001".equals(user.getCompMode())) {
            hashcode = user.getHashcode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic:
                Intent to_pic = new Intent(TornevelBindCertificateActivity.this, TornevelBigViewListActivity.class);
                to_pic.putExtra("index", 0);
                // The big-picture viewer gets a one-element array with a fixed sample image, so
                // index 0 is the only valid position.
                to_pic.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("images/hegezheng.png")});
                startActivity(to_pic);
                break;
            case R.id.scan:
                Intent codeIntent = new Intent(TornevelBindCertificateActivity.this, TornevelCaptureActivity.class);
                // Request code 99 routes the scanner result to the scan branch of
                // `onActivityResult`.
                startActivityForResult(codeIntent, 99);
                break;
            case R.id.view:
                showCertificate();
                break;
            case R.id.btn_save:
                // An empty `hashcode` means no stall is known yet, so binding is deferred until
                // the user picks one.
                if (TextUtils.isEmpty(hashcode)) {
                    ShowSystemDialog.ShowUpdateDialog(this, "市场开办者需要选择档口?", "确定", "取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                            Intent to_dangkou = new Intent(TornevelBindCertificateActivity.this, TornevelDangKouManagerActivity.class);
                            // `isChoose` asks the stall manager to return a selection. The result
                            // comes back under request 222, which binds immediately.
                            to_dangkou.putExtra("isChoose", true);
                            startActivityForResult(to_dangkou, 222);
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                } else {
                    checkAndBind();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared reply handler for `bindCertificate`, used by both the direct path and the confirmed
     * path in `checkAndBind`. It dismisses the progress dialog that `checkAndBind` opened.
     */
    ResultCallback editDetail = new ResultCallback(this) {

        @Override
        public void onSuccess(JSONObject data) {
            LoadingDialog.dismissProgressDialog();
            if (data != null) {
                try {
                    String status = data.getString("status");
                    // Only status "0" counts as success and finishes the activity. Any other
                    // status shows the server's `errorMsg`, and a missing key lands in the catch
                    // block.
                    if (status.equals("0")) {
                        WinToast.toast(TornevelBindCertificateActivity.this, "导入成功");
                        TornevelBindCertificateActivity.this.finish();
                    } else {
                        WinToast.toast(TornevelBindCertificateActivity.this, data.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelBindCertificateActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelBindCertificateActivity.this, R.string.system_reponse_null);
            }

        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                // A stall picked under request 111 (result code 222) only updates `hashcode` and
                // opens the certificate preview. It does not bind.
                if (resultCode == 222) {
                    DangKou dk = (DangKou) data.getSerializableExtra("data");
                    // 档口ID
                    hashcode = dk.getHashcode();
                    showCertificate();
                }

                break;
            case 99:
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("RESULT");
                    if (!TextUtils.isEmpty(result)) {
                        // Only http or https URLs are accepted. For example, a URL whose `no`
                        // query parameter has 13 characters fills the field, while 12 characters
                        // or plain text gives the unsupported toast.
                        if (result.indexOf("http:") == 0 || result.indexOf("https:") == 0) {
                            Uri uri = Uri.parse(result);
                            String no = uri.getQueryParameter("no");

                            if (!TextUtils.isEmpty(no) && no.length() == 13) {
                                // `this.no` is needed because the local `no` string shadows the
                                // EditText field.
                                this.no.setText(no);
                            } else {
                                WinToast.toast(TornevelBindCertificateActivity.this, "暂不支持该二维码");
                            }
                        } else {
                            WinToast.toast(TornevelBindCertificateActivity.this, "暂不支持该二维码");
                        }
                    } else {
                        WinToast.toast(TornevelBindCertificateActivity.this, "不支持当前一维码或二维码格式!");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    WinToast.toast(TornevelBindCertificateActivity.this, "扫描取消");
                } else {
                    WinToast.toast(TornevelBindCertificateActivity.this, "扫描异常");
                }
                break;
            case 222:
                // A selection under request 222 comes from the save dialog, so binding continues
                // right away with the chosen stall.
                if (resultCode == 222) {
                    DangKou dk = (DangKou) data.getSerializableExtra("data");
                    // 档口ID
                    hashcode = dk.getHashcode();
                    checkAndBind();
                }
                break;

            default:
                break;
        }
        // The superclass call runs after every branch, including the unmatched request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCertificate() {
        // An empty number shows the same tip as `checkAndBind` instead of opening a page.
        if (TextUtils.isEmpty(no.getText().toString())) {
            WinToast.toast(TornevelBindCertificateActivity.this, R.string.activity_bind_certificate_2_tips);
        } else {
            Intent to_detail = new Intent(TornevelBindCertificateActivity.this, TornevelWebDetailActivity.class);
            to_detail.putExtra("title", "合格证明");
            // The preview URL is the current user's web path plus the certificate view page, with
            // the raw typed number appended as the `no` parameter.
            to_detail.putExtra("url", TornevelContext.getInstance().getCurrentUser().getWebpath() + "/jsp/certificate/certificateView.html?no=" + no.getText().toString());
            startActivity(to_detail);
        }
    }

    /**
     * 检查合格证后绑定
     */
    private void checkAndBind() {
        // The number is read from the field at every step, so later edits change what
        // `bindCertificate` sends.
        if (TextUtils.isEmpty(no.getText().toString())) {
            WinToast.toast(TornevelBindCertificateActivity.this, R.string.activity_bind_certificate_2_tips);
        } else {
            // The progress dialog is dismissed in the existence-check callback before any bind
            // request starts.
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().checkProductExsit(user.getToken(), no.getText().toString(), hashcode, new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject data) {
                    LoadingDialog.dismissProgressDialog();
                    if (data != null) {
                        try {
                            String status = data.getString("status");
                            // Status "0" binds at once. Status "99" shows the server message and
                            // binds only if the user confirms. Any other status just shows
                            // `errorMsg`.
                            if (status.equals("0")) {
                                HttpManager.WorkHttp().bindCertificate(user.getToken(), no.getText().toString(), hashcode, editDetail);
                            } else if (status.equals("99")) {
                                ShowSystemDialog.ShowUpdateDialog(TornevelBindCertificateActivity.this, data.getString("errorMsg"), "确定", "取消", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ((Dialog) v.getTag()).dismiss();
                                        // The confirmed bind reuses `editDetail`, so its result
                                        // handling matches the direct path.
                                        HttpManager.WorkHttp().bindCertificate(user.getToken(), no.getText().toString(), hashcode, editDetail);
                                    }
                                }, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ((Dialog) v.getTag()).dismiss();
                                    }
                                });
                            } else {
                                WinToast.toast(TornevelBindCertificateActivity.this, data.getString("errorMsg"));
                            }
                        } catch (Exception e) {
                            WinToast.toast(TornevelBindCertificateActivity.this, R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(TornevelBindCertificateActivity.this, R.string.system_reponse_null);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

}
