/*
 * Shows a full-screen picker that lays out a list of T objects in rows of three tappable cells,
 * under a title and a close button. Subclasses implement refreshData, which runs when the list is
 * empty at show time. JSON array text passed to parsingData is turned into T objects by Gson and
 * drawn by refreshUI. Cell labels and identity come from two String fields of T, named by key and
 * value and read by reflection. A tap stores the tapped item as current, redraws the highlight,
 * and hands the choice to showView, the PopupWindowRefreshUI callback, or both.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 公用的popupwindow
 */
public abstract class BasePopupWindow2<T> extends PopupWindow implements View.OnClickListener{
	public TornevelBaseActivity mActivity;
	/** 刷新界面 */
	public PopupWindowRefreshUI refresh;
	private LayoutInflater mLayoutInflater;
	/** 内容视图 */
	private LinearLayout conentView;
	private TextView title;
	/** 展示内容 */
	public List<T> list = new ArrayList<T>();
	/**
	 * Target type Gson uses to build each list item from a JSON element.
	 */
	private Class<T> mClass;
	/**
	 * Name of the field in T whose String value labels each cell and is written into showView.
	 */
	private String key;
	/**
	 * Name of the field in T compared to decide which cell matches current. Its value also becomes
	 * showView's tag.
	 */
	private String value;
	/** 需要展示的控件 */
	public TextView showView;
	/** 已经选中的数据 */
	private T current;
	/** 选择后是否回调更新界面 */
	private boolean isCallBack=false;
	
