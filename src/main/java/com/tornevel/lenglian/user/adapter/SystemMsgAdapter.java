/*
 * List adapter for system messages, binding an unread marker, title and creation time into
 * item_system_msg rows. Rows are reused through a ViewHolder kept as the view tag. Items are
 * appended with addList or read and changed through getList, which returns the adapter's own list.
 */
package com.tornevel.lenglian.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.user.model.SystemMsg;

import java.util.ArrayList;

/**
 * 描述：系统消息列表（未读标记、标题、时间）
 */
public class SystemMsgAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<SystemMsg> data = new ArrayList<SystemMsg>();

    public SystemMsgAdapter(Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void addList(ArrayList<SystemMsg> lists) {
        data.addAll(lists);
    }

    public ArrayList<SystemMsg> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SystemMsg getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            // Also reached for a recycled view that carries no tag, so every bound row has a
            // holder.
            convertView = mLayoutInflater.inflate(R.layout.item_system_msg, null);
            holder = new ViewHolder();
            holder.read_flag = (TextView) convertView.findViewById(R.id.read_flag);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only readFlag "1" counts as read; any other value, null included, shows the dot.
        // INVISIBLE rather than GONE keeps the dot's space, so titles line up in read and unread
        // rows.
        SystemMsg item = getItem(position);
        // 未读消息前显示圆点
        holder.read_flag.setVisibility("1".equals(item.getReadFlag()) ? View.INVISIBLE : View.VISIBLE);
        holder.title.setText(item.getTitle());
        holder.createtime.setText(item.getCreatetime());
        return convertView;
    }

    /**
     * Caches the three views found once per inflated row, so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView read_flag, title, createtime;
    }
}
