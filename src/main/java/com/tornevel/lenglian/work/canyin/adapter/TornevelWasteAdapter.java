package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.Waste;

import java.util.ArrayList;

/**
 * 描述：餐厨废弃物回收记录列表
 */
public class TornevelWasteAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<Waste> list = new ArrayList<>();

    public TornevelWasteAdapter(Activity context) {
        this.mContext = context;
    }

    public ArrayList<Waste> getList() {
        return list;
    }

    public void addList(ArrayList<Waste> data) {
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Waste getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_waste, viewGroup, false);
        }
        Waste item = list.get(position);
        ((TextView) view.findViewById(R.id.hs_compname)).setText(item.getHsCompname());
        ((TextView) view.findViewById(R.id.hs_date)).setText(item.getHsDate());
        ((TextView) view.findViewById(R.id.number)).setText(item.getNumber() + " " + item.getUnit());
        return view;
    }
}
