/*
 * Shows one TicketOrder per row, writing its bill number, creation time, creating user and remark
 * into the item_canyin_order text views. Reuse, list handling and inflating come from
 * CanYinListAdapter.
 */
package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.model.TicketOrder;

/**
 * 描述：餐饮订单列表
 */
public class TornevelCanYinOrderAdapter extends CanYinListAdapter<TicketOrder> {

    public TornevelCanYinOrderAdapter(Activity context) {
        super(context, R.layout.item_canyin_order);
    }

    /**
     * Each of the four fields is rewritten on every call, so a recycled row shows no stale text.
     */
    @Override
    protected void bind(View view, TicketOrder item) {
        ((TextView) view.findViewById(R.id.bill_number)).setText(item.getBillNumber());
        ((TextView) view.findViewById(R.id.createtime)).setText(item.getCreatetime());
        ((TextView) view.findViewById(R.id.createuser)).setText(item.getCreateuser());
        ((TextView) view.findViewById(R.id.remark)).setText(item.getRemark());
    }
}
