/*
 * Binds a list of ticket orders to rows that show the bill number, entity name and code, creation
 * time, creator and a coloured state label, and attaches actions that depend on the row's state.
 * getView picks a branch from the host activity's billtype, whether the creator is "system", and
 * the state string. State "0" rows get delete, which confirms, calls delOrder with the user's
 * token and then updates the list, and edit, which records the row in `current` and opens the edit
 * screen. States "-1" and "-2" only show a label, and any other state gets the share and refund
 * actions through showOther. The constructor must receive the host TornevelOrderManagerActivity,
 * whose billtype and onRefresh the rows use.
 */
package com.tornevel.lenglian.work.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderActivity;
import com.tornevel.lenglian.work.activity.TornevelAddRefundOrderActivity;
import com.tornevel.lenglian.work.activity.TornevelOrderManagerActivity;
import com.tornevel.lenglian.work.model.TicketOrder;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelOrderListAdapter extends BaseAdapter {

	/**
	 * Rows in display order. addList only appends and getList returns this same list, so callers
	 * that change it must call notifyDataSetChanged themselves for the rows to update.
	 */
	private ArrayList<TicketOrder> data = new ArrayList<TicketOrder>();
	private LayoutInflater mLayoutInflater;
	private TornevelOrderManagerActivity mContext;
	/**
	 * The order whose edit action was tapped most recently, also settable through setCurrent. It
	 * stays null until an edit is tapped or setCurrent is called.
	 */
	private TicketOrder current;
	/**
	 * Stays null when the host does not implement PopupWindowRefreshUI, and the share action then
	 * does nothing.
	 */
	private PopupWindowRefreshUI refreshUI;

	public void setCurrent(TicketOrder current) {
		this.current = current;
	}

	public TicketOrder getCurrent() {
		return current;
	}

	public TornevelOrderListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		// The context must be an TornevelOrderManagerActivity: the cast throws otherwise, and
		// billtype and onRefresh are read from it.
		mContext = (TornevelOrderManagerActivity) context;
		// The share callback is optional: it is only taken when the same activity also implements
		// PopupWindowRefreshUI.
		if (mContext instanceof PopupWindowRefreshUI) {
			refreshUI = (PopupWindowRefreshUI) mContext;
		}
	}

	/**
	 * Appends without clearing or notifying, and duplicates are kept. A null list throws
	 * NullPointerException from addAll.
	 */
	public void addList(ArrayList<TicketOrder> list) {
		data.addAll(list);
	}

	public ArrayList<TicketOrder> getList() {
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

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view without a ViewHolder tag is treated like a missing view and inflated
		// again, so the cast in the else branch only ever sees views this method tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_order_manager, null);

			viewHolder = new ViewHolder();

			viewHolder.billNo = (TextView) convertView.findViewById(R.id.billNo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.code = (TextView) convertView.findViewById(R.id.code);
			viewHolder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			viewHolder.createuser = (TextView) convertView.findViewById(R.id.createuser);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.edit = (LinearLayout) convertView.findViewById(R.id.edit);

			viewHolder.main = (LinearLayout) convertView.findViewById(R.id.main);
			viewHolder.item_edit = (LinearLayout) convertView.findViewById(R.id.item_edit);
			viewHolder.item_delete = (LinearLayout) convertView.findViewById(R.id.item_delete);

			viewHolder.other = (LinearLayout) convertView.findViewById(R.id.other);
			viewHolder.item_share = (LinearLayout) convertView.findViewById(R.id.item_share);
			viewHolder.item_refund = (LinearLayout) convertView.findViewById(R.id.item_refund);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture this row's order. Listeners are set again on
		// every bind, which replaces those left by the row's previous order on a recycled view.
		final TicketOrder item = getItem(position);
		viewHolder.billNo.setText(item.getBillNumber());
		viewHolder.name.setText(item.getOentityname());
		viewHolder.code.setText(item.getOentitycode());
		viewHolder.createtime.setText(item.getCreatetime());
		// Creator "system" is shown as a fixed label, and any other creator, including null, is
		// shown as it is.
		viewHolder.createuser.setText("system".equals(item.getCreateuser()) ? "系统生成" : item.getCreateuser());

		// billtype 1 gates the inventory check on edit and the refund action. Any other value
		// takes the else branch, where state "0" rows made by "system" get no edit or delete.
		if (mContext.billtype == 1) {
			// State "0" shows the main edit and delete actions and hides the share and refund
			// area.
			if ("0".equals(item.getState())) {
				viewHolder.state.setText(R.string.activity_add_or_edit_order_13);
				viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_24));
				viewHolder.edit.setVisibility(View.VISIBLE);
				viewHolder.main.setVisibility(View.VISIBLE);
				viewHolder.other.setVisibility(View.GONE);

				viewHolder.item_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Each dialog button's tag holds the dialog itself, so every handler
						// dismisses it before doing anything else.
						ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								((Dialog) v.getTag()).dismiss();
								// The loading dialog is dismissed at the start of onSuccess,
								// before the response is checked.
								LoadingDialog.showProgressDialog(mContext);
								HttpManager.WorkHttp()
										.delOrder(TornevelContext.getInstance().getCurrentUser().getToken(),
												item.getBillNumber(), item.getEntityid(),
												new ResultCallback(mContext) {
													@Override
													public void onFinished() {

													}

													@Override
													public void onSuccess(JSONObject result) {
														LoadingDialog.dismissProgressDialog();
														if (result != null) {
															try {
																// Status "0" means the delete succeeded, and any
																// other status shows the server's errorMsg. A
																// missing key makes getString throw JSONException,
																// which lands in the catch and shows the data-error
																// toast.
																if (result.getString("status").equals("0")) {
																	Toast.makeText(mContext, R.string.delete_success,
																			Toast.LENGTH_SHORT).show();
																	// When more than one row remains, the deleted row is
																	// dropped locally, found as the bound item, and the
																	// list redrawn. Deleting the last row asks the
																	// activity to reload from the server instead.
																	if (data.size() > 1) {
																		data.remove(item);
																		notifyDataSetChanged();
																	} else {
																		mContext.onRefresh();
																	}
																} else {
																	Toast.makeText(mContext, result.getString("errorMsg"),
																			Toast.LENGTH_SHORT).show();
																}
															} catch (Exception e) {
																Toast.makeText(mContext, R.string.system_reponse_data_error,
																		Toast.LENGTH_SHORT).show();
															}
														} else {
															Toast.makeText(mContext, R.string.system_reponse_null,
																	Toast.LENGTH_SHORT).show();
														}
													}

													@Override
													public void onCancelled(Callback.CancelledException arg0) {

													}
												});

							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								((Dialog) v.getTag()).dismiss();
							}
						});

					}
				});
				viewHolder.item_edit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Editing is allowed only when the user's NeedKucun is exactly "-1". Any
						// other value, null included, shows the toast that tells the user to
						// delete and re-add instead.
						if ("-1".equals(TornevelContext.getInstance().getCurrentUser().getNeedKucun())) {
							current = item;
							Intent intent = new Intent(mContext, TornevelAddOrEditOrderActivity.class);
							intent.putExtra("billNumber", item.getBillNumber());
							intent.putExtra("type", mContext.billtype);
							intent.putExtra("isEdit", true);
							// Request code 555 lets the host tell the edit screen's result apart
							// from the refund screen's (111).
							mContext.startActivityForResult(intent, 555);
						} else {
							WinToast.toast(mContext, "您单位已开启库存限制模式，修改功能关闭，请删除后重新添加");
						}
					}
				});

			} else if ("-1".equals(item.getState())) {
				// States "-1" and "-2" only change the label text and hide the edit container, and
				// no listeners are attached.
				viewHolder.state.setText(R.string.activity_add_or_edit_order_15);
				viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
				viewHolder.edit.setVisibility(View.GONE);
			} else if ("-2".equals(item.getState())) {
				viewHolder.state.setText(R.string.activity_add_or_edit_order_22);
				viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
				viewHolder.edit.setVisibility(View.GONE);
			} else {
				// Any state other than "0", "-1" or "-2" counts as confirmed here: main is hidden
				// and showOther shows share and refund.
				viewHolder.state.setText(R.string.activity_add_or_edit_order_14);
				viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
				viewHolder.edit.setVisibility(View.VISIBLE);
				viewHolder.main.setVisibility(View.GONE);
				showOther(viewHolder, item);
			}
		} else {
			// System-generated bills outside billtype 1 never get edit or delete, because even
			// state "0" hides the edit container.
			if ("system".equals(item.getCreateuser())) {
				if ("0".equals(item.getState())) {
					// Same label as a user-created state "0" bill, but the actions stay hidden.
					viewHolder.state.setText(R.string.activity_order_manager_6);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_24));
					viewHolder.edit.setVisibility(View.GONE);
				} else if ("-1".equals(item.getState())) {
					viewHolder.state.setText(R.string.activity_add_or_edit_order_15);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
					viewHolder.edit.setVisibility(View.GONE);
				} else if ("-2".equals(item.getState())) {
					viewHolder.state.setText(R.string.activity_add_or_edit_order_22);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
					viewHolder.edit.setVisibility(View.GONE);
				} else {
					viewHolder.state.setText(R.string.activity_order_manager_5);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
					viewHolder.edit.setVisibility(View.VISIBLE);
					viewHolder.main.setVisibility(View.GONE);
					showOther(viewHolder, item);
				}
			} else {
				// User-created bills outside billtype 1 follow the billtype 1 layout, but edit
				// skips the NeedKucun check.
				if ("0".equals(item.getState())) {
					viewHolder.state.setText(R.string.activity_order_manager_6);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_24));
					viewHolder.edit.setVisibility(View.VISIBLE);
					viewHolder.main.setVisibility(View.VISIBLE);
					viewHolder.other.setVisibility(View.GONE);

					viewHolder.item_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
									LoadingDialog.showProgressDialog(mContext);
									// Same request and response handling as the billtype 1 delete
									// above, including the local remove-or-reload rule on success.
									HttpManager.WorkHttp().delOrder(
											TornevelContext.getInstance().getCurrentUser().getToken(),
											item.getBillNumber(), item.getEntityid(), new ResultCallback(mContext) {
												@Override
												public void onFinished() {

												}

												@Override
												public void onSuccess(JSONObject result) {
													LoadingDialog.dismissProgressDialog();
													if (result != null) {
														try {
															if (result.getString("status").equals("0")) {
																Toast.makeText(mContext, R.string.delete_success,
																		Toast.LENGTH_SHORT).show();
																if (data.size() > 1) {
																	data.remove(item);
																	notifyDataSetChanged();
																} else {
																	mContext.onRefresh();
																}
															} else {
																Toast.makeText(mContext, result.getString("errorMsg"),
																		Toast.LENGTH_SHORT).show();
															}
														} catch (Exception e) {
															Toast.makeText(mContext, R.string.system_reponse_data_error,
																	Toast.LENGTH_SHORT).show();
														}
													} else {
														Toast.makeText(mContext, R.string.system_reponse_null,
																Toast.LENGTH_SHORT).show();
													}
												}

												@Override
												public void onCancelled(Callback.CancelledException arg0) {

												}
											});

								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
								}
							});

						}
					});
					viewHolder.item_edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlike the billtype 1 path, the edit screen is started with
							// startActivity and no request code, so no result is delivered back to
							// the host through onActivityResult.
							current = item;
							Intent intent = new Intent(mContext, TornevelAddOrEditOrderActivity.class);
							intent.putExtra("billNumber", item.getBillNumber());
							intent.putExtra("type", mContext.billtype);
							intent.putExtra("isEdit", true);
							mContext.startActivity(intent);
						}
					});

				} else if ("-1".equals(item.getState())) {
					viewHolder.state.setText(R.string.activity_add_or_edit_order_15);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
					viewHolder.edit.setVisibility(View.GONE);
				} else if ("-2".equals(item.getState())) {
					viewHolder.state.setText(R.string.activity_add_or_edit_order_22);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
					viewHolder.edit.setVisibility(View.GONE);
				} else {
					viewHolder.state.setText(R.string.activity_order_manager_5);
					viewHolder.state.setTextColor(mContext.getResources().getColor(R.color.system_text_color_35));
					viewHolder.edit.setVisibility(View.VISIBLE);
					viewHolder.main.setVisibility(View.GONE);
					showOther(viewHolder, item);
				}
			}

		}

		return convertView;
	}

	/**
	 * Confirmed bills: share goes to the host's share code; sales bills can also be refunded.
	 */
	private void showOther(ViewHolder viewHolder, final TicketOrder item) {
		// Shown for the confirmed-state branches of getView, after each caller has already hidden
		// main.
		viewHolder.other.setVisibility(View.VISIBLE);
		viewHolder.item_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshUI != null) {
					// The whole order is handed to the host's refreshViewUI, which decides what
					// share does.
					refreshUI.refreshViewUI(item);
				}
			}
		});
		// The refund listener below is still attached for other bill types, but it cannot fire
		// while the view is GONE.
		viewHolder.item_refund.setVisibility(mContext.billtype == 1 ? View.VISIBLE : View.GONE);
		viewHolder.item_refund.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TornevelAddRefundOrderActivity.class);
				intent.putExtra("billNumber", item.getBillNumber());
				// Request code 111 marks results that come from the refund screen.
				mContext.startActivityForResult(intent, 111);
			}
		});
	}

	/**
	 * Caches each row's findViewById lookups and is stored as the row view's tag, so a recycled
	 * row rebinds without searching its layout again.
	 */
	static class ViewHolder {
		TextView billNo;
		TextView name;
		TextView code;
		TextView createtime;
		TextView createuser;
		TextView state;

		LinearLayout edit;

		LinearLayout main;
		LinearLayout item_share;
		LinearLayout item_edit;
		LinearLayout item_delete;

		LinearLayout other;

		LinearLayout item_refund;

	}

}
