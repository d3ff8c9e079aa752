// Stand-in for the bigkoo TimePickerView: a DatePickerDialog that reports the chosen date.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private String title;
    private int startYear;
    private int endYear;
    private Date time = new Date();
    private OnTimeSelectListener listener;

    /**
     * The type is ignored: the dialog always picks year, month and day.
     */
    public TimePickerView(Context context, Type type) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignored, where the bigkoo picker makes its wheels wrap round.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time = date;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, day);
                if (listener != null) listener.onTimeSelect(picked.getTime());
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        if (endYear > 0) {
            Calendar bound = Calendar.getInstance();
            bound.clear();
            bound.set(startYear, 0, 1);
            dialog.getDatePicker().setMinDate(bound.getTimeInMillis());
            bound.set(endYear, 11, 31);
            dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        }
        dialog.setTitle(title);
        dialog.show();
    }
}
