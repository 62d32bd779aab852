/*
 * Builds a menu of the current user's privileges under the "餐饮管理" group, with one inflated row per
 * entry showing its icon and name. Each row carries its privilege as the view tag. A tap launches
 * the activity named in that privilege's link path, passing the query pairs as string extras.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.utils.TicketUIDBUtils;
import com.tornevel.lenglian.user.model.SysUserPrivs;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TornevelCanYinManagerActivity extends TornevelBaseActivity implements View.OnClickListener {

    private LinearLayout content_layout;

    ImageOptions.Builder builder;

    private ArrayList<SysUserPrivs> itemList = new ArrayList<SysUserPrivs>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_can_yin_manager_new, true);
        setTitle(getResources().getString(R.string.activity_can_yin_manager_4));
        content_layout = findView(R.id.content_layout);
        // Shared by every row: the default square icon shows while an icon loads and when loading
        // fails.
        builder = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.square_icon_default)
                .setFailureDrawableId(R.mipmap.square_icon_default).setFadeIn(true);
        // Fills itemList for the logged-in user. getCurrentUser is dereferenced directly, so a
        // user must already be logged in.
        TicketUIDBUtils.getUserPrivs("餐饮管理",
                TornevelContext.getInstance().getCurrentUser().getUserName(), itemList);
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_can_yin_manager, content_layout, false);
            SysUserPrivs userPrivs = itemList.get(i);
            ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);
            x.image().bind(iconImg, ImageUtils.getImageUrl(userPrivs.getIconClass()), builder.build());
            // onClick reads the privilege back from this tag. Views with no tag are ignored there.
            view.setTag(userPrivs);
            view.setOnClickListener(this);
            name.setText(userPrivs.getUsmeName());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content_layout.addView(view, layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            SysUserPrivs uPrivs = (SysUserPrivs) v.getTag();
            String usfuLinkPath = uPrivs.getUsfuLinkPath();
            if (!TextUtils.isEmpty(usfuLinkPath)) {
                Intent intent = new Intent();
                // Link path format is class?key=value&key=value. Example: "a.B?x=1&y=2" opens a.B
                // with string extras x="1" and y="2". Each pair must contain "="; an empty value
                // is passed as "".
                String[] splitArr = usfuLinkPath.split("[?]");
                // The text before "?" is used as a class name within this app's own package.
                intent.setClassName(this, splitArr[0]);
                if (splitArr.length > 1) {
                    String[] params = splitArr[1].split("[&]");
                    for (String param : params) {
                        String[] paramKV = param.split("[=]", -1);
                        intent.putExtra(paramKV[0], paramKV[1]);
                    }
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    WinToast.toast(this, "请下载最新版本APP!");
                }
            }
        }
    }
}
