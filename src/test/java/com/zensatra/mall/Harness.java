package com.zensatra.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.core.PrefsManager;
import com.zensatra.mall.bean.User;
import com.zensatra.mall.ui.LoginAct;
import com.zensatra.mall.ui.MainAct;
import com.zensatra.mall.ui.MainWebFrag;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The tests' one helper: the stand-in shop server, the main looper, the app's start. */
public class Harness {
    static ShopServer server;

    /** the stand-in server on the port that -Dhttp(s).proxyPort names, so the app's addresses reach it */
    public static ShopServer server() throws Exception {
        if (server == null) {
            server = new ShopServer(Integer.getInteger("http.proxyPort"));
        }
        return server;
    }

    /** a user registered on the server and logged in: App.get().user */
    public static User login(String phone) throws Exception {
        App.get().user = App.get().gson.fromJson(server().addMember(phone, "abc123", "张三"), User.class);
        return App.get().user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper until done holds, 10 s at most */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** the app as a phone starts it: the manifest's launcher activity, its 3 s splash, then the MainAct it opens */
    public static MainAct start() throws Exception {
        server();
        App app = App.get();
        Activity loading = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainAct main = next(loading);
        idleUntil(() -> PrefsManager.get().getLong("syncAreaTime") > 0);
        return main;
    }

    public static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    public static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    public static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    /** logs in on LoginAct; returns once the screen closed */
    public static void logIn(LoginAct login, String phone, String pw) throws Exception {
        type(login, R.id.phoneEt, phone);
        type(login, R.id.pwEt, pw);
        click(login, R.id.loginBt);
        idleUntil(login::isFinishing);
    }

    /** waits for the toast text, then forgets the toasts shown */
    public static void expectToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** each step types its values into fields, taps button and waits for its last entry as the toast */
    public static void expectChecks(Activity act, int button, int[] fields, String[]... steps) throws Exception {
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) {
                type(act, fields[i], step[i]);
            }
            click(act, button);
            expectToast(step[fields.length]);
        }
    }

    /** taps the screen's area field and OK on the area picker it opens */
    public static void pickArea(Activity act) {
        click(act, R.id.areaTv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** the page of the main screen's web tab */
    public static WebView web(MainAct main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainWebFrag) {
                return (WebView) ((ViewGroup) f.getView().findViewById(R.id.contentLay)).getChildAt(0);
            }
        }
        return null;
    }

    /** the activity that from started last, created and resumed */
    public static <T extends Activity> T next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
