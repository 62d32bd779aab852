/*
 * Shows Site records in a list view, one row per site with its name, a first-station label,
 * address and creation time, plus a bar of add, edit and delete buttons. getView binds each row
 * and, unless the hosting activity's isChoose flag is set, wires the buttons. Add opens the user
 * form with the site's deptId and deptName, and edit opens the site form for a result under
 * request code 111. Delete asks for confirmation, calls delBumen with the current user's token,
 * and on a "0" status drops the row from the backing list and redraws.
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

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditUserInfoActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditSiteActivity;
import com.tornevel.lenglian.work.model.Site;

import java.util.ArrayList;

import org.json.JSONObject;

public class TornevelSiteAdapter extends BaseAdapter {

	private TornevelBaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing store for the rows; addList appends to it, and a successful delete removes from it.
	 */
	private ArrayList<Site> data = new ArrayList<Site>();
	
	public TornevelSiteAdapter(Context context){
		super();
		mLayoutInflater = LayoutInflater.from(context);
		// The context must be an TornevelBaseActivity, because isChoose and startActivityForResult
		// are read from it.
		mContext = (TornevelBaseActivity) context;
	}
	
	public void addList(ArrayList<Site> data){
		this.data.addAll(data);
	}
	
	public ArrayList<Site> getList(){
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Site getItem(int position) {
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
		// inflated and its four TextViews and four button containers are cached in a new holder.
		if(convertView == null || convertView.getTag() == null){  
			convertView = mLayoutInflater.inflate(R.layout.item_site_list, null);  
			holder = new ViewHolder();
			holder.deptName = (TextView) convertView.findViewById(R.id.deptName);
			holder.isfirst = (TextView) convertView.findViewById(R.id.isfirst);
			holder.deptAddress = (TextView) convertView.findViewById(R.id.deptAddress);
			holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holder.edit = (LinearLayout) convertView.findViewById(R.id.edit);
			holder.item_edit = (LinearLayout) convertView.findViewById(R.id.item_edit);
			holder.item_delete = (LinearLayout) convertView.findViewById(R.id.item_delete);
			holder.item_add = (LinearLayout) convertView.findViewById(R.id.item_add);
			convertView.setTag(holder);  
		}else{  
			holder = (ViewHolder) convertView.getTag();  
		}
		// item is final so the click listeners below capture this row's Site; the listeners are
		// replaced on each bind, so a recycled row acts on the record it now shows.
		final Site item = getItem(position);
		holder.deptName.setText(item.getDeptName());
		// Only isfirst exactly "0" gives the first-station label; any other value, including null,
		// gives the other label.
		if("0".equals(item.getIsfirst())){
			holder.isfirst.setText("首站站点");
		}else{
			holder.isfirst.setText("非首站站点");
		}
		
		holder.deptAddress.setText(item.getDeptAddress());
		holder.createtime.setText(item.getCreatetime());
		
		// In choose mode the whole button bar is GONE and no listeners are set; listeners left
		// from an earlier bind stay on the hidden views, but GONE views take no clicks.
		if(mContext.isChoose){
			holder.edit.setVisibility(View.GONE);
		}else{
			holder.edit.setVisibility(View.VISIBLE);
			holder.item_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,TornevelAddOrEditUserInfoActivity.class);
					intent.putExtra("deptId", item.getDeptId());
					intent.putExtra("deptName", item.getDeptName());
					mContext.startActivity(intent);
				}
			});
			
			holder.item_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,TornevelAddOrEditSiteActivity.class);
					// The whole Site travels as an Intent extra, and the hosting activity receives
					// the result in onActivityResult under request code 111.
					intent.putExtra("data", item);
					mContext.startActivityForResult(intent, 111);
				}
			});

			holder.item_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The two listeners are the confirm and cancel buttons; each casts the clicked
					// view's tag to Dialog, so ShowUpdateDialog must tag its buttons with the
					// dialog, or the cast throws ClassCastException.
					ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							((Dialog) view.getTag()).dismiss();
							// The progress dialog is shown before the request and dismissed first
							// in onSuccess, whatever the status turns out to be.
							LoadingDialog.showProgressDialog(mContext);
							HttpManager.WorkHttp().delBumen(TornevelContext.getInstance().getCurrentUser().getToken(), item.getDeptId(), new ResultCallback(mContext) {
								@Override
								public void onSuccess(JSONObject response) {
									LoadingDialog.dismissProgressDialog();
									try {
										// Status "0" means success: the Site is removed with
										// ArrayList.remove, which matches by equals, and
										// notifyDataSetChanged redraws. Any other status shows the
										// server's errorMsg. A missing status or errorMsg key
										// makes getString throw JSONException, which the catch
										// turns into the generic data-error toast.
										if (response.getString("status").equals("0")) {
											data.remove(item);
											notifyDataSetChanged();
											Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mContext, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										Toast.makeText(mContext, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							((Dialog) view.getTag()).dismiss();
						}
					});
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Holds one row's views; edit is the container of the three button layouts and is hidden as a
	 * whole in choose mode.
	 */
	static class ViewHolder{
		public TextView deptName;
		public TextView isfirst;
		public TextView deptAddress;
		public TextView createtime;
		public LinearLayout edit;
		public LinearLayout item_edit;
		public LinearLayout item_delete;
		public LinearLayout item_add;
	}
}
