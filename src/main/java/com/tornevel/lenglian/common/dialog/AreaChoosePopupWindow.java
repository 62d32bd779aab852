/*
 * Builds a full-screen region picker with three columns (province, city, county), backed by a
 * local SQLite region table. Each column lists the rows whose parentstepcode equals the stepcode
 * of the row picked in the column before it. The constructor picks the starting column from the
 * passed region's stepcode length, loads that column, and wires click listeners that reload the
 * next column and its adapter on each pick. regionCurrent is the shared state: each real pick
 * replaces it, and a column's leading placeholder row ends the choice with the region picked one
 * level up. After the window is dismissed, the result goes to the PopupWindowRefreshUI callback.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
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
 * 
 * @ClassName: AreaChoosePopupWindow 
 * 选择地区-弹窗
 */
public class AreaChoosePopupWindow extends PopupWindow {
	private Activity mActivity;
	private PopupWindowRefreshUI refreshUI;
	private View conentView;	
	private ListView province, city, county;
	private LinearLayout city_layout, county_layout;
	private AreaAdapter provinceAdapter, cityAdapter, countyAdapter;
	private ArrayList<Region> provinceData = new ArrayList<Region>();
	private ArrayList<Region> cityData = new ArrayList<Region>();
	private ArrayList<Region> countyData = new ArrayList<Region>();
	/**
	 * Row positions picked in each column; -1 matches no position, so no row is highlighted until
	 * the first tap. AreaAdapter reads these to shade rows.
	 */
	private int provinceClick = -1, cityClick = -1, countyClick = -1;
	private SQLdm sqlDm; 
	private LayoutInflater mLayoutInflater;
	/**
	 * Selection reported when the picker finishes. Every non-placeholder tap replaces it with the
	 * tapped row's Region.
	 */
	private Region regionCurrent;
	
