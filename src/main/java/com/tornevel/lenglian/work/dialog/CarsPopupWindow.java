/*
 * Shows a full-screen drop-down where the user picks several vehicles, listed by plate number from
 * the server, then writes the choice back into a caller's TextView. showPopupWindow(View,
 * TextView) takes earlier ids from that TextView's tag, empties list and calls refreshData. A
 * successful reply goes through parsingData into refreshUI, which seeds current from
 * stallProducts, lays out three cars per row and ends with showUI to open the window. Cell taps
 * toggle cars in current, and the sure button turns current into plate numbers for the text and
 * ids for the tag. Each dismissal notifies the PopupWindowRefreshUI listener when one was given.
 */
package com.tornevel.lenglian.work.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelCarManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelCarManagerActivity;
import com.tornevel.lenglian.work.model.Car;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class CarsPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Anchor for showAsDropDown. Both showPopupWindow overloads set it before a redraw.
     */
    private View parent;
    private TornevelBaseActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private LinearLayout conentView;
    /**
     * Cars from the last successful fetch, in server order, which is also the cell order.
     */
    private ArrayList<Car> list = new ArrayList<Car>();
    /**
     * Chosen cars keyed by id. Ids seeded from stallProducts hold null until refreshUI finds the
     * car in list, so an id with no matching car keeps a null value.
     */
    private HashMap<String, Car> current;
    private TextView sure, cancle;
    private ImageView edit;
    /**
     * Gets the result: plate numbers as text and ids as tag. Only the two-argument showPopupWindow
     * sets it, and while it is null the sure button only dismisses.
     */
    private TextView showView;
    /**
     * Built lazily on the first sure tap and emptied before each later one.
     */
    private StringBuilder keys, values;
    private PopupWindowRefreshUI refresh;
    /**
     * Comma-separated car ids to preselect; for example "12,40" seeds current with keys 12 and 40.
     * The target's tag replaces it whenever that tag is non-null.
     */
    private String stallProducts;

    public CarsPopupWindow(Activity context, String stallProducts, PopupWindowRefreshUI refresh) {
        // Throws ClassCastException unless the caller's Activity is an TornevelBaseActivity.
        this.mActivity = (TornevelBaseActivity) context;
        this.mLayoutInflater = LayoutInflater.from(this.mActivity);
        this.refresh = refresh;
        this.stallProducts = stallProducts;
        current = new HashMap<String, Car>();
        init();
    }

    private void init() {
        // Inflated with no root, so the root's own layout params are not applied. setWidth and
        // setHeight below decide the size.
        View view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_cars, null);
        this.conentView = (LinearLayout) view.findViewById(R.id.content_layout);
        sure = (TextView) view.findViewById(R.id.sure);
        cancle = (TextView) view.findViewById(R.id.cancle);
        edit = (ImageView) view.findViewById(R.id.edit);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showView != null) {
                    if (keys == null) {
                        keys = new StringBuilder();
                    }
                    if (values == null) {
                        values = new StringBuilder();
                    }
                    keys.setLength(0);
                    values.setLength(0);
                    // Keys come out in HashMap order. Each key is added to keys, but a plate
                    // number is added only for a non-null car. Example: {12→car "A1", 40→null}
                    // yields tag "12,40" or "40,12" and text "A1".
                    for (String key : current.keySet()) {
                        if (TextUtils.isEmpty(keys.toString())) {
                            keys.append(key);
                            if (current.get(key) != null) {
                                values.append(current.get(key).getPlateNumber());
                            }
                        } else {
                            keys.append(",").append(key);
                            if (current.get(key) != null) {
                                // The length check keeps a leading comma out of the text when the
                                // first key had no car.
                                if (values.length() > 0) {
                                    values.append(",");
                                }
                                values.append(current.get(key).getPlateNumber());
                            }
                        }
                    }
                    showView.setText(values.toString());
                    showView.setTag(keys.toString());
                }
                // Closes the window whether or not a target TextView exists.
                dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is dismissed first, so the dismiss callback runs before the vehicle
                // screen starts.
                dismiss();
                Intent intent = new Intent(mActivity, TornevelCarManagerActivity.class);
                mActivity.startActivity(intent);
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reached on every dismissal: sure, cancel, edit, the showUI toggle and the
                // empty-data path.
                if (refresh != null) {
                    refresh.onDismissView();
                }
            }
        });
    }

    private void refreshData() {
        // Sends the current user's token. Only onSuccess leads to refreshUI on this path, so the
        // window stays closed unless a reply succeeds.
        HttpManager.WorkHttp().getTruckList(TornevelContext.getInstance().getCurrentUser().getToken(), "", "1", "1000",
                new ResultCallback(mActivity) {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            try {
                                // Success is status "0", with the car array as a JSON string in
                                // result.data. Another status toasts errorMsg. Because parsingData
                                // runs in this try, bad JSON there ends in the data-error toast.
                                if (result.getString("status").equals("0")) {
                                    String data = result.getJSONObject("result").getString("data");
                                    parsingData(data);
                                } else {
                                    WinToast.toast(mActivity, result.getString("errorMsg"));
                                }
                            } catch (Exception e) {
                                WinToast.toast(mActivity, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(mActivity, R.string.system_reponse_null);
                        }
                    }


                    @Override
                    public void onCancelled(Callback.CancelledException ex) {

                    }
                });
    }

    /**
     * Empties list, then fills it, so a reply to an earlier request does not duplicate cars.
     */
    private void parsingData(String json) {
        Gson gson = new Gson();
        JsonElement jsonElement = new JsonParser().parse(json);
        // A payload that is not an array, or an empty one, goes to the manager screen instead of
        // an empty window.
        if (jsonElement.isJsonArray()) {
            JsonArray jo = jsonElement.getAsJsonArray();
            if (jo.size() > 0) {
                list.clear();
                for (JsonElement e : jo) {
                    Car Car = gson.fromJson(e, Car.class);
                    list.add(Car);
                }
                refreshUI();
            } else {
                dismiss();
                //没有车辆时打开车辆管理
                Intent intent = new Intent(mActivity, TornevelCarManagerActivity.class);
                mActivity.startActivity(intent);
            }
        } else {
            dismiss();
            //没有车辆时打开车辆管理
            Intent intent = new Intent(mActivity, TornevelCarManagerActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Used when the result belongs to a TextView. Emptying list forces a fresh fetch, so the
     * window appears only after refreshData's reply.
     */
    public void showPopupWindow(View parent, TextView textView) {
        this.showView = textView;
        this.parent = parent;
        // A tag from an earlier sure tap overrides the constructor's stallProducts, so the last
        // confirmed cars are preselected.
        if (showView.getTag() != null) {
            stallProducts = showView.getTag().toString();
        }
        list.clear();
        refreshData();
    }

    private void showUI() {
        // Works as a toggle: when the window is up, this closes it rather than showing it again.
        if (!this.isShowing()) {
            this.setFocusable(true);
            // Shown under parent, 5 pixels lower.
            this.showAsDropDown(parent, 0, 5);
            if (refresh != null) {
                refresh.onShowView();
            }
        } else {
            this.dismiss();
        }
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Uses the cached list if it has cars and fetches only when empty. showView keeps its last
        // value, so sure fills the TextView from the earlier overload, or only dismisses if there
        // was none.
        this.parent = parent;
        if (list.size() == 0) {
            refreshData();
        } else {
            refreshUI();
        }
    }

    private void refreshUI() {
        // Rebuilding from stallProducts discards taps that were never confirmed with sure.
        current.clear();
        if (!TextUtils.isEmpty(stallProducts)) {
            String[] productTypes = stallProducts.split(",");
            for (String productType : productTypes) {
                current.put(productType, null);
            }
        }

        conentView.removeAllViews();
        int size = list.size();
        // Lays out rows of three: x+1 passes, each guarded on its first index. For 4 cars x=1,
        // giving rows at 0 and 3. For 3 cars x is also 1, but pos 3 fails pos < size, so one row
        // is added.
        int x = size / 3;
        for (int i = 0; i <= x; i++) {
            int pos = i * 3;
            if (pos < size) {
                View item = LayoutInflater.from(mActivity).inflate(R.layout.item_choose_product_type, conentView, false);
                TextView one = (TextView) item.findViewById(R.id.one);
                one.setVisibility(View.VISIBLE);
                Car Car = list.get(pos);
                one.setText(Car.getPlateNumber());
                one.setTag(Car);
                one.setOnClickListener(this);
                // A seeded id gets its car in place of the null and shows as chosen, with
                // system_text_color and the bg_item_choose_product_type_unchoosed background.
                // Other cars get system_text_color_4 and bg_item_choose_product_type_choosed.
                if (current.containsKey(Car.getId())) {
                    current.put(Car.getId(), Car);
                    one.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
                    one.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
                } else {
                    one.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
                    one.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
                }
                pos = pos + 1;
                if (pos < size) {
                    // The second and third cells become VISIBLE only when a car exists for them,
                    // so a short final row holds one or two cells.
                    TextView two = (TextView) item.findViewById(R.id.two);
                    two.setVisibility(View.VISIBLE);
                    Car Car1 = list.get(pos);
                    two.setText(Car1.getPlateNumber());
                    two.setTag(Car1);
                    two.setOnClickListener(this);
                    if (current.containsKey(Car1.getId())) {
                        current.put(Car1.getId(), Car1);
                        two.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
                        two.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
                    } else {
                        two.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
                        two.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
                    }

                    pos = pos + 1;
                    if (pos < size) {
                        TextView three = (TextView) item.findViewById(R.id.three);
                        three.setVisibility(View.VISIBLE);
                        Car Car2 = list.get(pos);
                        three.setText(Car2.getPlateNumber());
                        three.setTag(Car2);
                        three.setOnClickListener(this);
                        if (current.containsKey(Car2.getId())) {
                            current.put(Car2.getId(), Car2);
                            three.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
                            three.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
                        } else {
                            three.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
                            three.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
                        }
                    }
                }
                LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                conentView.addView(item, tempLayoutParams);
            }
        }
        // Opens the window, or closes it if it was already open.
        showUI();
    }

    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        // Views reaching here were tagged with their Car in refreshUI, so both casts hold.
        Car Car = (Car) textView.getTag();
        // Toggles the cell. A chosen id is removed and redrawn unchosen. Otherwise the car is
        // stored under its id, so sure can read its plate number.
        if (current.containsKey(Car.getId())) {
            current.remove(Car.getId());
            textView.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
            textView.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
        } else {
            current.put(Car.getId(), Car);
            textView.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
            textView.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
        }
    }

    /**
     * Empties current and stallProducts, then redraws. A window that was open is shown again
     * after showUI's toggle closes it.
     */
    public void clear() {
        stallProducts = null;
        current.clear();
        boolean wasShowing = isShowing();
        refreshUI();
        if (wasShowing) {
            showUI();
        }
    }
}
