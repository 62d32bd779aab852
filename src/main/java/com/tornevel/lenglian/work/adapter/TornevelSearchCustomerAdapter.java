/*
 * Shows company records, one row each with number, name, contact and contact phone. Callers append
 * results with addList and read them back with getList, and getView reuses row views through a
 * holder stored in each view's tag. Rows carry no listeners.
 */
package com.tornevel.lenglian.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.user.model.CompanyInfo;

import java.util.ArrayList;

public class TornevelSearchCustomerAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty. addList is the only method here that grows it, and nothing in this class
	 * removes from it.
	 */
	private ArrayList<CompanyInfo> data = new ArrayList<CompanyInfo>();

	public TornevelSearchCustomerAdapter(Context ctext){
		this.mLayoutInflater = LayoutInflater.from(ctext);
	}
	
	/**
	 * 列表中添加数据
	 * @param newList
	 */
	public void addList(ArrayList<CompanyInfo> newList){
		// Appends without notifying; call notifyDataSetChanged afterwards for the rows to show. A
		// null list makes addAll throw NullPointerException.
		data.addAll(newList);
	}
	
	/**
	 * 返回数据
	 * @return
	 */
	public ArrayList<CompanyInfo> getList(){
		// Returns the live backing list, not a copy.
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CompanyInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled view only if its tag holds a holder. Otherwise it inflates the row and
		// caches its four text views.
		if(convertView == null || convertView.getTag() == null){
			convertView = mLayoutInflater.inflate(R.layout.item_search_customer, null);
			holder = new ViewHolder();
			
			holder.comp_code = (TextView)convertView.findViewById(R.id.comp_code);
			holder.comp_name= (TextView)convertView.findViewById(R.id.comp_name);
			holder.compContact = (TextView)convertView.findViewById(R.id.compContact);
			holder.compContactPhone = (TextView)convertView.findViewById(R.id.compContactPhone);
	
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Every field is overwritten on each bind, so a recycled row never keeps a previous
		// company's text.
		CompanyInfo ccData = getItem(position);
		holder.comp_code.setText(ccData.getCompNo());
		holder.comp_name.setText(ccData.getCompName());
		holder.compContact.setText(ccData.getCompContact());
		holder.compContactPhone.setText(ccData.getCompContactPhone());
		
		return convertView;
	}
	
	static class ViewHolder{
		public TextView comp_code;
		public TextView comp_name;
		public TextView compContact;
		public TextView compContactPhone;
	}

}
