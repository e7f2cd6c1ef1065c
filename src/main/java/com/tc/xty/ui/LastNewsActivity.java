/*
 * Shows the user's subscribed news channels as a horizontally paged set of WebViews, with a label
 * strip kept in step with the pager. onResume calls loadData, and the query result arrives on
 * mHandler with what 200. The handler stores the subscribed and unsubscribed channel arrays and
 * calls setingUp, which builds one WebView per channel and installs a fresh adapter. The adapter's
 * instantiateItem works out each page URL and loads it through loadUrl, which always acts on the
 * shared mWebView field. Page scripts can set the static compId and compName through the
 * AndroidtoJs bridge, and downloads started in any page go to the system DownloadManager.
 */
package com.tc.xty.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.DownloadCompleteReceiver;
import com.tc.xty.utils.UtilTools;
import com.tc.xty.widget.SyncHorizontalScrollView;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.NetUtil;

import java.util.ArrayList;

public class LastNewsActivity extends BaseActivity {
    /**
     * Holds one WebView per subscribed channel, in the same order as jsonArr and the label strip.
     * It stays null until the first successful query, and onKeyDown relies on that.
     */
    ArrayList<WebView> viewContainter = null;//定义一个ArrayLsit<WebView>数组，WebView个数由频道数组的长度来决定。
    private SyncHorizontalScrollView shsv;
    private ViewPager mViewPager;
    /**
     * Points at the view that instantiateItem built most recently, or at the current page after a
     * key press. loadUrl configures and loads whatever this field holds, so callers must set it
     * first.
     */
    private WebView mWebView;//声明一个WebView,
    private ImageView addImageView;//添加
    /**
     * Static, so the value outlives this activity instance. instantiateItem fills it from the user
     * profile only while it is empty, and setCompId overwrites it.
     */
    public static String compId="";//供TO JS设置
    public static String compName="";//供TO JS设置
    MyViewPagerAdapter myPageAdapter;
    /**
     * Subscribed channels, with each entry's subscribeSeq also copied to an order key. moreArr
     * holds the unsubscribed ones, and both go to ChannelActivity as JSON strings.
     */
    private JSONArray jsonArr;
    private JSONArray moreArr;

