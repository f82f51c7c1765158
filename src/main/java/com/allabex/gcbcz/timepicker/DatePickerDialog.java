package com.allabex.gcbcz.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

/**
 * Date dialog over a DatePicker. With showDay false the day spinner is hidden, for month-only
 * fields; the listener still gets the day the picker holds. OK reports the date, Cancel nothing.
 */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private DatePicker picker;

    /**
     * monthOfYear is zero-based, as Calendar.MONTH gives it.
     */
    public DatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear,
                            int dayOfMonth, boolean showDay) {
        super(context);
        picker = new DatePicker(context);
        picker.init(year, monthOfYear, dayOfMonth, null);
        if (!showDay) {
            View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picker.clearFocus();
                if (listener != null) {
                    listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public void setMinDate(long minDate) {
        picker.setMinDate(minDate);
    }

    public void setMaxDate(long maxDate) {
        picker.setMaxDate(maxDate);
    }
}
