package com.zensatra.mall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.ui.base.BaseFrag;
import com.common.utils.AppUtil;
import com.common.utils.CUtil;
import com.common.utils.LogUtil;
import com.zensatra.mall.App;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.utils.MyUtil;

import java.net.URLEncoder;

public class MainWebFrag extends BaseFrag {

    private ImageView searchIv;
    private EditText searchEt;
    private FrameLayout contentLay;
    private View headerView;
    private View nonetworkLay;
    private TextView headerTitleTv,headerBackTv,headerActionTv;
    private ProgressBar mProgressBar;
    /**
     * Told whether the WebView has history to go back to after each page finish; stays null with
     * the no-argument constructor.
     */
    private onCanBackListener mCanBackListener;
    private WebView mWebView;

    /**
     * mLoadUrl is the URL given to load and reloaded whenever the WebView is rebuilt; mNowUrl is
     * the page last started or finished, used by refresh; mTitle is the fallback header title.
     */
    private String mLoadUrl, mNowUrl,mTitle;

    public MainWebFrag() {
    }

    public MainWebFrag(onCanBackListener l) {
        this.mCanBackListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflates only once and returns the same root on later calls while mRootView stays set.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.main_web_frag, null);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headerView = getView().findViewById(R.id.headerView);
        nonetworkLay=getView().findViewById(R.id.nonetworkLay);
        searchEt=(EditText)getView().findViewById(R.id.searchEt);
        searchIv=(ImageView)getView().findViewById(R.id.searchIv);
        headerBackTv = (TextView) headerView.findViewById(R.id.header_back_tv);
        headerTitleTv = (TextView) headerView.findViewById(R.id.header_title_tv);
        headerActionTv = (TextView) headerView.findViewById(R.id.header_action_tv);

        contentLay=(FrameLayout)getView().findViewById(R.id.contentLay);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done, Search and Next keyboard actions all submit the search; returning
                // false lets the editor keep its default handling as well.
                if(actionId == EditorInfo.IME_ACTION_DONE||actionId == EditorInfo.IME_ACTION_SEARCH||actionId == EditorInfo.IME_ACTION_NEXT){
                    String tx=searchEt.getText().toString();
                    // Always searches every category (cid=0); the keywords are URL-encoded with
                    // the platform default charset, so "red tea" becomes "red+tea".
                    String url=Config.WebUrls.main_type+"?cid=0&keywords="+URLEncoder.encode(tx);
                    load(url,"");

                    AppUtil.hideImm(getActivity());
                }

