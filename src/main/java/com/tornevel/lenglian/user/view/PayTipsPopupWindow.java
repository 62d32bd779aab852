package com.tornevel.lenglian.user.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelPayActivity;

/**
 * 描述：会员年费即将到期提醒
 */
public class PayTipsPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private TextView content;

    public PayTipsPopupWindow(Activity activity) {
        super(activity);
        this.mActivity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.core_popupwindow_pay_tips, null);
        content = (TextView) view.findViewById(R.id.pay_tips_content);
        view.findViewById(R.id.pay_tips_pay).setOnClickListener(this);
        view.findViewById(R.id.pay_tips_close).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * 在 anchor 下方显示
     * @param anchor 锚点
     * @param chargetodate 会员到期日期
     */
    public void showPopupWindow(View anchor, String chargetodate) {
        content.setText(mActivity.getString(R.string.core_pay_tips_content, chargetodate));
        if (!isShowing()) {
            showAsDropDown(anchor, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_tips_pay) {
            Intent intent = new Intent(mActivity, TornevelPayActivity.class);
            intent.putExtra("title", "安徽冷链年费");
            intent.putExtra("type", "0");
            intent.putExtra("payType", "0");
            mActivity.startActivity(intent);
        }
        dismiss();
    }
}
