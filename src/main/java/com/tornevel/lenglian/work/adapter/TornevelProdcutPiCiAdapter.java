/*
 * Binds a list of PiCi records to rows that show five text fields, each row with edit and delete
 * actions. Callers fill the internal list through addList and read it back through getList, and
 * getView reuses row views through a ViewHolder kept in each view's tag. When the host activity's
 * isChoose flag is set, the action strip is hidden. Otherwise, edit opens the batch editor for a
 * result with request code 111. Delete asks for confirmation, calls delProPici with the current
 * user's token, and on status "0" removes the row from the same list.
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
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductPiCiActivity;
import com.tornevel.lenglian.work.model.PiCi;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 
 * 产品批次
 *
 */
public class TornevelProdcutPiCiAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing list for getCount and getItem. addList appends to it and a successful delete removes
	 * from it.
	 */
	private ArrayList<PiCi> data = new ArrayList<PiCi>();
	private TornevelBaseActivity mContext;

	public TornevelProdcutPiCiAdapter(Context ct){
		this.mLayoutInflater = LayoutInflater.from(ct);
		// The context must be an TornevelBaseActivity, or this cast throws ClassCastException.
		// getView relies on it for the isChoose flag and for startActivityForResult.
		mContext = (TornevelBaseActivity) ct;
	}

	/**
	 * 列表中添加数据
	 * @param newList
	 */
	public void addList(ArrayList<PiCi> newList){
		// Appends without calling notifyDataSetChanged, so the caller must notify for the ListView
		// to show the new rows. A null list makes addAll throw NullPointerException.
		data.addAll(newList);
	}
	
	/**
	 * 返回数据
	 * @return
	 */
	public ArrayList<PiCi> getList(){
		// Returns the live backing list, not a copy, so any change made through it alters what the
		// adapter shows.
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PiCi getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only when its tag holds a holder. Otherwise a fresh row is
		// inflated and its child views are looked up once and cached.
		if(convertView == null || convertView.getTag() == null){
			convertView = mLayoutInflater.inflate(R.layout.item_product_pici_list, null);
			holder = new ViewHolder();
			
			holder.pd = (TextView)convertView.findViewById(R.id.pd);
			holder.procode = (TextView)convertView.findViewById(R.id.procode);
			holder.proname = (TextView)convertView.findViewById(R.id.proname);
			holder.deptName = (TextView)convertView.findViewById(R.id.deptName);
			holder.ipc = (TextView)convertView.findViewById(R.id.ipc);
			
			holder.edit = (LinearLayout)convertView.findViewById(R.id.edit);
			holder.item_edit = (LinearLayout)convertView.findViewById(R.id.item_edit);
			holder.item_delete = (LinearLayout)convertView.findViewById(R.id.item_delete);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Final so the click listeners below act on the record bound on this pass, not on whatever
		// the row shows after being recycled.
		final PiCi item = getItem(position);
		
		holder.pd.setText(item.getPd());
		holder.procode.setText(item.getProcode());
		holder.proname.setText(item.getProname());
		holder.deptName.setText(item.getDeptName());
		holder.ipc.setText(item.getIpc());
		
		if(mContext.isChoose) {
			holder.edit.setVisibility(View.GONE);
		} else {
			holder.edit.setVisibility(View.VISIBLE);
			// Listeners are set again on each bind, so the buttons of a recycled row act on its
			// current record rather than the previous one.
			holder.item_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TornevelAddOrEditProductPiCiActivity.class);
					// The whole record travels as the "data" extra, which compiles only because
					// PiCi is Serializable or Parcelable.
					intent.putExtra("data", item);
					mContext.startActivityForResult(intent, 111);
				}
			});
			holder.item_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shows a confirm/cancel dialog. Nothing is sent to the server unless the
					// confirm button is pressed.
					ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							// The clicked button's tag is cast to the Dialog and dismissed on the
							// line above, and then a progress dialog covers the request.
							LoadingDialog.showProgressDialog(mContext);
							// Deletes by item.getId(), using the logged-in user's token. The reply
							// is handled in onSuccess below.
							HttpManager.WorkHttp().delProPici(TornevelContext.getInstance().getCurrentUser().getToken(), item.getId(), new ResultCallback(mContext) {

								@Override
								public void onSuccess(JSONObject response) {
									LoadingDialog.dismissProgressDialog();
									// A null response shows one message. A response lacking status
									// or errorMsg ends in the catch and shows another. Any status
									// other than "0" shows the server's errorMsg.
									if(response != null){
										try {
											// Only a status of "0" counts as success. It removes
											// the batch this row was bound with, if still listed,
											// then redraws the list.
											if(response.getString("status").equals("0")){
												data.remove(item);
												notifyDataSetChanged();
												Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(mContext, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											Toast.makeText(mContext, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(mContext, R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
									}
								}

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
		}
		return convertView;
	}
	
	static class ViewHolder{
		public TextView pd;
		public TextView procode;
		public TextView proname;
		public TextView deptName;
		public TextView ipc;
		
		public LinearLayout edit;
		public LinearLayout item_edit;
		public LinearLayout item_delete;
	}
}
