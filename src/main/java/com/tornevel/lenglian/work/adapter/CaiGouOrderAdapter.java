/*
 * Backs a list of purchase orders. Callers append orders with addList, and getView fills each row
 * from its order. The row's share button hands that order to the host activity, but only when the
 * host implements PopupWindowRefreshUI.
 */
package com.tornevel.lenglian.work.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.work.model.CaiGouOrder;

import java.util.ArrayList;

/**
 * 描述：采购单列表；分享交给实现 PopupWindowRefreshUI 的页面（refreshViewUI(采购单)）
 */
public class CaiGouOrderAdapter extends BaseAdapter {

    private ArrayList<CaiGouOrder> data = new ArrayList<CaiGouOrder>();
    private LayoutInflater mLayoutInflater;
    /**
     * Null when the host activity does not implement the interface; share taps are then ignored.
     */
    private PopupWindowRefreshUI refreshUI;
    private CaiGouOrder current;

    public CaiGouOrderAdapter(Activity context) {
        mLayoutInflater = LayoutInflater.from(context);
        if (context instanceof PopupWindowRefreshUI) {
            refreshUI = (PopupWindowRefreshUI) context;
        }
    }

    public void addList(ArrayList<CaiGouOrder> list) {
        // Appends without notifying; callers must call notifyDataSetChanged afterwards.
        data.addAll(list);
    }

    public ArrayList<CaiGouOrder> getList() {
        // Returns the live backing list, so changes made through it affect the adapter directly.
        return data;
    }

    public void setCurrent(CaiGouOrder current) {
        this.current = current;
    }

    public CaiGouOrder getCurrent() {
        return current;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CaiGouOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old texts and listener, so every field and the share listener
        // are rewritten below to match this position.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_caigou_order, parent, false);
        }
        final CaiGouOrder item = getItem(position);
        ((TextView) convertView.findViewById(R.id.billNo)).setText(item.getBillNumber());
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getOentityname());
        ((TextView) convertView.findViewById(R.id.createtime)).setText(item.getCreatetime());
        ((TextView) convertView.findViewById(R.id.createuser)).setText(item.getCreateuser());
        // The listener captures the final item, so a recycled row shares the order it now shows,
        // not the one it was created for.
        convertView.findViewById(R.id.item_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshUI != null) {
                    refreshUI.refreshViewUI(item);
                }
            }
        });
        return convertView;
    }
}
