/*
 * Binds the current account to a company. The form starts with the name, code, address and phone
 * of the stored user, and the user picks a business mode, a company type, a four-level region and
 * images. Popups report choices through refreshViewUI, where the argument type picks the branch:
 * no arguments for the image grid's add button, a NewRegion with the changed level view, a
 * BusyType, or a String. Saving goes in order: validate, upload local images, swap in their server
 * paths, build a comma-separated image list with the main image first, call bindCompany, and on
 * success replace the stored user and privileges, broadcast action_message_login and finish. Image
 * type codes drive this: -1 marks the add button kept last, 0 a local file, and 1 an uploaded
 * server path.
 */
package com.tornevel.lenglian.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.model.BusyType;
import com.tornevel.lenglian.common.dialog.BusyTypePopupWindow;
import com.tornevel.lenglian.common.dialog.CompTypePopWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.AutoCaseTransformationMethod;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.utils.TicketUIDBUtils;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.adapter.CompanyImageAdapter;
import com.tornevel.lenglian.user.dialog.ChangePhonePopupWindow;
import com.tornevel.lenglian.user.dialog.RegionChoosePopupWindow;
import com.tornevel.lenglian.user.model.NewRegion;
import com.tornevel.lenglian.user.model.SysUserPrivs;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.CompanyImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：完善企业信息：把账号绑定到企业（经营类型、企业资料、所在地区、证照图片、更换手机号），
 * 保存后更新并保存当前用户与菜单权限，发送 action_message_login
 */
public class TornevelEditCompanyInfoActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    /**
     * Matches the picker's result in onActivityResult.
     */
    private final static int REQUEST_CHOOSE_MORE_IMAGE = 1003;
    private EditText comp_name, comp_code, comp_manager, comp_address, comp_business;
    private TextView comp_mode, comp_type, stepcod_1, stepcod_2, stepcod_3, stepcod_4;
    /**
     * Region levels from top to bottom; each view's tag holds its chosen code, and a null tag
     * means that level is unselected.
     */
    private TextView[] stepcods;
    private CompanyImageAdapter imageAdapter;
    private BusyTypePopupWindow btpw;
    private CompTypePopWindow ctpw;
    private RegionChoosePopupWindow rcpw;
    /**
     * Read once in onCreate; its token is used for the upload and the bind request.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_company_info, true);
        setTitle(getResources().getString(R.string.edit_company_info_title));
        user = TornevelContext.getInstance().getCurrentUser();
        comp_name = (EditText) findView(R.id.comp_name);
        comp_code = (EditText) findView(R.id.comp_code);
        // submit upper-cases the code itself before sending.
        comp_code.setTransformationMethod(new AutoCaseTransformationMethod());
        comp_manager = (EditText) findView(R.id.comp_manager);
        comp_address = (EditText) findView(R.id.comp_address);
        comp_business = (EditText) findView(R.id.comp_business);
        comp_mode = (TextView) findView(R.id.comp_mode);
        comp_type = (TextView) findView(R.id.comp_type);
        stepcod_1 = (TextView) findView(R.id.stepcod_1);
        stepcod_2 = (TextView) findView(R.id.stepcod_2);
        stepcod_3 = (TextView) findView(R.id.stepcod_3);
        stepcod_4 = (TextView) findView(R.id.stepcod_4);
        stepcods = new TextView[]{stepcod_1, stepcod_2, stepcod_3, stepcod_4};
        for (TextView tv : stepcods) {
            tv.setOnClickListener(this);
        }
        comp_mode.setOnClickListener(this);
        comp_type.setOnClickListener(this);
        findView(R.id.change_phone).setOnClickListener(this);
        ((TextView) findView(R.id.phone)).setText(user.getUserMobile());
        comp_name.setText(user.getEntityName());
        comp_code.setText(user.getEntityCode());
        comp_address.setText(user.getCompAddress());

        imageAdapter = new CompanyImageAdapter(this, 20, 10, 3);
        CompanyImageInfo add = new CompanyImageInfo();
        // The add-button entry (type -1) starts the list and stays last; picked images are
        // inserted before it.
        add.setType(-1);
        imageAdapter.getImageList().add(add);
        ((GridView) findView(R.id.image_grid)).setAdapter(imageAdapter);

        btpw = new BusyTypePopupWindow(this, null, getResources().getString(R.string.activity_edit_company_info_16_tips), this);
        rcpw = new RegionChoosePopupWindow(this, this);
        rcpw.setCallBack(true);
        setRightText(getResources().getString(R.string.activity_edit_company_info_save));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_mode:
                btpw.showPopupWindow(getMenu());
                break;
            case R.id.comp_type:
                // Created on first use and reused afterwards.
                if (ctpw == null) {
                    ctpw = new CompTypePopWindow(this, this);
                }
                ctpw.showPopupWindow(getMenu());
                break;
            case R.id.change_phone:
                // A new popup is built on every tap.
                new ChangePhonePopupWindow(this).showPopupWindow(getMenu());
                break;
            default:
                // 地区：上一级未选时不能选下一级
                for (int i = 0; i < stepcods.length; i++) {
                    if (v == stepcods[i]) {
                        if (i > 0 && stepcods[i - 1].getTag() == null) {
                            WinToast.toast(this, "请先选择上级区划!");
                            return;
                        }
                        String parent = i == 0 ? "0" : stepcods[i - 1].getTag().toString();
                        rcpw.showPopupWindow(getMenu(), stepcods[i], parent, v.getTag() == null ? "" : v.getTag().toString());
                    }
                }
                break;
        }
    }

    @Override
    public void refreshViewUI(Object... args) {
        if (args == null || args.length == 0) {
            // 图片网格的添加按钮：选择图片（含添加按钮最多10项）
            Intent intent = new Intent(this, ChoosePictureActivity.class);
            // Example: two images plus the add entry give size 3, so at most 7 more can be picked.
            intent.putExtra("max", 10 - imageAdapter.getImageList().size());
            startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
        } else if (args[0] instanceof NewRegion) {
            // 改了某一级地区，清空它下面各级
            boolean below = false;
            for (TextView tv : stepcods) {
                if (below) {
                    tv.setText("");
                    tv.setTag(null);
                }
                below |= tv == args[1];
            }
        } else if (args[0] instanceof BusyType) {
            BusyType busy = (BusyType) args[0];
            // Two business-type values are refused: a toast is shown and the earlier choice is
            // kept.
            if ("4002".equals(busy.getValue())) {
                WinToast.toast(this, "农贸经营者不支持在线注册，请联系所在农贸市场进行开户");
                return;
            }
            if ("8001".equals(busy.getValue())) {
                WinToast.toast(this, R.string.activity_edit_company_info_mode_tips);
                return;
            }
            // The key becomes the label and the value the tag; save requires the tag and submit
            // sends it.
            comp_mode.setText(busy.getKey());
            comp_mode.setTag(busy.getValue());
        } else if (args[0] instanceof String) {
            comp_type.setText((String) args[0]);
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_MORE_IMAGE && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("data");
            // Without a "data" list there is nothing to add.
            if (paths == null) {
                return;
            }
            ArrayList<CompanyImageInfo> list = imageAdapter.getImageList();
            for (String path : paths) {
                CompanyImageInfo info = new CompanyImageInfo();
                info.setType(0);
                info.setPath(path);
                // 第一张图默认为主图
                info.setMain(list.size() == 1);
                // Inserted just before the add entry, which keeps it last.
                list.add(list.size() - 1, info);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    /** 所选的最下一级地区编码 */
    private String region() {
        // Takes the tag of the deepest level that has one; because a change clears all lower
        // levels, this is the lowest chosen region. Returns an empty string if none is chosen.
        String code = "";
        for (TextView tv : stepcods) {
            if (tv.getTag() != null) {
                code = tv.getTag().toString();
            }
        }
        return code;
    }

    private void save() {
        // Checks run in order and only the first failure is shown.
        if (comp_mode.getTag() == null) {
            WinToast.toast(this, R.string.activity_edit_company_info_mode_tips);
        } else if (TextUtils.isEmpty(comp_name.getText().toString().trim())) {
            WinToast.toast(this, R.string.activity_edit_company_info_2_tips2);
        } else if (TextUtils.isEmpty(comp_code.getText().toString().trim())) {
            WinToast.toast(this, R.string.activity_edit_company_info_3_tips2);
        } else if (TextUtils.isEmpty(comp_manager.getText().toString().trim())) {
            WinToast.toast(this, R.string.activity_edit_company_info_4_tips2);
        } else if (TextUtils.isEmpty(comp_type.getText())) {
            WinToast.toast(this, R.string.activity_edit_company_info_5_tips2);
        } else if (TextUtils.isEmpty(region())) {
            WinToast.toast(this, R.string.activity_edit_company_info_region_tips);
        } else if (TextUtils.isEmpty(comp_address.getText().toString().trim())) {
            WinToast.toast(this, R.string.activity_edit_company_info_8_tips2);
        } else if (imageAdapter.getImageList().size() < 2) {
            WinToast.toast(this, R.string.activity_edit_company_info_images_tips);
        } else {
            // The dialog stays up through the upload and bind requests; their callbacks dismiss
            // it.
            LoadingDialog.showProgressDialog(this);
            uploadImages();
        }
    }

    /** 先上传本地图片，换成服务器路径后提交 */
    private void uploadImages() {
        final List<String> paths = new ArrayList<String>();
        for (CompanyImageInfo info : imageAdapter.getImageList()) {
            // Only local files (type 0) are uploaded, in list order.
            if (info.getType() == 0) {
                paths.add(info.getPath());
            }
        }
        if (paths.isEmpty()) {
            // With no local images, the bind request goes out directly.
            submit();
            return;
        }
        HttpManager.WorkHttp().uploadFile(user.getToken(), paths, new ResultCallback<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if ("0".equals(result.getString("status"))) {
                        JSONArray files = result.getJSONArray("result");
                        int i = 0;
                        // Relies on the response listing files in upload order: the i-th local
                        // image gets files[i].filePath and becomes type 1. A shorter array makes
                        // getJSONObject throw, which the catch below reports.
                        for (CompanyImageInfo info : imageAdapter.getImageList()) {
                            if (info.getType() == 0) {
                                info.setType(1);
                                info.setPath(files.getJSONObject(i++).getString("filePath"));
                            }
                        }
                        submit();
                        // Returns early, so the dialog is left for submit's callback to dismiss.
                        return;
                    }
                    WinToast.toast(TornevelEditCompanyInfoActivity.this, result.getString("errorMsg"));
                } catch (Exception e) {
                    WinToast.toast(TornevelEditCompanyInfoActivity.this, R.string.system_reponse_data_error);
                }
                // Reached only on failure, where no bind request follows.
                LoadingDialog.dismissProgressDialog();
            }
        });
    }

    private void submit() {
        // Only uploaded images (type 1) are sent. The first path starts the string, a later main
        // image is put in front, and the rest are appended. Example: A, B (main), C gives "B,A,C";
        // if A is main it is already first.
        StringBuilder imgs = new StringBuilder();
        for (CompanyImageInfo info : imageAdapter.getImageList()) {
            if (info.getType() == 1) {
                String path = info.getPath();
                if (imgs.length() == 0) {
                    imgs.append(path);
                } else if (info.isMain()) {
                    imgs.insert(0, path + ",");
                } else {
                    imgs.append(",").append(path);
                }
            }
        }
        // The code is sent upper-cased, together with the adapter's string of deleted server
        // images.
        HttpManager.UserHttp().bindCompany(user.getToken(), comp_name.getText().toString().trim(),
                comp_code.getText().toString().trim().toUpperCase(), comp_manager.getText().toString().trim(),
                comp_mode.getTag().toString(), comp_type.getText().toString(), region(),
                comp_address.getText().toString().trim(), comp_business.getText().toString().trim(),
                imgs.toString(), imageAdapter.getDeleteHttpImageStr(), new ResultCallback<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.dismissProgressDialog();
                        try {
                            if ("0".equals(result.getString("status"))) {
                                onSaved(result.getJSONObject("result"));
                            } else {
                                WinToast.toast(TornevelEditCompanyInfoActivity.this, result.getString("errorMsg"));
                            }
                        } catch (Exception e) {
                            WinToast.toast(TornevelEditCompanyInfoActivity.this, R.string.system_reponse_data_error);
                        }
                    }
                });
    }

    private void onSaved(JSONObject result) {
        Gson gson = new Gson();
        // The response replaces the stored user, which is saved both as an object and as JSON.
        User newUser = gson.fromJson(result.toString(), User.class);
        TornevelContext.getInstance().setCurrentUser(newUser, gson.toJson(newUser));
        ArrayList<SysUserPrivs> privs = new ArrayList<SysUserPrivs>();
        JSONArray privsArray = result.optJSONArray("privs");
        // Without a privs array, an empty list is saved for the user.
        if (privsArray != null) {
            privs = gson.fromJson(privsArray.toString(), new TypeToken<ArrayList<SysUserPrivs>>() {
            }.getType());
        }
        TicketUIDBUtils.saveUserPrivs(privs, newUser.getUserName());
        // Other parts of the app can pick this up and act on the changed login state.
        sendBroadcast(new Intent("action_message_login"));
        WinToast.toast(this, R.string.activity_edit_company_info_success);
        finish();
    }
}
