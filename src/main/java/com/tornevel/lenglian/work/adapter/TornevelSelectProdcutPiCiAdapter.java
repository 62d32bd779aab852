/*
 * Shows SelectPiCi records in a list view, one row per record with four text fields and a status
 * label. Records are appended with addList and read back by the list view through getCount,
 * getItem and getView, which binds each record into a recycled or newly inflated row. The status
 * label is picked from the record's status code rather than copied from it.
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
import com.tornevel.lenglian.work.model.SelectPiCi;

import java.util.ArrayList;

public class TornevelSelectProdcutPiCiAdapter extends BaseAdapter {

	private TornevelBaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing store for the rows, only appended to by addList, so positions follow insertion
	 * order.
	 */
	private ArrayList<SelectPiCi> data = new ArrayList<SelectPiCi>();
	
	public TornevelSelectProdcutPiCiAdapter(Context context){
		super();
		mLayoutInflater = LayoutInflater.from(context);
		// The context must be an TornevelBaseActivity; any other Context makes this cast throw
		// ClassCastException.
		mContext = (TornevelBaseActivity) context;
	}
	
	public void addList(ArrayList<SelectPiCi> data){
		this.data.addAll(data);
	}
	
	public ArrayList<SelectPiCi> getList(){
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SelectPiCi getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only if it has a ViewHolder tag; otherwise the layout is
		// inflated and its five TextViews are cached in a new holder stored as the tag.
		if(convertView == null || convertView.getTag() == null){  
			convertView = mLayoutInflater.inflate(R.layout.item_select_product_pici_list, null);  
			holder = new ViewHolder();
			holder.pd = (TextView) convertView.findViewById(R.id.pd);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.proname = (TextView) convertView.findViewById(R.id.proname);
			holder.deptName = (TextView) convertView.findViewById(R.id.deptName);
			holder.ipc = (TextView) convertView.findViewById(R.id.ipc);
			convertView.setTag(holder);  
		}else{  
			holder = (ViewHolder) convertView.getTag();  
		}
		final SelectPiCi item = getItem(position);
		holder.pd.setText(item.getPd());
		holder.proname.setText(item.getProname());
		holder.deptName.setText(item.getDeptname());
		holder.ipc.setText(item.getIpc());
		
		// Only a status of exactly "0" gives the first label; any other value, including null,
		// gives the second, and calling equals on the constant keeps a null status from throwing.
		// For example "1" and null both show the second label.
		if("0".equals(item.getStatus())){
			holder.status.setText("自建");
		}else{
			holder.status.setText("上游流转");
		}
		
		return convertView;
	}
	
	/**
	 * Holds one row's TextView references, stored as the row's tag.
	 */
	static class ViewHolder{
		public TextView pd;
		public TextView status;
		public TextView proname;
		public TextView deptName;
		public TextView ipc;
	}
}
