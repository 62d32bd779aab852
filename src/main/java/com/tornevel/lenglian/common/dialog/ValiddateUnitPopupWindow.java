/*
 * Shows a full-screen drop-down for choosing a ValiddateUnit from rows of three buttons labelled
 * with each unit's key. ValiddateUnitUtils fills the list, and the grid is built only on the first
 * show, while the list is still empty. A tap stores the unit in current, redraws the highlight and
 * informs the PopupWindowRefreshUI listener. If a target TextView was given, the tap also writes
 * the unit's key and value into it and updates a sibling value field. The listener is also told
 * when the window shows and dismisses.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.ValiddateUnit;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.utils.ValiddateUnitUtils;

import java.util.ArrayList;

public class ValiddateUnitPopupWindow extends BasePopupWindow implements View.OnClickListener{
	private TornevelBaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private PopupWindowRefreshUI refresh;
	private LinearLayout conentView;
	/**
	 * Selected unit, which the constructor may supply; refreshUI matches on getValue(), so a
	 * separate object with an equal value is still highlighted.
	 */
	private ValiddateUnit current;
	private ArrayList<ValiddateUnit> list=new ArrayList<ValiddateUnit>();
	/**
	 * Optional TextView that mirrors the choice: its text gets the unit's key and its tag gets the
	 * unit's value.
	 */
	private TextView showView;
	public ValiddateUnitPopupWindow(Activity context,ValiddateUnit current,PopupWindowRefreshUI refresh) {
		super(context);
		this.mActivity = (TornevelBaseActivity) context;
		this.mLayoutInflater = LayoutInflater.from(mActivity);
		this.refresh = refresh;
		this.current=current;
		LinearLayout baseView = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_base, null);
		conentView = (LinearLayout) baseView.findViewById(R.id.content_layout);
		TextView title = (TextView) baseView.findViewById(R.id.title);
		title.setText("请选择单位");
		baseView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(baseView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

		this.setBackgroundDrawable(new BitmapDrawable());
		
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(ValiddateUnitPopupWindow.this.refresh!=null){
					ValiddateUnitPopupWindow.this.refresh.onDismissView();
				}
			}
		});
	}
	
	private void refreshData(){
		// Fills the shared list in place, then builds the grid from it.
		ValiddateUnitUtils.initValiddate(list);
		refreshUI();
	}
	/**
	 * Records the target field before showing; passing null stops tapped choices from being
	 * mirrored.
	 */
	public void showPopupWindow(final View parent,TextView tx) {
		this.showView=tx;
		showPopupWindow(parent);
	}
	public void showPopupWindow(final View parent) {
		// The list is loaded once, and later shows reuse the grid as it stands until a tap or
		// clear redraws it.
		if(list.size()==0){
			refreshData();
		}
		if (!this.isShowing()) {
			// 显示窗口
			showPopupWindow(parent,new Runnable() {
				@Override
				public void run() {
					ValiddateUnitPopupWindow.this.setFocusable(true);
					ValiddateUnitPopupWindow.this.showAsDropDown(parent, 0, 5);
					if(ValiddateUnitPopupWindow.this.refresh!=null){
						ValiddateUnitPopupWindow.this.refresh.onShowView();
					}
				}
			});
		} else {
			this.dismiss();
		}
	}
	
	private void refreshUI(){
		conentView.removeAllViews();
		int all=list.size();
		// For 5 units, row 0 shows list items 0-2 and row 1 shows items 3-4; with exactly 3 units
		// the extra pass i=1 is skipped because 3>=3.
		for (int i = 0; i <=(all/3); i++) {
			if(i*3>=all){
				continue;
			}
			View view=LayoutInflater.from(mActivity).inflate(R.layout.item_popupwindow_list, conentView, false);
			TextView one = (TextView) view.findViewById(R.id.one);
			one.setVisibility(View.VISIBLE);
			// Row i takes list items 3i, 3i+1 and 3i+2, and the unit object itself is the tag that
			// onClick casts back.
			ValiddateUnit keyValue=list.get(i*3);
			one.setText(keyValue.getKey());
			one.setTag(keyValue);
			one.setOnClickListener(this);
			if(current!=null&&current.getValue().equals(keyValue.getValue())){
				one.setTextColor(mActivity.getResources().getColor(R.color.white));
				one.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
			}else{
				one.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
				one.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
			}
			
			if((1+(i*3))<all){
				TextView two = (TextView) view.findViewById(R.id.two);
				two.setVisibility(View.VISIBLE);
				ValiddateUnit keyValueTwo=list.get(1+(i*3));
				two.setText(keyValueTwo.getKey());
				two.setTag(keyValueTwo);
				two.setOnClickListener(this);
				if(current!=null&&current.getValue().equals(keyValueTwo.getValue())){
					two.setTextColor(mActivity.getResources().getColor(R.color.white));
					two.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
				}else{
					two.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
					two.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
				}
				
				if((2+(i*3))<all){
					TextView three = (TextView) view.findViewById(R.id.three);
					three.setVisibility(View.VISIBLE);
					ValiddateUnit keyValueThree=list.get(2+(i*3));
					three.setText(keyValueThree.getKey());
					three.setTag(keyValueThree);
					three.setOnClickListener(this);
					if(current!=null&&current.getValue().equals(keyValueThree.getValue())){
						three.setTextColor(mActivity.getResources().getColor(R.color.white));
						three.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
					}else{
						three.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
						three.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
					}
				}
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			conentView.addView(view,params);
		}
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
		// The tag holds the ValiddateUnit set in refreshUI, not a string.
		current=(ValiddateUnit) v.getTag();
		refreshUI();
		if(refresh!=null){
			refresh.refreshViewUI(current);
		}
		// Runs after the listener call, so the mirrored field and the sibling update reflect the
		// same choice.
		if(showView!=null){
			showView.setText(current.getKey());
			showView.setTag(current.getValue());
			refreshView();
		}
	}
	/**
	 * Looks up the view with id value inside the grandparent of showView, so showView must sit two
	 * levels below a group that contains that field.
	 */
	private void refreshView(){
		if(showView!=null&&current!=null){
			TextView tv=(TextView) ((ViewGroup) showView.getParent().getParent()).findViewById(R.id.value);
			// Unit value "3" fills that field with the fixed text 长期有效 (long-term valid) and locks
			// it. Any other unit unlocks the field and clears only that fixed text, keeping
			// anything the user typed.
			if("3".equals(current.getValue())){
				tv.setText("长期有效");
				tv.setEnabled(false);
			}else{
				if("长期有效".equals(tv.getText().toString())){
					tv.setText("");
				}
				tv.setEnabled(true);
			}
		}
	}
	/**
	 * Setting the target also applies the lock rule at once for the current unit.
	 */
	public void setShowView(TextView showView) {
		this.showView = showView;
		refreshView();
	}
	
	/**
	 * Drops the selection and redraws; neither the listener nor showView is updated.
	 */
	public void clear(){
		current=null;
		refreshUI();
	}
}
