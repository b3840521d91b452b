/*
 * Robolectric tests cover the member screens (personal info, logout, password change, and the
 * address list and editor), each with a user registered on the Harness server under its own phone
 * number. Screens are reached either as the app reaches them, through a tab, a header action and
 * Harness.next, or built directly with Robolectric.buildActivity. Form checks go through
 * Harness.expectChecks, which pairs typed values with the toast each should bring. Dialogs are
 * answered through the latest one on screen, and lists are awaited until their adapter reaches an
 * expected count, since server replies arrive through the main looper.
 */
package com.zensatra.mall;

import static com.zensatra.mall.Harness.click;
import static com.zensatra.mall.Harness.expectToast;
import static com.zensatra.mall.Harness.text;
import static com.zensatra.mall.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.zensatra.mall.bean.Address;
import com.zensatra.mall.ui.AddrEditAct;
import com.zensatra.mall.ui.AddrListAct;
import com.zensatra.mall.ui.LoginAct;
import com.zensatra.mall.ui.MainAct;
import com.zensatra.mall.ui.MyAct;
import com.zensatra.mall.ui.PwUpdateAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /** the my-orders tab, its page shown, and the MyAct its "个人信息" action opens */
    static MyAct openMy(MainAct main) throws Exception {
        // The my tab shows its header action only after its page has finished, so onPageFinished
        // is fired by hand before the 个人信息 label is checked and tapped.
        click(main, R.id.tab4lay);
        WebView web = Harness.web(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, Config.WebUrls.main_my);
        assertEquals("个人信息", text(main, R.id.header_action_tv));
        click(main, R.id.header_action_tv);
        return Harness.next(main);
    }

    /** the ConfirmDlg on screen shows msg; ok or cancel is tapped */
    static void confirm(String msg, boolean ok) {
        // Takes the most recent dialog of any kind, so it must run right after the tap that opened
        // the dialog.
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(msg, ((android.widget.TextView) dlg.findViewById(R.id.msgTv)).getText().toString());
        dlg.findViewById(ok ? R.id.okBtTv : R.id.cancelBtTv).performClick();
    }

    static ListView listOf(AddrListAct act, int count) throws Exception {
        ListView list = (ListView) act.findViewById(R.id.listView);
        // Reaching the exact count is how a test knows the server's list reply was applied; a
        // count that never matches fails after Harness's 10 s.
        Harness.idleUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void personalInfoShowsAndSavesTheName() throws Exception {
        Harness.login("13900000041");
        MyAct my = openMy(Harness.start());
        // The name field starts with the registered name 张三; an empty save is refused, and saving
        // 张三丰 updates App.user.
        assertEquals("张三", text(my, R.id.nameEt));
        assertEquals("13900000041", text(my, R.id.phoneEt));
        Harness.expectChecks(my, R.id.header_action_tv, new int[] {R.id.nameEt}, new String[] {"", "请填写姓名"}, new String[] {"张三丰", "保存成功"});
        assertEquals("张三丰", App.get().user.realname);
        // Logging in again still gives 张三丰, so the new name reached the server and not only the
        // local user.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        Harness.logIn(login, "13900000041", "abc123");
        assertEquals("张三丰", App.get().user.realname);
        // The address row opens AddrListAct and the password row opens PwUpdateAct.
        click(my, R.id.manageAddrLay);
        assertTrue(Harness.next(my) instanceof AddrListAct);
        click(my, R.id.updatePwLay);
        assertTrue(Harness.next(my) instanceof PwUpdateAct);
    }

    @Test
    public void logoutClearsTheUserAndShowsHome() throws Exception {
        Harness.login("13900000042");
        // One server cart entry makes cartNum 1 after start, so the later check that logout brings
        // it back to 0 has something to clear.
        Harness.server().addToCart("13900000042", 1, 3);
        MainAct main = Harness.start();
        Harness.idleUntil(() -> App.get().cartNum == 1);
        MyAct my = openMy(main);
        // Cancel keeps the user. OK clears App.user, the saved "user" preference, the cookie's
        // token value, cartNum and the badge, then selects the home tab and starts MainAct.
        click(my, R.id.logoutBtTv);
        confirm("确认退出帐号？", false);
        assertEquals("13900000042", App.get().user.phone);
        click(my, R.id.logoutBtTv);
        confirm("确认退出帐号？", true);
        Harness.idle();
        assertNull(App.get().user);
        assertEquals("", com.common.core.PrefsManager.get().getString("user"));
        assertEquals("jzyx_token=", CookieManager.getInstance().getCookie(Config.WebUrls.main_my));
        assertEquals(0, App.get().cartNum);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tab3lay).findViewById(R.id.tabTipTv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab0lay).findViewById(R.id.tabSelectView).getVisibility());
        Intent back = shadowOf(my).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), back.getComponent().getClassName());
        // The manifest declares MainAct as singleTask, so this start returns to the existing main
        // screen instead of stacking a new one.
        ActivityInfo info = main.getPackageManager().getActivityInfo(back.getComponent(), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void passwordChange() throws Exception {
        Harness.login("13900000043");
        Harness.start();
        PwUpdateAct act = Robolectric.buildActivity(PwUpdateAct.class).setup().get();
        // The checks run in order: missing old password, missing new password, mismatch, a format
        // the app refuses, then a wrong old password that only the server can reject.
        Harness.expectChecks(act, R.id.saveBt, new int[] {R.id.pw0Et, R.id.pw1Et, R.id.pw2Et}, new String[] {"", "", "", "请填写原密码"},
                new String[] {"abc123", "", "", "请填写新密码"}, new String[] {"abc123", "newpw1", "newpw2", "填写的密码不一致"},
                new String[] {"abc123", "new", "new", "填写的密码格式不正确"}, new String[] {"wrong1", "newpw1", "newpw1", "原密码错误"});
        // The new-password fields still hold newpw1 from the last step, so correcting the old
        // password alone is enough to save; logging in with newpw1 then proves the change.
        type(act, R.id.pw0Et, "abc123");
        click(act, R.id.saveBt);
        Harness.idleUntil(act::isFinishing);
        Harness.logIn(Robolectric.buildActivity(LoginAct.class).setup().get(), "13900000043", "newpw1");
    }

    @Test
    public void addressListDeletesAddsAndEdits() throws Exception {
        Harness.login("13900000044");
        Harness.start();
        AddrListAct act = Robolectric.buildActivity(AddrListAct.class).setup().get();
        // A new member starts with one server address; its row shows name, phone, street and the
        // area path joined by full-width commas.
        ListView list = listOf(act, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三 13900000044 天河路1号 广东省，广州市，天河区", ((android.widget.TextView) row.findViewById(R.id.nameTv)).getText()
                + " " + ((android.widget.TextView) row.findViewById(R.id.phoneTv)).getText()
                + " " + ((android.widget.TextView) row.findViewById(R.id.addrTv)).getText()
                + " " + ((android.widget.TextView) row.findViewById(R.id.areaTv)).getText());

        row.findViewById(R.id.editIv).performClick();
        // Edit starts AddrEditAct for a result, with the Address as a serializable extra.
        Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("天河路1号", ((Address) edit.getSerializableExtra("address")).address);

        // After a confirmed delete the list empties; the address added through AddrEditAct appears
        // once the list gets RESULT_OK, which the test delivers by hand with the same intent.
        row.findViewById(R.id.delIv).performClick();
        confirm("确认删除该地址？", true);
        listOf(act, 0);
        click(act, R.id.addbt);
        Intent add = shadowOf(act).getNextStartedActivityForResult().intent;
        AddrEditAct addAct = Robolectric.buildActivity(AddrEditAct.class, add).setup().get();
        type(addAct, R.id.nameEt, "韩梅梅");
        type(addAct, R.id.cellEt, "13900000045");
        type(addAct, R.id.addrEt, "越秀路5号");
        Harness.pickArea(addAct);
        click(addAct, R.id.header_action_tv);
        Harness.idleUntil(addAct::isFinishing);
        shadowOf(act).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals("韩梅梅", ((Address) listOf(act, 1).getAdapter().getItem(0)).realname);
    }

    @Test
    public void addressEditChecksSavesAndRedirects() throws Exception {
        Harness.login("13900000046");
        MainAct main = Harness.start();
        click(main, R.id.tab1lay);
        AddrEditAct act = Robolectric.buildActivity(AddrEditAct.class,
                new Intent().putExtra("redictUrl", "cartlist.html")).setup().get();
        // The editor checks name first, then phone (123 fails), then area, and asks for the street
        // only after an area is picked.
        Harness.expectChecks(act, R.id.header_action_tv, new int[] {R.id.nameEt, R.id.cellEt, R.id.addrEt},
                new String[] {"", "", "", "请填写联系人姓名"}, new String[] {"李雷", "123", "", "请填写正确的手机号"},
                new String[] {"李雷", "13900000046", "", "请选择所在区域"});
        Harness.pickArea(act);
        click(act, R.id.header_action_tv);
        expectToast("请填写详细地址");
        type(act, R.id.addrEt, "体育西路3号");
        click(act, R.id.header_action_tv);
        // Saving with a redictUrl finishes with RESULT_OK and makes MainAct's web tab load
        // HOST_WAP followed by that page.
        Harness.idleUntil(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Harness.idleUntil(() -> (Config.HOST_WAP + "cartlist.html").equals(shadowOf(Harness.web(main)).getLastLoadedUrl()));

        // Editing the first address keeps its id and area_id 211 while changing the street; a
        // fresh list screen is built each time so the server's copy is read.
        AddrListAct listAct = Robolectric.buildActivity(AddrListAct.class).setup().get();
        ListView list = listOf(listAct, 2);
        Address first = (Address) list.getAdapter().getItem(0);
        AddrEditAct edit = Robolectric.buildActivity(AddrEditAct.class, new Intent().putExtra("address", first)).setup().get();
        assertEquals("广东省，广州市，天河区", text(edit, R.id.areaTv));
        type(edit, R.id.addrEt, "天河路9号");
        click(edit, R.id.header_action_tv);
        Harness.idleUntil(edit::isFinishing);
        listAct = Robolectric.buildActivity(AddrListAct.class).setup().get();
        list = listOf(listAct, 2);
        Address changed = (Address) list.getAdapter().getItem(0);
        assertEquals(first.id + " 211 天河路9号", changed.id + " " + changed.area_id + " " + changed.address);
    }
}
