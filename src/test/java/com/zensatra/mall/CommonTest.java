/*
 * Robolectric tests of the shared helpers. They cover the download task against a local HTTP
 * server, the notification manager, the expandable list with its side bar, the scroll view's touch
 * interception, the fragment pager adapter, TestAct, and MyUtil's dialogs, URL parameter parsing
 * and area names. The download test blocks on a queue until the listener reports how the download
 * ended. The view tests drive views through measure, layout and made-up touch events.
 */
package com.zensatra.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.common.core.CDownloadTask;
import com.common.core.CNotifiManager;
import com.common.ui.TestAct;
import com.common.ui.adapter.CFragPagerAdapter;
import com.common.ui.view.CScrollView;
import com.common.ui.view.IExpandListView;
import com.sun.net.httpserver.HttpServer;
import com.zensatra.mall.ui.MainAct;
import com.zensatra.mall.utils.MyUtil;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /** runs a download and gives how it ended: "completed <len>" or "failed" */
    static String download(String url, File file, boolean append, boolean cancel) throws Exception {
        // The queue holds the single end callback from whatever thread the task reports on. poll
        // waits up to 10 s and returns null if nothing arrives, which then fails the caller's
        // assertEquals.
        BlockingQueue<String> end = new ArrayBlockingQueue<>(1);
        // Holds the last loadLen reported; -1 means onLoading never ran, and then the result has
        // no " at" part.
        long[] loaded = {-1};
        CDownloadTask task = new CDownloadTask(url, file.getPath(), new CDownloadTask.CDownloadListener() {
            public void onCompleted(String u, String path, long totalLen) {
                end.add("completed " + totalLen + (loaded[0] == -1 ? "" : " at " + loaded[0]));
            }

            public void onLoading(String u, long totalLen, long loadLen) {
                loaded[0] = loadLen;
            }

            public void onFailed(String u) {
                end.add("failed");
            }
        });
        // Cancelling before the start makes the download end in onFailed, as the cancelled case
        // below expects.
        if (cancel) {
            task.cancel();
        }
        // Appending resumes onto the bytes already in the file, while the full download starts
        // over.
        if (append) {
            task.doAppandDownload();
        } else {
            task.doAllDownload();
        }
        return end.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void downloadWholeResumedCancelledAndFailed() throws Exception {
        // The bytes follow i*7 cut to a byte, so a chunk written at the wrong offset shows up as a
        // content mismatch.
        byte[] content = new byte[30000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        // Synchronized because the server's handler thread adds to the list while the test thread
        // reads it.
        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // whole.bin ignores Range and always answers 200 with every byte, while file.bin
            // honours Range.
            boolean whole = ex.getRequestURI().getPath().equals("/whole.bin");
            String range = whole ? null : ex.getRequestHeaders().getFirst("Range");
            // Takes the digits of the Range value as the start offset: "bytes=10000-" gives 10000,
            // and a missing header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ranges.add(range);
            boolean found = whole || ex.getRequestURI().getPath().equals("/file.bin");
            // Unknown paths get 404 with length -1, which means no body. A ranged request gets 206
            // with the rest of the content, for example 30000 - 10000 = 20000 bytes.
            ex.sendResponseHeaders(!found ? 404 : range == null ? 200 : 206, found ? content.length - from : -1);
            try (OutputStream out = ex.getResponseBody()) {
                if (found) {
                    out.write(content, from, content.length - from);
                }
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/file.bin";
        // The "d" subdirectory is not created by the test.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d/file.bin");
        try {
            // A full download reports the whole 30000 bytes as loaded.
            assertEquals("completed 30000 at 30000", download(url, file, false, false));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            // Resuming from a 10000-byte file makes two requests, the first without Range and the
            // second from byte 10000, and the result is the full content.
            Files.write(file.toPath(), Arrays.copyOf(content, 10000));
            ranges.clear();
            assertEquals("completed 30000 at 30000", download(url, file, true, false));
            assertEquals(Arrays.asList(null, "bytes=10000-"), ranges);
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            // When the file is already complete there is one request and no onLoading, so the
            // result has no " at".
            ranges.clear();
            assertEquals("completed 30000", download(url, file, true, false));
            assertEquals(1, ranges.size());

            // The server sends every byte despite the Range, and the file still ends up exactly
            // the content, not 10000 bytes plus a second full copy.
            Files.write(file.toPath(), Arrays.copyOf(content, 10000));
            assertEquals("completed 30000 at 30000", download(url.replace("file", "whole"), file, true, false));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            // A local file longer than the remote one, 40000 against 30000 bytes, is replaced by
            // the remote content.
            Files.write(file.toPath(), new byte[40000]);
            assertEquals("completed 30000 at 30000", download(url, file, true, false));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            // A cancelled task and a 404 all end in onFailed, whether the download is full or
            // appended.
            assertEquals("failed", download(url, file, false, true));
            assertEquals("failed", download(url + ".missing", file, false, false));
            assertEquals("failed", download(url + ".missing", file, true, false));
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            http.stop(0);
        }
    }

    @Test
    public void notificationsShowAndCancel() throws Exception {
        // Clearing the private static mMy through reflection makes get() run before any init, and
        // there it must throw a RuntimeException.
        Field my = CNotifiManager.class.getDeclaredField("mMy");
        my.setAccessible(true);
        my.set(null, null);
        try {
            CNotifiManager.get();
            fail();
        } catch (RuntimeException expected) {
        }
        Context ctx = RuntimeEnvironment.getApplication();
        CNotifiManager nm = CNotifiManager.init(ctx);
        // After init, ids are handed out counting up from 0.
        assertEquals("0 1 2", nm.createOneId() + " " + nm.createOneId() + " " + nm.createOneId());
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainAct.class), PendingIntent.FLAG_IMMUTABLE);
        nm.showNormal(0, "标题", R.drawable.ic_launcher, null, "内容", "副", pi);
        nm.showDownload(1, R.drawable.ic_launcher, "下载中", 200, 50, pi);
        nm.showNormal(2, "其他", R.drawable.ic_launcher, null, "", "", pi);
        NotificationManager system = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification normal = shadowOf(system).getNotification(0);
        assertEquals("标题 内容", normal.extras.getString(Notification.EXTRA_TITLE) + " " + normal.extras.getString(Notification.EXTRA_TEXT));
        Notification progress = shadowOf(system).getNotification(1);
        // The download notification carries 50 of 200 as its progress extras and the given text as
        // its title.
        assertEquals("下载中 50/200", progress.extras.getString(Notification.EXTRA_TITLE) + " "
                + progress.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        nm.cancel(0);
        assertNull(shadowOf(system).getNotification(0));
        // Cancelling notification 0 does not reset the id counter, so the next id is 3.
        assertEquals(3, nm.createOneId());
        nm.cancel(2);
        assertNull(shadowOf(system).getNotification(2));
        nm.cancelAll();
        // cancelAll removes every notification that is left, here only 1.
        assertEquals(0, shadowOf(system).size());
    }

    @Test
    public void expandListScrollViewPagerAdapterAndTestAct() {
        Context ctx = RuntimeEnvironment.getApplication();
        IExpandListView list = new IExpandListView(ctx, null);
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (String g : new String[] {"A", "B", "C"}) {
            groups.add(Collections.singletonMap("n", g));
            children.add(Collections.singletonList(Collections.singletonMap("n", g + "1")));
        }
        // Three groups, each with one child.
        list.setListAdapter(new SimpleExpandableListAdapter(ctx, groups, android.R.layout.simple_list_item_1, new String[] {"n"},
                new int[] {android.R.id.text1}, children, android.R.layout.simple_list_item_1, new String[] {"n"}, new int[] {android.R.id.text1}));
        list.setBarLabels(new String[] {"A", "B", "C"});
        List<Integer> touched = new ArrayList<>();
        list.setStatuslistener(touched::add);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 900);
        // After layout, every group is expanded.
        for (int i = 0; i < 3; i++) {
            assertTrue(list.isGroupExpanded(i));
        }
        // A click on group 0 is consumed and leaves the group expanded.
        assertTrue(list.performItemClick(null, 0, 0));
        assertTrue(list.isGroupExpanded(0));
        // A press near the right edge of the 400-wide list, at x 395 and y 40, followed by a drag
        // to y 800, gives the listener 1 and then 2.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 395, 40, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 395, 800, 0));
        assertEquals(Arrays.asList(1, 2), touched);

        CScrollView scroll = new CScrollView(ctx);
        View tall = new View(ctx);
        // The 3000-high content in an 800-high viewport makes the view scrollable.
        tall.setMinimumHeight(3000);
        scroll.addView(tall);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 400, 800);
        scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 60, 0));
        // A mostly sideways move, 290 across and 40 up, is not intercepted.
        assertEquals(false, scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 20, 0)));
        scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 20, 0));
        scroll.onInterceptTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 200, 30, 0));
        // A mostly vertical move, 5 across and 270 down, in a new gesture, is intercepted.
        assertEquals(true, scroll.onInterceptTouchEvent(MotionEvent.obtain(100, 110, MotionEvent.ACTION_MOVE, 205, 300, 0)));

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        Fragment one = new Fragment();
        CFragPagerAdapter pages = new CFragPagerAdapter(main.getSupportFragmentManager(), Arrays.asList(one));
        assertEquals(one, pages.getItem(0));
        // A position outside the list gives null.
        assertNull(pages.getItem(1));
        assertEquals(1, pages.getCount());

        TestAct test = Robolectric.buildActivity(TestAct.class).setup().get();
        assertEquals("Test", ((TextView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void myUtilDialogsParamsAndAreaNames() throws Exception {
        MainAct main = Harness.start();
        Object[] ok = {null};
        // The arguments used here are the hint (second) and the starting text (fourth), and the
        // callback gets the entered text.
        MyUtil.showInputDlg(main, null, "改名", "原文", true, obj -> ok[0] = obj);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = (EditText) shadowOf(dlg).getView();
        assertEquals("原文", et.getText().toString());
        // Cancel closes the dialog without calling back.
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertNull(ok[0]);
        MyUtil.showInputDlg(main, "提示", "改名", null, true, obj -> ok[0] = obj);
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        et = (EditText) shadowOf(dlg).getView();
        assertEquals("提示", et.getHint().toString());
        et.setText("新名字");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("新名字", ok[0]);

        int[] which = {0};
        // The confirm callback receives the id of the tapped button.
        MyUtil.showConfirmDlg(main, "确定吗", true, (d, w) -> which[0] = w);
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定吗", shadowOf(dlg).getMessage().toString());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(AlertDialog.BUTTON_POSITIVE, which[0]);

        TextView date = new TextView(main);
        date.setText("2024-02-29");
        // The dialog starts from the view's "yyyy-MM-dd" text. The picker month counts from 0, so
        // February 29 shows as 1 and 29.
        MyUtil.showDateDialog(main, date);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("2024 1 29", dp.getDatePicker().getYear() + " " + dp.getDatePicker().getMonth() + " " + dp.getDatePicker().getDayOfMonth());
        // Month 2 counted from 0 is March, written back zero-padded as "2025-03-01".
        dp.updateDate(2025, 2, 1);
        dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("2025-03-01", date.getText().toString());
        TextView time = new TextView(main);
        time.setText("08:30");
        MyUtil.showTimeDialog(main, time);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Written back as "HH:mm" with zero padding, so minute 5 becomes "05".
        tp.updateTime(21, 5);
        tp.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("21:05", time.getText().toString());

        // Parameters come after "?" and are joined by "&", with "$" in place of "=". A missing
        // name, or one written with "=", gives an empty string.
        assertEquals("3", MyUtil.getJsParamValue("jzyx://f?a$1&num$3", "jzyx://f", "num"));
        assertEquals("", MyUtil.getJsParamValue("jzyx://f?a$1", "jzyx://f", "num"));
        assertEquals("", MyUtil.getJsParamValue("jzyx://f?num=3", "jzyx://f", "num"));
        // Each id gives its own name preceded by its ancestors' names, joined by "，". The unknown
        // id 999 gives an empty string.
        assertEquals("广东省|广东省，广州市|广东省，广州市，天河区|", MyUtil.getAreaStr(2) + "|" + MyUtil.getAreaStr(21)
                + "|" + MyUtil.getAreaStr(211) + "|" + MyUtil.getAreaStr(999));
    }
}
