/*
 * Shows a centered dialog with an open button and a cancel button. Each button dismisses the
 * dialog, then reports the choice to a listener given through setListener.
 */
package com.tc.xty.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jl.jlgtpt.R;

/**
 * 权限对话框
 */
public class PositionDialog extends Dialog {

    private final TextView toOpen, cancel;
    /**
     * Set only through setListener. The click handlers read it when a tap happens, so it must be
     * set before either button is tapped, though it may come after construction.
     */
    private AccessBackgroundLocationListener accessBackgroundLocationListener;

    public PositionDialog(Context context) {

        super(context, R.style.DialogTheme);
        setContentView(R.layout.position_dialog_layout);
        toOpen = findViewById(R.id.go2_open);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                PositionDialog.this.dismiss();
                accessBackgroundLocationListener.onCancel();
            }
        });
        toOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PositionDialog.this.dismiss();
                accessBackgroundLocationListener.openBackgroundLocation();
            }
        });

        Window dialogWindow = getWindow();
        // Only gravity is changed on the existing attributes, so the other window settings from
        // the theme stay as they are.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

    }

    public void setListener(AccessBackgroundLocationListener accessBackgroundLocationListener) {
        this.accessBackgroundLocationListener = accessBackgroundLocationListener;
    }

    /**
     * The open button calls openBackgroundLocation and the cancel button calls onCancel.
     */
    public interface AccessBackgroundLocationListener {
        void openBackgroundLocation();

        void onCancel();
    }
}
