/*
 * Shows a full-screen popup with three lists for province, city and county, read from a local
 * SQLite region table by parent code. Picking a row fills the next list with that row's children.
 * Picking a row with no children, or a county, closes the popup and sends the chosen levels to the
 * PopupWindowRefreshUI callback. The province and city fields carry the choice between the three
 * click listeners, while each RegionAdapter holds its own rows and highlighted index. Showing and
 * dismissing are reported to the callback too.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.Region;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.SQLdm;

import java.util.ArrayList;

/**
 * 描述：省、市、区县三级地区选择（表 region_20201211），选中后回调 refreshViewUI(省, 市, 区县)，未选的级别为 null。
 * isShowAll 为 true 时市、区县列首行为“全省”“全市”，其 stepcode 为 "-1"，ostepname/ostepcode 为上级地区
 */
public class AddressChoosePopupWindow extends PopupWindow {

    private Activity mActivity;
    private PopupWindowRefreshUI refresh;
    private boolean isShowAll;
    private RegionAdapter provinceAdapter, cityAdapter, countyAdapter;
    /**
     * Choices made so far; city is cleared whenever a new province is tapped.
     */
    private Region province, city;

    public AddressChoosePopupWindow(Activity activity, Region current, PopupWindowRefreshUI refresh, boolean isShowAll) {
        super(activity);
        this.mActivity = activity;
        this.refresh = refresh;
        this.isShowAll = isShowAll;
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_address_choose, null);
        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        provinceAdapter = new RegionAdapter();
        cityAdapter = new RegionAdapter();
        countyAdapter = new RegionAdapter();
        ListView provinceList = (ListView) view.findViewById(R.id.province);
        ListView cityList = (ListView) view.findViewById(R.id.city);
        ListView countyList = (ListView) view.findViewById(R.id.county);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        countyList.setAdapter(countyAdapter);
        // Top-level rows are those whose parentstepcode is "0"; -1 leaves none of them
        // highlighted.
        provinceAdapter.setData(queryChildren("0"), -1);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                province = provinceAdapter.data.get(position);
                city = null;
                // Handing the same list back only moves the highlight to the tapped row.
                provinceAdapter.setData(provinceAdapter.data, position);
                ArrayList<Region> cities = childrenOf(province, R.string.address_choose_whole_province);
                // A province with no cities is itself the final choice and is reported with null
                // city and county.
                if (cities.isEmpty()) {
                    choose(province, null, null);
                } else {
                    cityAdapter.setData(cities, -1);
                    // Emptying the county list drops counties left over from the previously chosen
                    // province.
                    countyAdapter.setData(new ArrayList<Region>(), -1);
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                city = cityAdapter.data.get(position);
                cityAdapter.setData(cityAdapter.data, position);
                // A "-1" stepcode marks the synthetic whole-province row, which has no children to
                // query, so tapping it ends the choice.
                ArrayList<Region> counties = "-1".equals(city.getStepcode())
                        ? new ArrayList<Region>() : childrenOf(city, R.string.address_choose_whole_city);
                if (counties.isEmpty()) {
                    // city may be that synthetic row. With isShowAll and a province of three
                    // cities, the list shows four rows, and tapping row 0 reports (province,
                    // whole-province row, null).
                    choose(province, city, null);
                } else {
                    countyAdapter.setData(counties, -1);
                }
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When isShowAll is set, the county passed here may be the synthetic whole-city
                // row.
                choose(province, city, countyAdapter.data.get(position));
            }
        });

        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AddressChoosePopupWindow.this.refresh != null) {
                    AddressChoosePopupWindow.this.refresh.onDismissView();
                }
            }
        });
    }

    /**
     * Works as a toggle: calling again while visible closes the popup instead of showing it twice.
     */
    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            setFocusable(true);
            showAsDropDown(parent, 0, 0);
            if (refresh != null) {
                // onShowView is only sent on the showing branch; the closing branch reports
                // through the dismiss listener instead.
                refresh.onShowView();
            }
        }
    }

    private void choose(Region province, Region city, Region county) {
        // The popup is dismissed first, so the dismiss listener's onDismissView also reaches the
        // callback alongside refreshViewUI.
        dismiss();
        if (refresh != null) {
            refresh.refreshViewUI(province, city, county);
        }
    }

    /**
     * 下级地区；isShowAll 时首行为代表上级整体的“全省/全市”
     */
    private ArrayList<Region> childrenOf(Region parent, int wholeNameRes) {
        // The whole-level row is added only when real children exist, so a leaf region still
        // returns an empty list and ends the choice. A parent with two children gives three rows,
        // with the whole row at index 0.
        ArrayList<Region> list = queryChildren(parent.getStepcode());
        if (isShowAll && !list.isEmpty()) {
            Region whole = new Region();
            whole.setStepcode("-1");
            whole.setStepname(mActivity.getString(wholeNameRes));
            // The whole row's own stepcode is only the "-1" marker, so the parent's code and name
            // go into ostepcode and ostepname for the receiver to use.
            whole.setOstepcode(parent.getStepcode());
            whole.setOstepname(parent.getStepname());
            list.add(0, whole);
        }
        return list;
    }

    private ArrayList<Region> queryChildren(String parentCode) {
        ArrayList<Region> list = new ArrayList<Region>();
        // The parent code is bound through the ? placeholder, not joined into the SQL text.
        Cursor cursor = new SQLdm().openDatabase(mActivity).rawQuery(
                "select * from region_20201211 where parentstepcode=?", new String[]{parentCode});
        // Each result row becomes a Region with five columns read by name. The cursor is closed
        // once every row has been read.
        while (cursor.moveToNext()) {
            Region region = new Region();
            region.setId(cursor.getString(cursor.getColumnIndex("id")));
            region.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
            region.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
            region.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
            region.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
            list.add(region);
        }
        cursor.close();
        return list;
    }

    /**
     * Holds one level's rows and highlighted index. The outer click listeners read its data field
     * directly to find the tapped Region.
     */
    private class RegionAdapter extends BaseAdapter {
        private ArrayList<Region> data = new ArrayList<Region>();
        private int current = -1;

        void setData(ArrayList<Region> data, int current) {
            // Keeps the given list itself rather than a copy, then redraws.
            this.data = data;
            this.current = current;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Region getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating with the parent and false applies the row layout's parameters without
                // attaching the view, which the ListView does itself.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_choose_region, parent, false);
            }
            TextView msg = (TextView) convertView.findViewById(R.id.msg);
            msg.setText(getItem(position).getStepname());
            // -1 matches no position, so a freshly filled list shows no highlight.
            if (position == current) {
                msg.setTextColor(mActivity.getResources().getColor(R.color.white));
                msg.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
            } else {
                msg.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
                msg.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
            }
            return convertView;
        }
    }
}
