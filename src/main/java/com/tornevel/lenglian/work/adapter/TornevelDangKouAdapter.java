/*
 * Backs the stall list. Each row shows a stall's name, principal and phone. The edit action opens
 * the add/edit screen. The delete action asks for confirmation, calls the server, and on success
 * drops the stall from the list. The host activity's isChoose flag decides whether the edit area
 * is shown, and the host also receives the edit screen's result.
 */
package com.tornevel.lenglian.work.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditDangKouActivity;
import com.tornevel.lenglian.work.model.DangKou;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 描述：档口列表；选择模式（isChoose）下不显示编辑、删除
 */
public class TornevelDangKouAdapter extends BaseAdapter {

    /**
     * Host activity. The constructor casts the given context, so it must be a TornevelBaseActivity
     * or construction throws ClassCastException.
     */
    private TornevelBaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<DangKou> data = new ArrayList<DangKou>();

    public TornevelDangKouAdapter(Context context) {
        mContext = (TornevelBaseActivity) context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addList(ArrayList<DangKou> list) {
        data.addAll(list);
    }

    public ArrayList<DangKou> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DangKou getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_dang_kou_list, null);
        }
        final DangKou item = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.principal)).setText(item.getPrincipal());
        ((TextView) convertView.findViewById(R.id.phone)).setText(item.getPhone());
        // Read at bind time, so a change to isChoose reaches a row only when that row is redrawn.
        convertView.findViewById(R.id.edit).setVisibility(mContext.isChoose ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TornevelAddOrEditDangKouActivity.class);
                // Passes the stall itself as the data extra; the edit screen's outcome returns to
                // the host under request code 111, not to this adapter.
                intent.putExtra("data", item);
                mContext.startActivityForResult(intent, 111);
            }
        });
        convertView.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Dialog) view.getTag()).dismiss();
                        LoadingDialog.showProgressDialog(mContext);
                        // Deletes by the stall's hash code on the server; onSuccess closes the
                        // loading dialog shown above first, whatever the response.
                        HttpManager.WorkHttp().delDangkou(TornevelContext.getInstance().getCurrentUser().getToken(), item.getHashcode(), new ResultCallback(mContext) {
                            @Override
                            public void onSuccess(JSONObject response) {
                                LoadingDialog.dismissProgressDialog();
                                if (response == null) {
                                    Toast.makeText(mContext, R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try {
                                    // Status "0" means success; any other status shows the
                                    // server's errorMsg and keeps the row.
                                    if (response.getString("status").equals("0")) {
                                        // Removes the stall by equality from the backing list,
                                        // then redraws, so it disappears without a reload.
                                        data.remove(item);
                                        notifyDataSetChanged();
                                        Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Reached when status or errorMsg is missing, since getString
                                    // throws for an absent key.
                                    Toast.makeText(mContext, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                    }
                });
            }
        });
        return convertView;
    }
}
