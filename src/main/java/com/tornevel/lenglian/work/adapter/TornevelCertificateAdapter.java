/*
 * Binds Certificate records to rows showing product, number, amount with unit, area, status, plate
 * and creation date, and offers void, view and share actions. Rows reuse a ViewHolder stored in
 * the view tag, and every field, visibility and listener is rebound on each getView call. Void
 * confirms and calls cancelCertificate with the current user's token and the certificate number.
 * On a "0" status it asks the hosting activity to reload through onRefresh instead of changing the
 * list here. View and share both build the same certificate page link from website, or from the
 * user's webpath when website is empty, then open it in TornevelWebDetailActivity or in a share
 * panel.
 */
package com.tornevel.lenglian.work.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.thirdparty.share.ShareUtils;
import com.tornevel.lenglian.work.activity.TornevelCertificateManagerActivity;
import com.tornevel.lenglian.work.model.Certificate;
import com.umeng.socialize.ShareAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelCertificateAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<Certificate> data = new ArrayList<Certificate>();
	private TornevelCertificateManagerActivity mContext;
	/**
	 * Holds the share action created by the most recent share tap; each tap replaces it.
	 */
	private ShareAction shareAction = null;
	private PopupWindowRefreshUI refreshUI;
	/**
	 * One formatter serves both the parsing and the formatting of createtime.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Base address for the view and share links; when it is null or empty, the current user's
	 * webpath is used instead.
	 */
	private String website;

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * The context must be an TornevelCertificateManagerActivity, because voiding calls its
	 * onRefresh. refreshUI is set only when that activity also implements PopupWindowRefreshUI.
	 */
	public TornevelCertificateAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (TornevelCertificateManagerActivity) context;
		if (mContext instanceof PopupWindowRefreshUI) {
			refreshUI = (PopupWindowRefreshUI) mContext;
		}
	}

	/**
	 * Appends without clearing or redrawing; the caller must call notifyDataSetChanged.
	 */
	public void addList(ArrayList<Certificate> list) {
		data.addAll(list);
	}

	public ArrayList<Certificate> getList() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Certificate getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the actions use the captured Certificate instead.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.item_certificate_manager, null);
			holder = new ViewHolder();
			holder.proname = ((TextView) convertView.findViewById(R.id.proname));
			holder.no = ((TextView) convertView.findViewById(R.id.no));
			holder.proamount = ((TextView) convertView.findViewById(R.id.proamount));
			holder.area = ((TextView) convertView.findViewById(R.id.area));
			holder.status = ((TextView) convertView.findViewById(R.id.status));
			holder.isbind = ((TextView) convertView.findViewById(R.id.isbind));
			holder.plateNumber = ((TextView) convertView.findViewById(R.id.plateNumber));
			holder.createtime = ((TextView) convertView.findViewById(R.id.createtime));
			holder.edit = ((LinearLayout) convertView.findViewById(R.id.edit));
			holder.cancel = ((TextView) convertView.findViewById(R.id.cancel));
			holder.view = ((TextView) convertView.findViewById(R.id.view));
			holder.share = ((TextView) convertView.findViewById(R.id.share));
			convertView.setTag(holder);
		}
		final Certificate item = getItem(position);
		holder.proname.setText(item.getProname());
		holder.no.setText(item.getNo());
		// Shows the amount followed by the unit in parentheses: amount 20 with unit kg gives
		// 20(kg). A null value prints as null through string concatenation.
		holder.proamount.setText(item.getProamount() + "(" + item.getProunit() + ")");
		holder.area.setText(item.getArea());
		// Only status "0" counts as valid and shows the void and share buttons. Any other value,
		// null included since equals is called on the literal, shows 作废 and hides them. Both
		// branches set visibility because the row may be recycled.
		if ("0".equals(item.getStatus())) {
			holder.status.setText("正常");
			holder.cancel.setVisibility(View.VISIBLE);
			holder.share.setVisibility(View.VISIBLE);
		} else {
			holder.status.setText("作废");
			holder.cancel.setVisibility(View.GONE);
			holder.share.setVisibility(View.GONE);
		}
		// The bound label is picked from the same status field: "0" gives 未绑定, anything else gives
		// 已绑定.
		if ("0".equals(item.getStatus())) {
			holder.isbind.setText("未绑定");
		} else {
			holder.isbind.setText("已绑定");
		}
		// Shows the plate number followed by the user's real name in parentheses.
		holder.plateNumber.setText(item.getPlateNumber() + "(" + item.getUserRealName() + ")");
		try {
			// Rewrites the stored time as yyyy-MM-dd. parse reads only the leading date, so a
			// trailing time part is dropped. An unparseable value throws ParseException, which is
			// logged and the stored value is shown as it is.
			holder.createtime.setText(sDateFormat.format(sDateFormat.parse(item.getCreatetime())));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.createtime.setText(item.getCreatetime());
		}
		holder.cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSystemDialog.ShowUpdateDialog(mContext, "是否作废?", "确定", "取消", new OnClickListener() {
					@Override
					public void onClick(View view) {
						((Dialog) view.getTag()).dismiss();
						LoadingDialog.showProgressDialog(mContext);
						// The certificate is identified by its number, not by an id.
						HttpManager.WorkHttp().cancelCertificate(TornevelContext.getInstance().getCurrentUser().getToken(), item.getNo(), new ResultCallback(mContext) {
							@Override
							public void onSuccess(JSONObject response) {
								LoadingDialog.dismissProgressDialog();
								if (null != response) {
									try {
										if (response.getString("status").equals("0")) {
											Toast.makeText(mContext, R.string.activity_add_certificate_21, Toast.LENGTH_SHORT).show();
											// The row is not changed locally; the hosting
											// activity's onRefresh is called to reload it.
											mContext.onRefresh();
										} else {
											Toast.makeText(mContext, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										// A missing status or errorMsg key throws JSONException
										// and shows the data-error text.
										Toast.makeText(mContext, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
									}
								} else {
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

		holder.view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TornevelWebDetailActivity.class);
				intent.putExtra("title", "合格证明");
				if (TextUtils.isEmpty(website)) {
					// The link is the base, then /jsp/certificate/certificateView.html?no=, then
					// the certificate number appended as it is.
					intent.putExtra("url", TornevelContext.getInstance().getCurrentUser().getWebpath() + "/jsp/certificate/certificateView.html?no=" + item.getNo());
				} else {
					intent.putExtra("url", website + "/jsp/certificate/certificateView.html?no=" + item.getNo());
				}
				mContext.startActivity(intent);
			}
		});

		holder.share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				// Uses the same link rule as the view button, so both point at the same page for a
				// given certificate.
				if (TextUtils.isEmpty(website)) {
					url = TornevelContext.getInstance().getCurrentUser().getWebpath() + "/jsp/certificate/certificateView.html?no=" + item.getNo();
				} else {
					url = website + "/jsp/certificate/certificateView.html?no=" + item.getNo();
				}
				String shareContent = "合格证编号:" + item.getNo();
				// ShareUtils builds the share action from the link, title and content. open shows
				// it, and the action stays in shareAction.
				shareAction = ShareUtils.initShare(mContext, url, "食用农产品合格证明", shareContent);
				shareAction.open();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView proname;
		TextView no;
		TextView proamount;
		TextView area;
		TextView status;
		TextView isbind;
		TextView plateNumber;
		TextView createtime;
		LinearLayout edit;
		TextView cancel;
		TextView view;
		TextView share;
	}

}
