/*
 * Implements a two-level product-type picker popup. A parent list on the left selects a top-level
 * type, and a child list shows that type's sub-types, which can be filtered by a search box.
 * Showing the popup with an empty list triggers an asynchronous fetch. Its JSON result is cached
 * in Preferences, split into parents and children by checkData and parsingData, and pushed into
 * both adapters by refreshUI. Choosing a child closes the popup and reports the choice by writing
 * to the optional showView, by calling refresh.refreshViewUI, or both. Each dismissal, from any
 * path, calls refresh.onDismissView.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.adapter.ProductTypeAdapter;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.MaxHeightListView;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.ProType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class ProductTypePopupWindow extends PopupWindow {

    /**
     * When true, checkData puts an "所有" entry with an empty id in front of the parsed parents. It
     * is set only by the three-argument constructor, after the base constructor has run.
     */
    private boolean isShowOnly =false;
    /**
     * Holds the top-level types, each carrying its own child list. An empty list is what makes the
     * show methods start a fetch.
     */
    public ArrayList<ProType> list=new ArrayList<ProType>();
    /**
     * Matters only when showView is set. In that case the refresh callback runs on child selection
     * only if this flag is true. Without a showView, the callback always runs.
     */
    private boolean isCallBack =false;
    InputMethodManager imm;
    private ProductTypeAdapter parentTypeAdapter;
    private ProductTypeAdapter childTypeAdapter;
    ListView parent;
    ListView child;

    public PopupWindowRefreshUI refresh;//接口

    public TornevelBaseActivity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * The TextView that receives the chosen child's name as text and its id as tag. It is assigned
     * by showPopupWindow(View, TextView) and stays set for later shows.
     */
    public TextView showView;
    private ImageView search_btn;
    private EditText editText2;

    public ProductTypePopupWindow(Activity context, PopupWindowRefreshUI refresh) {

        super(context);
        // The Activity must be an TornevelBaseActivity; any other type throws ClassCastException
        // here.
        mActivity = (TornevelBaseActivity) context;
        imm = (InputMethodManager) mActivity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        mLayoutInflater = LayoutInflater.from(mActivity);

        this.refresh = refresh;

        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_product_type, null);
        parent = (MaxHeightListView) view.findViewById(R.id.parent);
        child = (MaxHeightListView) view.findViewById(R.id.child);
        editText2 = (EditText) view.findViewById(R.id.editText2);
        search_btn = (ImageView) view.findViewById(R.id.search_btn);
        parentTypeAdapter = new ProductTypeAdapter(mActivity);
        childTypeAdapter = new ProductTypeAdapter(mActivity);
        parent.setAdapter(parentTypeAdapter);
        child.setAdapter(childTypeAdapter);
        // Search filters only the child list. The keyboard is hidden first, then the adapter's
        // condition is set from the box, and the list is redrawn.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            parent.getWindowToken(), 0);
                }
                childTypeAdapter.setCondition(editText2.getText().toString());
                childTypeAdapter.notifyDataSetChanged();
            }
        });

        parent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a parent clears the child selection to -1 and replaces the child
                // adapter's contents with that parent's children. Any search condition already set
                // on the child adapter stays in effect.
                parentTypeAdapter.setCurrent(position);
                parentTypeAdapter.notifyDataSetChanged();
                childTypeAdapter.setCurrent(-1);
                childTypeAdapter.getList().clear();
                ProType parentType=parentTypeAdapter.getItem(position);
                childTypeAdapter.addList(parentType.getChilds());
                childTypeAdapter.notifyDataSetChanged();
            }
        });
        child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss() runs first, so onDismissView fires through the dismiss listener before
                // refreshViewUI is called with the selection.
                dismiss();
                childTypeAdapter.setCurrent(position);
                childTypeAdapter.notifyDataSetChanged();
                ProType childType=childTypeAdapter.getItem(position);
                // With a target TextView, the view is always updated, and the callback fires only
                // if isCallBack is true. Without one, the callback is the only output.
                if(showView!=null){
                    showView.setText(childType.getPtypeName());
                    showView.setTag(childType.getPtypeId());
                    if(isCallBack&&refresh!=null){
                        refresh.refreshViewUI(childType);
                    }
                }else {
                    if(refresh!=null) {
                        refresh.refreshViewUI(childType);
                    }
                }
            }
        });
        ImageView delete=(ImageView) view.findViewById(R.id.delete_btn);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //设置PopupWindow的View
        setContentView(view);
        //设置PopupWindow弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置PopupWindow弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        // Every route that closes the popup passes through this listener: the delete button, a
        // child click, the toggle, and the empty-data paths in checkData and parsingData.
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                if (refresh != null) {
                    refresh.onDismissView();
                }
            }
        });

    }
    /**
     * isShowOnly is assigned after this(...) returns. The constructor does not read it, so the
     * late assignment is harmless as long as data is loaded later.
     */
    public ProductTypePopupWindow(Activity activity, PopupWindowRefreshUI refresh, boolean isShowOnly) {
        this(activity,refresh);
        this.isShowOnly=isShowOnly;
    }
    //获得数据
    public void refreshData() {
        Preferences.getString("product_type", null);//本地存储
        // The request is asynchronous. On status "0", the raw result is stored under
        // "product_type" before it is parsed. The other statuses and failures toast messages the
        // same way as the dictionary pickers do.
        HttpManager.WorkHttp().getAllProTypeList(new ResultCallback(mActivity) {
            @Override
            public void onSuccess(JSONObject objectJSONObject) {
                if (objectJSONObject != null) {
                    try {
                        if (objectJSONObject.getString("status").equals("0")) {
                            String jsonString = objectJSONObject.getString("result");
                            Preferences.saveString("product_type", jsonString);
                            checkData(jsonString);
                        } else {
                            WinToast.toast(mActivity, objectJSONObject.getString("errorMsg"));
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
     * This method is the place that resets list, so a fresh fetch replaces the old entries instead
     * of adding to them. An empty result shows a toast and closes the popup.
     */
    private void checkData(String jsonString) {
        if(TextUtils.isEmpty(jsonString)){
            WinToast.toast(mActivity,R.string.product_type_data_null);
            dismiss();
        }else {
            list.clear();
            if(isShowOnly){
                ProType title=new ProType();
                title.setPtypeId("");
                title.setPtypeName("所有");
                list.add(title);
            }
            parsingData(mActivity.getResources().getString(R.string.product_type_data_null), jsonString);
        }
    }

    /**
     * Does not clear list, so a direct call appends to whatever is already there. Both a non-array
     * JSON value and an empty array close the popup and show hintMsg.
     */
    public void parsingData(String hintMsg, String jsonString) {
        if(TextUtils.isEmpty(jsonString)){
            WinToast.toast(mActivity, hintMsg);
            dismiss();
        }else {
            Gson gson=new Gson();
            JsonParser parser=new JsonParser();
            JsonElement el=parser.parse(jsonString);
            if(el.isJsonArray()) {
                JsonArray array = el.getAsJsonArray();
                if(array.size()>0) {
                    Iterator it = array.iterator();
                    ArrayList<ProType> tempList=new ArrayList<ProType>();
                    while (it.hasNext()) {
                        JsonElement e = (JsonElement) it.next();
                        ProType proType = gson.fromJson(e, ProType.class);
                        // Elements whose parentId equals this literal become parents in list.
                        // Every other element waits in tempList until it is matched to a parent.
                        if("5.8.".equals(proType.getParentId())){
                            list.add(proType);
                        }else {
                            tempList.add(proType);
                        }
                    }
                    //处理子节点
                    for(int i=0;i<list.size();i++){
                        // Each parent scans all waiting elements and adopts those whose parentId
                        // equals its ptypeId, so the cost is parents times others. Only one level
                        // is attached. For example, given A with parentId "5.8.", B with parentId
                        // A and C with parentId B, list is [A], A's children are [B], and C
                        // appears nowhere.
                        ProType parent =list.get(i);
                        for(int j=0;j<tempList.size();j++){
                            if(parent.getPtypeId().equals(tempList.get(j).getParentId())){
                                parent.getChilds().add(tempList.get(j));
                            }
                        }
                    }
                    refreshUI();
                }else {
                    dismiss();
                    WinToast.toast(mActivity,hintMsg);
                }
            }else {
                dismiss();
                WinToast.toast(mActivity, hintMsg);
            }
        }
    }

    /**
     * Always selects and expands index 0. When isShowOnly is set, index 0 is the "所有" entry, whose
     * children are any elements whose parentId is the empty string.
     */
    public void refreshUI() {
        parentTypeAdapter.setCurrent(0);
        parentTypeAdapter.getList().clear();
        parentTypeAdapter.addList(list);
        parentTypeAdapter.notifyDataSetChanged();
        childTypeAdapter.getList().clear();
        ProType parentType=parentTypeAdapter.getItem(0);
        childTypeAdapter.addList(parentType.getChilds());
        childTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Records tv as the output view, then either closes the popup or schedules it to open. Because
     * refreshData is asynchronous, the popup can open before the list arrives, and it is filled
     * once refreshUI runs.
     */
    public void showPopupWindow(View parent,final TextView tv) {
        showView=tv;
        if(list.size()==0){
            refreshData();
        }
        if (!isShowing()) {
            showPopupWindow(parent,new Runnable() {
                @Override
                public void run() {
                    // Focus is enabled before showing, which lets the search EditText take input.
                    // The popup sits 5px below the anchor, and onShowView is reported only after
                    // showAsDropDown.
                    setFocusable(true);
                    showAsDropDown(parent,0,5);
                    if(refresh!=null) {
                        refresh.onShowView();
                    }
                }
            });
        } else {
            dismiss();
        }
    }

    /**
     * Same toggle as the TextView overload, but it opens immediately without hiding the keyboard,
     * and it leaves any showView from an earlier call in place.
     */
    public void showPopupWindow(final View parent) {
        if(list.size()==0){
            refreshData();
        }
        if (!isShowing()) {
            setFocusable(true);
            showAsDropDown(parent,0,5);
            if(refresh!=null) {
                refresh.onShowView();
            }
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
     * Hides the soft keyboard if it is active, then posts the runnable 200 ms later on
     * TornevelBaseActivity's static handler. The popup therefore opens after the hide request
     * rather than in the same step.
     */
    public void showPopupWindow(View parent, final Runnable runnable){
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        }
        TornevelBaseActivity.handler.postDelayed(runnable, 200);
    }
}
