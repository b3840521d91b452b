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

    static String wheel(AlertDialog dlg, int id) {
        ViewGroup w = (ViewGroup) dlg.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < w.getChildCount(); i++) {
            sb.append(((TextView) w.getChildAt(i)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /** the code button counts down from 60 s and comes back after the last second */
    static void checkCountdown(Activity act) throws Exception {
        TextView bt = (TextView) act.findViewById(R.id.vcodeTv);
        Harness.idleUntil(() -> "（60秒）".equals(bt.getText().toString()));
        assertFalse(bt.isEnabled());
        Field time = act.getClass().getDeclaredField("mTime");
        time.setAccessible(true);
        time.setInt(act, 1);
        Harness.idleUntil(() -> "获取验证码".equals(bt.getText().toString()));
        assertTrue(bt.isEnabled());
    }

    @Test
    public void loginChecksRefusesThenKeepsTheUser() throws Exception {
        Harness.server().addMember("13900000011", "abc123", "李四");
        Harness.server().addToCart("13900000011", 1, 1);
        MainAct main = Harness.start();
        click(main, R.id.tab3lay);
        expectToast("请先登录");
        LoginAct login = Harness.next(main);
        click(login, R.id.loginBt);
        expectToast("请填写手机号");
        type(login, R.id.phoneEt, "13900000011");
        click(login, R.id.loginBt);
        expectToast("请填写密码");
        type(login, R.id.pwEt, "wrong1");
        click(login, R.id.loginBt);
        expectToast("手机号或密码错误");
        assertNull(App.get().user);

        logIn(login, "13900000011", "abc123");
        assertEquals("李四", App.get().user.realname);
        Harness.idleUntil(() -> App.get().cartNum == 1);
        App.get().user = null;
        App.get().onCreate();
        assertEquals("李四", App.get().user.realname);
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
        Harness.idleUntil(() -> (Config.HOST_WAP + "myorders.html").equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        Harness.server().addMember("13900000021", "abc123", "已注册");
        Harness.start();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(login, R.id.header_action_tv);
        RegisterAct reg = Harness.next(login);
        type(reg, R.id.cellEt, "1390000002");
        click(reg, R.id.vcodeTv);
        expectToast("请输入正确的手机号");
        type(reg, R.id.cellEt, "13900000021");
        click(reg, R.id.vcodeTv);
        expectToast("该手机号已注册");
        type(reg, R.id.cellEt, "13900000022");
        click(reg, R.id.vcodeTv);
        expectToast("验证码已发送");
        checkCountdown(reg);
        type(reg, R.id.vcodeEt, "x");
        click(reg, R.id.nextBt);
        expectToast("验证码错误");
        type(reg, R.id.vcodeEt, Harness.server().codeOf("13900000022"));
        click(reg, R.id.nextBt);
        Harness.idleUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);

        RegisterCompleteAct done = Harness.next(reg);
        assertEquals("13900000022", text(done, R.id.cellEt));
        type(done, R.id.pwEt, "abc123");
        type(done, R.id.pw2Et, "abc123");
        type(done, R.id.nameEt, "赵六");
        type(done, R.id.addrEt, "西湖路2号");
        click(done, R.id.areaTv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("广东省，广州市，天河区", text(done, R.id.areaTv));
        assertEquals("211", done.findViewById(R.id.areaTv).getTag());
        click(done, R.id.okBt);
        Harness.idleUntil(() -> shadowOf(done).peekNextStartedActivity() != null);
        logIn(Harness.next(done), "13900000022", "abc123");
        assertEquals("赵六", App.get().user.realname);
    }

    @Test
    public void registerCompleteChecksInOrder() throws Exception {
        Harness.start();
        RegisterCompleteAct act = Robolectric.buildActivity(RegisterCompleteAct.class,
                new Intent().putExtra("phone", "13900000023").putExtra("code", "1")).setup().get();
        String[][] steps = {{null, null, "请填写密码"}, {"pwEt", "abc123", "请填写密码"}, {"pw2Et", "abc124", "密码不一致"},
                {"pw2Et", "abc123", "请填写联系人姓名"}, {"nameEt", "赵六", "请选择所在区域"}, {"cellEt", "123", "请填写正确的手机号"},
                {"cellEt", "13900000023", "请选择所在区域"}};
        for (String[] step : steps) {
            if (step[0] != null) {
                type(act, act.getResources().getIdentifier(step[0], "id", act.getPackageName()), step[1]);
            }
            click(act, R.id.okBt);
            expectToast(step[2]);
        }
        type(act, R.id.pwEt, "ab1");
        type(act, R.id.pw2Et, "ab1");
        click(act, R.id.okBt);
        expectToast("密码格式不正确，请填写6-16位的数字和字母");
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Harness.server().addMember("13900000031", "abc123", "钱七");
        Harness.start();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(login, R.id.forgetTv);
        ForgetAct forget = Harness.next(login);
        type(forget, R.id.cellEt, "2390000003");
        click(forget, R.id.vcodeTv);
        expectToast("请输入正确的手机号");
        type(forget, R.id.cellEt, "13900000031");
        click(forget, R.id.vcodeTv);
        expectToast("验证码已发送");
        checkCountdown(forget);
        type(forget, R.id.vcodeEt, "x");
        click(forget, R.id.nextBt);
        expectToast("验证码错误");
        type(forget, R.id.vcodeEt, Harness.server().codeOf("13900000031"));
        click(forget, R.id.nextBt);
        Harness.idleUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);

        PwResetAct reset = Harness.next(forget);
        String[][] steps = {{"", "", "请填写新密码"}, {"newpw99", "newpw98", "填写的密码不一致"}, {"new", "new", "填写的密码格式不正确"}};
        for (String[] step : steps) {
            type(reset, R.id.pwEt, step[0]);
            type(reset, R.id.pw2Et, step[1]);
            click(reset, R.id.okBt);
            expectToast(step[2]);
        }
        type(reset, R.id.pwEt, "newpw99");
        type(reset, R.id.pw2Et, "newpw99");
        click(reset, R.id.okBt);
        Harness.idleUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        LoginAct again = Harness.next(reset);
        type(again, R.id.phoneEt, "13900000031");
        type(again, R.id.pwEt, "abc123");
        click(again, R.id.loginBt);
        expectToast("手机号或密码错误");
        logIn(again, "13900000031", "newpw99");
    }

    @Test
    public void areaPickerLinksItsWheels() throws Exception {
        MainAct main = Harness.start();
        Area[] got = new Area[3];
        new AreaSelectDlg(main, (p, c, d) -> {
            got[0] = p;
            got[1] = c;
            got[2] = d;
        }).show();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("广东省 浙江省", wheel(dlg, R.id.city0));
        assertEquals("广州市 深圳市", wheel(dlg, R.id.city1));
        assertEquals("天河区 越秀区", wheel(dlg, R.id.city2));
        ((ViewGroup) dlg.findViewById(R.id.city0)).getChildAt(1).performClick();
        assertEquals("杭州市", wheel(dlg, R.id.city1));
        assertEquals("西湖区", wheel(dlg, R.id.city2));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals("浙江省 杭州市 西湖区", got[0].name + " " + got[1].name + " " + got[2].name);

        App.get().dbManager.delete(Area.class);
        new AreaSelectDlg(main, null).show();
        expectToast("数据出错，请重启");
        assertEquals(0, PrefsManager.get().getLong("syncAreaTime"));
        assertEquals(dlg, ShadowAlertDialog.getLatestAlertDialog());
    }
}