    @Override
    protected void initView() {
        setContentView(R.layout.last_news);
        //注册当某个资源下载完毕后发出的广播接收器
        receiver = new DownloadCompleteReceiver();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shsv = (SyncHorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        mViewPager = (ViewPager) findViewById(R.id.lastNews_viewFlipper);
        addImageView = (ImageView) findViewById(R.id.subscribeImageAdd);
        // Each selection calls notifyDataSetChanged, and because getItemPosition returns
        // POSITION_NONE, the pager destroys and re-instantiates its pages, which reloads their
        // URLs.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                if (myPageAdapter != null) {
                    myPageAdapter.notifyDataSetChanged();
                }
                shsv.performLabelClick(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        //添加事件
        addImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ChannelActivity.class);
                // These guards let ChannelActivity receive empty arrays when no query has
                // succeeded yet.
                if(moreArr == null){moreArr = new JSONArray();}
                if(jsonArr == null){jsonArr = new JSONArray();}
                intent.putExtra("moreChannel",moreArr.toJSONString());
                intent.putExtra("myChannel",jsonArr.toJSONString());
                LastNewsActivity.this.startActivityForResult(intent, 11);
            }
        });

    }

    @Override
    protected void initData() {
    }

    /**
     * Runs from onResume, so the channels are queried again every time the activity comes back to
     * the front, including after ChannelActivity closes.
     */
    private void loadData() {
        CheckAttandanceManage activityManage = new CheckAttandanceManage(getContext());
        String jid = Constant.getCurrentUserJid(getContext());

        activityManage.querySubscribe(mHandler, jid, Constant.getCurrentUserCompId(getContext()));
    }

    private void loadUrl(String url) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // When offline, cached content is used even if it is stale, and the network is tried only
        // when nothing is cached.
        if (!NetUtil.isConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(false);
        //使用内置缩放机制
        webSettings.setBuiltInZoomControls(true);
        webSettings.setGeolocationEnabled(true);
        //不使用宽视口
        webSettings.setUseWideViewPort(false);
        //设置布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //滚动条在WebView外侧叠加显示
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //滚动条叠加层
        mWebView.setHorizontalScrollbarOverlay(true);
        //滚动条是否启用
        mWebView.setHorizontalScrollBarEnabled(true);
        //请求获取焦点
        mWebView.requestFocus();
        //进行交互
        final AndroidtoJs jsBridge = new AndroidtoJs();
        // Each load gets a new bridge, so every WebView keeps its own pageUrl for setCompId to
        // check.
        mWebView.addJavascriptInterface(jsBridge, "LastNewsActivity");
        mWebView.loadUrl(url);// WebView加载这个url去 显示图片 超链接等
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                // Records the URL of the page now loading, so bridge calls can be matched to where
                // they came from.
                jsBridge.pageUrl = url;
                super.onPageStarted(webview, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Keeps followed links inside the same WebView instead of handing them to another
                // app.
                webview.loadUrl(url);// 使用当前WebView处理跳转
                return true;// true表示此事件在此处被处理，不需要再广播
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, final String contentDisposition,
                                        final String mimetype, long contentLength) {
                downloadBySystem(url, contentDisposition, mimetype);
            }
        });
    }

    DownloadCompleteReceiver receiver;

    /**
     * Matches a page against the configured domain by scheme and host, ignoring case, and by exact
     * port. A null page, or a domain without a scheme or host, gives false. A domain written with
     * port 8080 does not match a page on the same host with no port, because getPort returns -1
     * there.
     */
    private boolean isXtDomainPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri domain = Uri.parse(Constant.getXtDomain(getContext()));
        return domain.getScheme() != null && domain.getScheme().equalsIgnoreCase(page.getScheme())
                && domain.getHost() != null && domain.getHost().equalsIgnoreCase(page.getHost())
                && domain.getPort() == page.getPort();
    }

    /**
     * 使用系统下载器下载
     *
     * @param url
     * @param contentDisposition
     * @param mimeType
     */
    private void downloadBySystem(final String url, String contentDisposition, String mimeType) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Lets the download proceed on metered and roaming connections alike.
        request.setAllowedOverMetered(true);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true); //设置漫游状态下是否可以下载

        // Sends the download URL itself as the Referer.
        request.addRequestHeader("Referer", url);
        // The name is guessed from the URL, the content disposition and the mime type, and the
        // file is saved under the public Downloads directory.
        String fileName = UtilTools.guessFileName(url, contentDisposition, mimeType);
        Log.d("fileName:{}", fileName);
        // 设置下载文件保存的路径和文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is only logged here, and completion is reported by broadcast to receiver.
        long id = downloadManager.enqueue(request);


        Log.d("downloadId:{}",id+"");
    }

    /**
     * Every call discards the previous WebViews and builds new ones. The label array s runs
     * parallel to viewContainter, so label i names page i.
     */
    private void setingUp(JSONArray jsonArr) {
        String[] s = new String[jsonArr.size()];
        viewContainter = new ArrayList<WebView>();
        for (int i = 0; i < jsonArr.size(); i++) {
            // Inflated without a parent because the pager attaches it in instantiateItem.
            WebView webView = (WebView) LayoutInflater.from(getContext()).inflate(R.layout.last_news_webview, null);
            viewContainter.add(webView);
            s[i] = jsonArr.getJSONObject(i).getString("name");
        }
        shsv.setSomeParam(mViewPager, null, null, s, 5, getContext());
        shsv.performLabelClick(0);
        if (myPageAdapter != null) {
            myPageAdapter = null;
        }
        // A new adapter on every rebuild makes the pager drop every page from the old channel
        // list.
        myPageAdapter = new MyViewPagerAdapter(viewContainter, jsonArr);
        mViewPager.setAdapter(myPageAdapter);
        /*这里一定要对myPageApter进行刷新，特别是当栏目调整过后因为指向不是同一个地址，所以即使数据改变了，页面没有刷新*/
        myPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNext(View v) {

    }

    @Override
    public void showPre(View v) {

    }

    /**
     * Acts only on what 200. If myChannel is missing or empty, moreArr is still replaced, but the
     * pages are not rebuilt. Any exception while parsing is caught and ignored, which leaves the
     * current pages as they were.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                if (message.what == 200) {//查询订阅
                    JSONObject sub = JSONObject.parseObject(message.obj.toString());

                    // getBoolean returns a Boolean, so a missing success field makes the unboxing
                    // throw, and the catch below absorbs it.
                    if (sub != null && sub.getBoolean("success")) {
                        JSONArray jsonArr = sub.getJSONObject("values").getJSONArray("myChannel");
                        //已经订阅的不用显示
                        moreArr = sub.getJSONObject("values").getJSONArray("moreChannel");
                        if (jsonArr != null && jsonArr.size() > 0) {
                            LastNewsActivity.this.jsonArr = new JSONArray();
                            for (int i = 0; i < jsonArr.size(); i++) {
                                JSONObject jo = jsonArr.getJSONObject(i);
                                // The stored objects are the parsed ones themselves, with an order
                                // key added. With subscribeSeq values 3 then 1, the entries keep
                                // that order, since nothing is sorted here.
                                jo.put("order", jo.getInteger("subscribeSeq"));
                                LastNewsActivity.this.jsonArr.add(jo);
                            }
                            setingUp(LastNewsActivity.this.jsonArr);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 200) {
            boolean isChanged = data.getBooleanExtra("isChanged", false);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // 频道尚未加载时没有可用的WebView
        if (viewContainter == null) {
            return super.onKeyDown(key, event);
        }
        // The label strip's current position chooses the WebView and re-points mWebView at it.
        mWebView = viewContainter.get(shsv.getCourPosition());
        // Back pressed on an infomation.html page closes the activity.
        if (key == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().indexOf("infomation.html") > -1) {
            finish();
        }
        // 当按下的是返回键 ，并且还可以后退
        if (key == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();// 后退
            return true;
        }
        return super.onKeyDown(key, event);// 返回到上一个页面
    }




    @Override
    protected void onResume() {
        // Queries the channels again and registers the download receiver each time the activity
        // resumes.
        loadData();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Because getItemPosition always returns POSITION_NONE, every notifyDataSetChanged recreates
     * the live pages, and each instantiateItem loads its URL again.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        ArrayList<WebView> vContainer;
        JSONArray dataArr;

        public MyViewPagerAdapter(ArrayList<WebView> vContainter, JSONArray dataArr) {
            vContainer = vContainter;
            this.dataArr = dataArr;
        }

        @Override
        public int getCount() {
            return vContainer.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(vContainer.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(vContainer.get(position));

            // Set before loadUrl because loadUrl reads this field rather than taking a view
            // argument.
            mWebView = vContainer.get(position);
            JSONObject jo = dataArr.getJSONObject(position);
            String url = "";
            // When isOutUrl is 0, the URL is built on the configured domain. Any other value uses
            // the channel's url as given.
            if (jo.getIntValue("isOutUrl") == 0) {
                String loginName = Constant.getCurrentUserJid(getContext());
                String empName = Constant.getCurrentUserName(getContext());
                if (compId == null || "".equals(compId)) {
                    compId = Constant.getCurrentUserCompId(getContext());
                }
                if (compName == null || "".equals(compName)) {
                    compName = Constant.getCurrentUserCompanyName(getContext());
                }
                String xtdomain = Constant.getXtDomain(LastNewsActivity.this.getContext());
                String msgTypeId = jo.getString("id");

                // For ids "1" to "6", the channel url goes straight after the empNo value, so it
                // is expected to start with "&". For example, url "&type=a" gives
                // .../infomation.html?empNo=<jid>&type=a&empName=...&appflag=true.
                if (msgTypeId!=null && (msgTypeId.equals("1") || msgTypeId.equals("2") || msgTypeId.equals("3")||msgTypeId.equals("4")||msgTypeId.equals("5")||msgTypeId.equals("6"))) {
                    url = xtdomain + "/pages/oa/public/infomation.html?empNo=" + loginName + jo.getString("url") + "&empName=" + empName + "&compId=" + compId + "&compName=" + compName+"&appflag=true";
                } else {
                    // For any other id, the channel's url is treated as a path on the domain.
                    url = xtdomain + jo.getString("url");
                }
            } else {
                url = jo.getString("url");
            }
            loadUrl(url);
            return mWebView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Each instance is created by one loadUrl call. pageUrl is volatile because onPageStarted
     * writes it on the UI thread, while JavaScript interface methods run on a separate WebView
     * thread.
     */
    public class AndroidtoJs {
        private volatile String pageUrl;

        //定义JS需要调用的方法
        //被JS调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public void setCompId(String cid,String cname){
            // Calls from pages outside the configured domain are ignored, and so are calls made
            // before any page has started loading.
            if (!isXtDomainPage(pageUrl)) {
                return;
            }
            compId = cid;
            compName = cname;
        }
    }





}
