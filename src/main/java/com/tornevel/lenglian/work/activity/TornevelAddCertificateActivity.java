/*
 * Builds and submits a product certificate form. onCreate loads the current user, wires the save
 * button and calls init. init binds the views, seeds the signature grid with a placeholder cell,
 * fills in company name, phone and today's date, and asks the server for a saved company
 * signature. Product, vehicle and signature picks come back through onActivityResult under request
 * codes 222, 333 and 111, and region picks come back through refreshViewUI; each stores text, and
 * sometimes a tag, on the views. Saving checks the fields in a fixed order, then sends everything
 * in one insertCertificate call whose reply lands in editDetail.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.Region;
import com.tornevel.lenglian.common.activity.TornevelSignatureActivity;
import com.tornevel.lenglian.common.adapter.TornevelImage2Adapter;
import com.tornevel.lenglian.common.dialog.AddressChoosePopupWindow2;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.ImageInfo;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.Car;
import com.tornevel.lenglian.work.model.ProductList;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 开具证明的页面
 *
 */

public class TornevelAddCertificateActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    /**
     * Formats the default issue date as year-month-day with dashes; the text is sent unchanged in
     * the certificate request.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private DateChoosePopupWindow dcpw;
    /**
     * Created on the first unit tap and reused afterwards.
     */
    private ProductUnitPopupWindow pupw;
    /**
     * Also created lazily; this activity is passed as its PopupWindowRefreshUI, so region picks
     * return through refreshViewUI.
     */
    private AddressChoosePopupWindow2 acpw;
    /**
     * Read once in onCreate before init runs; init and the save handler use its token, entity name
     * and company contact phone.
     */
    private User user;
    /**
     * proname carries the product code and area carries the region code in their tags; each tag is
     * set together with its text and read back when saving.
     */
    private TextView proname, proamount, prounit, area, plateNumber, compName, createtime;
    private CheckBox chengnuo_one, chengnuo_two, chengnuo_three, chengnuo_four, hegefangshi_one, hegefangshi_two, hegefangshi_three, hegefangshi_four;
    //冷链车司机真实姓名 手机号
    private String userRealName, userMobile;
    /**
     * Scratch buffer shared by the save handler and refreshViewUI; every use starts with
     * setLength(0), so text from an earlier build never leaks into the next.
     */
    StringBuilder sb = new StringBuilder();
    private EditText compMobile;
    private GridView signImg;
    /**
     * Backs the signature grid. Entries of type 1 are signature paths, and the type -1 entry added
     * in init is kept last, so new signatures are inserted before it.
     */
    private TornevelImage2Adapter adapter1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_certificate, true);
        // Must be set before init, which reads the user's entity name and phone.
        user = TornevelContext.getInstance().getCurrentUser();
        // Save button: checks run top to bottom and stop at the first failure, focusing the empty
        // view where there is one and showing its message; the request is sent only when every
        // check passes.
        setRightTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(proname.getText().toString())) {
                    proname.requestFocus();
                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_1_tips);
                } else if (TextUtils.isEmpty(proamount.getText().toString())) {
                    proamount.requestFocus();
                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_3_tips);
                } else if (TextUtils.isEmpty(prounit.getText().toString())) {
                    prounit.requestFocus();
                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_4_tips);
                } else if (TextUtils.isEmpty(area.getText().toString())) {
                    area.requestFocus();
                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_2_tips);
                } else if (TextUtils.isEmpty(plateNumber.getText().toString())) {
                    plateNumber.requestFocus();
                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_5_tips);
                } else {
                    //承诺
                    //主要指标  自检合格  委托检测合格  内部质量控制合格  自我承诺合格
                    if (!(chengnuo_one.isChecked() && chengnuo_two.isChecked() && chengnuo_three.isChecked() && chengnuo_four.isChecked())) {
                        WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_13);
                        return;
                    }
                    // Joins the ticked pass methods in a fixed order, adding a comma only once the
                    // buffer holds text; ticking the first and third gives "自检合格,内部质量控制合格".
                    sb.setLength(0);
                    if (hegefangshi_one.isChecked()) {
                        sb.append("自检合格");
                    }
                    if (hegefangshi_two.isChecked()) {
                        if (!TextUtils.isEmpty(sb.toString())) sb.append(",");
                        sb.append("委托检测合格");
                    }
                    if (hegefangshi_three.isChecked()) {
                        if (!TextUtils.isEmpty(sb.toString())) sb.append(",");
                        sb.append("内部质量控制合格");
                    }
                    if (hegefangshi_four.isChecked()) {
                        if (!TextUtils.isEmpty(sb.toString())) sb.append(",");
                        sb.append("自我承诺合格");
                    }
                    String gist_pass = sb.toString();

                    // At least one pass method is required.
                    if (TextUtils.isEmpty(gist_pass)) {
                        WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_14);
                        return;
                    }
                    // Collects every type-1 grid entry into a comma list, skipping the
                    // placeholder; signatures "a.png" and "b.png" give "a.png,b.png".
                    sb.setLength(0);
                    for (ImageInfo imgInfo : adapter1.getImageList()) {
                        if (imgInfo.getType() == 1) {
                            if (TextUtils.isEmpty(sb.toString())) {
                                sb.append(imgInfo.getPath());
                            } else {
                                sb.append(",").append(imgInfo.getPath());
                            }
                        }
                    }

                    if(TextUtils.isEmpty(sb)){
                        WinToast.toast(TornevelAddCertificateActivity.this, "请上传法人或经营者签名!");
                        return;
                    }
                    //签名地址
                    String compSign = sb.toString();

                    // Phone and date are checked only after the signature, so their messages
                    // appear only once a signature exists.
                    if (TextUtils.isEmpty(compMobile.getText().toString())) {
                        compMobile.requestFocus();
                        WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_10_tips);
                    } else if (TextUtils.isEmpty(createtime.getText().toString())) {
                        createtime.requestFocus();
                        WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_certificate_11_tips);
                    } else {
                        // The progress dialog is closed again in editDetail's onSuccess.
                        LoadingDialog.showProgressDialog(TornevelAddCertificateActivity.this);
                        // Product code and region code come from the view tags set in
                        // onActivityResult and refreshViewUI; driver name and mobile come from the
                        // chosen vehicle.
                        HttpManager.WorkHttp().insertCertificate(user.getToken(), proname.getTag().toString(), proname.getText().toString(), proamount.getText().toString(), prounit.getText().toString(),
                                compSign, area.getText().toString(), area.getTag().toString(),
                                plateNumber.getText().toString(),
                                userRealName, userMobile, compMobile.getText().toString(),
                                getResources().getString(R.string.activity_add_certificate_15),
                                gist_pass, createtime.getText().toString(), editDetail);
                    }
                }

            }
        });
        init();
    }


    private void init() {
        dcpw = new DateChoosePopupWindow(TornevelAddCertificateActivity.this, null);
        dcpw.setType(2);
        proname = (TextView) findView(R.id.proname);
        proamount = (TextView) findView(R.id.proamount);
        prounit = (TextView) findView(R.id.prounit);
        area = (TextView) findView(R.id.area);
        plateNumber = (TextView) findView(R.id.plateNumber);
        chengnuo_one = (CheckBox) findView(R.id.chengnuo_one);
        chengnuo_two = (CheckBox) findView(R.id.chengnuo_two);
        chengnuo_three = (CheckBox) findView(R.id.chengnuo_three);
        chengnuo_four = (CheckBox) findView(R.id.chengnuo_four);

        hegefangshi_one = (CheckBox) findView(R.id.hegefangshi_one);
        hegefangshi_two = (CheckBox) findView(R.id.hegefangshi_two);
        hegefangshi_three = (CheckBox) findView(R.id.hegefangshi_three);
        hegefangshi_four = (CheckBox) findView(R.id.hegefangshi_four);

        compName = (TextView) findView(R.id.compName);
        signImg = (GridView) findView(R.id.signImg);
        compMobile = (EditText) findView(R.id.compMobile);
        createtime = (TextView) findView(R.id.createtime);

        // Only these five views open pickers; compMobile is typed in directly, and compName is
        // filled from the user.
        proname.setOnClickListener(this);
        prounit.setOnClickListener(this);
        area.setOnClickListener(this);
        plateNumber.setOnClickListener(this);
        createtime.setOnClickListener(this);
        adapter1 = new TornevelImage2Adapter(this, 125, 5, 2);
        adapter1.setSize(2);
        adapter1.setTag(1);
        adapter1.setBgColor(R.color.white);
        adapter1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        signImg.setAdapter(adapter1);
        // Placeholder cell with type -1. It is never joined into the signature list and stays
        // last, because onActivityResult and getDetail insert before the final entry.
        ImageInfo ii = new ImageInfo();
        ii.setType(-1);
        adapter1.getImageList().add(ii);
        adapter1.notifyDataSetChanged();

        setRightText(getResources().getString(R.string.save));
        setTitle(getResources().getString(R.string.activity_add_certificate_12));

        compName.setText(user.getEntityName());
        compMobile.setText(user.getCompContactPhone());
        // Defaults to today's date; the date popup lets the user change it.
        createtime.setText(sdf.format(new Date()));
        //获取签名地址
        HttpManager.WorkHttp().getCompSign(TornevelContext.getInstance().getCurrentUser().getToken(),
                getDetail);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prounit:
                // Created on first use and reused afterwards.
                if (pupw == null) {
                    pupw = new ProductUnitPopupWindow(this, null);
                }
                pupw.showPopupWindow(getMenu(), prounit);
                break;
            case R.id.createtime:
                dcpw.showPopupWindow(getMenu(), createtime);
                break;
            case R.id.area:  //地区选择
                if (acpw == null) {
                    acpw = new AddressChoosePopupWindow2(this, null, this);
                }
                if (acpw != null) {
                    acpw.showPopupWindow(getMenu());
                }
                break;
            case R.id.plateNumber:
                // Opens the vehicle list in pick mode; the chosen car returns under request code
                // 333.
                Intent intent2 = new Intent(TornevelAddCertificateActivity.this, TornevelCarManagerActivity.class);
                intent2.putExtra("isEdit", false);
                startActivityForResult(intent2, 333);
                break;
            case R.id.proname:
                // Opens the product list with these filter extras; the chosen product returns
                // under request code 222.
                Intent intent = new Intent(TornevelAddCertificateActivity.this, TornevelProductManagerActivity.class);
                intent.putExtra("from", "AddCertificate");
                intent.putExtra("isSc", "1");
                intent.putExtra("isEdit", false);
                intent.putExtra("protype", "5.");
                startActivityForResult(intent, 222);
                break;
        }
    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }

    @Override
    public void refreshViewUI(Object... params) {
        // Two kinds of payload arrive here: an Integer first argument opens the signature screen
        // under request 111, and Region arguments form a region pick.
        if (params != null && params.length > 0) {
            if (params[0] instanceof Integer) {
                Intent intent = new Intent(TornevelAddCertificateActivity.this, TornevelSignatureActivity.class);
                startActivityForResult(intent, 111);
            }
            if (params[0] instanceof Region) {
                if (params != null && params.length > 0) {
                    // Joins the names of the non-null regions with "-" and keeps the code of the
                    // last non-null region; picking levels A, B, C sets the text to "A-B-C" and
                    // the tag to C's code.
                    sb.setLength(0);
                    String stepcode = null;
                    for (int i = 0; i < params.length; i++) {
                        Region region = (Region) params[i];
                        if (region != null) {
                            stepcode = region.getStepcode();
                            if (i == 0) {
                                sb.append(region.getStepname());
                            } else {
                                sb.append("-").append(region.getStepname());
                            }
                        }
                    }
                    // If no region carried a code, the view keeps its previous text and tag.
                    if (stepcode != null) {
                        area.setText(sb.toString());
                        area.setTag(stepcode);
                    }

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product and vehicle screens signal a pick with result code 222; any other code, such
        // as backing out, leaves the form unchanged.
        switch (requestCode) {
            case 222:
                if (222 == resultCode) {
                    ProductList product = (ProductList) data.getSerializableExtra("data");
                    proname.setText(product.getProname());
                    proname.setTag(product.getProcode());
                }
                break;
            case 333:  //选择车辆
                if (222 == resultCode) {
                    Car car = (Car) data.getSerializableExtra("data");
                    plateNumber.setText(car.getPlateNumber());
                    userRealName = car.getUserRealName();
                    userMobile = car.getUserMobile();
                }
                break;
            case 111:  //签名
                // -1 is the value of Activity.RESULT_OK.
                if (-1 == resultCode) {
                    String path = data.getStringExtra("path");
                    ImageInfo ii = new ImageInfo();
                    ii.setType(1);
                    ii.setPath(path);
                    // Inserting before the last entry keeps the placeholder at the end; an empty
                    // list simply gets the signature appended.
                    if (adapter1.getImageList().size() == 0) {
                        adapter1.getImageList().add(ii);
                    } else {
                        adapter1.getImageList().add(adapter1.getImageList().size() - 1, ii);
                    }
                    adapter1.notifyDataSetChanged();
                    // Also stores the new signature on the server. Only a non-"0" status or a bad
                    // reply is reported; success is silent.
                    HttpManager.WorkHttp().saveSign(TornevelContext.getInstance().getCurrentUser().getToken(), path, new ResultCallback<JSONObject>(this) {
                        @Override
                        public void onSuccess(JSONObject data) {
                            LoadingDialog.dismissProgressDialog();
                            if (data != null) {
                                try {
                                    if (!data.getString("status").equals("0")) {
                                        WinToast.toast(TornevelAddCertificateActivity.this, data.getString("errorMsg"));
                                    }
                                } catch (Exception e) {
                                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.system_reponse_data_error);
                                }
                            } else {
                                WinToast.toast(TornevelAddCertificateActivity.this, R.string.system_reponse_null);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Handles the saved-signature lookup started in init. On status "0" the returned path becomes
     * a type-1 entry before the placeholder; otherwise the server's errorMsg is shown.
     */
    ResultCallback getDetail = new ResultCallback<JSONObject>(this) {
        @Override
        public void onSuccess(JSONObject data) {
            if (data != null) {
                try {
                    if (data.getString("status").equals("0")) {
                        String result = data.getString("result");
                        ImageInfo ii = new ImageInfo();
                        ii.setType(1);
                        ii.setPath(result);
                        if (adapter1.getImageList().size() == 0) {
                            adapter1.getImageList().add(ii);
                        } else {
                            adapter1.getImageList().add(adapter1.getImageList().size() - 1, ii);
                        }
                        adapter1.notifyDataSetChanged();
                    } else {
                        WinToast.toast(TornevelAddCertificateActivity.this, data.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddCertificateActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
        }
    };


    /**
     * Handles the insertCertificate reply. Status "0" shows success, returns result code 222 to
     * the caller and closes the screen; any other status shows errorMsg and leaves the form open
     * for another try.
     */
    ResultCallback editDetail = new ResultCallback<JSONObject>(this) {
        @Override
        public void onSuccess(JSONObject data) {
            LoadingDialog.dismissProgressDialog();
            if (data != null) {
                try {
                    if (data.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddCertificateActivity.this, R.string.activity_add_or_edit_customer_7);
                        setResult(222);
                        finish();
                    } else {
                        WinToast.toast(TornevelAddCertificateActivity.this, data.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddCertificateActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddCertificateActivity.this, R.string.system_reponse_null);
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
