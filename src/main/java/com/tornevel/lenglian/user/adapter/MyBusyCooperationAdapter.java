/*
 * Lists the current user's cooperation posts, each row showing a type name, a description, a time
 * and edit and delete buttons. Edit opens the add-or-edit screen with the post id. Delete shows a
 * progress dialog and asks the server to remove the post with the user's token. The post leaves
 * the list only when the response status is "0"; any other outcome is reported in a toast.
 */
package com.tornevel.lenglian.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.BusyCooperation;
import com.tornevel.lenglian.busy.model.CooperationType;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditBusyCooperationActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyBusyCooperationAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<BusyCooperation> groups = new ArrayList<BusyCooperation>();
    private TornevelBaseActivity mContext;
    /**
     * One shared instance turns each row's numeric type into its name; it is set and read straight
     * away in getView.
     */
    private CooperationType type = new CooperationType();

    public MyBusyCooperationAdapter(Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        // The context must be an TornevelBaseActivity, or this cast throws.
        this.mContext = (TornevelBaseActivity) context;
    }

    /**
     * Appends without clearing or notifying; the caller refreshes the list.
     */
    public void addList(ArrayList<BusyCooperation> lists) {
        groups.addAll(lists);
    }

    public ArrayList<BusyCooperation> getList() {
        return groups;
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public BusyCooperation getItem(int position) {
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
            convertView = mLayoutInflater.inflate(R.layout.item_my_cooperation, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);// 标题（合作类型）
            holder.content = (TextView) convertView.findViewById(R.id.content);// 具体要求
            holder.time = (TextView) convertView.findViewById(R.id.time);// 时间
            holder.edit = (ImageView) convertView.findViewById(R.id.edit);// 编辑
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);// 删除
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BusyCooperation busyCooperation = this.getItem(position);
        // Integer.valueOf throws NumberFormatException if htype is not a whole number.
        type.setType(Integer.valueOf(busyCooperation.getHtype()));
        holder.title.setText(type.getTypeName());
        holder.content.setText(busyCooperation.getDecription());
        holder.time.setText(busyCooperation.getUpdatetime());

        holder.edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TornevelAddOrEditBusyCooperationActivity.class);
                // The edit screen receives the post id as a string under the "id" key.
                intent.putExtra("id", String.valueOf(busyCooperation.getId()));
                mContext.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The progress dialog is opened before the request and closed at the start of
                // onSuccess.
                LoadingDialog.showProgressDialog(mContext, mContext.getResources().getString(R.string.deleting));
                // The token comes from the signed-in user held by TornevelContext.
                HttpManager.BusyHttp().delHezuo(TornevelContext.getInstance().getCurrentUser().getToken(), String.valueOf(busyCooperation.getId()), new ResultCallback(mContext) {
                    @Override
                    public void onSuccess(JSONObject msg) {
                        LoadingDialog.dismissProgressDialog();
                        if (msg != null) {
                            try {
                                // A status of "0" means the server deleted the post; any other
                                // status shows the server's errorMsg.
                                if (msg.getString("status").equals("0")) {
                                    // Removes the entry itself, since the position captured when
                                    // the row was bound may no longer hold it.
                                    groups.remove(busyCooperation);
                                    notifyDataSetChanged();
                                    WinToast.toast(mContext, "删除合作信息成功!");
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
        TextView title;
        TextView content;
        TextView time;
        ImageView edit;
        ImageView delete;
    }
}
