/*
 * Shows practitioner records in rows of company name, company number, duty, name and ID card, each
 * with edit and delete actions. Edit starts the practitioner edit screen for a result. Delete asks
 * for confirmation, shows a loading dialog and calls the delPerson service with the current user's
 * token. On status 0 the record is removed from data and the list redraws; other statuses and
 * unreadable responses are reported by toast. Records enter only through addList, which appends to
 * what the adapter already holds.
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
import com.tornevel.lenglian.work.activity.TornevelAddOrEditPractitionersActivity;
import com.tornevel.lenglian.work.model.Practitioners;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelPractitionersAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private TornevelBaseActivity mContext;
    /**
     * The live list. getList hands out this same object, so a caller that changes it must also
     * call notifyDataSetChanged.
     */
    private ArrayList<Practitioners> data = new ArrayList<>();

    /**
     * Appends rather than replaces, so a second batch is added after the first. No redraw is
     * triggered here.
     */
    public void addList(ArrayList<Practitioners> data){
        this.data.addAll(data);
    }

    public ArrayList<Practitioners> getList(){
        return this.data;
    }

    public TornevelPractitionersAdapter(Context context) {
        // The context must be an TornevelBaseActivity; any other Context fails this cast.
        this.mContext = (TornevelBaseActivity) context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Practitioners getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses the ViewHolder in a recycled view's tag. All five text fields are set on every call
     * so a reused row shows only the current record.
     */
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        if (view == null || view.getTag() == null) {
            view = mLayoutInflater.inflate(R.layout.item_practitioners_list, null);
            viewHolder = new ViewHolder();
            viewHolder.compName = (TextView) view.findViewById(R.id.compName);
            viewHolder.compNo = (TextView) view.findViewById(R.id.compNo);
            viewHolder.duty = (TextView) view.findViewById(R.id.duty);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.idCard = (TextView) view.findViewById(R.id.idCard);

            viewHolder.edit = (LinearLayout) view.findViewById(R.id.edit);
            viewHolder.item_edit = (LinearLayout) view.findViewById(R.id.item_edit);
            viewHolder.item_delete = (LinearLayout) view.findViewById(R.id.item_delete);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Practitioners item = getItem(position);

        viewHolder.idCard.setText(item.getIdCard());
        viewHolder.name.setText(item.getName());
        viewHolder.duty.setText(item.getDuty());
        viewHolder.compNo.setText(item.getCompNo());
        viewHolder.compName.setText(item.getCompName());

        //选择显示/隐藏图标
        viewHolder.edit.setVisibility(View.VISIBLE);

        viewHolder.item_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TornevelAddOrEditPractitionersActivity.class);
                // Only the id is passed to the edit screen; request 111 makes the list reload on 222.
                intent.putExtra("id",item.getId());
                // Request code 111 lets the hosting activity recognise the result of this edit
                // screen.
                mContext.startActivityForResult(intent, 111);
            }
        });

        viewHolder.item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Dialog)view.getTag()).dismiss();

                        // The dialog is dismissed as the first step of onSuccess, before the
                        // response is examined.
                        LoadingDialog.showProgressDialog(mContext);
                        HttpManager.WorkHttp().delPerson(TornevelContext.getInstance().getCurrentUser().getToken(),
                                item.getId(), new ResultCallback(mContext) {
                            @Override
                            public void onSuccess(JSONObject resultData) {
                                LoadingDialog.dismissProgressDialog();
                                // A null response shows the empty-response message and leaves the
                                // list unchanged.
                                if(resultData!=null){
                                    try {
                                        // Status 0 means success. Any other status shows the
                                        // server's errorMsg text.
                                        if (resultData.getString("status").equals("0")) {
                                            // Removes the item this row was bound to, wherever it
                                            // now sits in the list.
                                            TornevelPractitionersAdapter.this.data.remove(item);
                                            TornevelPractitionersAdapter.this.notifyDataSetChanged();
                                            Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, resultData.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception e){
                                        // A missing status or errorMsg field ends here and shows
                                        // the generic data-error message.
                                        Toast.makeText(mContext, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(mContext, R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Dialog)view.getTag()).dismiss();
                    }
                });
            }
        });

        return view;
    }


    /**
     * Holds the row's child views so a recycled row needs no new findViewById lookups.
     */
    static class ViewHolder {
        TextView compName;
        TextView compNo;
        TextView duty;
        TextView name;
        TextView idCard;
        LinearLayout edit;
        LinearLayout item_edit;
        LinearLayout item_delete;
    }


}
