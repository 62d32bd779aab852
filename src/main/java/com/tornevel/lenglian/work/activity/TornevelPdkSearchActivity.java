/*
 * Collects product search filters (product code, name, batch, two company name/number pairs, a
 * date range and a region) and hands them back to the calling activity. initData prefills each
 * field from same-named intent extras, and the sure button writes the same keys back with result
 * code 222, so a caller can round-trip its current filters. Both date fields open one shared
 * DateChoosePopupWindow, and text watchers on them check the range after each change, using each
 * view's tag to remember its previous value. The region arrives from AddressChoosePopupWindow
 * through refreshViewUI, and the scan button can fill the product code from
 * TornevelCaptureActivity's result.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.Region;
import com.tornevel.lenglian.common.activity.TornevelCaptureActivity;
import com.tornevel.lenglian.common.dialog.AddressChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.BarCodeUtils;
import com.tornevel.lenglian.common.utils.DateUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

public class TornevelPdkSearchActivity extends TornevelBaseActivity implements PopupWindowRefreshUI, View.OnClickListener {

    /**
     * Free-text filters; their contents are returned as string extras under keys that match these
     * field names.
     */
    private EditText procode, proname, pici, compName, compNo, compName_lw, compNo_lw;
    /**
     * startDate and endDate use their view tag to stash the last non-empty value, while regiCode
     * shows the region name and keeps in its tag the region code that is returned.
     */
    private TextView startDate, endDate, regiCode, sure;
    /**
     * Created in initView with this activity as its PopupWindowRefreshUI, so a chosen region comes
     * back through refreshViewUI.
     */
    private AddressChoosePopupWindow acpw;
    /**
     * Shared by both date fields; which one it serves is decided by the view passed to
     * showPopupWindow.
     */
    private DateChoosePopupWindow dcpw;
    private ImageView search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdk_search, true);
        setTitle(getResources().getString(R.string.activity_pdk_detail_8));
        initView();
        initData();

    }


    private void initView() {
        acpw = new AddressChoosePopupWindow(this, null, this, true);
        dcpw = new DateChoosePopupWindow(this);
        procode = (EditText) findView(R.id.procode);
        proname = (EditText) findView(R.id.proname);
        pici = (EditText) findView(R.id.pici);
        compName = (EditText) findView(R.id.compName);
        compNo = (EditText) findView(R.id.compNo);
        compName_lw = (EditText) findView(R.id.compName_lw);
        compNo_lw = (EditText) findView(R.id.compNo_lw);

        startDate = (TextView) findView(R.id.startDate);
        endDate = (TextView) findView(R.id.endDate);
        regiCode = (TextView) findView(R.id.regiCode);
        sure = (TextView) findView(R.id.sure);

        search_btn = (ImageView) findView(R.id.search_btn);
        // All five clickable views route to onClick, which switches on the view id.
        endDate.setOnClickListener(this);
        startDate.setOnClickListener(this);
        regiCode.setOnClickListener(this);
        sure.setOnClickListener(this);
        search_btn.setOnClickListener(this);

        startDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs before the new text lands, so the current text is the value about to be
            // replaced; it is stored in the tag only when non-empty, keeping the last real date as
            // the fallback.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!TextUtils.isEmpty(startDate.getText().toString())) {
                    startDate.setTag(startDate.getText().toString());
                }
            }

            // The range is checked only once an end date exists; a false result from
            // isDate3Bigger(start, end) rejects the new start date.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(endDate.getText().toString())) {
                    if (!DateUtils.isDate3Bigger(s.toString(), endDate.getText().toString())) {
                        // If no valid earlier value was stashed, the rejected date stays in the field
                        // and only the toast is shown.
                        if (startDate.getTag() != null
                                && DateUtils.isDate3Bigger(startDate.getTag().toString(), endDate.getText().toString())) {
                            // Restoring re-enters this watcher, but the restored value has already
                            // passed the check against the end date, so no second toast follows.
                            startDate.setText(startDate.getTag().toString());
                        }
                        WinToast.toast(TornevelPdkSearchActivity.this, "开始日期不能大于结束日期");
                    }
                }
            }
        });
        endDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!TextUtils.isEmpty(endDate.getText().toString())) {
                    endDate.setTag(endDate.getText().toString());
                }
            }

            // Mirrors the start watcher, but the new end value is checked against the current
            // start date, and the stashed end is restored only if isDate3Bigger(start, stashedEnd)
            // holds.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(startDate.getText().toString())) {
                    if (!DateUtils.isDate3Bigger(startDate.getText().toString(), s.toString())) {
                        if (endDate.getTag() != null
                                && DateUtils.isDate3Bigger(startDate.getText().toString(), endDate.getTag().toString())) {
                            endDate.setText(endDate.getTag().toString());
                        }
                        WinToast.toast(TornevelPdkSearchActivity.this, "开始日期不能大于结束日期");
                    }
                }
            }
        });


    }

    /**
     * Each extra is applied only when non-empty, so missing or empty keys leave the layout's
     * default text.
     */
    private void initData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("procode"))) {
            procode.setText(getIntent().getStringExtra("procode"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("proname"))) {
            proname.setText(getIntent().getStringExtra("proname"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("pici"))) {
            pici.setText(getIntent().getStringExtra("pici"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("compName"))) {
            compName.setText(getIntent().getStringExtra("compName"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("compNo"))) {
            compNo.setText(getIntent().getStringExtra("compNo"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("compName_lw"))) {
            compName_lw.setText(getIntent().getStringExtra("compName_lw"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("compNo_lw"))) {
            compNo_lw.setText(getIntent().getStringExtra("compNo_lw"));
        }

        // Order matters: while endDate is still empty the start watcher skips its check, so the
        // range is validated once, when endDate is set.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("startDate"))) {
            startDate.setText(getIntent().getStringExtra("startDate"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("endDate"))) {
            endDate.setText(getIntent().getStringExtra("endDate"));
        }
        // The region is restored only when both code and name are present, because the view shows
        // the name and the tag holds the code that sure returns.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("regiCode")) && !TextUtils.isEmpty(getIntent().getStringExtra("regiCodeName"))) {
            regiCode.setText(getIntent().getStringExtra("regiCodeName"));
            regiCode.setTag(getIntent().getStringExtra("regiCode"));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 is the scan started from search_btn.
        switch (requestCode) {
            case 99:// 二维码
                if (resultCode == RESULT_OK) {
                    // A non-empty scan result goes into the product code only if BarCodeUtils
                    // accepts it as a bar code; otherwise the field keeps its text and a toast is
                    // shown.
                    String result = data.getStringExtra("RESULT");
                    if (!TextUtils.isEmpty(result)) {
                        if (BarCodeUtils.isBarCode(result)) {
                            procode.setText(result);
                        } else {
                            WinToast.toast(this, "当前条形码格式不正确!");
                        }
                    } else {
                        WinToast.toast(this, "不支持当前一维码或二维码格式!");
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    WinToast.toast(this, "扫描取消");
                } else {
                    WinToast.toast(this, "扫描异常");
                }
                break;
            case 111:
                if (resultCode == 222) {
                    onRefresh();
                }
                break;
        }

    }


    @Override
    public void refreshViewUI(Object... object) {
        Object o = null;
        Region region = null;
        if (object != null && object.length > 0) {
            o = object[0];
            if (o != null) {
                if (o instanceof Region) {
                    region = (Region) o;
                    if (object[2] != null) {
                        region = (Region) object[2];
                    } else if (object[1] != null) {
                        region = (Region) object[1];

                    }
                    // With stepcode "-1" the ostepname/ostepcode pair is used; either way the tag
                    // gets the code that matches the displayed name.
                    if ("-1".equals(region.getStepcode())) {//所属地区
                        regiCode.setText(region.getOstepname());
                        regiCode.setTag(region.getOstepcode());
                    } else {
                        regiCode.setText(region.getStepname());
                        regiCode.setTag(region.getStepcode());
                    }
                }
            }
        }


    }

    /**
     * Required by PopupWindowRefreshUI; showing the popup needs no UI change here.
     */
    @Override
    public void onShowView() {

    }

    /**
     * Dismissal also needs no UI change; the selection is handled in refreshViewUI.
     */
    @Override
    public void onDismissView() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.startDate:
                dcpw.showPopupWindow(getMenu(), startDate);
                break;
            case R.id.endDate:
                dcpw.showPopupWindow(getMenu(), endDate);
                break;
            case R.id.regiCode:
                if (acpw != null) {
                    acpw.showPopupWindow(getMenu());
                }
                break;
            case R.id.search_btn:// 扫一扫
                intent = new Intent(this, TornevelCaptureActivity.class);
                // The scan result comes back in onActivityResult under request 99.
                startActivityForResult(intent, 99);
                break;
            case R.id.sure:
                // A half-filled range is refused: both dates must be set or both empty. For
                // example, a start date with no end date shows a toast and keeps the screen open.
                if (!TextUtils.isEmpty(startDate.getText().toString()) && TextUtils.isEmpty(endDate.getText().toString())) {
                    WinToast.toast(this, "结束日期不能为空");
                    return;
                } else if (TextUtils.isEmpty(startDate.getText().toString()) && !TextUtils.isEmpty(endDate.getText().toString())) {
                    WinToast.toast(this, "开始日期不能为空");
                    return;
                }
                // Every text field is returned even when empty, so the caller can clear a filter
                // by leaving it blank.
                intent = new Intent();
                intent.putExtra("procode", procode.getText().toString());
                intent.putExtra("proname", proname.getText().toString());
                intent.putExtra("pici", pici.getText().toString());
                intent.putExtra("compName", compName.getText().toString());
                intent.putExtra("compNo", compNo.getText().toString());
                intent.putExtra("compName_lw", compName_lw.getText().toString());
                intent.putExtra("compNo_lw", compNo_lw.getText().toString());
                intent.putExtra("startDate", startDate.getText().toString());
                intent.putExtra("endDate", endDate.getText().toString());
                intent.putExtra("regiCodeName", regiCode.getText().toString());
                // The code is added only after a region was chosen or restored; otherwise the
                // caller gets regiCodeName but no regiCode key.
                if (regiCode.getTag() != null) {
                    intent.putExtra("regiCode", regiCode.getTag().toString());
                }
                // 222 is the result code that callers check for these filters.
                setResult(222, intent);
                finish();
                break;

        }
    }
}
