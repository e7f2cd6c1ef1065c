/*
 * A TextView for one contact entry row; setNameView only replaces its text, so the row's look
 * comes from the layout attributes it is inflated with.
 */
package com.tc.xty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 通讯录入口的一行，显示入口名称
 */
public class ContactItemView extends TextView {

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNameView(String name) {
        setText(name);
    }
}
