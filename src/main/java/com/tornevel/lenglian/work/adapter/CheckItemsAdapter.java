/*
 * Turns check records into list rows: each row shows the record's time and a text block with one
 * line per check item.
 */
package com.tornevel.lenglian.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.model.CheckDetail;
import com.tornevel.lenglian.work.model.CheckList;

import java.util.ArrayList;

/**
 * 描述：检测记录列表：检测时间与各项得分（项目 得分/满分）
 */
public class CheckItemsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<CheckDetail> data = new ArrayList<CheckDetail>();

    public CheckItemsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends only; the caller refreshes the list.
     */
    public void addList(ArrayList<CheckDetail> list) {
        data.addAll(list);
    }

    public ArrayList<CheckDetail> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CheckDetail getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reused rows are not re-inflated; both texts are overwritten below on every bind.
            convertView = mLayoutInflater.inflate(R.layout.item_check_items_list, null);
        }
        CheckDetail item = getItem(position);
        StringBuilder sb = new StringBuilder();
        // A record without a check list shows an empty content block.
        if (item.getCheckList() != null) {
            for (CheckList check : item.getCheckList()) {
                // The newline goes only between entries, so there is no trailing blank line.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                // Line format is name, space, result, slash, maximum; for example, an item A
                // scored 8 of a maximum 10 renders as "A 8/10".
                sb.append(check.getChecktypename()).append(" ").append(check.getCheckresult()).append("/").append(check.getMax());
            }
        }
        ((TextView) convertView.findViewById(R.id.createtime)).setText(item.getCreatetime());
        ((TextView) convertView.findViewById(R.id.content)).setText(sb.toString());
        return convertView;
    }
}
