/*
 * Row view for one check item: it shows the item's type name, its maximum score and an editable
 * result field. getCheckList validates the typed score before returning the item. setCheckList
 * writes straight to the child views, so it must run after onFinishInflate has found them.
 */
package com.tornevel.lenglian.work.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.CheckList;

/**
 * 质量轨迹量化考核/考核分数视图
 */
public class CheckItemView extends LinearLayout {

	private TextView checktypename;

	private TextView max;

	private EditText checkresult;

	private CheckList checkList;
	
	private TornevelBaseActivity context;
	
	public CheckItemView(Context context) {
		super(context);
		// The context must be an TornevelBaseActivity; any other context fails the cast here.
		this.context = (TornevelBaseActivity)context;
	}
	
	public CheckItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (TornevelBaseActivity)context;
	}
	
	public CheckItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = (TornevelBaseActivity)context;
	}

	public void setCheckList(CheckList checkList) {
		this.checkList = checkList;
		if (this.checkList != null) {
			checktypename.setText(checkList.getChecktypename());
			max.setText(checkList.getMax()+" 分");
			checkresult.setText(checkList.getCheckresult());
		}
	}
	
	/**
	 * 设置是否可编辑
	 * @param isEdit
	 */
	public void isEdit(boolean isEdit){
		// This method only disables the field; passing true does not re-enable a field that was
		// disabled earlier.
		if(!isEdit){
			checkresult.setEnabled(false);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The null check limits the view lookups to the first inflation pass.
		if (checktypename == null) {
			checktypename = (TextView) findViewById(R.id.checktypename);
			max = (TextView) findViewById(R.id.max);
			checkresult = (EditText) findViewById(R.id.checkresult);
		}

	}

	/**
	 * Returns null and shows a toast when the trimmed score is empty, is not an integer, or is
	 * above the maximum. For example, with max 10, input 12 fails and input 8 returns the item
	 * with checkresult 8. The text is stored on the item before it is checked, so a rejected value
	 * is still left on the item.
	 */
	public CheckList getCheckList() {
		if (checkList == null) {
			checkList = new CheckList();
		}
		String result = checkresult.getText().toString().trim();
		checkList.setCheckresult(result);
		if(TextUtils.isEmpty(checkList.getCheckresult())){
			WinToast.toast(context, "请填写得分!");
			return null;
		}
		try{
			// Integer.valueOf throws if either max or the result is not numeric, and both cases
			// end in the format-error toast.
			if(Integer.valueOf(checkList.getMax())<Integer.valueOf(result)){
				WinToast.toast(context, "实际得分不能大于满分!");
				return null;
			}
		}catch(Exception e){
			WinToast.toast(context, "得分格式输入错误!");
			return null;
		}
		return this.checkList;
	}
}
