/*
 * Robolectric tests drive the main screen's tabs, home page and web pages against the shop server
 * that Harness starts, checking what each tap loads, shows or starts. Each test begins with
 * Harness.start, after Harness.login when it needs a user, then works on MainAct, its web tab's
 * WebView found through Harness.web, or a WebAct built directly. The static helpers read shadow
 * state: drawable resource ids, the last loaded URL, the next started activity and the cart tab's
 * badge. Web callbacks are called by hand through the WebView shadow's clients, and Harness.idle
 * or idleUntil runs the main looper so posted work and server replies land before each assertion.
 */
package com.zensatra.mall;

import static com.zensatra.mall.Harness.click;
import static com.zensatra.mall.Harness.expectToast;
import static com.zensatra.mall.Harness.text;
import static com.zensatra.mall.Harness.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ui.adapter.CBaseAdapter2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zensatra.mall.ui.AddrEditAct;
import com.zensatra.mall.ui.LoginAct;
import com.zensatra.mall.ui.MainAct;
import com.zensatra.mall.ui.WebAct;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Bottom tab containers in screen order; the first test checks icon and colour for indexes 0
     * to 2, where only index 0 starts selected.
     */
    static final int[] TABS = {R.id.tab0lay, R.id.tab1lay, R.id.tab2lay, R.id.tab3lay, R.id.tab4lay};

    static int resOf(android.graphics.drawable.Drawable d) {
        // Gives the R.drawable id a Drawable was created from, so icons and dot backgrounds are
        // compared by resource id rather than by pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    static String loaded(MainAct main) {
        // The shadow records loadUrl calls without fetching anything, so this is the URL the app
        // asked for, not a page that arrived.
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    /** the page of the web tab calls a link; true when the app takes it */
    static boolean link(WebView web, String url) {
        // The WebViewClient the app installed decides; the looper then runs so anything it posted,
        // such as a started activity or a badge change, is visible to the caller.
        boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Harness.idle();
        return taken;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses; a wrong
        // name throws NoSuchFieldException and fails the test.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String badge(MainAct main) {
        TextView tip = (TextView) main.findViewById(R.id.tab3lay).findViewById(R.id.tabTipTv);
        // INVISIBLE and GONE both read as empty, so a hidden bubble that still holds old text
        // counts as no badge.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    static String startedClass(Activity act) {
        // Peeking leaves the intent queued, unlike getNextStartedActivity, which consumes it; the
        // short name is package-relative, such as ".ui.LoginAct".
        Intent i = shadowOf(act).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    @Test
    public void tabsSwitchAskForLoginAndShowTheCartBadge() throws Exception {
        MainAct main = Harness.start();
        // Only the home tab starts selected: its icon is the _a variant and its text uses
        // mtab_text_h, while tabs 1 and 2 show _b icons and mtab_text_n.
        int[] icons = {R.drawable.ic_main_shouye_a, R.drawable.ic_main_fenlei_b, R.drawable.ic_main_xinwen_b};
        for (int i = 0; i < 3; i++) {
            View tab = main.findViewById(TABS[i]);
            assertEquals(icons[i], resOf(((ImageView) tab.findViewById(R.id.tabiconIv)).getDrawable()));
            assertEquals(main.getResources().getColor(i == 0 ? R.color.mtab_text_h : R.color.mtab_text_n),
                    ((TextView) tab.findViewById(R.id.tabTxtTv)).getCurrentTextColor());
        }
        // Tapping the category tab loads main_type with cid=0 and swaps that tab's icon to the _a
        // variant.
        click(main, R.id.tab1lay);
        assertEquals(Config.WebUrls.main_type + "?cid=0", loaded(main));
        assertEquals(R.drawable.ic_main_fenlei_a, resOf(((ImageView) main.findViewById(R.id.tab1lay).findViewById(R.id.tabiconIv)).getDrawable()));
        click(main, R.id.tab2lay);
        assertEquals(Config.WebUrls.main_news, loaded(main));
        // With no user, the cart tab shows the login toast and starts LoginAct, and the web tab
        // keeps the news page it had loaded.
        click(main, R.id.tab3lay);
        expectToast("请先登录");
        assertEquals(".ui.LoginAct", startedClass(main));
        assertEquals(Config.WebUrls.main_news, loaded(main));

        // Once a user is logged in, the cart and my tabs load their own pages.
        Harness.login("13900000051");
        click(main, R.id.tab3lay);
        assertEquals(Config.WebUrls.main_cart, loaded(main));
        click(main, R.id.tab4lay);
        assertEquals(Config.WebUrls.main_my, loaded(main));
        // The badge follows App.cartNum each time update_cart_num is broadcast locally, so a count
        // of 5 shows as "5".
        App.get().cartNum = 5;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Config.Actions.update_cart_num));
        Harness.idle();
        assertEquals("5", badge(main));
        // After the server gets one cart entry for this user, resuming the activity takes the
        // count from the server, so the badge becomes "1" rather than the 5 set locally.
        Harness.server().addToCart("13900000051", 2, 1);
        new Instrumentation().callActivityOnResume(main);
        Harness.idleUntil(() -> "1".equals(badge(main)));
        // A count of 0 hides the bubble instead of showing "0".
        App.get().cartNum = 0;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Config.Actions.update_cart_num));
        Harness.idle();
        assertEquals("", badge(main));

        // Back steps the page back while it can; when it can't, the first press only shows the
        // exit toast and the second finishes the activity.
        shadowOf(web(main)).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());
        shadowOf(web(main)).setCanGoBack(false);
        main.onBackPressed();
        expectToast("再按一次退出APP");
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh MainAct is recreated once, and its own handler and the home fragment's handler
        // are read by reflection. Once the home handler has message 222 queued, destroying the
        // activity must leave neither that message nor the activity's message 11 pending.
        ActivityController<MainAct> again = Robolectric.buildActivity(MainAct.class).setup().recreate();
        Handler act = (Handler) field(again.get(), "mHandler");
        Handler home = (Handler) field(field(again.get(), "homeFrag"), "mHandle");
        Harness.idleUntil(() -> home.hasMessages(222));
        again.destroy();
        assertFalse(act.hasMessages(11) || home.hasMessages(222));
    }

    @Test
    public void homeOpensPagesTurnsBannersAndOpensCategories() throws Exception {
        MainAct main = Harness.start();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The home grid fills from the server's three goods; tapping the first passes
        // goods_detail?id=1 as the "url" extra of the page it starts.
        Harness.idleUntil(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        assertEquals(Config.WebUrls.goods_detail + "?id=1", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // Banner page 1, instantiated directly, opens prodetail.html?id=3 under HOST_WAP, and the
        // ad image opens prolist.html?cid=0.
        ViewPager pager = (ViewPager) main.findViewById(R.id.bannerViewPager);
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        assertEquals(Config.HOST_WAP + "prodetail.html?id=3", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        click(main, R.id.adIv);
        assertEquals(Config.HOST_WAP + "prolist.html?cid=0", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        LinearLayout dots = (LinearLayout) main.findViewById(R.id.viewPagerPointLay);
        // The current banner's dot uses ic_lunbo_b and the others ic_lunbo_a; after 3 s of looper
        // time the pager moves to item 1 and the selected dot moves with it.
        assertEquals(R.drawable.ic_lunbo_b, resOf(dots.getChildAt(0).getBackground()));
        assertEquals(R.drawable.ic_lunbo_a, resOf(dots.getChildAt(1).getBackground()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.ic_lunbo_b, resOf(dots.getChildAt(1).getBackground()));

        List<?> shown = ((CBaseAdapter2<?>) grid.getAdapter()).getDataList();
        // The server's home.banner is swapped for an empty array, and the finally block puts it
        // back. Five minutes of looper time lets the home screen load again, a different list
        // object in the grid's adapter shows the reload arrived, and with no banners no dots
        // remain.
        JsonObject home = ((JsonObject) field(Harness.server(), "data")).getAsJsonObject("home");
        JsonElement banners = home.remove("banner");
        home.add("banner", new JsonArray());
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            Harness.idleUntil(() -> ((CBaseAdapter2<?>) grid.getAdapter()).getDataList() != shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(0, dots.getChildCount());
        } finally {
            home.add("banner", banners);
        }

        // Each category shortcut and the search icon switch to the category tab with its own cid;
        // home is tapped first each time so every shortcut is reached from the home screen, and
        // the last two both load cid=0.
        int[] types = {R.id.type0Tv, R.id.type1Tv, R.id.type2Tv, R.id.type3Tv, R.id.type4Tv, R.id.type5Tv,
                R.id.type6Tv, R.id.type7Tv, R.id.type8Tv, R.id.type9Tv, R.id.homeSearchIv};
        String[] cids = {"105", "104", "107", "108", "106", "72", "109", "110", "111", "0", "0"};
        for (int i = 0; i < types.length; i++) {
            click(main, R.id.tab0lay);
            click(main, types[i]);
            assertEquals(Config.WebUrls.main_type + "?cid=" + cids[i], loaded(main));
        }
    }

    @Test
    public void webTabPagesSearchHeaderAndLinks() throws Exception {
        // Because the user logs in before start, the category page's URL already carries the token
        // cookie as jzyx_token.
        String token = Harness.login("13900000052").token;
        Harness.server().addToCart("13900000052", 1, 1);
        MainAct main = Harness.start();
        click(main, R.id.tab1lay);
        assertEquals("jzyx_token=" + token, CookieManager.getInstance().getCookie(Config.WebUrls.main_type));
        WebView web = web(main);
        // The shadow never loads pages, so onPageFinished is fired by hand; on the category page
        // it shows the search bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, Config.WebUrls.main_type + "?cid=0");
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchLay).getVisibility());
        EditText search = (EditText) main.findViewById(R.id.searchEt);
        search.setText("猪 肉");
        // A search action destroys the current WebView and loads the category URL with the
        // keywords encoded by URLEncoder in UTF-8, where the space becomes "+".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shadowOf(web).wasDestroyCalled());
        String searched = Config.WebUrls.main_type + "?cid=0&keywords=" + URLEncoder.encode("猪 肉", "UTF-8");
        assertEquals(searched, loaded(main));
        click(main, R.id.tab0lay);
        click(main, R.id.tab1lay);
        // web(main) is read again because the search destroyed the earlier WebView.
        web = web(main);
        // A page title of 找不到网页 leaves the tab's own header 商品分类, while another title such as 商品列表
        // replaces the header.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "找不到网页");
        assertEquals("商品分类", text(main, R.id.header_title_tv));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "商品列表");
        assertEquals("商品列表", text(main, R.id.header_title_tv));
        // The search icon repeats the last search instead of loading the bare category page.
        click(main, R.id.searchIv);
        assertEquals(searched, loaded(main));

        web = web(main);
        // A page that can go back shows the header back arrow and hides the bottom tabs, and the
        // arrow calls goBack once.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, searched);
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_back_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabLay).getVisibility());
        click(main, R.id.header_back_tv);
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a page start shows the no-network layer; tapping it reloads the
        // URL of the latest page start, here main_news, not the searched page.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().onPageStarted(web, searched, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonetworkLay).getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, Config.WebUrls.main_news, null);
        click(main, R.id.nonetworkLay);
        assertEquals(Config.WebUrls.main_news, loaded(main));

        // App links use the jzyx scheme with parameters written as name$value after "?".
        // manageAddress opens AddrEditAct with that redictUrl, weixPay is taken but starts
        // nothing, and an ordinary goods URL returns false so the WebView loads it itself.
        assertTrue(link(web, "jzyx://manageAddress?redictUrl$cartlist.html"));
        Intent addr = shadowOf(main).getNextStartedActivity();
        assertEquals(AddrEditAct.class.getName() + " cartlist.html", addr.getComponent().getClassName() + " " + addr.getStringExtra("redictUrl"));
        assertTrue(link(web, "jzyx://weixPay?orderId$9"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(link(web, Config.WebUrls.goods_detail + "?id=2"));
        // updateCartNum sets the badge, and a value that is not a number, such as x, clears it
        // instead of failing.
        assertTrue(link(web, "jzyx://updateCartNum?num$7"));
        assertEquals("7", badge(main));
        assertTrue(link(web, "jzyx://updateCartNum?num$x"));
        assertEquals("", badge(main));
        // toCart switches to the cart tab, whose finished page brings the badge back to the
        // server's count of 1; toOrderList switches to the my tab.
        assertTrue(link(web, "jzyx://toCart"));
        assertEquals(Config.WebUrls.main_cart, loaded(main));
        web = web(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, Config.WebUrls.main_cart);
        Harness.idleUntil(() -> "1".equals(badge(main)));
        assertTrue(link(web, "jzyx://toOrderList"));
        assertEquals(Config.WebUrls.main_my, loaded(main));
    }

    @Test
    public void webActPageHeaderBackAndLinks() throws Exception {
        // A WebAct opened with a "url" extra loads that URL, sets the token cookie for it and
        // follows the page title in its header.
        String token = Harness.login("13900000053").token;
        MainAct main = Harness.start();
        Intent open = new Intent(main, WebAct.class).putExtra("url", Config.WebUrls.goods_detail + "?id=1");
        WebAct act = Robolectric.buildActivity(WebAct.class, open).setup().get();
        WebView web = (WebView) act.findViewById(R.id.web_webview);
        assertEquals(Config.WebUrls.goods_detail + "?id=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("jzyx_token=" + token, CookieManager.getInstance().getCookie(Config.WebUrls.goods_detail));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "猪五花肉");
        assertEquals("猪五花肉", text(act, R.id.header_title_tv));
        // The header back arrow steps the page back when it can and finishes the activity
        // otherwise; system back finishes a fresh WebAct.
        shadowOf(web).setCanGoBack(true);
        click(act, R.id.header_back_tv);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(act.isFinishing());
        shadowOf(web).setCanGoBack(false);
        click(act, R.id.header_back_tv);
        assertTrue(act.isFinishing());
        act = Robolectric.buildActivity(WebAct.class, open).setup().get();
        act.onBackPressed();
        assertTrue(act.isFinishing());

        // Links in a WebAct act on the MainAct still alive: they change its badge and its tab.
        // toOrderList leaves the WebAct open, while toCart finishes it.
        act = Robolectric.buildActivity(WebAct.class, open).setup().get();
        web = (WebView) act.findViewById(R.id.web_webview);
        assertTrue(link(web, "jzyx://manageAddress?redictUrl$cartlist.html"));
        assertEquals("cartlist.html", shadowOf(act).getNextStartedActivity().getStringExtra("redictUrl"));
        assertTrue(link(web, "jzyx://updateCartNum?num$4"));
        assertEquals("4", badge(main));
        assertTrue(link(web, "jzyx://toOrderList"));
        assertEquals(Config.WebUrls.main_my, loaded(main));
        assertFalse(act.isFinishing());
        assertTrue(link(web, "jzyx://toCart"));
        assertTrue(act.isFinishing());
        assertEquals(Config.WebUrls.main_cart, loaded(main));

        act = Robolectric.buildActivity(WebAct.class, open).setup().get();
        // The login link starts LoginAct and finishes the WebAct that followed it.
        assertTrue(link((WebView) act.findViewById(R.id.web_webview), "jzyx://login"));
        assertEquals(".ui.LoginAct", startedClass(act));
        assertTrue(act.isFinishing());
    }
}
