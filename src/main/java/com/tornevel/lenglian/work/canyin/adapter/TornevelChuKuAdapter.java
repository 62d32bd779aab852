package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.ChuKu;

import java.util.ArrayList;

/**
 * 描述：出库记录列表
 */
public class TornevelChuKuAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<ChuKu> list = new ArrayList<>();

    public TornevelChuKuAdapter(Activity context) {
        this.mContext = context;
    }

    public ArrayList<ChuKu> getList() {
        return list;
    }

    public void addList(ArrayList<ChuKu> data) {
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChuKu getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_chu_ku, viewGroup, false);
        }
        ChuKu item = list.get(position);
        ((TextView) view.findViewById(R.id.product_name)).setText(item.getProname());
        ((TextView) view.findViewById(R.id.product_code)).setText(item.getProcode());
        ((TextView) view.findViewById(R.id.number)).setText(item.getNumber() + " " + item.getUnit());
        ((TextView) view.findViewById(R.id.createtime)).setText(item.getCreatetime());
        return view;
    }
}
