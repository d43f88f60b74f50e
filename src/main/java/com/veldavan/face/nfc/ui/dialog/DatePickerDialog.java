/*
 * A bottom dialog with a wheel date picker. Confirming writes the picked date into selecteddateStr
 * as year-MM-dd, and cancelling empties it. Callers read the result with getSelectedDateString
 * after the dialog closes. In birthday mode a date later than now is rejected and leaves the
 * result empty. setDetaultDate must come before the first show, because initDatePicker reads
 * defaultDate in onCreate.
 */
package com.veldavan.face.nfc.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.veldavan.face.nfc.R;
import com.veldavan.face.nfc.ui.widget.wheelpiker.WheelDatePicker;
import com.veldavan.face.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 设置日期的弹窗
 */
public class DatePickerDialog extends BaseBottomDialog {

    /**
     * Holds the result of the last confirm. It stays empty after a cancel, after a rejected
     * birthday, or if the dialog was never confirmed.
     */
    private final StringBuilder selecteddateStr = new StringBuilder();
    public WheelDatePicker datePicker;
    private final boolean mIsBirthDay;
    /**
     * Expected as year-month-day separated by '-'. An empty value means today.
     */
    private String defaultDate = "";

    public DatePickerDialog(Context context, boolean isBirthDay) {
        super(context, R.layout.dtf_dialog_date_picker);
        this.mIsBirthDay = isBirthDay;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate so that the content view exists when the picker is looked
        // up.
        initDatePicker(mIsBirthDay);

        View viewOK = findViewById(R.id.fl_sure);
        if (viewOK != null) {
            viewOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned flag is not checked, so the dialog closes either way. A
                    // rejected birthday leaves the result empty.
                    createDataString();
                    dismiss();
                }
            });
        }
        View viewCancel = findViewById(R.id.fl_cancel);
        if (viewCancel != null) {
            viewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selecteddateStr.setLength(0);
                    dismiss();
                }
            });
        }
    }


    /**
     * 初始化
     */
    public void initDatePicker(boolean isBirthDay) {
        datePicker = getDatePicker();
        Calendar ca = Calendar.getInstance();
        if (datePicker != null){
            datePicker.setNeedCheckEndDate(isBirthDay);
            // Calendar.MONTH counts from zero, so it gets +1 before being given to the picker.
            if (StringUtil.isNullorEmpty(defaultDate)) {
                datePicker.setSelectedYear(ca.get(Calendar.YEAR));
                datePicker.setSelectedMonth(ca.get(Calendar.MONTH) + 1);
                datePicker.setSelectedDay(ca.get(Calendar.DATE));
            } else {
                // For example, "1990-05-07" selects 1990, 5 and 7. With fewer than three parts the
                // picker keeps its current values, and a non-numeric part throws
                // NumberFormatException.
                String[] defaultDateStr = defaultDate.split("-");
                if (defaultDateStr.length > 2) {
                    datePicker.setSelectedYear(Integer.parseInt(defaultDateStr[0]));
                    datePicker.setSelectedMonth(Integer.parseInt(defaultDateStr[1]));
                    datePicker.setSelectedDay(Integer.parseInt(defaultDateStr[2]));
                }
            }
        }
    }

    /**
     * 设置默认的日期
     */
    public void setDetaultDate(String date) {
        this.defaultDate = date;
    }

    /**
     * 获取日期选择控件
     */
    public WheelDatePicker getDatePicker(){
        // The picker is cached once it has been found. A null lookup is retried on the next call.
        if (datePicker == null) {
            datePicker = findViewById(R.id.date_picker);
        }
        return datePicker;
    }

    /**
     * 取得新的时间数据
     *
     */
    public boolean createDataString() {
        if (mIsBirthDay) {
            // A picked date of today parses to midnight, which is earlier than the current time,
            // so only dates after today are rejected. A parse failure is ignored, and the string
            // is built anyway.
            try {
                Date dateNow = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date selectedDate = sdf.parse(datePicker.getCurrentYear() + "-" + datePicker.getCurrentMonth() + "-" + datePicker.getCurrentDay());
                if(selectedDate.compareTo(dateNow) > 0){
                    selecteddateStr.setLength(0);
                    return false;
                }

            } catch (ParseException e) {
            }
        }

        // Month and day are padded to two digits, and the year is appended as is. For example,
        // 2023, 4 and 9 give "2023-04-09".
        String currentMonth = format2(getDatePicker().getCurrentMonth());
        selecteddateStr.setLength(0);
        selecteddateStr.append(datePicker.getCurrentYear())
                .append("-").append(currentMonth).append("-")
                .append(format2(getDatePicker().getCurrentDay()));

        return true;
    }

    /**
     * 获取选中的日期字符串
     */
    public String getSelectedDateString() {
        // This resets the picker to defaultDate or today before returning, but it does not change
        // the stored string.
        initDatePicker(mIsBirthDay);
        return selecteddateStr.toString();
    }


    /**
     * 格式化两位数据
     */
    public String format2(int value) {
        // Values below ten get a leading "0", so 7 becomes "07" while 12 stays "12".
        if (value < 10) {
            return "0" + value;
        }
        return Integer.toString(value);
    }

}
