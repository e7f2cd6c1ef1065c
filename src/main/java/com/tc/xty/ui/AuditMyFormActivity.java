/*
 * Loads the user's form list page into a WebView, first with status=100, and lets a drop-down
 * popup reload that page under another status query. initView sets up the layout, domain, URL and
 * views and loads the page. initData attaches listeners to those views, so initView must have run
 * first. The back arrow and the hardware back key both step back through the WebView's history,
 * except on the list page itself, where they close the activity.
 */
package com.tc.xty.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.WebPageUtil;
import com.xt.xtbaselib.base.BaseActivity;

public class AuditMyFormActivity extends BaseActivity {
    private static final String TAG = AuditMyFormActivity.class.getSimpleName();
    WebView mWebView;
    PopupWindow popupWindow;
    View parent;
    ImageView iv_myformmore;
    ImageView mGoBack;
    private String xtDomain;
    String url;
    String title;
    View popView;

    @Override
    public void showPre(View v) {

    }

    @Override
    public void showNext(View v) {

    }

    @Override
    protected void initData() {

        // A new popup and new option handlers are built on every tap rather than reused.
        iv_myformmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopWindow();

            }
        });

        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null URL means no page has loaded yet. The contains check matches the list
                // page for every status query, so going back from a detail page lands on the list,
                // and a second tap finishes the activity.
                if (mWebView.getUrl() == null || mWebView.getUrl().contains("/pages/oa/oaMMyFormList.html")) {
                    finish();
                }else{
                    mWebView.goBack();
                }
            }
        });

    }

    @Override
    protected void initView() {
        setContentView(R.layout.at_activity_myformlist);
        xtDomain = Constant.getXtDomain(this);
        url = xtDomain +"/pages/oa/oaMMyFormList.html?status=100";
        mWebView = (WebView) findViewById(R.id.wv_myformlist);
        iv_myformmore = (ImageView) findViewById(R.id.iv_myformmore);
        mGoBack = (ImageView) findViewById(R.id.go_back_topics);
        WebPageUtil.showWebPage(this, mWebView,url,false);
    }

    /**
     * Each call overwrites the popupWindow field, so the option handlers below dismiss the popup
     * built most recently.
     */
    private void initPopWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        //引入之前定义popWindow布局
        View popView = layoutInflater.inflate(R.layout.at_popwindow_form, null);
        // The width is a fixed 300 pixels and the height wraps its content. Passing true makes the
        // popup focusable, so it takes touches and keys while shown.
        popupWindow = new PopupWindow(popView,300,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popView);
        //设置PopWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // 为popView里面的控件设置点击事件
        TextView tv_All = (TextView) popView.findViewById(R.id.tv_audit_all);
        tv_All.setText("全部");

        TextView tv_unsubMit = (TextView) popView.findViewById(R.id.tv_audit_un);
        tv_unsubMit.setText("待送审");

        TextView tv_proc = (TextView) popView.findViewById(R.id.tv_audit_ok);
        tv_proc.setText("审批中");

        TextView tv_over = (TextView) popView.findViewById(R.id.tv_audit_no);
        tv_over.setText("已审批");


        tv_All.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each option rewrites the shared url field, reloads the same WebView with the
                // application context, and then closes the popup.
                url = xtDomain +"/pages/oa/oaMMyFormList.html?status=all";
                WebPageUtil.showWebPage(getApplicationContext(), mWebView,url,false);
                popupWindow.dismiss();

            }
        });


        tv_unsubMit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                url = xtDomain +"/pages/oa/oaMMyFormList.html?status=100";
                WebPageUtil.showWebPage(getApplicationContext(), mWebView,url,false);
                popupWindow.dismiss();

            }
        });

        tv_proc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                url = xtDomain +"/pages/oa/oaMMyFormList.html?status=300";
                WebPageUtil.showWebPage(getApplicationContext(), mWebView,url,false);
                popupWindow.dismiss();

            }
        });

        tv_over.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                url = xtDomain +"/pages/oa/oaMMyFormList.html?status=al";
                WebPageUtil.showWebPage(getApplicationContext(), mWebView,url,false);
                popupWindow.dismiss();

            }
        });
        //设置好参数之后再show
        popupWindow.showAsDropDown(iv_myformmore);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only intercepted when the WebView has history. On a non-list page it goes back
        // one step and consumes the key. On the list page it calls finish and still falls through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            if (!mWebView.getUrl().contains("/pages/oa/oaMMyFormList.html")) {
                mWebView.goBack();
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);

    }

}
