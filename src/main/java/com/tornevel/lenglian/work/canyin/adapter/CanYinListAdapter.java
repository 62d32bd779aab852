/*
 * Base list adapter that holds an item list and a row layout id. getView inflates the layout only
 * when no recycled view is given, then passes the row and its item to the subclass's bind.
 */
package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 描述：餐饮记录列表的公共部分：数据、行布局；每行的内容由子类填写
 */
public abstract class CanYinListAdapter<T> extends BaseAdapter {

    protected Activity mContext;
    /**
     * getList returns this same list, so changes made through it appear only after the caller
     * notifies the adapter.
     */
    private ArrayList<T> list = new ArrayList<>();
    private int layout;

    public CanYinListAdapter(Activity context, int layout) {
        this.mContext = context;
        this.layout = layout;
    }

    public ArrayList<T> getList() {
        return list;
    }

    /**
     * Appends without calling notifyDataSetChanged, so callers must call it themselves. A null
     * argument throws.
     */
    public void addList(ArrayList<T> data) {
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(layout, viewGroup, false);
        }
        // Recycled views keep the previous item's content, so bind must set every field it uses.
        bind(view, list.get(position));
        return view;
    }

    /**
     * 填写一行
     */
    protected abstract void bind(View view, T item);
}
