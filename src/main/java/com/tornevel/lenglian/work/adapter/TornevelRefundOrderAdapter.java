/*
 * Shows TicketOrder records as read-only rows of bill number, name, remark and creation time.
 * Callers append records with addList and read the backing list with getList, while getView reuses
 * row views through a holder kept in each view's tag. No listeners are attached here, so any row
 * clicks are handled by the host list.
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
import com.tornevel.lenglian.work.model.TicketOrder;

import java.util.ArrayList;

public class TornevelRefundOrderAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private ArrayList<TicketOrder> data = new ArrayList<TicketOrder>();
	private TornevelBaseActivity mContext;
	
	public TornevelRefundOrderAdapter(Context ctext){
		this.mLayoutInflater = LayoutInflater.from(ctext);
		// The context must be an TornevelBaseActivity, or this cast throws ClassCastException.
		mContext = (TornevelBaseActivity) ctext;
	}

	/**
	 * 列表中添加数据
	 * @param newList
	 */
	public void addList(ArrayList<TicketOrder> newList){
		// Appends without notifying; call notifyDataSetChanged afterwards so the new rows appear.
		// A null list makes addAll throw NullPointerException.
		data.addAll(newList);
	}
	
	/**
	 * 返回数据
	 * @return
	 */
	public ArrayList<TicketOrder> getList(){
		// Returns the live backing list, not a copy, so changes made through it alter the rows
		// shown.
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TicketOrder getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only when its tag holds a holder. Otherwise the row layout is
		// inflated and its four text views are looked up once.
		if(convertView == null || convertView.getTag() == null){
			convertView = mLayoutInflater.inflate(R.layout.item_refund_order_manager, null);
			holder = new ViewHolder();
			
			holder.billNo = (TextView)convertView.findViewById(R.id.billNo);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.remark = (TextView)convertView.findViewById(R.id.remark);
			holder.createtime = (TextView)convertView.findViewById(R.id.createtime);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// All four fields are written on every bind, so a recycled row keeps no text from its
		// previous order.
		final TicketOrder item = getItem(position);
		
		holder.billNo.setText(item.getBillNumber());
		holder.name.setText(item.getOentityname());
		holder.remark.setText(item.getRemark());
		holder.createtime.setText(item.getCreatetime());
		return convertView;
	}

	static class ViewHolder{
		public TextView billNo;
		public TextView name;
		public TextView remark;
		public TextView createtime;
	}
}
