package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.model.TicketOrder;

import java.util.ArrayList;

/**
 * 描述：餐饮订单列表
 */
public class TornevelCanYinOrderAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<TicketOrder> list = new ArrayList<>();

    public TornevelCanYinOrderAdapter(Activity context) {
        this.mContext = context;
    }

    public ArrayList<TicketOrder> getList() {
        return list;
    }

    public void addList(ArrayList<TicketOrder> data) {
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TicketOrder getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_canyin_order, viewGroup, false);
        }
        TicketOrder item = list.get(position);
        ((TextView) view.findViewById(R.id.bill_number)).setText(item.getBillNumber());
        ((TextView) view.findViewById(R.id.createtime)).setText(item.getCreatetime());
        ((TextView) view.findViewById(R.id.createuser)).setText(item.getCreateuser());
        ((TextView) view.findViewById(R.id.remark)).setText(item.getRemark());
        return view;
    }
}
