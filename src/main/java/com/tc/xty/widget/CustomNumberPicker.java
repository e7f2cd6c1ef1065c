/*
 * A NumberPicker subclass with no added behavior; it can be inflated from XML, and callers set its
 * range and values.
 */
package com.tc.xty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 提醒分钟数选择器
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
