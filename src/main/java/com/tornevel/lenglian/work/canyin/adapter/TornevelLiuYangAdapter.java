package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.LiuYang;

import java.util.ArrayList;

/**
 * 描述：留样记录列表
 */
public class TornevelLiuYangAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<LiuYang> list = new ArrayList<>();

    public TornevelLiuYangAdapter(Activity context) {
        this.mContext = context;
    }

    public ArrayList<LiuYang> getList() {
        return list;
    }

    public void addList(ArrayList<LiuYang> data) {
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LiuYang getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_liu_yang, viewGroup, false);
        }
        LiuYang item = list.get(position);
        ((TextView) view.findViewById(R.id.product_name)).setText(item.getProname());
        ((TextView) view.findViewById(R.id.number)).setText(item.getNumber() + " " + item.getUnit());
        ((TextView) view.findViewById(R.id.ly_date)).setText(item.getLyDate());
        ((TextView) view.findViewById(R.id.ly_user)).setText(item.getLyUser());
        return view;
    }
}
