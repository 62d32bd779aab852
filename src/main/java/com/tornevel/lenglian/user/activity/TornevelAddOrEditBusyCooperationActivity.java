/*
 * Cooperation form on top of BusyFormActivity: besides the shared category, it has a cooperation
 * type chosen from a popup and a required description. The CooperationType object is shared with
 * the popup, which changes it and then calls refreshViewUI, so the label is redrawn from the
 * object. The type is sent as its numeric value, and two argument slots are always passed as empty
 * strings.
 */
package com.tornevel.lenglian.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.CooperationType;
import com.tornevel.lenglian.common.dialog.CooperationTypePopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;

import org.json.JSONObject;

/**
 * 描述：发布或修改合作信息（修改时 extra "id"），合作类型默认寻求合作
 */
public class TornevelAddOrEditBusyCooperationActivity extends BusyFormActivity implements PopupWindowRefreshUI {

    private TextView htype;
    private EditText decription;
    private CooperationType type = new CooperationType();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_or_edit_busy_cooperation;
    }

    @Override
    protected String initForm(boolean isEdit) {
        htype = findView(R.id.htype);
        decription = findView(R.id.decription);
        // New forms start with type 1; in edit mode fillForm replaces it once the detail loads.
        type.setType(1);
        htype.setText(type.getTypeName());
        htype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, each working on the same type object.
                new CooperationTypePopupWindow(TornevelAddOrEditBusyCooperationActivity.this, type,
                        TornevelAddOrEditBusyCooperationActivity.this).showPopupWindow(getMenu());
            }
        });
        return getResources().getString(isEdit ? R.string.edit_cooperation_title : R.string.add_cooperation_title);
    }

    @Override
    public void refreshViewUI(Object... args) {
        // The arguments are ignored; the label is read back from the shared type.
        htype.setText(type.getTypeName());
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }

    @Override
    protected void requestDetail(String token, ResultCallback callback) {
        HttpManager.BusyHttp().getHezuoDetail(token, id, callback);
    }

    @Override
    protected void fillForm(JSONObject r) {
        // A missing or non-numeric htype makes Integer.valueOf throw NumberFormatException.
        type.setType(Integer.valueOf(r.optString("htype")));
        htype.setText(type.getTypeName());
        decription.setText(r.optString("decription"));
    }

    @Override
    protected String check() {
        // Only the description is required here; unlike the other forms, no category is demanded.
        if (text(decription).isEmpty()) {
            return "请输入合作描述";
        }
        return null;
    }

    @Override
    protected void save(String token, String longitude, String latitude, ResultCallback callback) {
        String htypeValue = String.valueOf(type.getType());
        // A null id publishes a new post; any other id updates that record.
        if (id == null) {
            HttpManager.BusyHttp().publishHezuo(token, ptypeId(), text(ptype), htypeValue, "", "", text(decription),
                    longitude, latitude, callback);
        } else {
            HttpManager.BusyHttp().updateHezuo(token, id, ptypeId(), text(ptype), htypeValue, "", "", text(decription),
                    longitude, latitude, callback);
        }
    }
}
