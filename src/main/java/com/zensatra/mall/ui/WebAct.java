package com.zensatra.mall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.ui.base.BaseAct;
import com.common.utils.CUtil;
import com.common.utils.LogUtil;
import com.zensatra.mall.App;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.utils.MyUtil;

public class WebAct extends BaseAct {
    private View headerView;
    private TextView headerBackTv;
    private TextView headerTitleTv;
    private TextView headerActionTv;

    WebView mWebView;
    String mUrl;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_act);

        headerView = findViewById(R.id.headerView);
        headerBackTv = (TextView) headerView.findViewById(R.id.header_back_tv);
        headerTitleTv = (TextView) headerView.findViewById(R.id.header_title_tv);
        headerActionTv = (TextView) headerView.findViewById(R.id.header_action_tv);
        // INVISIBLE keeps the action view's space in the header, so the title's position does not
        // change.
        headerActionTv.setVisibility(View.INVISIBLE);


        mWebView = (WebView) findViewById(R.id.web_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);


        //网页地址
        mUrl = getIntent().getStringExtra("url");
        LogUtil.i("mUrl=" + mUrl);

        // 不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持缩放
        mWebView.getSettings().setSupportZoom(true);
        // 缩放至屏幕宽度显示页面概览
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 是否允许访问文件
        mWebView.getSettings().setAllowFileAccess(true);
        // 开启应用缓存
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
        mWebView.getSettings().setDatabaseEnabled(true);// 开启 database storage API
        // Called before the loadUrl at the end of onCreate, so it runs before the first page
        // request.
        MyUtil.addTokenToCookie();
        mWebView.setWebChromeClient(new WebChromeClient() {
            // newProgress runs from 0 to 100 and maps directly onto the bar.
            public void onProgressChanged(WebView view, int newProgress) {
                //更新进度条
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are skipped, so the header keeps its previous text until a real
                // title arrives.
                if (!CUtil.isEmpty(title)) {
                    headerTitleTv.setText("" + title);
                }
                super.onReceivedTitle(view, title);
            }
        });

        //WebViewClient就是帮助WebView去处理一些页面控制和请求通知
        mWebView.setWebViewClient(new WebViewClient() {

            //拦截 jzyx:// 协议的页面调用，其他地址仍在当前WebView中加载
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean hasIntercept = false;
                if (url.startsWith("jzyx://")) {
                    hasIntercept = true;
                    LogUtil.i("url=" + url);
                    if (url.startsWith(Config.Js_functions.login)) {
                        // jzyx://login                  //跳去登陆
                        startActivity(new Intent(mAct, LoginAct.class));
                        // Closing this page after starting login means the user does not come back
                        // to it from the login screen.
                        finish();
                    } else if (url.startsWith(Config.Js_functions.manageAddress)) { //编辑地址
                        // # jzyx://manageAddress?redictUrl=xxxxxx
                        String redictUrl = MyUtil.getJsParamValue(url, Config.Js_functions.manageAddress, "redictUrl");
                        // The redictUrl value is read from the query by MyUtil.getJsParamValue and
                        // passed on under the same extra name.
                        startActivity(new Intent(mAct, AddrEditAct.class).putExtra("redictUrl", redictUrl));
                    } else if (url.startsWith(Config.Js_functions.toCart)) { // 跳去购物车
                        // This screen closes first, and the broadcast then asks any receiver of
                        // show_main_tab to switch to tab index 3.
                        WebAct.this.finish();
                        LocalBroadcastManager.getInstance(mAct).sendBroadcast(new Intent(Config.Actions.show_main_tab).putExtra("tab", 3));
                    } else if (url.startsWith(Config.Js_functions.weixPay)) {  //微信支付

                    } else if (url.startsWith(Config.Js_functions.updateCartNum)) { //更新购物车数量  参数num 数量
                        //# jzyx://updateCartNum?num=xxxx

                        String num = MyUtil.getJsParamValue(url, Config.Js_functions.updateCartNum, "num");
                        // n stays 0 when num is missing or not a number, so "num=abc" sets the
                        // cart count to 0 rather than leaving it unchanged.
                        int n = 0;
                        try {
                            n = Integer.valueOf(num);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The count is kept in App and not sent in the intent, so receivers of
                        // update_cart_num must read it from there.
                        App.get().cartNum = n;
                        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(new Intent(Config.Actions.update_cart_num));
                    } else if (url.startsWith(Config.Js_functions.toOrderList)) { //跳去订单列表
                        // Unlike the cart case, this screen stays open while tab 4 is requested.
                        MyUtil.syncCartNum();
                        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(new Intent(Config.Actions.show_main_tab).putExtra("tab", 4));

                    }
                }
                return hasIntercept;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (mProgressBar != null) {
                    // A failed load hides the bar so it does not stay half-filled.
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            //开始加载
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                // Unlike onReceivedTitle, this has no empty check, so whatever getTitle returns
                // replaces the header text each time a page finishes.
                headerTitleTv.setText("" + webView.getTitle());
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时停止加载
            }
        });
        mWebView.loadUrl(mUrl);

    }

    @Override
    public void onBackPressed() {
        // Closes directly instead of stepping back through the WebView's history, which only the
        // header back view does.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity and must not be touched after this call.
        mWebView.destroy();
    }


    @Override
    protected void onViewClick(View v) {
        // Only the header back view is handled. It goes back one page while there is history and
        // closes the screen once there is none.
        switch (v.getId()) {
            case R.id.header_back_tv:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }
}
