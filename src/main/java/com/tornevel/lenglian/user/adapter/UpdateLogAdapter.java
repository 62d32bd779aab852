/*
 * List adapter for the version update log, binding version, time and change text into
 * item_update_log rows. Row views are reused through a ViewHolder stored as the view tag. Entries
 * are appended with addList, which does not redraw the list by itself.
 */
package com.tornevel.lenglian.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.user.model.UpdateLog;

import java.util.ArrayList;

/**
 * 描述：版本更新日志列表（版本号、时间、更新内容）
 */
public class UpdateLogAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<UpdateLog> data = new ArrayList<UpdateLog>();

    public UpdateLogAdapter(Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void addList(ArrayList<UpdateLog> lists) {
        // Appends in the order given and keeps earlier entries; callers must call
        // notifyDataSetChanged to show them.
        data.addAll(lists);
    }

    public ArrayList<UpdateLog> getList() {
        // Returns the live backing list, so changes made through it show after the next
        // notifyDataSetChanged.
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UpdateLog getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates when there is no view to reuse or the reused one lacks a holder tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_update_log, null);
            holder = new ViewHolder();
            holder.version = (TextView) convertView.findViewById(R.id.version);
            holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UpdateLog item = getItem(position);
        holder.version.setText(item.getVersion());
        holder.createtime.setText(item.getCreatetime());
        holder.content.setText(item.getContent());
        return convertView;
    }

    /**
     * Holds the three text views so each rebind skips findViewById.
     */
    static class ViewHolder {
        TextView version, createtime, content;
    }
}
