/*
 * Shows a full-screen popup with six scroll wheels for year, month, day, hour, minute and second,
 * starting at a given date and time or at the current one. The selection is kept in six int
 * fields. Each wheel's change and scroll-finished listeners update its field and enlarge the
 * matching label. Changing the year or month rebuilds the day list from the month's real length
 * and resets the day to the 1st. Pressing the confirm button sends the six values, with the month
 * counted from 1, to the supplied PopupWindowRefreshUI callback and closes the popup.
 */
package com.tornevel.lenglian.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.Region;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.SQLdm;
import com.tornevel.lenglian.thirdparty.lib.wheelview.OnWheelChangedListener;
import com.tornevel.lenglian.thirdparty.lib.wheelview.OnWheelScrollListener;
import com.tornevel.lenglian.thirdparty.lib.wheelview.WheelView;
import com.tornevel.lenglian.thirdparty.lib.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener so that the confirm button, the cancel button and top_layout
 * share one onClick.
 */
public class DateTimePopupWindow extends BasePopupWindow implements View.OnClickListener{

    private Context context;
    private TextView btnSure;
    private TextView btnCancel;

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMinute;
    private WheelView wvSecond;

    private AddressTextAdapter yearAdapter;
    private AddressTextAdapter monthAdapter;
    private AddressTextAdapter dayAdapter;
    private AddressTextAdapter hourAdapter;
    private AddressTextAdapter minuteAdapter;
    private AddressTextAdapter secondAdapter;

    /**
     * Selected values, with -1 meaning not chosen yet. The month is stored from 1 to 12, not in
     * Calendar's zero-based form.
     */
    private int intYear = -1;
    private int intMonth = -1;
    private int intDay = -1;
    private int intHour = -1;
    private int intMinute = -1;
    private int intSecond = -1;

    /**
     * Values behind each wheel. A wheel position is an index into these lists, so the getXItem
     * methods turn a value into a position.
     */
    private ArrayList<Integer> arrYears = new ArrayList<>();
    private ArrayList<Integer> arrMonths = new ArrayList<>();
    private ArrayList<Integer> arrDays = new ArrayList<>();
    private ArrayList<Integer> arrHours = new ArrayList<>();
    private ArrayList<Integer> arrMinutes = new ArrayList<>();
    private ArrayList<Integer> arrSeconds = new ArrayList<>();

    /**
     * Text sizes in sp: maxsize for the item that matches the selection, minsize for all others.
     */
    private int maxsize = 16;
    private int minsize = 14;
    private LinearLayout top_layout;
    private PopupWindowRefreshUI refresh;
    private SQLdm sqlDm;
    private Date time;
    /**
     * Also used as scratch space by initDays, which overwrites its year, month and day to measure
     * month lengths. After init it no longer holds the starting time.
     */
    private Calendar calendar = Calendar.getInstance();

    public DateTimePopupWindow(Context context, Date time, PopupWindowRefreshUI refresh) {
        super(context);
        this.context = context;
        this.refresh = refresh;
        this.time = time;
        init();
    }

