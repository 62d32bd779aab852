/*
 * Lists the current user's purchase requests, each row showing a product name, an optional
 * quantity with unit, a spec, details, and edit and delete buttons. Edit opens the add-or-edit
 * screen with the request id. Delete shows a progress dialog and asks the server to remove the
 * request using the user's token. The request is removed from the list only when the response
 * status is "0"; server errors, unreadable replies and null replies each get their own toast.
 */
package com.tornevel.lenglian.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.Caigou;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditCaiGouActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyCaiGouAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Caigou> groups = new ArrayList<Caigou>();
    private TornevelBaseActivity mContext;

    public MyCaiGouAdapter(Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        // The context must be an TornevelBaseActivity, or this cast throws.
        this.mContext = (TornevelBaseActivity) context;
    }

    /**
     * Appends without clearing or notifying; the caller must call notifyDataSetChanged.
     */
    public void addList(ArrayList<Caigou> lists) {
        groups.addAll(lists);
    }

    public ArrayList<Caigou> getList() {
        return groups;
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public Caigou getItem(int position) {
        return this.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_my_caigou, null);
            holder = new ViewHolder();
            holder.shuliang_unit = (TextView) convertView.findViewById(R.id.shuliang_unit);// 数量/单位
            holder.proname = (TextView) convertView.findViewById(R.id.proname);// 产品名称
            holder.guige = (TextView) convertView.findViewById(R.id.guige);// 规格
            holder.detail = (TextView) convertView.findViewById(R.id.detail);// 具体要求
            holder.edit = (ImageView) convertView.findViewById(R.id.edit);// 编辑
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);// 删除
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Caigou caigou = this.getItem(position);
        holder.proname.setText(caigou.getProname());
        // Quantity and unit are joined with no separator, e.g. "100" and "kg" give "100kg". With
        // no quantity the whole field is hidden, including the unit.
        if (!TextUtils.isEmpty(caigou.getShuliang())) {
            holder.shuliang_unit.setVisibility(View.VISIBLE);
            holder.shuliang_unit.setText(caigou.getShuliang() + caigou.getDanwei());
        } else {
            holder.shuliang_unit.setVisibility(View.GONE);
        }
        // The spec and details labels are always shown; an empty value leaves just the label, and
        // setting the text in both branches clears leftovers from a recycled row.
        if (TextUtils.isEmpty(caigou.getGuige())) {
            holder.guige.setText("采购规格:");
        } else {
            holder.guige.setText("采购规格:" + caigou.getGuige());
        }
        if (TextUtils.isEmpty(caigou.getDetail())) {
            holder.detail.setText("具体要求:");
        } else {
            holder.detail.setText("具体要求:" + caigou.getDetail());
        }
        holder.edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TornevelAddOrEditCaiGouActivity.class);
                // The edit screen receives the request id as a string under the "id" key.
                intent.putExtra("id", String.valueOf(caigou.getId()));
                mContext.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The progress dialog is opened before the request and closed at the start of
                // onSuccess.
                LoadingDialog.showProgressDialog(mContext, mContext.getResources().getString(R.string.deleting));
                // The token comes from the signed-in user held by TornevelContext.
                HttpManager.BusyHttp().delCaigou(TornevelContext.getInstance().getCurrentUser().getToken(), String.valueOf(caigou.getId()), new ResultCallback(mContext) {
                    @Override
                    public void onSuccess(JSONObject msg) {
                        LoadingDialog.dismissProgressDialog();
                        if (msg != null) {
                            try {
                                // A status of "0" means the server deleted the request; any other
                                // status shows the server's errorMsg.
                                if (msg.getString("status").equals("0")) {
                                    // Removes the entry itself, since the position captured when
                                    // the row was bound may no longer hold it.
                                    groups.remove(caigou);
                                    notifyDataSetChanged();
                                    WinToast.toast(mContext, "删除求购信息成功!");
                                } else {
                                    WinToast.toast(mContext, msg.getString("errorMsg"));
                                }
                            } catch (Exception e) {
                                WinToast.toast(mContext, R.string.system_reponse_data_error);
                            }
                        } else {
                            // A null reply leaves the list unchanged.
                            WinToast.toast(mContext, R.string.system_reponse_null);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView shuliang_unit;
        TextView proname;
        TextView guige;
        TextView detail;
        ImageView edit;
        ImageView delete;
    }
}
