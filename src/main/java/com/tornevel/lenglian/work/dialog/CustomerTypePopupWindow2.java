/*
 * A single-choice tag picker: tags are fetched from the server into list and drawn three per row,
 * with the current tag highlighted. Picking a tag dismisses the popup and writes the tag's name
 * and id into showView when there is one. It then passes the tag to the refresh listener: always
 * when there is no showView, and only with isCallBack set when there is one. showPopupWindow
 * fetches while the list is empty, using isLoading to avoid a second request, and otherwise
 * redraws. showUI hides the soft keyboard and posts the drop-down after a delay, and the listener
 * hears about every show and dismiss.
 */
package com.tornevel.lenglian.work.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.tornevel.lenglian.work.model.CustomerType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class CustomerTypePopupWindow2 extends PopupWindow implements View.OnClickListener {

    public TornevelBaseActivity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Loaded tags; showPopupWindow fetches only while this is empty, so it is normally filled
     * once.
     */
    public List<CustomerType> list = new ArrayList<>();
    public PopupWindowRefreshUI refresh;
    public TextView showView;
    /**
     * The chosen tag, matched by id in refreshUI; null means nothing is highlighted.
     */
    private CustomerType current;
    private View parent;
    private LinearLayout conentView;

    /**
     * When true and showView is set, a pick also calls refreshViewUI; without showView the
     * listener is called regardless.
     */
    private boolean isCallBack = false;

    /**
     * True from the start of a request until onFinished, so showPopupWindow does not start another
     * request while one is pending.
     */
    private boolean isLoading = false;

    public CustomerTypePopupWindow2(Activity context, PopupWindowRefreshUI refresh, CustomerType current) {
        super(context);
        this.mActivity = (TornevelBaseActivity) context;
        this.current = current;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.refresh = refresh;
        // Only content_layout is refilled on each redraw; the delete and clear buttons are wired
        // once here.
        View view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_customer_type2, null);
        conentView = (LinearLayout) view.findViewById(R.id.content_layout);
        ImageView delete = (ImageView) view.findViewById(R.id.delete_btn);
        TextView clear = (TextView) view.findViewById(R.id.clear);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives a CustomerType with id "tornevel" instead of null to signal
                // clearing. showView is not updated here.
                CustomerTypePopupWindow2.this.current = null;
                dismiss();
                if (CustomerTypePopupWindow2.this.refresh != null) {
                    CustomerType customerType = new CustomerType();
                    customerType.setId("tornevel");
                    CustomerTypePopupWindow2.this.refresh.refreshViewUI(customerType);
                }
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (CustomerTypePopupWindow2.this.refresh != null) {
                    CustomerTypePopupWindow2.this.refresh.onDismissView();
                }
            }
        });
    }

    /**
     * Handles status and errors as in the multi-select picker. isLoading is raised before the
     * request and lowered only in onFinished.
     */
    public void refreshData() {
        User user = TornevelContext.getInstance().getCurrentUser();
        isLoading = true;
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
                isLoading = false;
            }
        });
    }

    /**
     * Appends without clearing, since callers fetch only while list is empty. An empty or
     * non-array reply only shows a toast and leaves list empty, so the next showPopupWindow
     * fetches again.
     */
    private void parsingData(String result) {
        Gson gson = new Gson();
        JsonElement je = (new JsonParser()).parse(result);
        if (je.isJsonArray()) {
            JsonArray ja = je.getAsJsonArray();
            if (ja.size() > 0) {
                for (JsonElement jsonElement : ja) {
                    CustomerType object = gson.fromJson(jsonElement, CustomerType.class);
                    list.add(object);
                }
                refreshUI();
            } else {
                WinToast.toast(mActivity, "暂无可选类型");
            }
        } else {
            WinToast.toast(mActivity, "暂无可选类型");
        }
    }


    /**
     * Rows follow the same size/3 + 1 loop: 4 tags give rows of 3 and 1. The method ends in
     * showUI's toggle, so a redraw while the popup is showing closes it.
     */
    public void refreshUI() {
        conentView.removeAllViews();
        int size = list.size();
        int realSize = size / 3;
        for (int i = 0; i <= realSize; i++) {
            int index = i * 3;
            if (index < size) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_popupwindow_list, conentView, false);
                TextView one = (TextView) view.findViewById(R.id.one);
                one.setVisibility(View.VISIBLE);
                CustomerType type = list.get(index);
                one.setText(type.getTagName());
                one.setTag(type);
                one.setOnClickListener(this);
                // 选中状态
                if (current != null && current.getId().equals(type.getId())) {
                    // getId() is called on current, so a non-null current must carry a non-null
                    // id.
                    one.setTextColor(mActivity.getResources().getColor(R.color.white));
                    one.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
                } else {
                    one.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
                    one.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
                }
                index++;
                if (index < size) {
                    TextView two = (TextView) view.findViewById(R.id.two);
                    two.setVisibility(View.VISIBLE);
                    CustomerType type1 = list.get(index);
                    two.setText(type1.getTagName());
                    two.setTag(type1);
                    two.setOnClickListener(this);
                    if (current != null && current.getId().equals(type1.getId())) {
                        two.setTextColor(mActivity.getResources().getColor(R.color.white));
                        two.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
                    } else {
                        two.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
                        two.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
                    }
                    index++;
                    if (index < size) {
                        TextView three = (TextView) view.findViewById(R.id.three);
                        three.setVisibility(View.VISIBLE);
                        CustomerType type2 = list.get(index);
                        three.setText(type2.getTagName());
                        three.setTag(type2);
                        three.setOnClickListener(this);
                        if (current != null && current.getId().equals(type2.getId())) {
                            three.setTextColor(mActivity.getResources().getColor(R.color.white));
                            three.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
                        } else {
                            three.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
                            three.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
                        }
                    }
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                conentView.addView(view, layoutParams);
            }
        }

        showUI();
    }

    public void showPopupWindow(View p, TextView textView) {
        showView = textView;
        showPopupWindow(p);
    }

    public void showPopupWindow(View p) {
        parent = p;
        // While a request is pending, the call only records parent, and the reply shows the popup
        // at the latest anchor.
        if (list.size() == 0) {
            if (!isLoading) {
                refreshData();
            }
        } else {
            refreshUI();
        }
    }

    private void showUI() {
        // Showing is deferred through showPopupWindow(View, Runnable); a call while already
        // showing dismisses instead.
        if (!isShowing()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setFocusable(true);
                    // 设置好参数之后再show
                    showAsDropDown(parent, 0, 5);
                    if (refresh != null) {
                        refresh.onShowView();
                    }
                }
            };
            showPopupWindow(parent, runnable);
        } else {
            dismiss();
        }
    }


    public boolean isCallBack() {
        return isCallBack;
    }

    public void setCallBack(boolean callBack) {
        isCallBack = callBack;
    }

    /**
     * Dismisses before updating, so onDismissView reaches the listener before refreshViewUI.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        current = (CustomerType) v.getTag();
        if (showView != null) {
            showView.setText(current.getTagName());
            // The tag stores the id and the text shows the name.
            showView.setTag(current.getId());
            if (isCallBack) {
                if (refresh != null) {
                    refresh.refreshViewUI(current);
                }
            }
        } else {
            if (refresh != null) {
                refresh.refreshViewUI(current);
            }
        }
    }


    /**
     * Resets the highlight. It redraws only while showing, and because refreshUI ends in showUI's
     * toggle, that redraw closes the popup.
     */
    public void clear() {
        current = null;
        if (isShowing()) {
            refreshUI();
        }
    }

    public void showPopupWindow(View parent, Runnable runnable) {
        // The keyboard is hidden only when the input method manager reports it active, using
        // parent's window token.
        InputMethodManager manager = ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        }
        // The runnable is posted on the static handler shared through TornevelBaseActivity and is
        // not removed on dismiss. The delay gives the keyboard time to close before the drop-down
        // is placed.
        TornevelBaseActivity.handler.postDelayed(runnable, 200);
    }
}
