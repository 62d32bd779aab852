/*
 * Adapts customer tags to a list whose rows each show one tag name, caching the label view in a
 * ViewHolder attached as the row's tag.
 */
package com.tornevel.lenglian.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.model.CustomerType;

import java.util.ArrayList;

/**
 * 描述：客户标签列表
 */
public class TornevelCustomerTypeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<CustomerType> data = new ArrayList<CustomerType>();

    public TornevelCustomerTypeAdapter(Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the existing tags; no refresh is triggered here.
     */
    public void addList(ArrayList<CustomerType> lists) {
        data.addAll(lists);
    }

    public ArrayList<CustomerType> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomerType getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is treated like no view at all and re-inflated, so
        // the cast below only sees views this adapter created.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_customer_type, null);
            holder = new ViewHolder();
            holder.tag_name = (TextView) convertView.findViewById(R.id.tag_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tag_name.setText(getItem(position).getTagName());
        return convertView;
    }

    /**
     * Holds the row's label so getView skips findViewById when a row is reused.
     */
    static class ViewHolder {
        TextView tag_name;
    }
}
