package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.JuCan;

import java.util.ArrayList;

/**
 * 描述：聚餐记录列表
 */
public class TornevelJuCanAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<JuCan> list = new ArrayList<>();

    public TornevelJuCanAdapter(Activity context) {
        this.mContext = context;
    }

    public ArrayList<JuCan> getList() {
        return list;
    }

    public void addList(ArrayList<JuCan> data) {
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JuCan getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ju_can, viewGroup, false);
        }
        JuCan item = list.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.jc_date)).setText(item.getJcDate());
        ((TextView) view.findViewById(R.id.renshu)).setText(item.getRenshu());
        return view;
    }
}