	public AreaChoosePopupWindow(Activity mActivity, Region regionCurrent, PopupWindowRefreshUI refreshUI){
		this.mActivity = mActivity;
		this.refreshUI = refreshUI;
		this.regionCurrent = regionCurrent;
		mLayoutInflater = LayoutInflater.from(mActivity);
		conentView = mLayoutInflater.inflate(R.layout.popupwindow_area_choose, null);
		setContentView(conentView);
	    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	    // A non-null background lets the popup close on outside touches and the back key on older
	    // Android versions.
	    setBackgroundDrawable(new BitmapDrawable());
	    	    
	    province = (ListView) conentView.findViewById(R.id.province);
	    city = (ListView) conentView.findViewById(R.id.city);
	    county = (ListView) conentView.findViewById(R.id.county);
	    
	    city_layout = (LinearLayout) conentView.findViewById(R.id.city_layout);
	    county_layout = (LinearLayout) conentView.findViewById(R.id.county_layout);
	    
	    // A six-character stepcode opens only the third column, filled with that region's
	    // children. Its placeholder row lets the user keep the passed region as the answer.
	    if(this.regionCurrent != null && this.regionCurrent.getStepcode().length() == 6){//选择的是乡镇
	    	province.setVisibility(View.GONE);
	    	city.setVisibility(View.GONE);
	    	county_layout.setVisibility(View.GONE);
	    	county.setVisibility(View.VISIBLE);
	    	
	    	// The placeholder Region has only stepname set. Click handlers recognise it by
	    	// comparing names with the same string resource, so a database row with an equal name
	    	// would be taken as the placeholder.
	    	Region region = new Region();
			region.setStepname(mActivity.getString(R.string.popupwindow_area_3));
			countyData.add(region);
			
			sqlDm = new SQLdm();
			SQLiteDatabase db = sqlDm.openDatabase(mActivity);//打开数据库
			// Children are found by binding the parent's stepcode as a query argument. Each column
			// is reloaded this way on every pick.
			Cursor cursor=db.rawQuery("select * from region_20201211 where parentstepcode=?", new String[]{this.regionCurrent.getStepcode()});//执行条件筛选
			Region regionTemp = null;
			while(cursor.moveToNext()){
				regionTemp = new Region();
				regionTemp.setId(cursor.getString(cursor.getColumnIndex("id")));
				regionTemp.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
				regionTemp.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));	
				regionTemp.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));	
				regionTemp.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));	
				countyData.add(regionTemp);
		    }
			// The cursor is closed once every row has been copied into Region objects, so the
			// lists do not depend on it afterwards.
			cursor.close();
	    }else if(this.regionCurrent != null && this.regionCurrent.getStepcode().length() == 4){//选择的是城市
	    	province.setVisibility(View.GONE);
	    	city_layout.setVisibility(View.GONE);
	    	city.setVisibility(View.VISIBLE);
	    	
	    	// The city column is hidden in this mode, so the county area is given a weight of 2
	    	// and the county list a weight of 1 to share the remaining width.
	    	LinearLayout.LayoutParams lparCity = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
	    	county_layout.setLayoutParams(lparCity);
	    	
	    	LinearLayout.LayoutParams lparCounty = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	    	county.setLayoutParams(lparCounty);
	    	
	    	Region region = new Region();
			region.setStepname(mActivity.getString(R.string.popupwindow_area_2));
			cityData.add(region);
			
			sqlDm = new SQLdm();
			SQLiteDatabase db = sqlDm.openDatabase(mActivity);//打开数据库
			Cursor cursor=db.rawQuery("select * from region_20201211 where parentstepcode=?", new String[]{this.regionCurrent.getStepcode()});//执行条件筛选
			Region regionTemp = null;
			while(cursor.moveToNext()){
				regionTemp = new Region();
				regionTemp.setId(cursor.getString(cursor.getColumnIndex("id")));
				regionTemp.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
				regionTemp.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));	
				regionTemp.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));	
				regionTemp.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));	
				cityData.add(regionTemp);
		    }
			cursor.close();
	    }else{//省 - 市 - 区/县
	    	this.regionCurrent = new Region();
	    	
	    	Region region = new Region();
			region.setStepname(mActivity.getString(R.string.popupwindow_area_1));
			provinceData.add(region);
			
			sqlDm = new SQLdm();
			SQLiteDatabase db = sqlDm.openDatabase(mActivity);//打开数据库
			// Top-level rows are those whose parentstepcode is "0". The province placeholder
			// reports this same "0" as its stepcode.
			Cursor cursor=db.rawQuery("select * from region_20201211 where parentstepcode=?", new String[]{"0"});//执行条件筛选
			Region regionTemp = null;
			while(cursor.moveToNext()){
				regionTemp = new Region();
				regionTemp.setId(cursor.getString(cursor.getColumnIndex("id")));
				regionTemp.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
				regionTemp.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));	
				regionTemp.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));	
				regionTemp.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));	
				provinceData.add(regionTemp);
		    }
			cursor.close();
	    }
	    
		// The second argument (1, 2 or 3) tells each adapter which click index and which shades to
		// use. All three adapters wrap the live lists, which the click handlers mutate in place.
		provinceAdapter = new AreaAdapter(provinceData, 1);
		cityAdapter = new AreaAdapter(cityData, 2);
		countyAdapter = new AreaAdapter(countyData, 3);
		province.setAdapter(provinceAdapter);
		city.setAdapter(cityAdapter);
		county.setAdapter(countyAdapter);
		
		province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position is stored before notifyDataSetChanged, so the redraw moves the
				// highlight to the tapped row.
				provinceClick = position;
				provinceAdapter.notifyDataSetChanged();				
				Region region = provinceData.get(position);
				// The placeholder row ends the choice at the top level: regionCurrent gets
				// stepcode "0" and the placeholder's name.
				if(region.getStepname().equals(mActivity.getString(R.string.popupwindow_area_1))){//选择的是全省
					city.setVisibility(View.GONE);
					county.setVisibility(View.GONE);
					AreaChoosePopupWindow.this.regionCurrent.setStepcode("0");
					AreaChoosePopupWindow.this.regionCurrent.setStepname(mActivity.getString(R.string.popupwindow_area_1));
					// dismiss runs before the callback, so the listener sees the window already
					// closed.
					dismiss();
					setNameAndCode();
				}else{
					// The tapped province becomes regionCurrent. A later tap on the city
					// placeholder therefore reports this province.
					AreaChoosePopupWindow.this.regionCurrent = region;
					city.setVisibility(View.VISIBLE);
					// The county list is hidden because its rows belong to the previously picked
					// city.
					county.setVisibility(View.GONE);
					
					// The list is cleared, and the placeholder is put back at index 0 before the
					// new province's cities are loaded. This keeps the placeholder first in the
					// list.
					cityData.clear();
					
					Region region2 = new Region();
					region2.setStepname(mActivity.getString(R.string.popupwindow_area_2));
					cityData.add(region2);
					
					sqlDm = new SQLdm();
					SQLiteDatabase db = sqlDm.openDatabase(mActivity);//打开数据库
					Cursor cursor=db.rawQuery("select * from region_20201211 where parentstepcode=?", new String[]{region.getStepcode()});//执行条件筛选
					Region regionTemp = null;
					while(cursor.moveToNext()){
						regionTemp = new Region();
						regionTemp.setId(cursor.getString(cursor.getColumnIndex("id")));
						regionTemp.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
						regionTemp.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));	
						regionTemp.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));	
						regionTemp.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));	
						cityData.add(regionTemp);
				    }
					cursor.close();
					cityAdapter.notifyDataSetChanged();
				}				
			}
		});
		
		city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				cityClick = position;
				cityAdapter.notifyDataSetChanged();				
				Region region = cityData.get(position);
				// On the city placeholder, regionCurrent is left unchanged. The result is then the
				// picked province, or, in four-character mode, the region passed in.
				if(region.getStepname().equals(mActivity.getString(R.string.popupwindow_area_2))){//选择的是全市
					county.setVisibility(View.GONE);
					dismiss();
					setNameAndCode();
				}else{
					AreaChoosePopupWindow.this.regionCurrent = region;
					county.setVisibility(View.VISIBLE);					
					countyData.clear();
					
					Region region2 = new Region();
					region2.setStepname(mActivity.getString(R.string.popupwindow_area_3));
					countyData.add(region2);
					
					sqlDm = new SQLdm();
					SQLiteDatabase db = sqlDm.openDatabase(mActivity);//打开数据库
					Cursor cursor=db.rawQuery("select * from region_20201211 where parentstepcode=?", new String[]{region.getStepcode()});//执行条件筛选
					Region regionTemp = null;
					while(cursor.moveToNext()){
						regionTemp = new Region();
						regionTemp.setId(cursor.getString(cursor.getColumnIndex("id")));
						regionTemp.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
						regionTemp.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));	
						regionTemp.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));	
						regionTemp.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));	
						countyData.add(regionTemp);
				    }
					cursor.close();
					countyAdapter.notifyDataSetChanged();
				}				
			}
		});
		
		county.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				countyClick = position;
				countyAdapter.notifyDataSetChanged();				
				Region region = countyData.get(position);
				// Only a real county replaces regionCurrent. The county placeholder reports the
				// current city, or, in six-character mode, the region passed in. Either way the
				// window closes.
				if(!region.getStepname().equals(mActivity.getString(R.string.popupwindow_area_3))){//选择的不是全县
					AreaChoosePopupWindow.this.regionCurrent = region;
				}
				dismiss();
				setNameAndCode();
			}
		});
	}
	
	/**
	 * 显示popupWindow
	 */
	public void showPopupWindow(View parent) {
		// Calling this while the window is shown closes it, so the same trigger toggles the
		// picker.
		if(this.isShowing()){
			this.dismiss();
		}else{
			this.setFocusable(true);
			// parent only supplies the window token. The full-screen popup is placed at the
			// top-left corner of that window.
			this.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
		}	
	}
	
	/**
	 * Adapter for one column. It reads the outer click indices and inflater, so a highlight change
	 * needs only notifyDataSetChanged.
	 */
	public class AreaAdapter extends BaseAdapter {
		private ArrayList<Region> data;
		private int type = 1;

		public AreaAdapter(ArrayList<Region> d, int type) {
			this.data = d;
			this.type = type;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the item id. Regions carry no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {			
			// A fresh row is inflated on every call rather than reusing the recycled view.
			View v = mLayoutInflater.inflate(R.layout.item_area_popupwindow, null);			
			TextView name = (TextView) v.findViewById(R.id.name);
			LinearLayout bg_layout = (LinearLayout) v.findViewById(R.id.bg_layout);
			
			// The shades step down by column. Each column's selected shade equals the unselected
			// background of the next column, so a picked row blends into the list it opened.
			if(type == 1){
				if(provinceClick == position){
					bg_layout.setBackgroundColor(Color.parseColor("#F3F3F3"));
				}else{
					bg_layout.setBackgroundColor(Color.WHITE);
				}
			}else if(type == 2){
				if(cityClick == position){
					bg_layout.setBackgroundColor(Color.parseColor("#E5E5E5"));
				}else{
					bg_layout.setBackgroundColor(Color.parseColor("#F3F3F3"));
				}
			}else if(type == 3){
				if(countyClick == position){
					bg_layout.setBackgroundColor(Color.parseColor("#D5D5D5"));
				}else{
					bg_layout.setBackgroundColor(Color.parseColor("#E5E5E5"));
				}
			}
			
			name.setText(data.get(position).getStepname());			
			return v;
		}

	}
	
	
	/**
	 * 设置姓名和ID
	 */
	private void setNameAndCode(){
		// When no callback was given, the selection is simply not reported.
		if(refreshUI != null){
			refreshUI.refreshViewUI(regionCurrent);
		}			
	}
	
}
