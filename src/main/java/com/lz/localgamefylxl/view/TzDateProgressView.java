/*
 * Shows the check-in state of each day of the current Monday-to-Sunday week. updateDayViews pairs
 * the seven dates from getWeekDates, by index, with the seven DayItem rows built in initDayViews,
 * and counts a day as checked when any record's date string equals it exactly. Each row then shows
 * one of three frames: not checked, checked today, or checked on another day, and the current
 * day's label reads 今 instead of its weekday character. The number of checked days in the week is
 * returned to the caller.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.TzReportBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TzDateProgressView extends FitSizeFrameLayout {

    public List<DayItem> dayItems = new ArrayList<>();

    public TzDateProgressView(Context context) {
        this(context, null);
    }

    public TzDateProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TzDateProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDayViews(context);
    }


    //获取本周的日期集合（周一~周日）
    public static List<String> getWeekDates() {
        List<String> weekDates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Weeks start on Monday whatever the default locale says, so a Sunday keeps its own week.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Moves the calendar to the Monday of the current week; the loop then adds one day per
        // step, so the seven dates may cross a month or year end.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (int i = 0; i < 7; i++) {
            weekDates.add(formatDate(calendar));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return weekDates;
    }

    /**
     * %tF formats the calendar as year-month-day with zero-padded month and day; isDateChecked
     * compares these strings to record dates by exact equality, so records must use the same form.
     */
    public static String formatDate(Calendar calnder) {
        return String.format("%tF", calnder);
    }

    //判断日期是否打卡
    public final boolean isDateChecked(String date, List<TzReportBean.DkItemsBean> listDk) {
        // An empty date or no records means unchecked. Several records for one date still count
        // once, because the scan returns at the first hit.
        if (TextUtils.isEmpty(date) || listDk == null || listDk.size() <= 0) {
            return false;
        }
        for (TzReportBean.DkItemsBean bean : listDk) {
            if (date.equals(bean.getDtime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the seven rows in Monday-to-Sunday order; updateDayViews relies on this order
     * matching getWeekDates index by index.
     */
    public final void initDayViews(Context context) {
        View view = inflate(context, R.layout.view_tz_date_progress, null);

        DayItem dayItem1 = new DayItem();
        dayItem1.notCheckedView = view.findViewById(R.id.fl_not_dk_1);
        dayItem1.checkedTodayView = view.findViewById(R.id.fl_has_dk_is_today_1);
        dayItem1.checkedOtherView = view.findViewById(R.id.fl_has_dk_not_today_1);
        dayItem1.dateText = view.findViewById(R.id.tv_date_1);
        dayItem1.dayLabel = "一";
        dayItems.add(dayItem1);

        DayItem dayItem2 = new DayItem();
        dayItem2.notCheckedView = view.findViewById(R.id.fl_not_dk_2);
        dayItem2.checkedTodayView = view.findViewById(R.id.fl_has_dk_is_today_2);
        dayItem2.checkedOtherView = view.findViewById(R.id.fl_has_dk_not_today_2);
        dayItem2.dateText = view.findViewById(R.id.tv_date_2);
        dayItem2.dayLabel = "二";
        dayItems.add(dayItem2);

        DayItem dayItem3 = new DayItem();
        dayItem3.notCheckedView = view.findViewById(R.id.fl_not_dk_3);
        dayItem3.checkedTodayView = view.findViewById(R.id.fl_has_dk_is_today_3);
        dayItem3.checkedOtherView = view.findViewById(R.id.fl_has_dk_not_today_3);
        dayItem3.dateText = view.findViewById(R.id.tv_date_3);
        dayItem3.dayLabel = "三";
        dayItems.add(dayItem3);

        DayItem dayItem4 = new DayItem();
        dayItem4.notCheckedView = view.findViewById(R.id.fl_not_dk_4);
        dayItem4.checkedTodayView = view.findViewById(R.id.fl_has_dk_is_today_4);
        dayItem4.checkedOtherView = view.findViewById(R.id.fl_has_dk_not_today_4);
        dayItem4.dateText = view.findViewById(R.id.tv_date_4);
        dayItem4.dayLabel = "四";
        dayItems.add(dayItem4);

        DayItem dayItem5 = new DayItem();
        dayItem5.notCheckedView = view.findViewById(R.id.fl_not_dk_5);
        dayItem5.checkedTodayView = view.findViewById(R.id.fl_has_dk_is_today_5);
        dayItem5.checkedOtherView = view.findViewById(R.id.fl_has_dk_not_today_5);
        dayItem5.dateText = view.findViewById(R.id.tv_date_5);
        dayItem5.dayLabel = "五";
        dayItems.add(dayItem5);

        DayItem dayItem6 = new DayItem();
        dayItem6.notCheckedView = view.findViewById(R.id.fl_not_dk_6);
        dayItem6.checkedTodayView = view.findViewById(R.id.fl_has_dk_is_today_6);
        dayItem6.checkedOtherView = view.findViewById(R.id.fl_has_dk_not_today_6);
        dayItem6.dateText = view.findViewById(R.id.tv_date_6);
        dayItem6.dayLabel = "六";
        dayItems.add(dayItem6);

        DayItem dayItem7 = new DayItem();
        dayItem7.notCheckedView = view.findViewById(R.id.fl_not_dk_7);
        dayItem7.checkedTodayView = view.findViewById(R.id.fl_has_dk_is_today_7);
        dayItem7.checkedOtherView = view.findViewById(R.id.fl_has_dk_not_today_7);
        dayItem7.dateText = view.findViewById(R.id.tv_date_7);
        dayItem7.dayLabel = "日";
        dayItems.add(dayItem7);

        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns how many of the week's days have a record, e.g. records on Monday and Wednesday give
     * 2 however many records each day has. If the date count and the row count differ, no row is
     * updated and 0 is returned.
     */
    public int updateDayViews(List<TzReportBean.DkItemsBean> listDk) {
        List<String> weekDates = getWeekDates();
        Calendar calendar = Calendar.getInstance();
        // Today's date in the same format, compared as a string with each week date both for the
        // label and for choosing the checked frame.
        String todayDate = formatDate(calendar);
        int checkedNum = 0;

        if (weekDates != null && weekDates.size() == dayItems.size()) {
            for (int i = 0; i < dayItems.size(); i++) {
                DayItem dayItem = dayItems.get(i);

                String date = weekDates.get(i);
                boolean isChecked = isDateChecked(date, listDk);

                if (date.equals(todayDate)) {
                    dayItem.dateText.setText("今");
                } else {
                    dayItem.dateText.setText(dayItem.dayLabel);
                }

                //未打卡的
                if (!isChecked) {
                    dayItem.notCheckedView.setVisibility(View.VISIBLE);
                    dayItem.checkedTodayView.setVisibility(View.GONE);
                    dayItem.checkedOtherView.setVisibility(View.GONE);
                } else {
                    checkedNum++;
                    dayItem.notCheckedView.setVisibility(View.GONE);

                    if (date.equals(todayDate)) {
                        //今天
                        dayItem.checkedTodayView.setVisibility(View.VISIBLE);
                        dayItem.checkedOtherView.setVisibility(View.GONE);
                    } else {
                        //不是今天
                        dayItem.checkedTodayView.setVisibility(View.GONE);
                        dayItem.checkedOtherView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return checkedNum;
    }

    /**
     * Holds the three state frames of one weekday, its label text view, and the weekday character
     * shown whenever the day is not today.
     */
    public class DayItem {
        public FrameLayout notCheckedView;        //未打卡
        public FrameLayout checkedTodayView;      //已打卡，今日
        public FrameLayout checkedOtherView;      //已打卡，不是今日

        public TextView dateText;
        public String dayLabel;
    }
}