    private void init(){
        View view = View.inflate(context, R.layout.popupwindow_date_time, null);
        wvYear = (WheelView) view.findViewById(R.id.wv_year);
        wvMonth = (WheelView) view.findViewById(R.id.wv_month);
        wvDay = (WheelView) view.findViewById(R.id.wv_day);
        wvHour = (WheelView) view.findViewById(R.id.wv_hour);
        wvMinute = (WheelView) view.findViewById(R.id.wv_minute);
        wvSecond = (WheelView) view.findViewById(R.id.wv_second);
        btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
        top_layout = (LinearLayout) view.findViewById(R.id.top_layout);

        setContentView(view);
        this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        top_layout.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // With a null time the calendar keeps the moment it was created, so the wheels open on the
        // current date and time.
        if(time != null){
            calendar.setTime(time);
        }

        intYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March (2) is stored as 3 to match arrMonths and the
        // value the callback receives.
        intMonth = calendar.get(Calendar.MONTH)+1;
        intDay = calendar.get(Calendar.DAY_OF_MONTH);
        intHour = calendar.get(Calendar.HOUR_OF_DAY);
        intMinute = calendar.get(Calendar.MINUTE);
        intSecond = calendar.get(Calendar.SECOND);

        // Years
        initYears();
        // initYears must run before this line because getYearItem searches arrYears. Each later
        // wheel follows the same order: fill the list, then look up the index, then build the
        // adapter.
        yearAdapter = new AddressTextAdapter(context, arrYears, getYearItem(this.intYear), maxsize, minsize,"年");
        wvYear.setVisibleItems(5);
        wvYear.setViewAdapter(yearAdapter);
        wvYear.setCurrentItem(getYearItem(this.intYear));

        // months
        initMonths();
        monthAdapter = new AddressTextAdapter(context, arrMonths, getMonthItem(this.intMonth), maxsize, minsize,"月");
        wvMonth.setVisibleItems(5);
        wvMonth.setViewAdapter(monthAdapter);
        wvMonth.setCurrentItem(getMonthItem(this.intMonth));

        // days
        initDays(intMonth);
        dayAdapter = new AddressTextAdapter(context, arrDays, getDayItem(this.intDay), maxsize, minsize,"日");
        wvDay.setVisibleItems(5);
        wvDay.setViewAdapter(dayAdapter);
        wvDay.setCurrentItem(getDayItem(this.intDay));

        // hours
        initHours();
        hourAdapter = new AddressTextAdapter(context, arrHours, getHourItem(this.intHour), maxsize, minsize,"时");
        wvHour.setVisibleItems(5);
        wvHour.setViewAdapter(hourAdapter);
        wvHour.setCurrentItem(getHourItem(this.intHour));

        // minutes
        initMinutes();
        minuteAdapter = new AddressTextAdapter(context, arrMinutes, getMinuteItem(this.intMinute), maxsize, minsize,"分");
        wvMinute.setVisibleItems(5);
        wvMinute.setViewAdapter(minuteAdapter);
        wvMinute.setCurrentItem(getMinuteItem(this.intMinute));

        // seconds
        initSeconds();
        secondAdapter = new AddressTextAdapter(context, arrSeconds, getSecondItem(this.intSecond), maxsize, minsize,"秒");
        wvSecond.setVisibleItems(5);
        wvSecond.setViewAdapter(secondAdapter);
        wvSecond.setCurrentItem(getSecondItem(this.intSecond));

        // A new year can change February's length, so the day list is rebuilt and the day resets
        // to index 0, which is the 1st. A new adapter is built because the old one still holds the
        // previous list state.
        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                intYear = yearAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(String.valueOf(intYear), yearAdapter);
                initDays(intMonth);
                // Reset before the list is checked, so intDay stays -1 only if the rebuilt list is
                // empty.
                intDay = -1;
                dayAdapter = new AddressTextAdapter(context, arrDays, 0, maxsize, minsize,"日");
                wvDay.setVisibleItems(5);
                wvDay.setViewAdapter(dayAdapter);
                wvDay.setCurrentItem(0);
                if(arrDays.size()>0){
                    intDay = arrDays.get(0);
                    setTextviewSize(String.valueOf(intDay), dayAdapter);
                }
            }
        });

        // Re-reads the value once scrolling stops. The bounds check keeps an index past the end of
        // the list from being read.
        wvYear.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (yearAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    intYear = yearAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(String.valueOf(intYear), yearAdapter);
                }
            }
        });

        // Same day rebuild as for the year. For example, moving from month 1 (31 days) to month 4
        // gives 30 days, with day 1 selected.
        wvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                intMonth = monthAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(String.valueOf(intMonth), monthAdapter);
                initDays(intMonth);
                intDay = -1;
                dayAdapter = new AddressTextAdapter(context, arrDays, 0, maxsize, minsize,"日");
                wvDay.setVisibleItems(5);
                wvDay.setViewAdapter(dayAdapter);
                wvDay.setCurrentItem(0);
                if(arrDays.size()>0){
                    intDay = arrDays.get(0);
                    setTextviewSize(String.valueOf(intDay), dayAdapter);
                }
            }
        });

        wvMonth.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (monthAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    intMonth = monthAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(String.valueOf(intMonth), monthAdapter);
                }
            }
        });

        // The day, hour, minute and second listeners affect only their own field, because no other
        // list depends on them.
        wvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                intDay = dayAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(String.valueOf(intDay), dayAdapter);
            }
        });

        wvDay.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (dayAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    intDay = dayAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(String.valueOf(intDay), dayAdapter);
                }
            }
        });

        wvHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                intHour = hourAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(String.valueOf(intHour), hourAdapter);
            }
        });

        wvHour.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (hourAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    intHour = hourAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(String.valueOf(intHour), hourAdapter);
                }
            }
        });

        wvMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                intMinute = minuteAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(String.valueOf(intMinute), minuteAdapter);
            }
        });

        wvMinute.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (minuteAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    intMinute = minuteAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(String.valueOf(intMinute), minuteAdapter);
                }
            }
        });

        wvSecond.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                intSecond = secondAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(String.valueOf(intSecond), secondAdapter);
            }
        });

        wvSecond.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (secondAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    intSecond = secondAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(String.valueOf(intSecond), secondAdapter);
                }
            }
        });

    }

    /**
     * Works as a toggle: it shows the popup anchored at the parent's top-left corner with no
     * offset, or closes it if it is already showing.
     */
    public void showPopupWindow(final View parent) {
        if (!isShowing()) {
            showPopupWindow(parent, new Runnable() {
                @Override
                public void run() {
                    setFocusable(true);
                    showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);

                }
            });
        } else {
            dismiss();
        }
    }

    public void setAddress(Region province, Region city, Region area) {

    }

    /**
     * Matches by text, so the value must be passed in the form getItemText produces. Digits only,
     * for example "7" rather than "07", because the unit is shown in a separate view. Only the
     * views the adapter currently returns from getTestViews are resized.
     */
    public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxsize);
            } else {
                textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, minsize);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The values are sent as they are; any that were never resolved would still be -1.
        if (v == btnSure) {
            refresh.refreshViewUI(intYear, intMonth, intDay, intHour, intMinute, intSecond);
            dismiss();
        } else if (v == btnCancel) {
            dismiss();
        } else if(v == top_layout){
            dismiss();
        }
    }

    /**
     * Wheel adapter over a list of Integers. Each item shows the number in R.id.tempValue and the
     * fixed unit string in R.id.unit when the layout has that view.
     */
    private class AddressTextAdapter extends AbstractWheelTextAdapter1 {
        private String unit;
        /**
         * The list is shared with the popup, not copied, so changes to the popup's list show up
         * here on the next read.
         */
        ArrayList<Integer> list;

        protected AddressTextAdapter(Context context, ArrayList<Integer> list, int currentItem, int maxsize, int minsize,String unit) {
            super(context, R.layout.item_date_time, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
            this.unit = unit;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            if (view.findViewById(R.id.unit) != null) {
                ((TextView) view.findViewById(R.id.unit)).setText(unit);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        /**
         * An overload that returns the boxed value rather than a View. The listeners use it to
         * read the selected number.
         */
        public Integer getItem(int index){
            return list.get(index);
        }

        /**
         * Returns the number without padding or unit. setTextviewSize depends on this form.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return "" + String.valueOf(list.get(index));
        }
    }

    /**
     * The range runs from 1970 up to the calendar's year, which is the given time's year when one
     * was passed, not always the current year. Like the other initX methods except initDays, it
     * appends without clearing, and init calls it once.
     */
    public void initYears(){
        int currentYear = calendar.get(Calendar.YEAR);
        for (int i=1970;i<=currentYear;i++){
            arrYears.add(i);
        }
    }

    public void initMonths(){
        // A fallback in case the year is still unset. In init the year has already come from the
        // calendar.
        if(intYear==-1 && arrYears.size()>0){
            intYear = arrYears.get(0);
        }
        for (int i=1;i<=12;i++){
            arrMonths.add(i);
        }
    }

    /**
     * Clears and refills arrDays with 1..N, where N is the real length of intMonth in intYear. It
     * reads the fields, so a selectedMonth argument other than intMonth does not change which
     * month is measured.
     */
    public void initDays(int selectedMonth){
        arrDays.clear();
        // If no month is chosen, it falls back to the first listed month, 1, and stores it in
        // intMonth so the calendar code below uses it.
        if(selectedMonth==-1 && arrMonths.size()>0){
            selectedMonth = arrMonths.get(0);
            intMonth = selectedMonth;
        }
        if(selectedMonth>-1){
            // start from the 1st so a late day doesn't roll the month over
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, intYear);
            calendar.set(Calendar.MONTH, intMonth - 1);
            // For example, year 2023 and month 2 give a maximum of 28, so arrDays holds 1..28.
            int days = calendar.getActualMaximum(Calendar.DATE);
            for (int i=1; i<=days; i++){
                arrDays.add(i);
            }
        }
    }

    /**
     * Each of initHours, initMinutes and initSeconds fills in the previous field's -1 from that
     * field's first listed value, then lists its own range: 0..23 for hours, 0..59 for minutes and
     * seconds.
     */
    public void initHours(){
        if(intDay==-1 && arrDays.size()>0){
            intDay = arrDays.get(0);
        }
        for (int i=0;i<24;i++){
            arrHours.add(i);
        }
    }

    public void initMinutes(){
        if(intHour==-1 && arrHours.size()>0){
            intHour = arrHours.get(0);
        }
        for(int i=0;i<60;i++){
            arrMinutes.add(i);
        }
    }

    public void initSeconds(){
        if(intMinute==-1 && arrMinutes.size()>0){
            intMinute = arrMinutes.get(0);
        }
        for(int i=0;i<60;i++){
            arrSeconds.add(i);
        }
    }

    /**
     * A linear search that returns the position of the value. Because the list is consecutive,
     * this equals year minus 1970; for example 1975 gives 5. An unset value (-1) or one not in the
     * list gives 0. The other getXItem methods work the same way: month 3 gives 2, hour 13 gives
     * 13.
     */
    public int getYearItem(int year){
        int index = 0;
        if(year!=-1){
            int size = arrYears.size();
            for (int i=0;i<size;i++){
                if(year==arrYears.get(i)){
                    return index;
                }
                index++;
            }
        }
        return index;
    }

    public int getMonthItem(int month){
        int index = 0;
        if(month!=-1){
            int size = arrMonths.size();
            for (int i=0;i<size;i++){
                if(month==arrMonths.get(i)){
                    return index;
                }
                index++;
            }
        }
        return index;
    }

    public int getDayItem(int day){
        int index = 0;
        if(day!=-1){
            int size = arrDays.size();
            for (int i=0;i<size;i++){
                if(day==arrDays.get(i)){
                    return index;
                }
                index++;
            }
        }
        return index;
    }

    public int getHourItem(int hour){
        int index = 0;
        if(hour!=-1){
            int size = arrHours.size();
            for (int i=0;i<size;i++){
                if(hour==arrHours.get(i)){
                    return index;
                }
                index++;
            }
        }
        return index;
    }

    public int getMinuteItem(int minute){
        int index = 0;
        if(minute!=-1){
            int size = arrMinutes.size();
            for (int i=0;i<size;i++){
                if(minute==arrMinutes.get(i)){
                    return index;
                }
                index++;
            }
        }
        return index;
    }

    public int getSecondItem(int second){
        int index = 0;
        if(second!=-1){
            int size = arrSeconds.size();
            for (int i=0;i<size;i++){
                if(second==arrSeconds.get(i)){
                    return index;
                }
                index++;
            }
        }
        return index;
    }

}
