package com.veldavan.face.nfc.ui.widget.wheelpiker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels. The month is 1-based, and the day range follows the chosen year
 * and month.
 */
public class WheelDatePicker extends LinearLayout {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYear = addPicker(context, MIN_YEAR, MAX_YEAR);
        mMonth = addPicker(context, 1, 12);
        mDay = addPicker(context, 1, 31);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mYear.setOnValueChangedListener(listener);
        mMonth.setOnValueChangedListener(listener);
        updateDayRange();
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Scrolling only: no typed values that would not be committed before OK.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Sets the day range to the days of the chosen month; NumberPicker clamps the day to it.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Clamped here because NumberPicker wraps an out-of-range value when its wheel wraps.
     */
    private void setClamped(NumberPicker picker, int value) {
        picker.setValue(Math.max(picker.getMinValue(), Math.min(value, picker.getMaxValue())));
    }

    /**
     * When set, the years end at the current year (used for birthdays).
     */
    public void setNeedCheckEndDate(boolean needCheckEndDate) {
        mYear.setMaxValue(needCheckEndDate ? Calendar.getInstance().get(Calendar.YEAR) : MAX_YEAR);
        updateDayRange();
    }

    public void setSelectedYear(int year) {
        setClamped(mYear, year);
        updateDayRange();
    }

    public void setSelectedMonth(int month) {
        setClamped(mMonth, month);
        updateDayRange();
    }

    public void setSelectedDay(int day) {
        setClamped(mDay, day);
    }

    public int getCurrentYear() {
        return mYear.getValue();
    }

    public int getCurrentMonth() {
        return mMonth.getValue();
    }

    public int getCurrentDay() {
        return mDay.getValue();
    }
}
