// Stand-in for com.zenkun.datetimepicker (not served by any registry): its RadialPickerLayout, the clock face
// of the time picker, = com.sleepbot.datetimepicker.time.RadialPickerLayout of flavienlaurent's datetimepicker 0.0.2,
// the library zenkun's was forked from. The app uses it only as the type of the time-set callback's first argument.
package com.zenkun.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;

public class RadialPickerLayout extends com.sleepbot.datetimepicker.time.RadialPickerLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
