/*
 * List adapter for the user's orders, binding goods name, payment status, quantity, amount and
 * order time into item_my_order rows. Rows are reused through a ViewHolder stored as the view tag.
 * Data is appended with addList or changed through the list returned by getList.
 */
package com.tornevel.lenglian.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.user.model.PayOrder;

import java.util.ArrayList;

/**
 * 描述：我的订单列表（商品、数量、金额、支付状态、下单时间）
 */
public class MyOrderListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<PayOrder> data = new ArrayList<PayOrder>();

    public MyOrderListAdapter(Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void addList(ArrayList<PayOrder> lists) {
        data.addAll(lists);
    }

    public ArrayList<PayOrder> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PayOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag is handled like a missing one and inflated again, so the
        // cast below always sees a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            // Inflated with no parent, so the layout parameters on the row's root element are not
            // applied.
            convertView = mLayoutInflater.inflate(R.layout.item_my_order, null);
            holder = new ViewHolder();
            holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);// 商品
            holder.status = (TextView) convertView.findViewById(R.id.status);// 支付状态
            holder.paycount = (TextView) convertView.findViewById(R.id.paycount);// 数量
            holder.money = (TextView) convertView.findViewById(R.id.money);// 金额
            holder.createtime = (TextView) convertView.findViewById(R.id.createtime);// 下单时间
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayOrder item = getItem(position);
        holder.goods_name.setText(item.getGoodsName());
        // Only status "1" picks my_order_status_1; any other value, null included, shows
        // my_order_status_0. The int overload of setText loads the string resource.
        holder.status.setText("1".equals(item.getStatus()) ? R.string.my_order_status_1 : R.string.my_order_status_0);
        // Formats, for example, paycount 3 as "x3" and money 25.5 as "¥ 25.5".
        holder.paycount.setText("x" + item.getPaycount());
        holder.money.setText("¥ " + item.getMoney());
        holder.createtime.setText(item.getCreatetime());
        return convertView;
    }

    static class ViewHolder {
        TextView goods_name, status, paycount, money, createtime;
    }
}
