// 替身：代替项目内附带的滚轮控件库（wheelview）副本中的 AbstractWheelTextAdapter1，只含本项目调用的成员。
package com.tornevel.lenglian.thirdparty.lib.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 描述：文字滚轮适配器。每项由 itemResource 布局生成，文字放在 itemTextResource 的 TextView 里
 * （为 0 时布局本身就是 TextView）；初始选中项用大字号，其余用小字号
 */
public abstract class AbstractWheelTextAdapter1 {
    protected Context context;
    private int itemResource;
    private int itemTextResource;
    private int currentItem;
    private int maxsize;
    private int minsize;
    private ArrayList<View> textViews = new ArrayList<>();

    protected AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource,
                                        int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** 已生成的各项文字 TextView，供调用方按选中项调整字号 */
    public ArrayList<View> getTestViews() {
        return textViews;
    }

    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        textView.setText(getItemText(index));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == currentItem ? maxsize : minsize);
        return view;
    }
}
