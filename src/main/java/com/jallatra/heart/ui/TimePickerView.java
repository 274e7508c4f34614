package com.jallatra.heart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.Calendar;
import java.util.Locale;

/**
 * Birth-date picker of the guide's age step. It shows the age for the picked date in a TextView and
 * stores the date ("yyyy-MM-dd") as the session's birth date, both at start and on every change.
 */
public class TimePickerView extends DatePicker implements DatePicker.OnDateChangedListener {

    private TextView tvAge;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxDate(System.currentTimeMillis());
    }

    /** Starts at the stored birth date (1987-08-30 when none) and writes the age into tvAge. */
    public void setTextAge(TextView tvAge) {
        this.tvAge = tvAge;
        int year = 1987, month = 8, day = 30;
        String birth = ZeronerMyApplication.getInstance().getSession().getBirth();
        try {
            String[] parts = birth.split("-");
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[2]);
        } catch (Exception e) {
            // no usable stored date: keep the default
        }
        init(year, month - 1, day, this);
        onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < monthOfYear
                || (today.get(Calendar.MONTH) == monthOfYear && today.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
            age--;
        }
        if (tvAge != null) {
            tvAge.setText(String.valueOf(Math.max(0, age)));
        }
        Session session = ZeronerMyApplication.getInstance().getSession();
        session.setBirth(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
        ZeronerMyApplication.getInstance().setSession(session);
    }
}
