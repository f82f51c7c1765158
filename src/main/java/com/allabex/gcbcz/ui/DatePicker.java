/*
 * Wraps a DatePickerDialog that opens on today's date and reports the chosen date to the given
 * listener. The second constructor limits the selectable range with millisecond bounds. showMon
 * opens the dialog, walks its window's view tree to the platform DatePicker, and hides the day
 * column through reflection on a private field, leaving year and month to choose.
 */
package com.allabex.gcbcz.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DatePicker {

    DatePickerDialog datePickerDialog;

    /**
     * The initial date comes from the default Calendar. Calendar.MONTH is zero-based, which is
     * what DatePickerDialog expects.
     */
    public DatePicker(DatePickerDialog.OnDateSetListener listener, Activity mActivity) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(mActivity, listener, year, month, day);

    }

    /**
     * min and max are epoch milliseconds. A value of 0 or less leaves that bound unset.
     */
    public DatePicker(DatePickerDialog.OnDateSetListener listener, Activity mActivity,long min,long max) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(mActivity, listener, year, month, day);

        // setMinDate and setMaxDate exist from API 11 on, so older versions ignore both bounds.
        if(min > 0&&Build.VERSION.SDK_INT>=11) {
            datePickerDialog.getDatePicker().setMinDate(min);
        }
        if(max > 0&&Build.VERSION.SDK_INT>=11) {
            datePickerDialog.getDatePicker().setMaxDate(max);
        }
    }

    public void show() {
        datePickerDialog.show();
    }

    // Shows the dialog with the day column hidden (month selection only)
    public void showMon() {
        android.widget.DatePicker mDatePicker;
        // The dialog is shown first so that its decor view holds the inflated DatePicker for
        // findDatePicker to locate.
        datePickerDialog.show();
        mDatePicker = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        if (mDatePicker != null) {
            Class c = mDatePicker.getClass();
            try {
                // The private day field's name depends on the platform version: mDaySpinner from
                // API 14 on, mDayPicker before that.
                if (Build.VERSION.SDK_INT >= 14) {
                    Field f = c.getDeclaredField("mDaySpinner");
                    f.setAccessible(true);
                    LinearLayout e1 = (LinearLayout) f.get(mDatePicker);
                    e1.setVisibility(View.GONE);
                } else {
                    Field f = c.getDeclaredField("mDayPicker");
                    f.setAccessible(true);
                    LinearLayout e1 = (LinearLayout) f.get(mDatePicker);
                    e1.setVisibility(View.GONE);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first search that returns the first DatePicker found. It returns null when group is
     * null or contains none.
     */
    private android.widget.DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof android.widget.DatePicker) {
                    return (android.widget.DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    android.widget.DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

}
