/*
 * Lets the user pick several customer tags from a server-fetched list, laid out three per row, and
 * writes the picked names and ids back into a caller's TextView. showPopupWindow(View, TextView)
 * seeds the selection from the comma-separated ids in that TextView's tag, clears the list and
 * fetches tags. On a non-empty reply, refreshUI rebuilds the rows, marks tags whose id is selected
 * and toggles the window through showUI. current maps each tag id to its CustomerType and is
 * shared by refreshUI, the tag click handler and the confirm button. An empty or non-array reply
 * closes the popup and opens TornevelCustomerTagsActivity instead, and the refresh listener hears
 * about every show and dismiss.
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
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelCustomerTagsActivity;
import com.tornevel.lenglian.work.model.CustomerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class CustomerTypePopupWindow extends PopupWindow implements View.OnClickListener {

    private View conentView;
    private TornevelBaseActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private ArrayList<CustomerType> list = new ArrayList<>();
    private PopupWindowRefreshUI refresh;
    /**
     * Selected tags keyed by tag id. An id seeded from stallProducts keeps a null value until
     * refreshUI finds a loaded tag with that id, so an id missing from the list stays null.
     */
    private HashMap<String, CustomerType> current;
    /**
     * Comma-separated tag ids that reseed current on every refreshUI, e.g. "3,7" selects the tags
     * with ids "3" and "7".
     */
    private String stallProducts;
    private TextView showView;
    private TextView sure;
    private TextView cancle;
    private LinearLayout contentLayout;
    private ImageView edit;
    /**
     * Reused buffers for the confirm output: values collects tag names and keys collects ids, each
     * joined by commas.
     */
    private StringBuilder values;
    private StringBuilder keys;
    /**
     * Anchor for showAsDropDown, stored by both showPopupWindow overloads before any fetch so
     * showUI has it when the reply arrives.
     */
    private View parent;

    public CustomerTypePopupWindow(Activity context, String stallProducts, PopupWindowRefreshUI refresh) {
        this.mActivity = (TornevelBaseActivity) context;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.refresh = refresh;
        this.stallProducts = stallProducts;
        this.current = new HashMap<>();
        init();
    }

    private void init() {
        // The root is inflated without a parent because the PopupWindow hosts it; the window fills
        // the screen in both directions.
        conentView = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_customer_type, null);
        contentLayout = (LinearLayout) conentView.findViewById(R.id.content_layout);
        sure = (TextView) conentView.findViewById(R.id.sure);
        cancle = (TextView) conentView.findViewById(R.id.cancle);
        edit = (ImageView) conentView.findViewById(R.id.edit);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without showView the confirm button only dismisses, and the selection is written
                // nowhere.
                if (showView != null) {
                    if (keys == null) {
                        keys = new StringBuilder();
                    }
                    if (values == null) {
                        values = new StringBuilder();
                    }
                    // Emptied on each confirm so a repeated confirm does not append to the
                    // previous result.
                    keys.setLength(0);
                    values.setLength(0);
                    // Output follows HashMap iteration order, not grid order. Example: {"3" -> tag
                    // "A", "9" -> null} gives keys "3,9" and values "A". A null entry adds its id
                    // but no name, and a comma goes before a name only when values already has
                    // text.
                    Set<String> keys1 = current.keySet();
                    for (String s : keys1) {
                        if (TextUtils.isEmpty(keys.toString())) {
                            keys.append(s);
                            if (current.get(s) != null) {
                                values.append(current.get(s).getTagName());
                            }
                        } else {
                            keys.append(",").append(s);
                            if (current.get(s) != null) {
                                if (values.length() > 0) {
                                    values.append(",");
                                }
                                values.append(current.get(s).getTagName());
                            }
                        }
                    }
                    // The text shows the names and the tag holds the ids, so the next
                    // showPopupWindow(View, TextView) reads those ids back as the selection.
                    showView.setText(values.toString());
                    showView.setTag(keys.toString());
                }
                dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Dismissing first also sends onDismissView to the listener before the tag screen starts.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mActivity, TornevelCustomerTagsActivity.class);
                mActivity.startActivity(intent);
            }
        });

        // Runs for every dismiss path: confirm, cancel, edit, an empty reply and the showUI
        // toggle.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (CustomerTypePopupWindow.this.refresh != null) {
                    CustomerTypePopupWindow.this.refresh.onDismissView();
                }
            }
        });
    }

    /**
     * Fetches all tags with the current user's token. Status "0" passes result.data to
     * parsingData, and any other status shows errorMsg. A missing key, or an exception thrown
     * inside parsingData, shows the generic data-error toast.
     */
    private void refreshData() {
        User user = TornevelContext.getInstance().getCurrentUser();
        HttpManager.WorkHttp().getTagList(user.getToken(), null, new ResultCallback(mActivity) {

            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        if (json.getString("status").equals("0")) {
                            String data = json.getJSONObject("result").getString("data");
                            parsingData(data);
                        } else {
                            String errorMsg = json.getString("errorMsg");
                            WinToast.toast(mActivity, errorMsg);

                        }
                    } catch (Exception e) {
                        WinToast.toast(mActivity, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(mActivity, R.string.system_reponse_null);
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

    /**
     * Only a non-empty JSON array replaces the list and redraws; any other data sends the user to
     * the tag screen.
     */
    private void parsingData(String result) {
        Gson gson = new Gson();
        JsonElement je = (new JsonParser()).parse(result);
        if (je.isJsonArray()) {
            JsonArray ja = je.getAsJsonArray();
            if (ja.size() > 0) {
                // Emptied here too, so a reply to an earlier request does not duplicate tags.
                list.clear();
                for (JsonElement jsonElement : ja) {
                    CustomerType object = gson.fromJson(jsonElement, CustomerType.class);
                    list.add(object);
                }
                refreshUI();
            } else {
                // With no tags to choose from, the popup closes and the tag-management screen
                // opens.
                dismiss();
                Intent intent = new Intent(mActivity, TornevelCustomerTagsActivity.class);
                mActivity.startActivity(intent);
            }
        } else {
            dismiss();
            Intent intent = new Intent(mActivity, TornevelCustomerTagsActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * The TextView's tag replaces stallProducts only when it is set; otherwise the constructor's
     * value or the last one stays.
     */
    public void showPopupWindow(View p, TextView textView) {
        showView = textView;
        parent = p;
        if (showView.getTag() != null) {
            stallProducts = showView.getTag().toString();
        }
        // Every call with a TextView fetches again, unlike showPopupWindow(View), which reuses a
        // loaded list.
        list.clear();
        refreshData();
    }


    /**
     * Shows the popup 5 pixels below parent and calls onShowView; if it is already showing, it
     * dismisses it instead.
     */
    private void showUI(){
        if (!isShowing()) {
            // Focusable is set before showing because PopupWindow applies that flag when it is
            // shown.
            setFocusable(true);
            // 设置好参数之后再show
            showAsDropDown(parent, 0, 5);
            if (refresh != null) {
                refresh.onShowView();
            }
        } else {
            dismiss();
        }
    }

    /**
     * A loaded list is only redrawn; an empty list triggers a fetch, and the reply performs the
     * redraw.
     */
    public void showPopupWindow(View p) {
        parent = p;
        if (list.size() == 0) {
            refreshData();
        }else {
            refreshUI();
        }
    }


    private void refreshUI() {
        // current is rebuilt from stallProducts on every redraw, so taps made since the last seed
        // are dropped.
        this.current.clear();
        if (!TextUtils.isEmpty(stallProducts)) {
            String[] split2 = stallProducts.split(",");
            for (String s : split2) {
                this.current.put(s, null);
            }

        }
        contentLayout.removeAllViews();
        int size = list.size();
        // The loop runs size/3 + 1 times and skips a pass whose first index is past the end. 7
        // tags give rows of 3, 3 and 1. With 6 tags the third pass starts at index 6 and adds no
        // row.
        int realSize = size / 3;
        for (int i = 0; i <= realSize; i++) {
            int index = i * 3;
            if (index < size) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_choose_product_type, contentLayout, false);
                TextView one = (TextView) view.findViewById(R.id.one);
                one.setVisibility(View.VISIBLE);
                CustomerType type = list.get(index);
                one.setText(type.getTagName());
                one.setTag(type);
                one.setOnClickListener(this);
                // 选中状态
                if (this.current.containsKey(type.getId())) {
                    // Replaces the null placeholder with the loaded tag so the confirm button can
                    // read its name.
                    this.current.put(type.getId(), type);
                    one.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
                    one.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
                } else {
                    one.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
                    one.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
                }
                index++;
                if (index < size) {
                    TextView two = (TextView) view.findViewById(R.id.two);
                    two.setVisibility(View.VISIBLE);
                    CustomerType type1 = list.get(index);
                    two.setText(type1.getTagName());
                    two.setTag(type1);
                    two.setOnClickListener(this);
                    if (this.current.containsKey(type1.getId())) {
                        this.current.put(type1.getId(), type1);
                        two.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
                        two.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
                    } else {
                        two.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
                        two.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
                    }
                    index++;
                    if (index < size) {
                        TextView three = (TextView) view.findViewById(R.id.three);
                        three.setVisibility(View.VISIBLE);
                        CustomerType type2 = list.get(index);
                        three.setText(type2.getTagName());
                        three.setTag(type2);
                        three.setOnClickListener(this);
                        if (this.current.containsKey(type2.getId())) {
                            this.current.put(type2.getId(), type2);
                            three.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
                            three.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
                        } else {
                            three.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
                            three.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
                        }
                    }
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(view, layoutParams);
            }
        }

        // showUI toggles, so a redraw while the popup is showing closes it.
        showUI();
    }


    /**
     * Toggles one tag in current by id and restyles only that TextView, with no full redraw.
     */
    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        CustomerType tag = (CustomerType) textView.getTag();
        if (this.current.containsKey(tag.getId())) {
            this.current.remove(tag.getId());
            textView.setTextColor(mActivity.getResources().getColor(R.color.system_text_color_4));
            textView.setBackgroundResource(R.drawable.bg_item_choose_product_type_choosed);
        } else {
            this.current.put(tag.getId(), tag);
            textView.setTextColor(mActivity.getResources().getColor(R.color.system_text_color));
            textView.setBackgroundResource(R.drawable.bg_item_choose_product_type_unchoosed);
        }
    }


    /**
     * Drops the whole selection and redraws the grid with nothing marked.
     */
    public void clear() {
        // stallProducts is emptied too, so refreshUI does not refill current; an open window is
        // shown again after showUI's toggle closes it.
        stallProducts = null;
        current.clear();
        boolean wasShowing = isShowing();
        refreshUI();
        if (wasShowing) {
            showUI();
        }
    }
}
