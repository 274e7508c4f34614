package com.jallatra.heart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A scroll wheel over a list of strings. The listener gets the index and the string of every new
 * selection.
 */
public class WheelView extends NumberPicker {

    public interface OnSelectListener {
        void onSelected(int id, String value);

        void onSelecting(int id, String value);
    }

    private ArrayList<String> data = new ArrayList<String>();
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The values are only picked by scrolling, never typed.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onSelectListener != null && newVal >= 0 && newVal < data.size()) {
                    onSelectListener.onSelecting(newVal, data.get(newVal));
                    onSelectListener.onSelected(newVal, data.get(newVal));
                }
            }
        });
    }

    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        // Displayed values are cleared first, because setMaxValue checks them against the range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, this.data.size() - 1));
        if (!this.data.isEmpty()) {
            setDisplayedValues(this.data.toArray(new String[this.data.size()]));
        }
        setWrapSelectorWheel(false);
    }

    public void setDefault(int index) {
        setValue(index);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
