/*
 * Holds an append-only list of Dictionary entries that callers grow through addList. getList hands
 * back the live list rather than a copy. Rows are recycled through a ViewHolder kept in each row's
 * tag.
 */
package com.tornevel.lenglian.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.util.ArrayList;

/**
 * List adapter showing each Dictionary's key as one TextView row. The context must be an
 * TornevelBaseActivity or the constructor's cast throws.
 */
public class TornevelDictionaryAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private TornevelBaseActivity mContext;
    private ArrayList<Dictionary> data = new ArrayList<Dictionary>();

    public TornevelDictionaryAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = (TornevelBaseActivity) context;
    }

    /**
     * Appends to the existing entries without clearing them. It does not call
     * notifyDataSetChanged, so the caller must refresh the list view after adding.
     */
    public void addList(ArrayList<Dictionary> list) {
        this.data.addAll(list);
    }

    public ArrayList<Dictionary> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Dictionary getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        // A recycled view without a tag is treated like no view at all and is inflated afresh.
        // This way the cast in the else branch only meets views this adapter has tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_dictionary_list, null);
            mHolder = new ViewHolder();
            mHolder.value_name = (TextView) convertView.findViewById(R.id.value_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Dictionary dictionary = getItem(position);
        mHolder.value_name.setText(dictionary.getKey());
        return convertView;
    }

    static class ViewHolder {
        public TextView value_name;
    }
}
