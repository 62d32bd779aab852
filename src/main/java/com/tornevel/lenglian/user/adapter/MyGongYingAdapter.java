/*
 * List adapter for the user's own supply posts; each row shows product name, address and detail
 * and offers edit and delete buttons. Edit opens TornevelAddOrEditGongYingActivity with the post's
 * id. Delete asks the server to remove the post and, on status "0", drops it from the backing list
 * and redraws. The list is filled through addList, or by callers that change the object returned
 * by getList, which is the adapter's own list.
 */
package com.tornevel.lenglian.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.model.Gongying;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditGongYingActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 描述：我发布的供应信息，每行可编辑、删除
 */
public class MyGongYingAdapter extends BaseAdapter {

    private ArrayList<Gongying> groups = new ArrayList<Gongying>();
    /**
     * Held as TornevelBaseActivity, so the constructor requires a context of that type; any other
     * context fails the cast.
     */
    private TornevelBaseActivity mContext;

    public MyGongYingAdapter(Context context) {
        this.mContext = (TornevelBaseActivity) context;
    }

    public void addList(ArrayList<Gongying> lists) {
        // Appends without notifying; callers must call notifyDataSetChanged themselves.
        groups.addAll(lists);
    }

    public ArrayList<Gongying> getList() {
        return groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Gongying getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No view holder is used, so the three text views are looked up on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_gongying, parent, false);
        }
        final Gongying gongying = getItem(position);
        ((TextView) convertView.findViewById(R.id.proname)).setText(gongying.getProname());
        ((TextView) convertView.findViewById(R.id.address)).setText(gongying.getAddress());
        ((TextView) convertView.findViewById(R.id.detail)).setText(gongying.getDetail());
        // Listeners are replaced on each bind because a recycled row may have shown a different
        // post; each closure captures the post at this position.
        convertView.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TornevelAddOrEditGongYingActivity.class);
                intent.putExtra("id", gongying.getId());
                mContext.startActivity(intent);
            }
        });
        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoadingDialog.showProgressDialog(mContext, mContext.getResources().getString(R.string.deleting));
                HttpManager.BusyHttp().delGongying(TornevelContext.getInstance().getCurrentUser().getToken(), gongying.getId(), new ResultCallback(mContext) {
                    @Override
                    public void onSuccess(JSONObject msg) {
                        LoadingDialog.dismissProgressDialog();
                        try {
                            if (msg.getString("status").equals("0")) {
                                // Removes by object rather than by position, so the right row goes
                                // even if positions shifted while the request was running.
                                groups.remove(gongying);
                                notifyDataSetChanged();
                                WinToast.toast(mContext, "删除供应信息成功!");
                            } else {
                                WinToast.toast(mContext, msg.getString("errorMsg"));
                            }
                        } catch (Exception e) {
                            WinToast.toast(mContext, R.string.system_reponse_data_error);
                        }
                    }
                });
            }
        });
        return convertView;
    }
}
