/*
 * Shows a list of regions as single text rows and highlights the row whose code matches the
 * adapter's current code. Callers fill the list with addList and pick the highlighted region with
 * setCurrent. Neither call refreshes the list on its own, so notifyDataSetChanged must follow for
 * the change to show. Each getView call compares the row's code with current again, so the
 * highlight follows whatever current holds at draw time.
 */
package com.tornevel.lenglian.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.NewRegion;

import java.util.ArrayList;

public class ChooseRegionAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<NewRegion> data = new ArrayList<NewRegion>();
    private TornevelBaseActivity mContext;
    /**
     * Code of the highlighted region. While it is null, equals never matches, so no row is
     * highlighted.
     */
    private String current = null;

    public ChooseRegionAdapter(Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        // The context must be an TornevelBaseActivity; any other Context throws ClassCastException
        // here.
        this.mContext = (TornevelBaseActivity) context;
    }

    public String getCurrent() {
        return current;
    }

    /**
     * Only stores the code; rows already drawn keep their old colours until the adapter is
     * notified.
     */
    public void setCurrent(String current) {
        this.current = current;
    }

    /**
     * Appends without clearing, so calling twice with the same regions shows them twice.
     */
    public void addList(ArrayList<NewRegion> lists) {
        data.addAll(lists);
    }

    public ArrayList<NewRegion> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public NewRegion getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder in its tag; otherwise a fresh row
        // is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_choose_region, null);
            holder = new ViewHolder();
            holder.msg = (TextView) convertView.findViewById(R.id.msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewRegion bs = this.getItem(position);
        holder.msg.setText(bs.getName());
        // The selected row gets white text on the chosen background, and every other row gets the
        // normal colours. Both branches are needed because a recycled row may still carry the
        // other style.
        if(bs.getCode().equals(current)){
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.msg.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
        }else{
            holder.msg.setTextColor(mContext.getResources().getColor(R.color.view_text_color_2));
            holder.msg.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView msg;
    }

}
