/*
 * Binds product records to rows and, in edit mode, wires five actions per row: update stock, add a
 * batch, browse batches, edit the product and delete it. Callers fill the list through addList and
 * can call setEdit and setProductId before rows are drawn. Stock changes go through one
 * KuCunPopupWindow created on first use. It reports back through getData, which writes the new
 * stock into the row at the given position and redraws. Deletion asks for confirmation, calls
 * delUserProduct with the current user's token, and removes the row once the server returns status
 * "0".
 */
package com.tornevel.lenglian.work.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductPiCiActivity;
import com.tornevel.lenglian.work.activity.TornevelProductPiCiManagerActivity;
import com.tornevel.lenglian.work.dialog.KuCunPopupWindow;
import com.tornevel.lenglian.work.model.KuCunCallBack;
import com.tornevel.lenglian.work.model.ProductList;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelProductListAdapter extends BaseAdapter implements KuCunCallBack {
	
	private LayoutInflater mLayoutInflater;
	private ArrayList<ProductList> data = new ArrayList<ProductList>();
	private TornevelBaseActivity mContext;
	/**
	 * Boxed Boolean defaulting to true. If setEdit is given null, the if(isEdit) check in getView
	 * throws NullPointerException on unboxing.
	 */
	private Boolean isEdit = true;
	/**
	 * Created lazily on the first stock tap and reused for every later one.
	 */
	private KuCunPopupWindow kcpw;
	
	/**
	 * When non-empty, forwarded to the product editor as the "productId" extra.
	 */
	private String productId;
	
	public TornevelProductListAdapter(Context ct){
		this.mLayoutInflater = LayoutInflater.from(ct);
		mContext = (TornevelBaseActivity) ct;
	    // Only the value "-1" keeps the stock layout shown. For example, "0" or null hides it,
	    // because "-1".equals(null) is false. The field initializer for isShowKucun runs before
	    // this constructor body, so the false set here is not overwritten.
	    String needStock = TornevelContext.getInstance().getCurrentUser().getNeedKucun();
	    if(!"-1".equals(needStock)) {
	    	isShowKucun = false;
	    }
	}
	
	public void setEdit(Boolean isEdit) {
		// Takes effect on the next getView, so rows already on screen change only after
		// notifyDataSetChanged.
		this.isEdit = isEdit;
	}

	@Override
	public void getData(int position, String data) {
		// Called by the popup with the position it was opened for. The parameter named data
		// shadows the field, hence this.data. A position no longer in the list throws
		// IndexOutOfBoundsException.
		this.data.get(position).setStock(data);
		notifyDataSetChanged();
	}
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * 列表中添加数据
	 * @param newList
	 */
	public void addList(ArrayList<ProductList> newList){
		// Appends without notifying; call notifyDataSetChanged afterwards for the new rows to
		// appear.
		data.addAll(newList);
	}
	
	/**
	 * 返回数据
	 * @return
	 */
	public ArrayList<ProductList> getList(){
		// Returns the live backing list, not a copy.
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ProductList getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Shared by every row. getView shows or hides the stock layout from it on each bind, and only
	 * the constructor changes it.
	 */
	private boolean isShowKucun = true;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses a recycled view only when its tag holds a holder. Otherwise it inflates the row
		// and caches all child views once.
		if(convertView == null || convertView.getTag() == null){
			convertView = mLayoutInflater.inflate(R.layout.item_product_list, null);
			holder = new ViewHolder();
			
			holder.product_name = (TextView)convertView.findViewById(R.id.product_name);
			holder.product_code = (TextView)convertView.findViewById(R.id.product_code);
			holder.product_type = (TextView)convertView.findViewById(R.id.product_type);
			holder.chandi = (TextView)convertView.findViewById(R.id.chandi);
			holder.product_stock = (TextView)convertView.findViewById(R.id.product_stock);
			holder.is_special_product = (TextView)convertView.findViewById(R.id.is_special_product);
			holder.product_stock_layout = (LinearLayout)convertView.findViewById(R.id.product_stock_layout);
			holder.createTime = (TextView)convertView.findViewById(R.id.createTime);
			holder.edit = (LinearLayout)convertView.findViewById(R.id.edit);
			
			holder.item_edit = (LinearLayout)convertView.findViewById(R.id.item_edit);
			holder.item_delete = (LinearLayout)convertView.findViewById(R.id.item_delete);
			holder.item_update = (LinearLayout)convertView.findViewById(R.id.item_update);
			holder.item_add = (LinearLayout)convertView.findViewById(R.id.item_add);
			holder.item_search = (LinearLayout)convertView.findViewById(R.id.item_search);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Final so every listener below acts on the record bound on this pass.
		final ProductList item = getItem(position);
		
		holder.product_name.setText(item.getProname());
		holder.product_code.setText(item.getProcode());
		holder.product_type.setText(item.getPtypeName());
		holder.chandi.setText(item.getChandi());
		holder.createTime.setText(item.getCreateTime());
		holder.product_stock.setText(item.getStock());
		holder.product_stock_layout.setVisibility(isShowKucun ? View.VISIBLE : View.GONE);
		
		if(isEdit) {
			holder.edit.setVisibility(View.VISIBLE);
			// Listeners are replaced on each bind, so a recycled row's buttons act on its current
			// record and position.
			holder.item_update.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(kcpw == null) {
						// Passing the adapter itself as the callback routes the popup's result
						// into getData.
						kcpw = new KuCunPopupWindow(mContext, TornevelProductListAdapter.this);
					}
					// Anchored on the host's view with id layout. The popup receives the current
					// stock, the product code and this row's position so that getData updates the
					// right row.
					kcpw.showPopupWindow(mContext.findView(R.id.layout), item.getStock(), item.getProcode(),position);
				}
			});
			holder.item_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the batch editor prefilled with this product's code and name. It is
					// started without asking for a result.
					Intent intent = new Intent(mContext, TornevelAddOrEditProductPiCiActivity.class);
					intent.putExtra("procode", item.getProcode());
					intent.putExtra("proname", item.getProname());
					mContext.startActivity(intent);
				}
			});
			holder.item_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the batch list for this product, keyed by its code.
					Intent intent = new Intent(mContext, TornevelProductPiCiManagerActivity.class);
					intent.putExtra("procode", item.getProcode());
					mContext.startActivity(intent);
				}
			});
			holder.item_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TornevelAddOrEditProductActivity.class);
					intent.putExtra("procode", item.getProcode());
					// An empty or null productId is not sent, so in that case the editor gets no
					// such extra.
					if(!TextUtils.isEmpty(productId)) {
						intent.putExtra("productId", TornevelProductListAdapter.this.productId);
					}
					// Request code 111 lets the host tell this editor's result apart in
					// onActivityResult.
					mContext.startActivityForResult(intent, 111);
				}
			});
			holder.item_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							LoadingDialog.showProgressDialog(mContext);
							// Deletes by getProductId(), not by procode, using the logged-in
							// user's token.
							HttpManager.WorkHttp().delUserProduct(TornevelContext.getInstance().getCurrentUser().getToken(), item.getProductId(), new ResultCallback(mContext) {

								@Override
								public void onSuccess(JSONObject response) {
									LoadingDialog.dismissProgressDialog();
									if(response != null){
										try {
											// Status "0" removes the record bound to this row by
											// equals, so the right product goes even if positions
											// have shifted since the bind. Any other status shows
											// the server's errorMsg, and a missing field falls
											// into the catch.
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
		} else {
			holder.edit.setVisibility(View.GONE);
			// Read-only rows get a selector background in place of the action strip.
			convertView.setBackgroundResource(R.drawable.item_bg_selector);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		public TextView product_name;
		public TextView product_code;
		public TextView product_type;
		public TextView chandi;
		public TextView product_stock;
		public TextView is_special_product;
		public LinearLayout product_stock_layout;
		public TextView createTime;
		
		public LinearLayout edit;
		public LinearLayout item_edit;
		public LinearLayout item_delete;
		public LinearLayout item_update;
		public LinearLayout item_add;
		public LinearLayout item_search;
		
	}

}
