/*
 * Robolectric tests of the account flows: login and its input checks, the user kept across
 * App.onCreate, login started from a web page link, registration and password reset by SMS code,
 * and the three-level area picker. Each test seeds members or cart items through Harness.server(),
 * starts the app with Harness.start(), and moves to the next screen with Harness.next once a click
 * has started it. The registration, reset and picker tests share verifyPhone and wheel.
 */
package com.zensatra.mall;

import static com.zensatra.mall.Harness.click;
import static com.zensatra.mall.Harness.expectToast;
import static com.zensatra.mall.Harness.logIn;
import static com.zensatra.mall.Harness.text;
import static com.zensatra.mall.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.core.PrefsManager;
import com.zensatra.mall.bean.Area;
import com.zensatra.mall.ui.ForgetAct;
import com.zensatra.mall.ui.LoginAct;
import com.zensatra.mall.ui.MainAct;
import com.zensatra.mall.ui.PwResetAct;
import com.zensatra.mall.ui.RegisterAct;
import com.zensatra.mall.ui.RegisterCompleteAct;
import com.zensatra.mall.ui.widget.AreaSelectDlg;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Joins the texts of the children of the dialog view with the given id, separated by spaces,
     * so a wheel reads like "广州市 深圳市". The view must be a ViewGroup and every child a TextView, or
     * the casts throw.
     */
    static String wheel(AlertDialog dlg, int id) {
        ViewGroup w = (ViewGroup) dlg.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < w.getChildCount(); i++) {
            sb.append(((TextView) w.getChildAt(i)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * a bad phone refused, the SMS code sent and its button counting down from 60 s until it comes
     * back, a wrong code refused, then the right one: the screen that opens
     */
    static <T extends Activity> T verifyPhone(Activity act, String badPhone, String phone) throws Exception {
        // Each row gives the value typed into cellEt followed by the toast the tap should show:
        // the bad number is refused, and the good one gets a code sent.
        Harness.expectChecks(act, R.id.vcodeTv, new int[] {R.id.cellEt}, new String[] {badPhone, "请输入正确的手机号"},
                new String[] {phone, "验证码已发送"});
        TextView bt = (TextView) act.findViewById(R.id.vcodeTv);
        // The button shows the 60-second count while it runs and stays disabled until the count
        // ends.
        Harness.idleUntil(() -> "（60秒）".equals(bt.getText().toString()));
        assertFalse(bt.isEnabled());
        // Setting the screen's private int mTime to 1 through reflection ends the countdown on the
        // next tick, so the test does not wait a full minute; the screen class must declare this
        // field itself.
        Field time = act.getClass().getDeclaredField("mTime");
        time.setAccessible(true);
        time.setInt(act, 1);
        // After the countdown the label is back to the get-code text and the button can be tapped
        // again.
        Harness.idleUntil(() -> "获取验证码".equals(bt.getText().toString()));
        assertTrue(bt.isEnabled());
        // A code other than the one issued is refused.
        Harness.expectChecks(act, R.id.nextBt, new int[] {R.id.vcodeEt}, new String[] {"x", "验证码错误"});
        type(act, R.id.vcodeEt, Harness.server().codeOf(phone));
        click(act, R.id.nextBt);
        // Harness.next returns the screen that the correct code started, typed as the caller's T.
        Harness.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
        return Harness.next(act);
    }

    @Test
    public void loginChecksRefusesThenKeepsTheUser() throws Exception {
        // The seeded member has one item in the cart, which is checked after login.
        Harness.server().addMember("13900000011", "abc123", "李四");
        Harness.server().addToCart("13900000011", 1, 1);
        MainAct main = Harness.start();
        // Opening the third tab without a user asks for login and starts LoginAct.
        click(main, R.id.tab3lay);
        expectToast("请先登录");
        LoginAct login = Harness.next(main);
        // The rows check in order: empty phone, then empty password, then a wrong password for a
        // known number.
        Harness.expectChecks(login, R.id.loginBt, new int[] {R.id.phoneEt, R.id.pwEt}, new String[] {"", "", "请填写手机号"},
                new String[] {"13900000011", "", "请填写密码"}, new String[] {"13900000011", "wrong1", "手机号或密码错误"});
        // None of the refused attempts sets a user.
        assertNull(App.get().user);

        logIn(login, "13900000011", "abc123");
        assertEquals("李四", App.get().user.realname);
        // The cart count arrives after login, so the test waits for it to reach the seeded 1.
        Harness.idleUntil(() -> App.get().cartNum == 1);
        // Clearing the user and running App.onCreate again brings the user back, which shows the
        // login is stored and reloaded.
        App.get().user = null;
        App.get().onCreate();
        assertEquals("李四", App.get().user.realname);
        // A new login screen is filled in with the phone that last logged in.
        assertEquals("13900000011", text(Robolectric.buildActivity(LoginAct.class).setup().get(), R.id.phoneEt));
    }

    @Test
    public void loginFromAPageLoadsItsRedictUrl() throws Exception {
        Harness.server().addMember("13900000012", "abc123", "王五");
        MainAct main = Harness.start();
        click(main, R.id.tab1lay);
        WebView web = Harness.web(main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jzyx://login?redictUrl$myorders.html"));
        logIn(Harness.next(main), "13900000012", "abc123");
        // After login, the page loads Config.HOST_WAP joined with the redictUrl value.
        Harness.idleUntil(() -> (Config.HOST_WAP + "myorders.html").equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        Harness.server().addMember("13900000021", "abc123", "已注册");
        Harness.start();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(login, R.id.header_action_tv);
        RegisterAct reg = Harness.next(login);
        type(reg, R.id.cellEt, "13900000021");
        // A number that is already registered is refused before any code is sent.
        click(reg, R.id.vcodeTv);
        expectToast("该手机号已注册");
        // "1390000002" has only ten digits, so it fails the phone check; the verified number then
        // appears on the completion screen.
        RegisterCompleteAct done = verifyPhone(reg, "1390000002", "13900000022");
        assertEquals("13900000022", text(done, R.id.cellEt));
        type(done, R.id.pwEt, "abc123");
        type(done, R.id.pw2Et, "abc123");
        type(done, R.id.nameEt, "赵六");
        type(done, R.id.addrEt, "西湖路2号");
        // The chosen area shows as the three names joined by "，", and the tag holds the district
        // id as text, 211 here; MyUtil.getAreaStr(211) gives the same names.
        Harness.pickArea(done);
        assertEquals("广东省，广州市，天河区", text(done, R.id.areaTv));
        assertEquals("211", done.findViewById(R.id.areaTv).getTag());
        click(done, R.id.okBt);
        Harness.idleUntil(() -> shadowOf(done).peekNextStartedActivity() != null);
        // Registering leads to a login screen, where the new account can log in.
        logIn(Harness.next(done), "13900000022", "abc123");
        assertEquals("赵六", App.get().user.realname);
    }

    @Test
    public void registerCompleteChecksInOrder() throws Exception {
        Harness.start();
        // Started straight from an intent carrying the phone and code extras, so no verification
        // is done first.
        RegisterCompleteAct act = Robolectric.buildActivity(RegisterCompleteAct.class,
                new Intent().putExtra("phone", "13900000023").putExtra("code", "1")).setup().get();
        // Each row sets all four fields and expects only the first check that fails. The order
        // shown is: password present (a blank confirmation gets the same message), both entries
        // equal, format of 6-16 letters and digits ("ab1" is equal but too short), name, phone
        // ("123"), and last the area.
        Harness.expectChecks(act, R.id.okBt, new int[] {R.id.pwEt, R.id.pw2Et, R.id.nameEt, R.id.cellEt},
                new String[] {"", "", "", "13900000023", "请填写密码"}, new String[] {"abc123", "", "", "13900000023", "请填写密码"},
                new String[] {"abc123", "abc124", "", "13900000023", "密码不一致"},
                new String[] {"ab1", "ab1", "", "13900000023", "密码格式不正确，请填写6-16位的数字和字母"},
                new String[] {"abc123", "abc123", "", "13900000023", "请填写联系人姓名"},
                new String[] {"abc123", "abc123", "赵六", "123", "请填写正确的手机号"},
                new String[] {"abc123", "abc123", "赵六", "13900000023", "请选择所在区域"});
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Harness.server().addMember("13900000031", "abc123", "钱七");
        Harness.start();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(login, R.id.forgetTv);
        ForgetAct forget = Harness.next(login);
        // "2390000003" fails twice over: it has ten digits and does not start with 1.
        PwResetAct reset = verifyPhone(forget, "2390000003", "13900000031");
        // The rows are: blank, two entries that differ, and "new", which is too short.
        Harness.expectChecks(reset, R.id.okBt, new int[] {R.id.pwEt, R.id.pw2Et}, new String[] {"", "", "请填写新密码"},
                new String[] {"newpw99", "newpw98", "填写的密码不一致"}, new String[] {"new", "new", "填写的密码格式不正确"});
        type(reset, R.id.pwEt, "newpw99");
        type(reset, R.id.pw2Et, "newpw99");
        click(reset, R.id.okBt);
        Harness.idleUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        LoginAct again = Harness.next(reset);
        // After the reset the old password is refused and the new one is accepted.
        Harness.expectChecks(again, R.id.loginBt, new int[] {R.id.phoneEt, R.id.pwEt}, new String[] {"13900000031", "abc123", "手机号或密码错误"});
        logIn(again, "13900000031", "newpw99");
    }

    @Test
    public void areaPickerLinksItsWheels() throws Exception {
        MainAct main = Harness.start();
        Area[] got = new Area[3];
        AreaSelectDlg.OnSelectListener keep = (p, c, d) -> {
            got[0] = p;
            got[1] = c;
            got[2] = d;
        };
        // The three wheels city0 to city2 start on the first province and fill the city and
        // district wheels from it.
        new AreaSelectDlg(main, keep).show();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("广东省 浙江省", wheel(dlg, R.id.city0));
        assertEquals("广州市 深圳市", wheel(dlg, R.id.city1));
        assertEquals("天河区 越秀区", wheel(dlg, R.id.city2));
        ((ViewGroup) dlg.findViewById(R.id.city0)).getChildAt(1).performClick();
        assertEquals("杭州市", wheel(dlg, R.id.city1));
        assertEquals("西湖区", wheel(dlg, R.id.city2));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        // The positive button passes the three selected Area records to the listener.
        assertEquals("浙江省 杭州市 西湖区", got[0].name + " " + got[1].name + " " + got[2].name);

        // Saved with no children, this province becomes the third entry of the first wheel.
        Area lone = new Area();
        lone.id = 9;
        lone.pid = 1;
        lone.name = "澳门";
        App.get().dbManager.save(lone);
        new AreaSelectDlg(main, keep).show();
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) dlg.findViewById(R.id.city0)).getChildAt(2).performClick();
        // Picking it leaves the city and district wheels empty, and the listener then gets null
        // for both.
        assertEquals("", wheel(dlg, R.id.city1) + wheel(dlg, R.id.city2));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("澳门 null null", got[0].name + " " + got[1] + " " + got[2]);

        // With the area table emptied, opening the picker shows an error toast instead of a new
        // dialog. syncAreaTime reads 0 afterwards, and the latest dialog is still the one from
        // before.
        App.get().dbManager.delete(Area.class);
        new AreaSelectDlg(main, null).show();
        expectToast("数据出错，请重启");
        assertEquals(0, PrefsManager.get().getLong("syncAreaTime"));
        assertEquals(dlg, ShadowAlertDialog.getLatestAlertDialog());
    }
}
