/*
 * Backs a product-type ListView, drawing each type's name and one chosen row. Rows come from an
 * internal list that addList fills. When a filter text is set, only types whose name contains that
 * text are counted, returned and drawn. The chosen index is compared against positions in that
 * filtered order.
 */
package com.tornevel.lenglian.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.model.ProType;

import java.util.ArrayList;

/**
 * 描述：商品类型列表，current 为选中行；设置 condition 后只显示名称含该文字的类型
 */
public class ProductTypeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<ProType> data = new ArrayList<ProType>();
    /**
     * -1 matches no position, so no row is highlighted until setCurrent gives an index.
     */
    private int current = -1;
    private String condition;

    public ProductTypeAdapter(Context context) {
        super();
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged for rows to be redrawn with
     * the new highlight.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Like setCurrent, this does not refresh the view; getCount and getItem pick up the new filter
     * on their next call.
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Appends after any rows already held, keeps duplicates and does not refresh the view.
     */
    public void addList(ArrayList<ProType> lists) {
        data.addAll(lists);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it affect the rows shown.
     */
    public ArrayList<ProType> getList() {
        return data;
    }

    /**
     * 按 condition 过滤后的行
     */
    private ArrayList<ProType> getShowList() {
        // A null or empty condition returns the backing list itself; otherwise a new filtered list
        // is built on every getCount and getItem call.
        if (TextUtils.isEmpty(condition)) {
            return data;
        }
        ArrayList<ProType> list = new ArrayList<ProType>();
        for (ProType type : data) {
            // The test is a case-sensitive substring match, and null names never match. For
            // example, names Apple, Pineapple and Pear with condition "apple" keep only Pineapple.
            if (type.getPtypeName() != null && type.getPtypeName().contains(condition)) {
                list.add(type);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return getShowList().size();
    }

    @Override
    public ProType getItem(int position) {
        return getShowList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a recycled view that already carries a holder tag is reused; any other view is
        // replaced by a fresh inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_choose_region, null);
            holder = new ViewHolder();
            holder.msg = (TextView) convertView.findViewById(R.id.msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.msg.setText(getItem(position).getPtypeName());
        // position counts rows of the filtered list, the same order the index from setCurrent
        // refers to.
        if (position == current) {
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.msg.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
        } else {
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.view_text_color_2));
            holder.msg.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView msg;
    }
}
