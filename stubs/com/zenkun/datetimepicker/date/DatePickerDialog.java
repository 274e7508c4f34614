// Stand-in for com.zenkun.datetimepicker (not served by any registry): its DatePickerDialog under the obfuscated names
// the app calls, handing on to com.fourmob.datetimepicker.date.DatePickerDialog of flavienlaurent's datetimepicker 0.0.2,
// the library zenkun's was forked from. Real names in brackets.
package com.zenkun.datetimepicker.date;

import android.support.v4.app.FragmentManager;

public class DatePickerDialog extends com.fourmob.datetimepicker.date.DatePickerDialog {

    /** [OnDateSetListener] */
    public interface b {
        /** [onDateSet]; monthOfYear is 0-based. */
        void a(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /** [newInstance]; monthOfYear is 0-based. */
    public static DatePickerDialog a(final b listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.initialize(new OnDateSetListener() {
            @Override
            public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog d, int y, int m, int day) {
                if (listener != null) {
                    listener.a((DatePickerDialog) d, y, m, day);
                }
            }
        }, year, monthOfYear, dayOfMonth, true);
        return dialog;
    }

    /** [DialogFragment.show] */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /** [DialogFragment.dismiss] */
    public void a() {
        dismiss();
    }
}
