/*
 * Shows TjjUse records in a list view, with the product and name, planned and actual quantities
 * with their unit, use date, creation time and a state label. Only rows in state "0" show edit and
 * delete buttons. Edit stores the tapped record in current and opens the edit form for request
 * code 555. Delete asks for confirmation, calls delTjjUse with the current user's token, and then
 * either removes the row locally or, when it was the last row, asks the hosting activity to reload
 * through onRefresh.
 */
package com.tornevel.lenglian.work.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditTjjUseActivity;
import com.tornevel.lenglian.work.model.TjjUse;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelTjjUseAdapter extends BaseAdapter {

	private TornevelBaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	
	
	private ArrayList<TjjUse> data = new ArrayList<TjjUse>();
	
	/**
	 * The record whose edit button was last tapped; it stays null until the first edit tap or a
	 * setCurrent call, and a delete does not clear it.
	 */
	private TjjUse current;
	
	public void setCurrent(TjjUse current) {
		this.current = current;
	}
	
	public TjjUse getCurrent() {
		return current;
	}
	
	
	public TornevelTjjUseAdapter(Context context){
		super();
		mLayoutInflater = LayoutInflater.from(context);
		// The context must be an TornevelBaseActivity. The delete flow calls its onRefresh, and edit
		// uses its startActivityForResult.
		mContext = (TornevelBaseActivity) context;
	}
	
	public void addList(ArrayList<TjjUse> data){
		this.data.addAll(data);
	}
	
	public ArrayList<TjjUse> getList(){
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TjjUse getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only if it has a ViewHolder tag; otherwise the layout is
		// inflated and its seven TextViews and two button layouts are cached in a new holder.
		if(convertView == null || convertView.getTag() == null){  
			convertView = mLayoutInflater.inflate(R.layout.item_tjj_use_manager, null);  
			holder = new ViewHolder();
			holder.proname = (TextView) convertView.findViewById(R.id.proname);
			holder.gdShuliang = (TextView) convertView.findViewById(R.id.gdShuliang);
			holder.tjjname = (TextView) convertView.findViewById(R.id.tjjname);
			holder.sjShuliang = (TextView) convertView.findViewById(R.id.sjShuliang);
			holder.useDate = (TextView) convertView.findViewById(R.id.useDate);
			holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.item_edit = (LinearLayout) convertView.findViewById(R.id.item_edit);
			holder.item_delete = (LinearLayout) convertView.findViewById(R.id.item_delete);
			convertView.setTag(holder);  
		}else{  
			holder = (ViewHolder) convertView.getTag();  
		}
		final TjjUse item = getItem(position);
		holder.proname.setText(item.getProname());
		holder.tjjname.setText(item.getTjjname());
		// Quantity and unit are joined with no separator, e.g. "5" and "kg" give "5kg".
		holder.gdShuliang.setText(item.getGdShuliang() + item.getUnit());
		holder.sjShuliang.setText(item.getSjShuliang() + item.getUnit());
		holder.createtime.setText(item.getCreatetime());
		holder.useDate.setText(item.getUseDate());
		
		// Only a state of exactly "0" counts as editable: the buttons are made visible and their
		// listeners reattached on every bind. Any other state, including null, hides both, and
		// because GONE views take no clicks, listeners left from an earlier bind of a recycled row
		// cannot fire.
		if("0".equals(item.getState())){
			holder.state.setText(R.string.activity_add_or_edit_tjj_use_1);
			holder.item_edit.setVisibility(View.VISIBLE);
			holder.item_delete.setVisibility(View.VISIBLE);
			
			
			//删除
			holder.item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
							LoadingDialog.showProgressDialog(mContext);
							// The record's id and the current user's token identify what to
							// delete; the progress dialog shown above is dismissed first in
							// onSuccess.
							HttpManager.WorkHttp().delTjjUse(
									TornevelContext.getInstance().getCurrentUser().getToken(), 
									item.getId(), new ResultCallback(mContext) {
								
								@Override
								public void onSuccess(JSONObject result) {
									LoadingDialog.dismissProgressDialog();
									// A null response gets its own toast instead of throwing; a
									// response missing status or errorMsg throws JSONException,
									// which is caught to show the data-error toast.
									if(result != null){
										try {
											if(result.getString("status").equals("0")){
												Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
												// With more than one row loaded, the deleted item is
												// removed locally and the list redrawn. When it was
												// the only row, the local list is left as is and the
												// activity's onRefresh reloads it instead. For
												// example, deleting from a one-row list triggers a
												// reload rather than leaving an empty local list.
												if(data.size() > 1){
													data.remove(item);
													notifyDataSetChanged();
												}else{
													mContext.onRefresh();
												}
											}else{
												Toast.makeText(mContext, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											Toast.makeText(mContext, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(mContext, R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
									}
								}
								
								// These empty overrides replace ResultCallback's own onFinished
								// and onCancelled for this request.
								@Override
								public void onFinished() {
								}
								
								@Override
								public void onCancelled(Callback.CancelledException cex) {
								}
							});
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
				}
			});

			holder.item_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// current is set before the activity starts, so it names the record being
					// edited when the result for code 555 comes back; only the id and an isEdit
					// flag go in the Intent.
					current = item;
					Intent intent = new Intent(mContext, TornevelAddOrEditTjjUseActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("isEdit", true);
					mContext.startActivityForResult(intent, 555);
				}
			});
			
		}else{
			holder.state.setText(R.string.activity_add_or_edit_tjj_use_2);
			holder.item_edit.setVisibility(View.GONE);
			holder.item_delete.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds one row's views; item_edit and item_delete are shown or hidden per row according to
	 * its state.
	 */
	static class ViewHolder{
		public TextView proname;
		public TextView tjjname;
		public TextView gdShuliang;
		public TextView sjShuliang;
		public TextView useDate;
		public TextView createtime;
		public TextView state;
		public LinearLayout item_edit;
		public LinearLayout item_delete;
	}
}
