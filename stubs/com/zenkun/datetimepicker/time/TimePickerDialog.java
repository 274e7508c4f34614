// Stand-in for com.zenkun.datetimepicker (not served by any registry): its TimePickerDialog under the obfuscated names
// the app calls, handing on to com.sleepbot.datetimepicker.time.TimePickerDialog of flavienlaurent's datetimepicker
// 0.0.2, the library zenkun's was forked from. Real names in brackets.
package com.zenkun.datetimepicker.time;

import android.support.v4.app.FragmentManager;

public class TimePickerDialog extends com.sleepbot.datetimepicker.time.TimePickerDialog {

    /** [OnTimeSetListener] */
    public interface c {
        /** [onTimeSet]; hourOfDay 0-23. view is null when the library's own clock face sent it. */
        void a(RadialPickerLayout view, int hourOfDay, int minute);
    }

    /** [newInstance] */
    public static TimePickerDialog a(final c listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.initialize(new OnTimeSetListener() {
            @Override
            public void onTimeSet(com.sleepbot.datetimepicker.time.RadialPickerLayout view, int h, int m) {
                if (listener != null) {
                    listener.a(view instanceof RadialPickerLayout ? (RadialPickerLayout) view : null, h, m);
                }
            }
        }, hourOfDay, minute, is24HourMode, true);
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
