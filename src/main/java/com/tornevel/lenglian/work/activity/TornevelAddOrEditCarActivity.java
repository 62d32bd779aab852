/*
 * Adds a truck, or edits one whose id arrives as a string extra; a missing or empty id means add.
 * In edit mode onCreate requests the truck detail and fills the four fields from the parsed
 * result. The date field opens a date popup that is created once in onCreate. save() requires
 * plate, driver name and mobile, then sends addTruck or editTruck with the trimmed values and the
 * date text to one shared callback.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.Car;

import org.json.JSONObject;

/**
 * 描述：新增或编辑车辆，编辑时由 id 传入车辆编号并先取回车辆；保存成功后返回 222
 */
public class TornevelAddOrEditCarActivity extends TornevelBaseActivity {

    private User user;
    private String id;
    private EditText plateNumber, userRealName, userMobile;
    private TextView nextCheckDate;
    private DateChoosePopupWindow dcpw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_car, true);
        user = TornevelContext.getInstance().getCurrentUser();
        // TextUtils.isEmpty treats a missing extra and an empty one alike, so both give add mode.
        id = getIntent().getStringExtra("id");
        setTitle(getResources().getString(TextUtils.isEmpty(id) ? R.string.add_car_title : R.string.edit_car_title));
        setRightText(getResources().getString(R.string.save));
        plateNumber = findView(R.id.plateNumber);
        userRealName = findView(R.id.userRealName);
        userMobile = findView(R.id.userMobile);
        nextCheckDate = findView(R.id.nextCheckDate);
        // Created once here, unlike the warehouse type popup, and reused on every tap of the date
        // field.
        dcpw = new DateChoosePopupWindow(this, null);
        dcpw.setType(2);
        nextCheckDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dcpw.showPopupWindow(getMenu(), nextCheckDate);
            }
        });
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The save listener is already set, so a save tapped before the detail reply arrives is
        // checked against whatever the fields hold at that moment.
        if (!TextUtils.isEmpty(id)) {
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().getTruckDetail(user.getToken(), id, new StatusCallback(this) {
                @Override
                public void onOk(JSONObject jsonObject) throws Exception {
                    // The truck is parsed from the result string with Gson. If result is absent,
                    // getString throws out of onOk and the fields stay unfilled.
                    Car car = new Gson().fromJson(jsonObject.getString("result"), Car.class);
                    plateNumber.setText(car.getPlateNumber());
                    userRealName.setText(car.getUserRealName());
                    userMobile.setText(car.getUserMobile());
                    nextCheckDate.setText(car.getNextCheckDate());
                }
            });
        }
    }

    private void save() {
        // Checks run in field order and stop at the first empty one. That field gets focus, so the
        // user lands where the toast points.
        if (TextUtils.isEmpty(plateNumber.getText().toString().trim())) {
            plateNumber.requestFocus();
            WinToast.toast(this, "车牌号不能为空");
        } else if (TextUtils.isEmpty(userRealName.getText().toString().trim())) {
            userRealName.requestFocus();
            WinToast.toast(this, "司机姓名不能为空");
        } else if (TextUtils.isEmpty(userMobile.getText().toString().trim())) {
            userMobile.requestFocus();
            WinToast.toast(this, "司机手机号不能为空");
        } else {
            LoadingDialog.showProgressDialog(this);
            // Values are trimmed once and shared by both requests. The next check date is not
            // required and is sent exactly as shown, so it may be empty.
            String plate = plateNumber.getText().toString().trim();
            String driver = userRealName.getText().toString().trim();
            String mobile = userMobile.getText().toString().trim();
            if (TextUtils.isEmpty(id)) {
                HttpManager.WorkHttp().addTruck(user.getToken(), plate, driver, mobile, nextCheckDate.getText().toString(), editDetail);
            } else {
                HttpManager.WorkHttp().editTruck(user.getToken(), id, plate, driver, mobile, nextCheckDate.getText().toString(), editDetail);
            }
        }
    }

    /**
     * Built at construction time from the activity and shared by add and edit.
     */
    ResultCallback editDetail = StatusCallback.saved(this);
}
