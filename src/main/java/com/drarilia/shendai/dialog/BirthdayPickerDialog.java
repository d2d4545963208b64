/*
 * A date picker for choosing a birthday, with the latest selectable date capped at the moment of
 * construction. When the calendar view's date falls before the picker's minimum, it snaps the date
 * back to that minimum.
 */
package com.drarilia.shendai.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class BirthdayPickerDialog extends DatePickerDialog {

    // 初始化日期
    public BirthdayPickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        // The month follows the DatePickerDialog convention and is zero-based, so January is 0.
        super(context, listener, year, month, dayOfMonth);
        // The maximum is the moment of construction, so a birthday cannot lie after today.
        Calendar calendar=Calendar.getInstance();

        // 设置最大日期
        getDatePicker().setMaxDate(calendar.getTimeInMillis());

    }

    // 滚动时
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Both values are in milliseconds. If the calendar view shows a date earlier than the
        // minimum, updateDate moves the picker to the minimum's year, month and day.
        if (view.getMinDate()>view.getCalendarView().getDate()){
            Calendar minCalendar = Calendar.getInstance();
            minCalendar.setTimeInMillis(view.getMinDate());
            view.updateDate(
                    minCalendar.get(Calendar.YEAR),
                    minCalendar.get(Calendar.MONTH),
                    minCalendar.get(Calendar.DATE)
            );
        }
        // The superclass still receives the original arguments from this callback, even after
        // updateDate has moved the picker.
        super.onDateChanged(view, year, monthOfYear, dayOfMonth);
    }
}
