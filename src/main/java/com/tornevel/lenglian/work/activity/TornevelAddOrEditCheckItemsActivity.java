/*
 * Records one round of checks. onCreate loads the user's own check items and adds one
 * CheckItemView per item, seeded with the item's name and maximum score. save() collects a
 * CheckList from each row in display order and stops without sending if any row returns null.
 * Otherwise it posts the list as JSON with the user's real name. Nothing from an earlier record is
 * loaded, so the screen only adds.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.CheckItem;
import com.tornevel.lenglian.work.model.CheckList;
import com.tornevel.lenglian.work.view.CheckItemView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 描述：新增检测记录：按“我的检测项目”逐项填写得分，保存成功后返回 222
 */
public class TornevelAddOrEditCheckItemsActivity extends TornevelBaseActivity {

    private User user;
    private LinearLayout check_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_check_items, true);
        user = TornevelContext.getInstance().getCurrentUser();
        check_list = findView(R.id.check_list);
        setTitle(getResources().getString(R.string.add_check_items_title));
        setRightText(getResources().getString(R.string.save));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        HttpManager.WorkHttp().getPrivateCheckItems(user.getToken(), new StatusCallback(this) {
            @Override
            public void onOk(JSONObject jsonObject) throws Exception {
                ArrayList<CheckItem> items = new Gson().fromJson(jsonObject.getString("result"), new TypeToken<ArrayList<CheckItem>>() {
                }.getType());
                // An empty list only warns here. The loop adds no rows, and save() later shows the
                // same toast.
                if (items.isEmpty()) {
                    WinToast.toast(TornevelAddOrEditCheckItemsActivity.this, "请先设置我的检测项目");
                }
                for (CheckItem item : items) {
                    CheckList checkList = new CheckList();
                    checkList.setChecktypename(item.getChecktypename());
                    checkList.setMax(item.getMax());
                    // Inflated with attachToRoot false and added by hand, then given its CheckList
                    // after it is in the layout.
                    CheckItemView view = (CheckItemView) LayoutInflater.from(TornevelAddOrEditCheckItemsActivity.this).inflate(R.layout.item_check_item, check_list, false);
                    check_list.addView(view);
                    view.setCheckList(checkList);
                }
            }
        });
    }

    private void save() {
        ArrayList<CheckList> list = new ArrayList<>();
        // Rows are read by position, so the JSON keeps the order in which the items came back from
        // the server.
        for (int i = 0; i < check_list.getChildCount(); i++) {
            CheckList checkList = ((CheckItemView) check_list.getChildAt(i)).getCheckList();
            // A null CheckList stops the save, and this method shows no message for it.
            if (checkList == null) {
                return;
            }
            list.add(checkList);
        }
        if (list.isEmpty()) {
            WinToast.toast(this, "请先设置我的检测项目");
            return;
        }
        LoadingDialog.showProgressDialog(this);
        // The callback is made fresh on each save instead of being held in a field as the other
        // screens do.
        HttpManager.WorkHttp().addCheckRecord(user.getToken(), new Gson().toJson(list), user.getUserRealName(), StatusCallback.saved(this));
    }
}
