package com.tc.xty.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jl.jlgtpt.R;

/**
 * 话题的操作弹窗：赞（或取消，文字取自按钮的 tag）回调 1，评论回调 2
 */
public class AddPopWindow extends PopupWindow {

    public interface ClickCallBack {
        void clicked(int choice);
    }

    public AddPopWindow(Context context, ImageView anchor, final ClickCallBack callBack) {
        super(LayoutInflater.from(context).inflate(R.layout.add_pop_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        TextView zan = (TextView) getContentView().findViewById(R.id.tv_pop_zan);
        zan.setText((String) anchor.getTag());
        zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.clicked(1);
            }
        });
        getContentView().findViewById(R.id.tv_pop_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.clicked(2);
            }
        });
    }

    /**
     * 显示在按钮左侧
     */
    public void showPopupWindow(View parent) {
        getContentView().measure(0, 0);
        showAsDropDown(parent, -getContentView().getMeasuredWidth(), -parent.getHeight());
    }
}
