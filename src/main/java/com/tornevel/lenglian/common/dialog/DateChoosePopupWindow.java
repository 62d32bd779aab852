/*
 * Provides a popup date picker with one plus and one minus button each for year, month and day.
 * The buttons step a shared Calendar, and init redraws the three fields from it. Confirming joins
 * the three field texts, without separators when type is 1 and with hyphens otherwise. The result
 * goes to the TextView given to showPopupWindow, or failing that to refreshUI, and then the popup
 * closes. Confirming clears the calendar, so the next show starts again from the current date.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择日期
 * */
public class DateChoosePopupWindow extends BasePopupWindow implements View.OnClickListener {
	/**
	 * Every constructor casts the activity, so any activity that is not an TornevelBaseActivity
	 * throws ClassCastException.
	 */
	private TornevelBaseActivity mActivity;
	private LayoutInflater mLayoutInflater;

	private TextView title;
	private ImageView year_grow;
	private ImageView month_grow;
	private ImageView day_grow;
	private ImageView year_reduce;
	private ImageView month_reduce;
	private ImageView day_reduce;
	private TextView year;
	private TextView month;
	private TextView day;
	private Button sure;

	private SimpleDateFormat yearSDF;
	private SimpleDateFormat monthSDF;
	private SimpleDateFormat daySDF;
	private Calendar calendar;

	private TextView showView;
	/**
	 * Only affects the text produced on confirm: 1 gives yyyyMMdd, any other value gives
	 * yyyy-MM-dd.
	 */
	private int type = 1; // 1: 不带-   其他: 带-

	private View tag;

	private PopupWindowRefreshUI refresh;

	private PopupWindowRefreshUI refreshUI;
	
	public DateChoosePopupWindow(Activity activity){
		super(activity);
		this.mActivity = (TornevelBaseActivity) activity;
		initData();
	}
	
	public DateChoosePopupWindow(Activity activity, PopupWindowRefreshUI refreshUI){
		super(activity);
		this.mActivity = (TornevelBaseActivity) activity;
		this.refreshUI = refreshUI;
		initData();
	}
	
	private void initData(){
		mLayoutInflater = LayoutInflater.from(mActivity);
		LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_date_choose, null);
		this.setContentView(view);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());

		// These patterns use the default locale and time zone, and "MM" and "dd" always produce
		// two digits. The concatenated result therefore has a fixed width.
		yearSDF = new SimpleDateFormat("yyyy");
		monthSDF = new SimpleDateFormat("MM");
		daySDF = new SimpleDateFormat("dd");

		title = (TextView) view.findViewById(R.id.title);
		year_grow = (ImageView) view.findViewById(R.id.year_grow);
		month_grow = (ImageView) view.findViewById(R.id.month_grow);
		day_grow = (ImageView) view.findViewById(R.id.day_grow);
		year_reduce = (ImageView) view.findViewById(R.id.year_reduce);
		month_reduce = (ImageView) view.findViewById(R.id.month_reduce);
		day_reduce = (ImageView) view.findViewById(R.id.day_reduce);
		year = (TextView) view.findViewById(R.id.year);
		month = (TextView) view.findViewById(R.id.month);
		day = (TextView) view.findViewById(R.id.day);
		sure = (Button) view.findViewById(R.id.sure);

		year_grow.setOnClickListener(this);
		month_grow.setOnClickListener(this);
		day_grow.setOnClickListener(this);
		year_reduce.setOnClickListener(this);
		month_reduce.setOnClickListener(this);
		day_reduce.setOnClickListener(this);
		sure.setOnClickListener(this);

		// Fills the fields with today's date before the first show, so the calendar is never null
		// when a stepper is first clicked.
		this.refreshTime();

		// 弹窗消失时回调
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The calendar is cleared here only when refresh is set. Otherwise a date stepped
				// but not confirmed stays and is shown again on the next open.
				if (refresh != null) {
					refresh.onDismissView();
					calendar = null;
				}
			}
		});
	}

	/**
	 * Read only when sure is clicked, so it can be changed at any time before confirming.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 初始化时间
	 */
	public void refreshTime() {
		// Always starts a fresh instance at the current moment; any stepped date is discarded.
		calendar = Calendar.getInstance();

		init();
	}

	private void init() {
		year.setText(yearSDF.format(calendar.getTime()));
		month.setText(monthSDF.format(calendar.getTime()));
		day.setText(daySDF.format(calendar.getTime()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_grow:
			// Calendar.add carries into larger fields. Month plus one in December moves to January
			// of the next year, and month plus one from the 31st of January clamps to the last day
			// of February. init then redraws all three fields, since one step may change several.
			calendar.add(Calendar.YEAR, 1);
			init();
			break;
		case R.id.year_reduce:
			calendar.add(Calendar.YEAR, -1);
			init();
			break;
		case R.id.month_grow:
			calendar.add(Calendar.MONTH, 1);
			init();
			break;
		case R.id.month_reduce:
			calendar.add(Calendar.MONTH, -1);
			init();
			break;
		case R.id.day_grow:
			calendar.add(Calendar.DATE, 1);
			init();
			break;
		case R.id.day_reduce:
			calendar.add(Calendar.DATE, -1);
			init();
			break;
		case R.id.sure:
			// The fields already hold the chosen date, so clearing the calendar first doesn't
			// affect the output. It makes the next showPopupWindow reset to the current date.
			calendar = null;
			// showView takes precedence over refreshUI. If neither is set, the date is discarded,
			// but the popup still closes.
			if (showView != null) {
				if (type == 1) {
					showView.setText(year.getText().toString()
							+ month.getText().toString()
							+ day.getText().toString());
				} else {
					showView.setText(year.getText().toString() + "-"
							+ month.getText().toString() + "-"
							+ day.getText().toString());
				}
			}else if(refreshUI != null)
			{
				if (type == 1) {
					refreshUI.refreshViewUI(year.getText().toString()
							+ month.getText().toString()
							+ day.getText().toString());
				} else {
					refreshUI.refreshViewUI(year.getText().toString() + "-"
							+ month.getText().toString() + "-"
							+ day.getText().toString());
				}
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public View getTag() {
		return tag;
	}

	public void setTag(View tag) {
		this.tag = tag;
	}

	/**
	 * 显示
	 * */
	public void showPopupWindow(View parent, TextView showView) {
		// The TextView is kept after this call, so later calls to showPopupWindow(parent) keep
		// writing into it until it is replaced.
		this.showView = showView;
		this.showPopupWindow(parent);
	}

	public void showPopupWindow(final View parent) {
		// The calendar is null after a confirm, or after a dismiss while refresh is set. In those
		// cases the fields are reset to today before showing.
		if(calendar == null)
		{
			refreshTime();
		}
		if (!this.isShowing()) {
			this.showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					setFocusable(true);
					// Unlike the other pickers, this one is anchored below the parent view with a
					// 5-pixel vertical offset instead of at the window's top-left corner.
					showAsDropDown(parent, 0, 5);

					if (refresh != null) {
						refresh.onShowView();
					}
				}
			});
		} else {
			dismiss();
		}
	}
}
