/*
 * Bottom-sheet month picker with two vertical gallery wheels: years from 1990 up to the year
 * YYDateUtils reports, and the twelve zero-padded months. initViews fills both lists, attaches the
 * wheels and keeps yearSelectPosition and monthSelectPosition in step with whichever item is
 * centred. show(date) then moves the wheels to a given "yyyy-MM" value or to the current month.
 * Confirm turns the two selected strings into a month label and a first-of-month to
 * first-of-next-month pair for the OnTimeSelectListener, and both buttons dismiss the dialog.
 */
package com.ralvano.customer.dialog;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.TimeSelectAdapter;
import com.ralvano.customer.utils.ScaleTransformer;
import com.yy.dialog.YYBaseDialogForBottom;
import com.yy.utils.YYDateUtils;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeSelectorDialog extends YYBaseDialogForBottom {

    private List<String> yearArray;
    private List<String> monthArray;
    private RecyclerView rvTimeSelectYear;
    private RecyclerView rvTimeSelectMonth;
    private int yearSelectPosition;
    private int monthSelectPosition;

    private OnTimeSelectListener onTimeSelectListener;

    @Override
    protected void initViews(View view) {
        rvTimeSelectYear = (RecyclerView) view.findViewById(R.id.rvTimeSelectYear);
        rvTimeSelectMonth = (RecyclerView) view.findViewById(R.id.rvTimeSelectMonth);

        YYDateUtils dateUtils = new YYDateUtils();
        //加载年份数据
        yearArray = new ArrayList<String>();
        // The range is inclusive of the current year: if getYear() returned 1992 the list would be
        // "1990", "1991", "1992".
        for (int i = 1990; i <= dateUtils.getYear(); i++) {
            yearArray.add(i + "");
        }
        // The wheel starts on the last, newest year, so index 2 in that example.
        yearSelectPosition = yearArray.size() - 1;
        GalleryLayoutManager yearLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.VERTICAL);
        // attach takes the start index so the wheel opens centred there. The listener below
        // overwrites the field when the user stops on another item, and fling callbacks keep it
        // current while scrolling.
        yearLayoutManager.attach(rvTimeSelectYear, yearSelectPosition);
        yearLayoutManager.setCallbackInFling(true);
        yearLayoutManager.setItemTransformer(new ScaleTransformer());
        yearLayoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                yearSelectPosition = position;
            }
        });
        TimeSelectAdapter yearAdapter = new TimeSelectAdapter(yearArray);
        rvTimeSelectYear.setAdapter(yearAdapter);

        //加载月份数据
        monthArray = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12");
        monthSelectPosition = 0;
        GalleryLayoutManager monthLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.VERTICAL);
        monthLayoutManager.attach(rvTimeSelectMonth, monthSelectPosition);
        monthLayoutManager.setCallbackInFling(true);
        monthLayoutManager.setItemTransformer(new ScaleTransformer());
        monthLayoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                monthSelectPosition = position;
            }
        });
        TimeSelectAdapter monthAdapter = new TimeSelectAdapter(monthArray);
        rvTimeSelectMonth.setAdapter(monthAdapter);

        //发布事件
        view.findViewById(R.id.tvTimeConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTimeSelectListener != null) {
                    // Joins the two strings into a full day, e.g. "1999" and "12" give
                    // "1999-12-01". Month strings are already two digits, so no padding is needed.
                    YYDateUtils dateUtils = new YYDateUtils(yearArray.get(yearSelectPosition) + "-" + monthArray.get(monthSelectPosition) + "-01");
                    String nowDateByYearMonth = dateUtils.getDateToFormat("yyyy-MM");//所选月份
                    String nowDateByFirstDay = dateUtils.getDateToFormat("yyyy-MM-01");//所选月份第一天
                    // The first two strings must be read before addOneMonth, because it changes
                    // the same dateUtils object that the third string comes from.
                    dateUtils.addOneMonth();
                    String nextDateByFirstDay = dateUtils.getDateToFormat("yyyy-MM-01");//下个月第一天
                    onTimeSelectListener.onTimeSelect(nowDateByYearMonth, nowDateByFirstDay, nextDateByFirstDay);
                }
                // Closes whether or not a listener is set.
                dismiss();
            }
        });
        view.findViewById(R.id.tvTimeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * @param date yyyy-MM
     */
    public void show(String date) {
        // Uses yearArray, monthArray and the recycler views, which are assigned only in initViews,
        // so that must have run first.
        super.show();

        // With an empty or null date only the month wheel moves, to the month of a fresh
        // YYDateUtils. The year keeps the index it already had.
        if (TextUtils.isEmpty(date)) {
            YYDateUtils dateUtils = new YYDateUtils();
            int month = dateUtils.getMonth();
            for (int i = 0; i < monthArray.size(); i++) {
                // Compares ints, so "03" parses to 3 and matches month 3. A value with no matching
                // entry leaves that wheel where it is.
                if (month == Integer.parseInt(monthArray.get(i))) {
                    monthSelectPosition = i;
                    rvTimeSelectMonth.smoothScrollToPosition(i);
                    break;
                }
            }
        } else {
            // The "-01" suffix turns a "yyyy-MM" argument into a full day for YYDateUtils. Each
            // index is assigned directly as well as scrolled to, so a confirm before the scroll
            // settles still uses the requested value.
            YYDateUtils dateUtils = new YYDateUtils(date + "-01");
            //年
            int year = dateUtils.getYear();
            for (int i = 0; i < yearArray.size(); i++) {
                if (year == Integer.parseInt(yearArray.get(i))) {
                    yearSelectPosition = i;
                    rvTimeSelectYear.smoothScrollToPosition(i);
                    break;
                }
            }
            //月
            int month = dateUtils.getMonth();
            for (int i = 0; i < monthArray.size(); i++) {
                if (month == Integer.parseInt(monthArray.get(i))) {
                    monthSelectPosition = i;
                    rvTimeSelectMonth.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    public interface OnTimeSelectListener {
        /**
         * time is the "yyyy-MM" label, timeFrom the selected month's first day and timeTo the
         * following month's first day, as built on confirm.
         */
        void onTimeSelect(String time, String timeFrom, String timeTo);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    @Override
    protected int setBackgroundResource() {
        return 0;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_time_selector;
    }

}
