/*
 * Shows the user's task list page in a WebView once a login ticket is obtained, and hands WebView
 * downloads to the system DownloadManager. initView asks MobiLoginManager for a ticket reported to
 * mMsgHandler with code 200, and registers a receiver for download-complete broadcasts. When the
 * ticket arrives, outside users get a fixed relative page through WebPageUtil. Other users get the
 * configured "MOBILE_OFFICE_TASK_LIST" template with their jid and ticket filled in, loaded
 * through loadUrl. The back key walks WebView history and also refreshes the shared unread count
 * in Constant.
 */
package com.tc.xty.ui;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.DownloadCompleteReceiver;
import com.tc.xty.utils.MobiLoginManager;
import com.tc.xty.utils.ServiceConfiguration;
import com.tc.xty.utils.UtilTools;
import com.tc.xty.utils.WebPageUtil;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.NetUtil;
import com.xt.xtbaselib.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskToDoList extends BaseActivity {

    private WebView mWebView;

    /**
     * Holds the start page, either the relative outside-user path or the filled template;
     * onKeyDown compares the WebView's current URL against it.
     */
    private  String url;

    /**
     * Registered in initView, unregistered and registered again in onResume, and unregistered in
     * onDestroy.
     */
    DownloadCompleteReceiver receiver;
    final Handler mMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Code 200 matches the request code passed to getTicket in initView and carries the
            // ticket String in obj; code 116700 appends obj to a failure toast.
            if (msg.what == 200) {
                String ticket = (String) msg.obj;
                if (ticket != null && !"".equals(ticket)) {
                    // Any value other than "N" counts as an outside user; the return skips the
                    // template path and the WebView settings in loadUrl.
                    if (!Constant.isOutUser(TaskToDoList.this).equals("N")) {
                        url = "/pages/oa/public/taskToDoList.html";
                        WebPageUtil.showWebPage(getContext(), mWebView, url, true);
                        return;
                    }
                    url = ServiceConfiguration.getConfguration(TaskToDoList.this, "MOBILE_OFFICE_TASK_LIST");
                    // String.replace swaps every literal occurrence. Example:
                    // "...?emp={empCode}&t={ticket}" with jid "E01" and ticket "abc" becomes
                    // "...?emp=E01&t=abc".
                    url = url.replace("{empCode}", Constant.getCurrentUserJid(TaskToDoList.this));
                    url = url.replace("{ticket}", msg.obj==null?"":(String)msg.obj);
                    loadUrl(url);

                } else {
                    T.showLong(TaskToDoList.this, "获取用户登录信息失败1！");
                }
            }
            else if(msg.what==116700){
                T.showShort(TaskToDoList.this, "获取用户登录信息失败2！"+msg.obj);
            }
        }

    };

    protected void initView() {

        setContentView(R.layout.task_to_do_list);
        mWebView = (WebView) findViewById(R.id.to_do_list_webView);
        MobiLoginManager.getTicket(this, mMsgHandler, 200);
        receiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // onResume unregisters this receiver before registering it again, and
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver(receiver,intentFilter);
    }

    private void loadUrl(String url) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (!NetUtil.isConnected(this)) {
            // With no connection, cached copies are used even when expired, and the network is
            // used only when nothing is cached.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);// 允许访问文件
        settings.setSavePassword(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);// 隐藏放大缩小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应屏幕
        settings.setUseWideViewPort(true);// 大视图打开模式
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.requestFocus();
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {

            // 在webView中重定向，而不是打开系统默认的浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView,
                // so the back-key history check in onKeyDown has pages to go back through.
                view.loadUrl(url);
                return true;
            }
        });
        // Only the URL, content disposition and MIME type are passed on; the user agent and
        // content length are dropped.
        mWebView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
            downloadBySystem(downloadUrl,contentDisposition,mimeType);
        });
    }

    /**
     * Queues the file in the public Downloads folder, named from the URL, header and MIME type. It
     * allows metered and roaming networks and shows a notification during and after the download.
     * The returned id is only logged; completion is picked up by the registered receiver.
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 允许在计费流量下下载
        request.setAllowedOverMetered(true);
        // 不在下载管理界面显示该记录
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 设置下载文件保存的路径和文件名
        String fileName = UtilTools.guessFileName(url,contentDisposition,mimeType);
        Log.d("fileName:{}",fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
        DownloadManager downloadManager= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id
        long downloadId = downloadManager.enqueue(request);
        Log.d("downloadId:{}",downloadId+"");

    }


    @Override
    protected void initData() {

    }

    @Override
    public void showPre(View v) {

    }

    @Override
    public void showNext(View v) {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For outside users url is a relative path, so endsWith matches any full URL with that
        // suffix. finish does not return here, so the checks below still run.
        if(keyCode == KeyEvent.KEYCODE_BACK && url != null && mWebView.getUrl()!=null && mWebView.getUrl().endsWith(url)){
            finish();
        }

        // The back key is consumed only when there is WebView history. Otherwise the unread count
        // is refreshed and default back handling follows.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        oaMsgNotify();
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Builds a new handler on each call. On code 114245 it copies the reply's "sum" into the
     * shared static Constant.unread_subscribe_number. A missing "sum" makes get throw
     * JSONException, which is printed and leaves the count unchanged.
     */
    public void oaMsgNotify() {
        Handler mWebHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 114245) {
                    JSONObject json = (JSONObject) msg.obj;
                    if (json == null) {
                        return;
                    } else {
                        try {
                            if (json.get("sum") == null) {
                                return;
                            } else {
                                Constant.unread_subscribe_number = json
                                        .getInt("sum");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        MobiLoginManager lm = new MobiLoginManager(this);
        lm.oaMsgNotify(mWebHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initView never created the receiver.
        if(receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Unregistering first avoids holding the same receiver registered twice across repeated
        // resumes.
        unregisterReceiver(receiver);
        registerReceiver(receiver,intentFilter);
        super.onResume();
    }
}
