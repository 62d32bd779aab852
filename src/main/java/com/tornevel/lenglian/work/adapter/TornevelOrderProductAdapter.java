/*
 * Binds a list of order product JSON objects to rows showing a number, name, report status,
 * special-product flag, count, price and total, and lets one row at a time expand into a detail
 * panel. The expanded position is kept in index. Tapping a row's fold bar sets it and, for items
 * with a protype, loads that type's field list from Preferences or from the server through
 * refreshProductUI. parsingFieldString then builds the detail lines and triggers a redraw, during
 * which getView fills each line from the item using the field name stored in the line's key tag.
 * Row icons open the edit screen, the report image viewer or the special-product certificate
 * screen, or delete the entry from list after a confirmation.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderProductActivity;
import com.tornevel.lenglian.work.activity.TornevelSpecialProductCertsActivity;
import com.tornevel.lenglian.work.activity.TornevelSpecialProductCertsForDongPinActivity;
import com.tornevel.lenglian.work.model.OrderProType;
import com.tornevel.lenglian.work.utils.ValiddateUnitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelOrderProductAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    private TornevelBaseActivity mContext;
    /**
     * Backing rows. setList stores the caller's list object itself, so deletions made here and
     * changes made by the caller are seen on both sides.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();

    /**
     * Passed unchanged to the edit screen as the target_class extra; it stays null unless
     * setTargetClass was called.
     */
    private Class targetClass;

    /**
     * Position of the single expanded row, or -1 when every row is folded. The delete handler
     * keeps it in step when rows are removed.
     */
    private int index = -1;

    /**
     * When false, the edit and delete icons are hidden on every row.
     */
    private boolean isEdit = true;

    /**
     * Report image paths keyed by procode followed by proIpc. It is consulted only for items
     * without their own report field. When it is null, such items show as not uploaded.
     */
    private HashMap<String, String> reports;

    public Class getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public HashMap<String, String> getReports() {
        return reports;
    }

    public void setReports(HashMap<String, String> reports) {
        this.reports = reports;
    }

    public ArrayList<JSONObject> getList() {
        return list;
    }

    public void setList(ArrayList<JSONObject> list) {
        this.list = list;
    }

    public TornevelOrderProductAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // The context must be an TornevelBaseActivity; any other Context fails this cast with a
        // ClassCastException.
        mContext = (TornevelBaseActivity) context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JSONObject getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses the ViewHolder stored in a recycled view's tag and inflates a new row only when there
     * is none. Every text, visibility and listener is set again on each call because a recycled
     * view may still show another item.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;


        if (view == null || view.getTag() == null) {
            view = mLayoutInflater.inflate(R.layout.item_order_product, null);
            viewHolder = new ViewHolder();

            viewHolder.number = (TextView) view.findViewById(R.id.number);
            viewHolder.goods_name = (TextView) view.findViewById(R.id.goods_name);

            viewHolder.item_edit = (ImageView) view.findViewById(R.id.item_edit);
            viewHolder.item_delete = (ImageView) view.findViewById(R.id.item_delete);

            viewHolder.layout_fold = (LinearLayout) view.findViewById(R.id.layout_fold);
            viewHolder.item_tips = (TextView) view.findViewById(R.id.item_tips);
            viewHolder.item_fold = (ImageView) view.findViewById(R.id.item_fold);

            viewHolder.detail = (LinearLayout) view.findViewById(R.id.detail);


            viewHolder.report = (TextView) view.findViewById(R.id.report);
            viewHolder.is_special_product = (TextView) view.findViewById(R.id.is_special_product);
            viewHolder.icon_report = (ImageView) view.findViewById(R.id.icon_report);

            viewHolder.count = (TextView) view.findViewById(R.id.count);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.total = (TextView) view.findViewById(R.id.total);


            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final JSONObject item = getItem(position);

        // Row numbers start at 1, so position 0 shows 1.
        viewHolder.number.setText(String.valueOf(position + 1));

        //展开
        if (index == position) {
            viewHolder.detail.setVisibility(View.VISIBLE);
            viewHolder.item_tips.setText(R.string.activity_add_or_edit_order_21);
            viewHolder.item_fold.setImageResource(R.mipmap.icon_fold);

            // Detail lines exist only after parsingFieldString has built them for an expanded row.
            // Each line's key TextView carries the field name to read as its tag, and the line
            // itself carries the display label as its tag.
            if (viewHolder.detail.getChildCount() > 0 && item!=null) {

                int num = viewHolder.detail.getChildCount();

                for (int i = 0; i < num; i++) {

                    View v = viewHolder.detail.getChildAt(i);

                    TextView key = (TextView) v.findViewById(R.id.key);
                    String tag = key.getTag().toString();

                    TextView value = (TextView) v.findViewById(R.id.value);

                    // The label is restored first because the validdate case below can replace it
                    // with a date heading, and that change would otherwise persist on the reused
                    // line.
                    key.setText((CharSequence) v.getTag());

                    if (!item.isNull(tag)) {
                        try {
                            if("validdate".equals(tag)){
                                // Special product types that have an outdate show that date
                                // instead of a shelf life.
                                if (!item.isNull("protype") && StringUtils.isSpecialProductType(item.getString("protype")) && !item.isNull("outdate")) {

                                    key.setText("保质期至");
                                    value.setText(item.getString("outdate"));
                                }else{
                                    // Example: validdate 12 with no validdateUnit shows 12天. With
                                    // any unit other than 3, the key that ValiddateUnitUtils
                                    // returns for the unit is appended. With unit 3, only 12 is
                                    // shown.
                                    String validdate= item.getString(tag);

                                    if(!item.isNull("validdateUnit")){
                                        String validdateUnitValue= item.getString("validdateUnit");
                                        if(!"3".equals(validdateUnitValue)){
                                            validdate=validdate+ ValiddateUnitUtils.getKeyFromValue(validdateUnitValue);
                                        }
                                    }else{
                                        validdate=validdate+"天";
                                    }
                                    value.setText(validdate);
                                }
                            }else {
                                value.setText(item.getString(tag));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The value is cleared so a reused line does not keep an older item's
                        // value.
                        value.setText("");
                    }
                }
            }
        } else {
            //收起
            viewHolder.detail.setVisibility(View.GONE);
            viewHolder.item_tips.setText(R.string.activity_add_or_edit_order_20);
            viewHolder.item_fold.setImageResource(R.mipmap.icon_unfold);
        }


        try {


            //商品名称
            if (!item.isNull("proname")) {
                viewHolder.goods_name.setText(item.getString("proname"));
            } else {
                viewHolder.goods_name.setText("");
            }

            //检测报告
            if (!item.isNull("report")) {
                viewHolder.report.setText("已上传");
                viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.system_text_color));

                viewHolder.icon_report.setVisibility(View.VISIBLE);
            } else {
                if (reports != null) {
                    if (!item.isNull("procode") && !item.isNull("proIpc")) {
                        String key = item.getString("procode") + item.getString("proIpc");
                        if (reports.containsKey(key) && !TextUtils.isEmpty(reports.get(key))) {
                            viewHolder.report.setText("已上传");
                            viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.system_text_color));

                            viewHolder.icon_report.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.report.setText("未上传");
                            viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.view_text_color_1));
                            viewHolder.icon_report.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.report.setText("未上传");
                        viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.view_text_color_1));

                        viewHolder.icon_report.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.report.setText("未上传");
                    viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.view_text_color_1));

                    viewHolder.icon_report.setVisibility(View.GONE);
                }

            }

            //是否特殊商品
            if (!item.isNull("protype") && StringUtils.isSpecialProductType(item.getString("protype"))) {
                viewHolder.is_special_product.setText("是");
                viewHolder.is_special_product.setTextColor(mContext.getResources().getColor(R.color.red));

                // Types starting with 5.8. open the DongPin certificate screen, and other special
                // types open the general one. Both receive the procode and isEdit false.
                viewHolder.is_special_product.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        try {
                            if (item.getString("protype").startsWith("5.8.")) {
                                intent = new Intent(mContext, TornevelSpecialProductCertsForDongPinActivity.class);
                            } else {
                                intent = new Intent(mContext, TornevelSpecialProductCertsActivity.class);
                            }
                            intent.putExtra("procode", item.getString("procode"));
                            intent.putExtra("isEdit", false);
                            mContext.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                viewHolder.is_special_product.setText("否");
                // The click listener is removed because a recycled view may still carry the
                // certificate listener from a special-product row.
                viewHolder.is_special_product.setOnClickListener(null);
                viewHolder.is_special_product.setTextColor(mContext.getResources().getColor(R.color.view_text_color_1));
            }

            //商品数量
            if (!item.isNull("proCount")) {
                viewHolder.count.setText(item.getString("proCount"));

                if (!item.isNull("proUnit")) {
                    // The unit is appended directly, so proCount 10 with proUnit kg shows 10kg.
                    viewHolder.count.setText(item.getString("proCount") + item.getString("proUnit"));
                }
            } else {
                viewHolder.count.setText("");
            }
            //价格
            if (!item.isNull("price")) {
                viewHolder.price.setText(item.getString("price") + "元");
            } else {
                viewHolder.price.setText("");
            }

            //商品总价
            if (!item.isNull("total")) {
                viewHolder.total.setText(item.getString("total") + "元");
            } else {
                viewHolder.total.setText("");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Final copy so the click listeners below can read this row's report label.
        final ViewHolder viewHolder3 = viewHolder;

        viewHolder.icon_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload state is read back from the label set above, so the viewer opens only
                // for rows shown as uploaded.
                if (viewHolder3.report.getText().toString().equals("已上传")) {
                    try {
                        String url = null;
                        if (!item.isNull("report")) {
                            url = item.getString("report");
                        } else {
                            String key = item.getString("procode") + item.getString("proIpc");
                            url = reports.get(key);
                        }

                        if (!TextUtils.isEmpty(url)) {
                            ArrayList<String> imgs = new ArrayList<>();
                            // The report value holds comma-separated paths. For example, a,b
                            // becomes two full URLs through ImageUtils.getImageUrl, and the viewer
                            // opens at the first one.
                            String[] urls = url.split(",");
                            for (String item : urls) {
                                imgs.add(ImageUtils.getImageUrl(item));
                            }
                            Intent intent = new Intent(mContext, TornevelBigViewListActivity.class);
                            intent.putExtra("index", 0);
                            intent.putExtra("bigPics", imgs.toArray(new String[imgs.size()]));
                            mContext.startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The detail panel is stored in the fold bar's tag so the click handler can rebuild it
        // from the clicked view.
        viewHolder.layout_fold.setTag(viewHolder.detail);
        viewHolder.layout_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the expanded row folds it. Tapping another row moves the expansion
                // there, which folds the previous row on the next redraw.
                if (index == position) {
                    index = -1;
                    notifyDataSetChanged();
                } else {
                    index = position;

                    ViewGroup detail = ((ViewGroup) view.getTag());
                    // Detail lines are rebuilt for this item's type on each expand, and only when
                    // the item has a protype. The redraw then happens inside parsingFieldString once
                    // the field list is available.
                    if (!item.isNull("protype")) {
                        try {
                            String ptypeId = item.getString("protype");
                            detail.removeAllViews();
                            refreshProductUI(ptypeId, detail, item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        });

        if (isEdit) {
            viewHolder.item_edit.setVisibility(View.VISIBLE);
            viewHolder.item_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_edit.setVisibility(View.GONE);
            viewHolder.item_delete.setVisibility(View.GONE);
        }


        viewHolder.item_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TornevelAddOrEditOrderProductActivity.class);
                intent.putExtra("target_class", targetClass);
                // When the uploaded state came from the reports map, the path is written into the
                // item, which changes the list entry, so the edit screen receives it inside data.
                if (viewHolder3.report.getText().toString().equals("已上传") && item.isNull("report")) {
                    try {
                        String key = item.getString("procode") + item.getString("proIpc");
                        item.put("report", reports.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("data", item.toString());
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });


        viewHolder.item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Dialog) view.getTag()).dismiss();

                        // Removes by the position captured when the row was bound, then adjusts
                        // the expansion. For example, with row 3 expanded, deleting row 1 makes it
                        // row 2; deleting the expanded row folds everything.
                        TornevelOrderProductAdapter.this.list.remove(position);
                        if (index == position) {
                            index = -1;
                        } else if (index > position) {
                            index--;
                        }
                        TornevelOrderProductAdapter.this.notifyDataSetChanged();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Dialog) view.getTag()).dismiss();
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
        TextView number;
        TextView goods_name;

        ImageView item_edit;
        ImageView item_delete;

        LinearLayout layout_fold;

        TextView item_tips;
        ImageView item_fold;

        LinearLayout detail;

        TextView report;
        TextView is_special_product;
        ImageView icon_report;

        TextView count;
        TextView price;
        TextView total;
    }


    /**
     * Field lists per product type are cached in Preferences under order_ptypeId_ plus the type
     * id. A cache hit is parsed immediately. A miss requests the list with the current user's
     * token, then caches and parses it when status is 0. An empty type id returns without doing
     * anything, and an exception while handling the response still triggers a redraw.
     */
    private void refreshProductUI(final String ptypeId, final ViewGroup detail, final JSONObject item) {
        if (TextUtils.isEmpty(ptypeId)) {
            return;
        }

        String fields = Preferences.getString("order_ptypeId_" + ptypeId, null);


        if (!TextUtils.isEmpty(fields)) {
            parsingFieldString(fields, detail, item);
        } else {
            HttpManager.WorkHttp().getOrderFields(TornevelContext.getInstance().getCurrentUser().getToken(),
                    ptypeId, new ResultCallback(mContext) {
                        @Override
                        public void onSuccess(JSONObject resultData) {
                            try {
                                if (resultData != null) {
                                    if (resultData.getString("status").equals("0")) {
                                        String result = resultData.getString("result");

                                        Preferences.saveString("order_ptypeId_" + ptypeId, result);

                                        parsingFieldString(result, detail, item);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                TornevelOrderProductAdapter.this.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException ex) {

                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }


    /**
     * Expects a JSON array of field definitions mapped to OrderProType, and turns each one into a
     * detail line with a key label from StringUtils.get4UnitStr. proname, proCount, price and
     * total are skipped because the row already shows them in fixed places. A result that is not
     * an array adds no lines but still triggers a redraw.
     */
    private void parsingFieldString(String result, ViewGroup detail, JSONObject item) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(result);
        if (el.isJsonArray()) {
            JsonArray ja = el.getAsJsonArray();
            Iterator it = ja.iterator();
            // The panel is cleared here as well, so each parse starts from an empty panel
            // whichever path called it.
            detail.removeAllViews();
            while (it.hasNext()) {
                JsonElement obj = (JsonElement) it.next();
                OrderProType orderProType = gson.fromJson(obj, OrderProType.class);

                if ("proname".equals(orderProType.getFieldNameEn()) || "proCount".equals(orderProType.getFieldNameEn()) || "price".equals(orderProType.getFieldNameEn()) || "total".equals(orderProType.getFieldNameEn())) {
                    continue;
                }


                View v = LayoutInflater.from(mContext).inflate(R.layout.item_order_product_2, detail, false);

                TextView key = (TextView) v.findViewById(R.id.key);
                key.setText(StringUtils.get4UnitStr(mContext, orderProType.getFieldNameZh()));
                key.setTag(orderProType.getFieldNameEn());
                // The label stored on the line lets getView restore it after the validdate case
                // has overwritten it.
                v.setTag(key.getText());

                detail.addView(v);
            }
        }

        // Because index already points at this row, this redraw is what makes getView fill the new
        // lines with the item's values.
        TornevelOrderProductAdapter.this.notifyDataSetChanged();
    }


}
