/*
 * Shows a list of Pdk records in an Android list view, one row per record with seven text fields.
 * Callers append records with addList, and the list view reads them back through getCount, getItem
 * and getView, where getView fills a recycled or newly inflated row. getList returns the live
 * backing list, so edits made through it appear on the next redraw. addList does not redraw by
 * itself, so callers call notifyDataSetChanged afterwards.
 */
package com.tornevel.lenglian.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.Pdk;

import java.util.ArrayList;

public class PdkManagerAdapter extends BaseAdapter {

	private TornevelBaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing store for the rows; it starts empty and is only appended to in this class, so
	 * positions follow insertion order.
	 */
	private ArrayList<Pdk> data = new ArrayList<Pdk>();
	
	public PdkManagerAdapter(Context context){
		super();
		mLayoutInflater = LayoutInflater.from(context);
		// The context must be an TornevelBaseActivity, or this cast throws ClassCastException.
		mContext = (TornevelBaseActivity) context;
	}
	
	/**
	 * Appends every element of the argument after the existing rows; an empty list changes
	 * nothing.
	 */
	public void addList(ArrayList<Pdk> data){
		this.data.addAll(data);
	}
	
	public ArrayList<Pdk> getList(){
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Pdk getItem(int position) {
		return data.get(position);
	}

	/**
	 * Every row reports id 0, so row ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only if it carries a ViewHolder tag; otherwise the layout is
		// inflated afresh and its seven TextViews are looked up once and kept in the tag, so later
		// binds skip findViewById.
		if(convertView == null || convertView.getTag() == null){  
			convertView = mLayoutInflater.inflate(R.layout.item_pdk_manager, null);  
			holder = new ViewHolder();
			holder.proname = (TextView) convertView.findViewById(R.id.proname);
			holder.procode = (TextView) convertView.findViewById(R.id.procode);
			holder.proipc = (TextView) convertView.findViewById(R.id.proipc);
			holder.procount = (TextView) convertView.findViewById(R.id.procount);
			holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holder.sentityname = (TextView) convertView.findViewById(R.id.sentityname);
			holder.entityname = (TextView) convertView.findViewById(R.id.entityname);
			convertView.setTag(holder);  
		}else{  
			holder = (ViewHolder) convertView.getTag();  
		}
		// Every field is rewritten on each bind, because a recycled row still shows the texts of
		// the record it displayed before.
		Pdk item = getItem(position);
		holder.proname.setText(item.getProname());
		holder.procode.setText(item.getProcode());
		holder.proipc.setText(item.getProipc());
		holder.procount.setText(item.getProcount());
		holder.createtime.setText(item.getCreatetime());
		holder.sentityname.setText(item.getSentityname());
		holder.entityname.setText(item.getEntityname());
		return convertView;
	}
	
	/**
	 * Caches one row's TextView references and is attached as the tag of each inflated row.
	 */
	static class ViewHolder{
		public TextView proname;
		public TextView procode;
		public TextView proipc;
		public TextView procount;
		public TextView createtime;
		public TextView sentityname;
		public TextView entityname;
	}
}
