// Stand-in for NumberPickerView (cn.carbswang.android:NumberPickerView, served by no registry): a vertical picker
// over displayed values. It shows the chosen value between its neighbours; a tap on the upper or lower part,
// or a drag down or up, moves the choice by one row.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class NumberPickerView extends TextView {
    private String[] displayedValues = new String[0];
    private int minValue, maxValue, value;
    private float downY;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setLines(3);
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        show();
    }

    public void setMinValue(int min) {
        minValue = min;
        setValue(value);
    }

    public void setMaxValue(int max) {
        maxValue = max;
        setValue(value);
    }

    public void setValue(int v) {
        value = Math.max(minValue, Math.min(maxValue, v));
        show();
    }

    public int getValue() {
        return value;
    }

    private String label(int v) {
        int i = v - minValue;
        return v < minValue || v > maxValue || i >= displayedValues.length ? "" : displayedValues[i];
    }

    private void show() {
        setText(label(value - 1) + "\n" + label(value) + "\n" + label(value + 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            int rows = Math.max(1, getHeight() / 3);
            if (Math.abs(dy) > rows / 2f) setValue(value - Math.round(dy / rows));
            else if (ev.getY() < getHeight() / 3f) setValue(value - 1);
            else if (ev.getY() > getHeight() * 2 / 3f) setValue(value + 1);
        }
        return true;
    }
}
