package com.allabex.gcbcz.timepicker;

import android.content.Context;

/**
 * The date spinners (year, month, day) that DatePickerDialog shows and hands to its listener.
 */
public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        // Widget.DatePicker sets no mode, so the picker takes the spinner mode.
        super(context, null, 0, android.R.style.Widget_DatePicker);
        setCalendarViewShown(false);
    }
}
