/*
 * A TextView used as a two-state switch. openSwitch and closeSwitch set the flag, label and
 * background together, and isSwitchOpen reports the flag. A click does not toggle the switch;
 * callers set the state themselves.
 */
package com.tc.xty.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 开关按钮：开为蓝底“开”，关为灰底“关”
 */
public class EaseSwitchButton extends TextView {

    private boolean open;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private String uuid;

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Starting closed keeps the flag, text and color consistent before any caller picks a
        // state.
        closeSwitch();
    }

    public boolean isSwitchOpen() {
        return open;
    }

    public void openSwitch() {
        open = true;
        setText("开");
        setBackgroundColor(Color.parseColor("#3388CC"));
    }

    public void closeSwitch() {
        open = false;
        setText("关");
        setBackgroundColor(Color.parseColor("#9E9E9E"));
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
