/*
 * Supply form on top of BusyFormActivity with six EditTexts (proname, guige, shuliang, danjia,
 * address, detail). Edit mode fills them from detail keys with the same names. Saving requires a
 * category, proname, danjia and detail, then sends the trimmed values with the category to the
 * publish or update request.
 */
package com.tornevel.lenglian.user.activity;

import android.widget.EditText;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;

import org.json.JSONObject;

/**
 * 描述：发布或修改供应信息（修改时 extra "id"）
 */
public class TornevelAddOrEditGongYingActivity extends BusyFormActivity {

    private EditText proname, guige, shuliang, danjia, address, detail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_or_edit_gongying;
    }

    @Override
    protected String initForm(boolean isEdit) {
        proname = findView(R.id.proname);
        guige = findView(R.id.guige);
        shuliang = findView(R.id.shuliang);
        danjia = findView(R.id.danjia);
        address = findView(R.id.address);
        detail = findView(R.id.detail);
        // Field lookups must happen here, after BusyFormActivity has inflated the layout and
        // before any detail arrives.
        return getResources().getString(isEdit ? R.string.edit_gongying_title : R.string.add_gongying_title);
    }

    @Override
    protected void requestDetail(String token, ResultCallback callback) {
        HttpManager.BusyHttp().getGongYingDetail(token, id, callback);
    }

    @Override
    protected void fillForm(JSONObject r) {
        // optString returns an empty string for missing keys, so absent fields show blank.
        proname.setText(r.optString("proname"));
        guige.setText(r.optString("guige"));
        shuliang.setText(r.optString("shuliang"));
        danjia.setText(r.optString("danjia"));
        address.setText(r.optString("address"));
        detail.setText(r.optString("detail"));
    }

    @Override
    protected String check() {
        // Checks run in order, so only the first missing item is reported; guige, shuliang and
        // address are optional.
        if (ptypeId().isEmpty()) {
            return "请选择所属类型";
        }
        if (text(proname).isEmpty()) {
            return "请输入产品名称";
        }
        if (text(danjia).isEmpty()) {
            return "请输入单价";
        }
        if (text(detail).isEmpty()) {
            return "请输入产品描述";
        }
        return null;
    }

    @Override
    protected void save(String token, String longitude, String latitude, ResultCallback callback) {
        // Arguments are positional: three slots always get empty strings, and the order must match
        // the request method's parameters.
        if (id == null) {
            HttpManager.BusyHttp().publishProductSupply(token, ptypeId(), text(ptype), "", text(proname), text(guige), text(shuliang),
                    text(danjia), "", text(address), text(detail), "", longitude, latitude, callback);
        } else {
            HttpManager.BusyHttp().updateProductSupply(token, id, ptypeId(), text(ptype), "", text(proname), text(guige), text(shuliang),
                    text(danjia), "", text(address), text(detail), "", longitude, latitude, callback);
        }
    }
}
