/*
 * Binds product certificate records to rows that show name, code, pd and pici text, each row with
 * an edit icon. Callers append records with addList and read the live list with getList, and
 * getView reuses row views through a ViewHolder held in each view's tag. Tapping the icon opens
 * the certificate editor with that row's record as the "data" extra, started for a result so the
 * host activity is called back when the editor closes.
 */
package com.tornevel.lenglian.work.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductCertActivity;
import com.tornevel.lenglian.work.model.ProductCert;

import java.util.ArrayList;

public class TornevelProductCertAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private ArrayList<ProductCert> data = new ArrayList<ProductCert>();
	private TornevelBaseActivity mContext;
	
	public TornevelProductCertAdapter(Context ctext){
		// The context must be an TornevelBaseActivity, or this cast throws ClassCastException.
		this.mContext = (TornevelBaseActivity) ctext;
		this.mLayoutInflater = LayoutInflater.from(ctext);
	}

	/**
	 * 列表中添加数据
	 * @param newList
	 */
	public void addList(ArrayList<ProductCert> newList){
		// Appends without notifying; call notifyDataSetChanged afterwards so the new rows appear.
		// A null list makes addAll throw NullPointerException.
		data.addAll(newList);
	}
	
	/**
	 * 返回数据
	 * @return
	 */
	public ArrayList<ProductCert> getList(){
		// Returns the live backing list, not a copy.
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ProductCert getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses a recycled view only if its tag holds a holder. Otherwise it inflates the row and
		// caches the four text views and the icon.
		if(convertView == null || convertView.getTag() == null){
			convertView = mLayoutInflater.inflate(R.layout.item_product_cert_list, null);
			holder = new ViewHolder();
			
			holder.product_name = (TextView)convertView.findViewById(R.id.product_name);
			holder.product_code = (TextView)convertView.findViewById(R.id.product_code);
			holder.pd = (TextView)convertView.findViewById(R.id.pd);
			holder.pici = (TextView)convertView.findViewById(R.id.pici);
			
			holder.item_edit = (ImageView)convertView.findViewById(R.id.item_edit);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Final so the click listener holds the record bound on this pass.
		final ProductCert item = getItem(position);
		
		holder.product_name.setText(item.getProname());
		holder.product_code.setText(item.getProcode());
		holder.pd.setText(item.getPd());
		holder.pici.setText(item.getPici());
		
		// The listener is replaced on every bind, so a recycled row never opens the certificate of
		// the row it showed before.
		holder.item_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TornevelAddOrEditProductCertActivity.class);
				// ProductCert travels whole in the intent, which compiles only because it is
				// Serializable or Parcelable.
				intent.putExtra("data", item);
				// Request 111: the host reloads the list when the editor returns 222.
				mContext.startActivityForResult(intent, 111);
			}
		});
		return convertView;
	}

	static class ViewHolder{
		public TextView product_name;
		public TextView product_code;
		public TextView pd;
		public TextView pici;
		
		public ImageView item_edit;
	}
}