                return false;
            }
        });

        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tx=searchEt.getText().toString();
                // Same search as the keyboard action, started by tapping the icon.
                String url=Config.WebUrls.main_type+"?cid=0&keywords="+ URLEncoder.encode(tx);
                load(url,"");
                AppUtil.hideImm(getActivity());
            }
        });
        mProgressBar = (ProgressBar) getView().findViewById(R.id.web_progress_bar);

        // Creates the first WebView; it loads nothing unless load was called earlier and set
        // mLoadUrl.
        initWebView();

    }

    private void initWebView() {
        // Tears down the previous WebView before making a new one, so every load starts with an
        // empty back history.
        if(mWebView!=null){
            mWebView.clearView();
            mWebView.removeAllViews();
            contentLay.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if(contentLay!=null){
            contentLay.removeAllViews();
        }

        // Tapping the no-network placeholder reloads mNowUrl in the current WebView.
        nonetworkLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        mWebView = new WebView(getActivity());

        contentLay.addView(mWebView);

        setWebViewSetting(mWebView);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            // Titles can arrive after onPageStarted, so the header is rebuilt again when one comes
            // in.
            public void onReceivedTitle(WebView view, String title) {
                handleUrl(view.getUrl(),title);
                super.onReceivedTitle(view, title);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result=false;
                LogUtil.i("shouldOverrideUrlLoading   "+url);

                if(url.startsWith("jzyx://")){
                    result=true;

                    if(url.startsWith(Config.Js_functions.login)){
                        String redictUrl=MyUtil.getJsParamValue(url, Config.Js_functions.login, "redictUrl");
                        // The redictUrl parameter from the custom URL is passed on to the login
                        // screen.
                        startActivity(new Intent(getActivity(), LoginAct.class).putExtra("redictUrl", redictUrl));
                    }else if(url.startsWith(Config.Js_functions.manageAddress)){
                        String redictUrl=MyUtil.getJsParamValue(url, Config.Js_functions.manageAddress, "redictUrl");
                        startActivity(new Intent(getActivity(), AddrEditAct.class).putExtra("redictUrl", redictUrl));
                    }else if(url.startsWith(Config.Js_functions.toCart)){
                        // Asks the main screen through a local broadcast to switch to tab 3.
                        LocalBroadcastManager.getInstance(mAct).sendBroadcast(new Intent(Config.Actions.show_main_tab).putExtra("tab", 3));
                    }else if(url.startsWith(Config.Js_functions.weixPay)){
                        MyUtil.getJsParamValue(url, Config.Js_functions.weixPay, "orderId");
                    }else if(url.startsWith(Config.Js_functions.updateCartNum)){
                        // A missing or non-numeric value leaves cartNum at 0, for example "5"
                        // gives 5 and "abc" gives 0, and the app-wide count is then broadcast.
                        String num=MyUtil.getJsParamValue(url, Config.Js_functions.updateCartNum, "num");
                        int cartNum=0;
                        try {
                            cartNum=Integer.valueOf(num);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        App.get().cartNum=cartNum;
                        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(new Intent(Config.Actions.update_cart_num));
                    }else if(url.startsWith(Config.Js_functions.toOrderList)){
                        // Syncs the cart count before switching to tab 4.
                        MyUtil.syncCartNum();
                        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(new Intent(Config.Actions.show_main_tab).putExtra("tab", 4));
                    }
                }

                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Hides the progress bar so it does not stay visible after a load error.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                // Recorded at start as well as finish, so refresh can reload a page that never
                // finished loading.
                mNowUrl = url;
                handleNoNetWork();

                handleUrl(url, view.getTitle());

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.i("onPageFinished url="+url);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                mNowUrl = url;
                handleNoNetWork();
                // Back state is checked only on finish, once the new page is in the WebView
                // history.
                handleBack();

                handleUrl(url,view.getTitle());

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load of that page.
                handler.cancel();
            }
        });

        if (!CUtil.isEmpty(mLoadUrl))
            mWebView.loadUrl(mLoadUrl);
    }

    @Override
    public void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    private void setWebViewSetting(WebView webView) {
        // Every load ignores the cache and goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Runs each time the settings are applied, before the first load in initWebView and before
        // every redict.
        MyUtil.addTokenToCookie();

    }

    private void setNormalHeader(String title,String action  ){

        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            headerTitleTv.setText(title);

            // An empty action hides the action view with INVISIBLE, which keeps its space so the
            // title stays in place.
            if (CUtil.isEmpty(action)) {
                headerActionTv.setVisibility(View.INVISIBLE);
            } else {
                headerActionTv.setVisibility(View.VISIBLE);
                headerActionTv.setText("" + action);
            }
        }

    }

    /**
     * Reloads the current page in the existing WebView, unlike load, which rebuilds the WebView.
     */
    public void refresh(){
        redict(mNowUrl);
    }

    public void redict(String url) {
        LogUtil.i("redict="+url);
        setWebViewSetting(mWebView);
        mWebView.loadUrl(url);
    }

    public void load(String url, String title) {
        LogUtil.i("url="+url);
        mLoadUrl = url;
        mTitle= title;
        initWebView();
    }

    /**
     * Lets the host decide whether a back press goes back in the WebView.
     */
    public boolean isCanGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    private boolean isShowSearch;
    /**
     * GONE removes the search bar's space from the layout.
     */
    private void showSearch(boolean show){
        isShowSearch=show;
        if(isShowSearch){
            getView().findViewById(R.id.searchLay).setVisibility(View.VISIBLE);
        }else{
            getView().findViewById(R.id.searchLay).setVisibility(View.GONE);
        }
    }

    void handleUrl(String url,String title){
        String action=null;

        // The search bar is hidden first, so only main_type pages show it.
        showSearch(false);

        if(!CUtil.isEmpty(url)){
            if(url.startsWith(Config.WebUrls.main_type)){
                showSearch(true);
            }else if(url.startsWith(Config.WebUrls.main_news)){
                // news list: no search bar and no header action
            }else if(url.startsWith(Config.WebUrls.main_cart)){
                // Opening the cart page triggers a cart-count sync.
                MyUtil.syncCartNum();
            }else if(url.startsWith(Config.WebUrls.main_my)){
                action="个人信息";
            }
        }

        // fall back to the requested title when the page reports "not found"
        String showTitle=mTitle;
        // Only the page's not-found title is swapped for mTitle; with a search, mTitle is "", so
        // such a page gets an empty header.
        if(!"找不到网页".equals(title)){
            showTitle=title;
        }

        setNormalHeader(showTitle,action);
    }

    /**
     * Keeps the header back button and the host listener in step with the WebView history after
     * each page finish.
     */
    private void handleBack() {
        if (headerView != null) {
            if (mWebView.canGoBack()) {
                headerBackTv.setVisibility(View.VISIBLE);
                if (mCanBackListener != null)
                    mCanBackListener.canBack(true);
            } else {
                headerBackTv.setVisibility(View.INVISIBLE);
                if (mCanBackListener != null)
                    mCanBackListener.canBack(false);
            }
        }
    }

    /**
     * Checked at page start and finish; without a connection the placeholder replaces the web
     * content until a tap on it triggers refresh.
     */
    private void handleNoNetWork() {
        if (nonetworkLay != null) {
            if (AppUtil.isNetworkAvailable(mAct)) {
                nonetworkLay.setVisibility(View.GONE);
                contentLay.setVisibility(View.VISIBLE);
            } else {
                nonetworkLay.setVisibility(View.VISIBLE);
                contentLay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.header_back_tv:
                // The header back button goes one step back in the WebView history.
                mWebView.goBack();
                break;
            default:
                break;
        }
    }

    /**
     * Callback for a host that needs to know whether the WebView can go back, for example to
     * choose between going back in the page and leaving the screen.
     */
    public interface onCanBackListener {
        public void canBack(boolean canBack);
    }
}
