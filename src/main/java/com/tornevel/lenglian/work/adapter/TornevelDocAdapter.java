/*
 * Adapts documents to a list whose rows show each document's title and creation time.
 */
package com.tornevel.lenglian.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.model.DocDetail;

import java.util.ArrayList;

/**
 * 描述：文档列表：标题与发布时间
 */
public class TornevelDocAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<DocDetail> data = new ArrayList<DocDetail>();

    public TornevelDocAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addList(ArrayList<DocDetail> list) {
        // Appends only; the caller calls notifyDataSetChanged.
        data.addAll(list);
    }

    public ArrayList<DocDetail> getList() {
        // Live backing list, not a copy.
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DocDetail getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside the list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its views; both texts are overwritten below, so no stale values
        // remain.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_doc_list, null);
        }
        DocDetail item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.createtime)).setText(item.getCreatetime());
        return convertView;
    }
}