	/**
	 * 
	 * <p>
	 * Description: 初始化配置
	 * </P>
	 * 
	 * @param activity
	 * @param refresh
	 * @param current
	 */
	public BasePopupWindow2(Activity activity, PopupWindowRefreshUI refresh,
			T current,Class<T> tClass,String title,String key,String value) {
		super(activity);
		// The activity must be an TornevelBaseActivity, or this cast throws.
		this.mActivity = (TornevelBaseActivity) activity;
		this.current = current;
		mLayoutInflater = LayoutInflater.from(mActivity);
		this.refresh = refresh;
		this.mClass=tClass;
		this.key=key;
		this.value=value;
		// 设置视图
		View v = (LinearLayout) mLayoutInflater.inflate(
				R.layout.popupwindow_base, null);
		// Rows are added to the inner content_layout, not to the inflated root, so the title and
		// close button stay in place.
		conentView = (LinearLayout) v.findViewById(R.id.content_layout);
		this.title=(TextView) v.findViewById(R.id.title);
		if(!TextUtils.isEmpty(title)){
			this.title.setText(title);
		}
		((ImageView) v.findViewById(R.id.delete_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setContentView(v);
		// 设置弹出窗体的宽
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());// 取消背景色
		// This runs on every dismissal, including the close button and a cell tap, so refresh
		// hears of each close.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(BasePopupWindow2.this.refresh!=null)
					BasePopupWindow2.this.refresh.onDismissView();
			}
		});
	}

	
	/**
	 * 解析json数据
	 * 
	 * @param msg
	 */
	public void parsingData(String msg, String data) {
		// The msg text is shown for empty data, an empty array and non-array JSON alike, and the
		// window closes in each case.
		if (TextUtils.isEmpty(data)) {
			WinToast.toast(mActivity, msg);
			dismiss();
		} else {
			Gson gson = new Gson();
			// 获取数据
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(data);
			if (je.isJsonArray()) {
				JsonArray jsonArray = je.getAsJsonArray();
				T obj = null;
				if (jsonArray.size() > 0) {
					// The list is emptied before each parse, so a second load started before the
					// first reply arrived does not list every item twice.
					list.clear();
					for (JsonElement jsonString : jsonArray) {
						// Each array element is mapped into mClass separately, so every element
						// must fit T's shape.
						obj = gson.fromJson(jsonString, mClass);
						list.add(obj);
					}
					refreshUI();
				} else {
					dismiss();
					WinToast.toast(mActivity, msg);
				}
			} else {
				dismiss();
				WinToast.toast(mActivity, msg);
			}
		}
	}
	
	public void refreshUI(){
		// The whole grid is rebuilt on each call, so current and list changes both show after
		// refreshUI.
		conentView.removeAllViews();
		T t = null;
		int len=list.size();
		// The loop runs len/3+1 times and skips a row whose first index is past the end. For
		// example, with len 7 the rows start at 0, 3 and 6, and the last row shows one cell; with
		// len 6 the third pass adds nothing.
		for (int i = 0; i <= len/3; i++) {
			if(i*3<len){
				View view = LayoutInflater.from(mActivity).inflate(
						R.layout.item_popupwindow_list, conentView, false);
				TextView one = (TextView) view.findViewById(R.id.one);
				one.setVisibility(View.VISIBLE);
				t = list.get(i * 3);
				one.setText(getFieldValueByFieldName(key, t));
				// The cell's tag holds its list item, which onClick reads back as the new
				// selection.
				one.setTag(t);
				one.setOnClickListener(this);
				// Matching uses the value field, not object identity. TextUtils.equals also treats
				// two null values as equal.
				if (current != null && TextUtils.equals(getFieldValueByFieldName(value, current), getFieldValueByFieldName(value, t))) {
					one.setTextColor(mActivity.getResources().getColor(
							R.color.white));
					one.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
				} else {
					one.setTextColor(mActivity.getResources().getColor(
							R.color.view_text_color_2));
					one.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
				}
				if (i * 3 + 1 < len) {
					TextView two = (TextView) view.findViewById(R.id.two);
					two.setVisibility(View.VISIBLE);
					t = list.get(i * 3 + 1);
					two.setText(getFieldValueByFieldName(key, t));
					two.setTag(t);
					two.setOnClickListener(this);
					if (current != null
							&& TextUtils.equals(getFieldValueByFieldName(value, current), getFieldValueByFieldName(value, t))) {
						two.setTextColor(mActivity.getResources().getColor(
								R.color.white));
						two.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
					} else {
						two.setTextColor(mActivity.getResources().getColor(
								R.color.view_text_color_2));
						two.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
					}
					//第三个
					if(i * 3 + 2 < len){
						TextView three = (TextView) view.findViewById(R.id.three);
						three.setVisibility(View.VISIBLE);
						t = list.get(i * 3 + 2);
						three.setText(getFieldValueByFieldName(key, t));
						three.setTag(t);
						three.setOnClickListener(this);
						if (current != null
								&& TextUtils.equals(getFieldValueByFieldName(value, current), getFieldValueByFieldName(value, t))) {
							three.setTextColor(mActivity.getResources().getColor(
									R.color.white));
							three.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
						} else {
							three.setTextColor(mActivity.getResources().getColor(
									R.color.view_text_color_2));
							three.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
						}
					}
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				conentView.addView(view, lp);
			}
		}
	}
	
	// 获取指定对象中指定属性值
	public String getFieldValueByFieldName(String fieldName, Object object) {
		String val = null;
		try {
			// getDeclaredField sees only fields declared on the object's own class, not inherited
			// ones. A missing field or a non-String value throws, is caught, and the method
			// returns null.
			Field field = object.getClass().getDeclaredField(fieldName);
				field.setAccessible(true);
				val = (String) field.get(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
		
	}

	
	/**
	 * 
	 * <p>
	 * Description: 显示popuwindow
	 * </p>
	 * 
	 * @param parent
	 */
	public void showPopupWindow(final View parent,TextView showView) {
		this.showView=showView;
		// Data is requested only when the list is empty. The window still opens at once; cells
		// appear when the subclass's data reaches parsingData.
		if (list.size() == 0) {// 为空时，获取数据
			refreshData();
		}
		// If the window is already shown, this call closes it. Otherwise the keyboard is hidden
		// first and showing is deferred through the Runnable.
		if (!this.isShowing()) {
			// 解决键盘挡住窗口
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					// 显示窗口
					setFocusable(true);
					// The drop-down sits 5 pixels below parent.
					showAsDropDown(parent, 0, 5);
					if(refresh!=null)
						refresh.onShowView();
				}
			});
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * Same toggle, but the window shows immediately, without hiding the keyboard, and showView is
	 * left unchanged.
	 */
	public void showPopupWindow(final View parent) {
		if (list.size() == 0) {// 为空时，获取数据
			refreshData();
		}
		if (!this.isShowing()) {
			// 显示窗口
			setFocusable(true);
			showAsDropDown(parent, 0, 5);
			if(refresh!=null)
				refresh.onShowView();
		} else {
			this.dismiss();
		}
	}

	/**
	 * 刷新数据
	 * <p>
	 * Description: 抽象方法
	 * </p>
	 */
	abstract public void refreshData();


	/**
	 * @return the isCallBack
	 */
	public boolean isCallBack() {
		return isCallBack;
	}


	/**
	 * @param isCallBack the isCallBack to set
	 */
	public void setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}


	
	@Override
	public void onClick(View v) {
		// dismiss fires the dismiss listener first, so refresh gets onDismissView before any
		// refreshViewUI call.
		dismiss();
		// Tags are set only to list items in refreshUI, so the tag is a T.
		current=(T) v.getTag();
		refreshUI();
		// With a showView set, the callback runs only when isCallBack is true. Without one, the
		// callback is the only place the choice goes.
		if(showView!=null){
			showView.setText(getFieldValueByFieldName(key, current));
			// The tag carries the value field, so callers can read the code behind the shown
			// label.
			showView.setTag(getFieldValueByFieldName(value, current));
			if(isCallBack){//属性更新后，进行回调刷新界面
				if(refresh!=null)
					refresh.refreshViewUI(current);
			}
		}else{
			if(refresh!=null)
				refresh.refreshViewUI(current);
		}
	}


	/**
	 * 
	 * <p>Description: 清空已经选择的内容</p>
	 *
	 */
	public void clear() {
		// With current null, no cell passes the match check, so the redraw leaves every cell
		// unhighlighted.
		current=null;
		refreshUI();
	}
	
	/**
	 * 显示PopupWindow前先收缩下键盘
	 * 
	 * @param parent => View , run=> runable
	 */
	public void showPopupWindow(View parent, Runnable run) {
		// 收缩键盘
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
		}
		// run is posted after the 200 ms delay even when no keyboard was shown, so the window
		// always opens late on this path.
		TornevelBaseActivity.handler.postDelayed(run, 200);
	}


}
