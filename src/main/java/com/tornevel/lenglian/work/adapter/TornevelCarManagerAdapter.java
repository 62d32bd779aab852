/*
 * Binds a list of Car records to rows showing plate number, driver name, mobile and next check
 * date, with an edit panel whose visibility follows the isEdit flag. Rows are reused through a
 * ViewHolder kept in the view tag, and text, visibility and listeners are rebound on every getView
 * call. Edit starts TornevelAddOrEditCarActivity for a result, passing only the car id. Delete
 * confirms, shows a loading dialog and calls delTruck with the current user's token and the car
 * id; on a "0" status it removes the car from the list and redraws.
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
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditCarActivity;
import com.tornevel.lenglian.work.model.Car;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelCarManagerAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;

	private ArrayList<Car> data = new ArrayList<Car>();
	/**
	 * When true, which is the default, every row shows its edit and delete panel. setEdit does not
	 * redraw, so callers call notifyDataSetChanged after changing it.
	 */
	boolean isEdit = true;
	private TornevelBaseActivity mContext;

	/**
	 * The context must be an TornevelBaseActivity or the cast throws ClassCastException. The edit
	 * screen is started from it for a result.
	 */
	public TornevelCarManagerAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (TornevelBaseActivity) context;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Appends without clearing or redrawing; duplicates stay, and the caller must call
	 * notifyDataSetChanged.
	 */
	public void addList(ArrayList<Car> list) {
		data.addAll(list);
	}

	public ArrayList<Car> getList() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Car getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position; the click actions identify the car through the captured
		// object, not through this id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.item_car_manager, null);
			holder = new ViewHolder();
			holder.plateNumber = ((TextView) convertView.findViewById(R.id.plateNumber));
			holder.userRealName = ((TextView) convertView.findViewById(R.id.userRealName));
			holder.userMobil = ((TextView) convertView.findViewById(R.id.userMobil));
			holder.nextCheckDate = ((TextView) convertView.findViewById(R.id.nextCheckDate));
			holder.edit = ((LinearLayout) convertView.findViewById(R.id.edit));
			holder.item_edit = ((LinearLayout) convertView.findViewById(R.id.item_edit));
			holder.item_delete = ((LinearLayout) convertView.findViewById(R.id.item_delete));
			convertView.setTag(holder);
		}
		final Car item = getItem(position);

		holder.plateNumber.setText(item.getPlateNumber());
		holder.userRealName.setText(item.getUserRealName());
		holder.userMobil.setText(item.getUserMobile());
		holder.nextCheckDate.setText(item.getNextCheckDate());
		// Visibility is set in both branches because a recycled row may still hold the state of
		// the car it showed before.
		if (isEdit) {
			holder.edit.setVisibility(View.VISIBLE);
		} else {
			holder.edit.setVisibility(View.GONE);
		}

		holder.item_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TornevelAddOrEditCarActivity.class);
				// Only the id is sent; the result comes back to the hosting activity under request
				// code 111.
				intent.putExtra("id", item.getId());
				mContext.startActivityForResult(intent, 111);
			}
		});

		holder.item_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both button listeners read the clicked button's tag as the Dialog to close; any
				// other tag value throws ClassCastException.
				ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new OnClickListener() {
					@Override
					public void onClick(View view) {
						((Dialog) view.getTag()).dismiss();
						LoadingDialog.showProgressDialog(mContext);
						HttpManager.WorkHttp().delTruck(TornevelContext.getInstance().getCurrentUser().getToken(), item.getId(), new ResultCallback(mContext) {
							@Override
							public void onSuccess(JSONObject response) {
								LoadingDialog.dismissProgressDialog();
								if (null != response) {
									try {
										// Status "0" removes the first list element equal to this
										// car and redraws. Another status shows errorMsg, and a
										// missing status or errorMsg key lands in the catch and
										// shows the data-error text.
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
								}else {
									// A null response gets its own message, separate from the one
									// for malformed data.
									Toast.makeText(mContext, R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onCancelled(Callback.CancelledException arg0) {
							}

							@Override
							public void onFinished() {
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
		return convertView;
	}

	static class ViewHolder {
		TextView plateNumber;
		TextView userRealName;
		TextView userMobil;
		TextView nextCheckDate;
		LinearLayout edit;
		LinearLayout item_edit;
		LinearLayout item_delete;
	}
}
