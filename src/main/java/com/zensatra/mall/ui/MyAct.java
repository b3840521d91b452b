/*
 * Shows the signed-in user's real name and phone, saves an edited name to the server, opens the
 * address list and password-change screens, and signs out after a confirm dialog. Every displayed
 * value is read from App.get().user through updateInfo, so onCreate must bind both EditTexts
 * before calling it. A successful name save writes the new name back into that shared user object
 * and redraws from it. Sign-out clears the user object, the cart count and the stored "user"
 * preference.
 */
package com.zensatra.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.core.PrefsManager;
import com.common.ui.base.BaseAct;
import com.common.utils.CUtil;
import com.zensatra.mall.App;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.ui.widget.ConfirmDlg;
import com.zensatra.mall.utils.MyUtil;

/**
 * 个人资料
 *
 */
public class MyAct extends BaseAct {

    private EditText nameEt;
    private EditText phoneEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_act);
        setHeader();
        nameEt = (EditText) findViewById(R.id.nameEt);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        updateInfo();
    }

    private void setHeader() {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        TextView actionTv = (TextView) findViewById(R.id.header_action_tv);
        titleTv.setText("个人资料");
        actionTv.setText("保存");
    }

    /**
     * Concatenating with "" turns a null realname or phone into the text "null" instead of
     * throwing; App.get().user itself must be non-null here.
     */
    private void updateInfo() {
        nameEt.setText("" + App.get().user.realname);
        phoneEt.setText("" + App.get().user.phone);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_tv:
                finish();
                break;
            // setHeader labelled this header action 保存, so tapping it submits the edited name.
            case R.id.header_action_tv:
                httpChangeName();
                break;
            case R.id.manageAddrLay:
                startActivity(new Intent(mAct, AddrListAct.class));
                break;
            case R.id.updatePwLay:
                startActivity(new Intent(mAct, PwUpdateAct.class));
                break;
            case R.id.logoutBtTv:
                // 确认退出帐号
                new ConfirmDlg(mAct) {
                    @Override
                    public void onOk() {
                        // Drops the session in memory and overwrites the persisted "user" entry
                        // with an empty string, so a restart finds no stored user;
                        // addTokenToCookie then runs with user already null.
                        App.get().user = null;
                        App.get().cartNum = 0;
                        PrefsManager.get().save("user", "");
                        MyUtil.addTokenToCookie();
                        // 购物车数量清空
                        App.get().cartNum = 0;
                        // LocalBroadcastManager delivers only to receivers registered inside this
                        // app process, so the cart reset and tab switch reach any such receiver
                        // without a direct reference to it.
                        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(
                                new Intent(Config.Actions.update_cart_num));
                        // 主页回到第一页
                        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(
                                new Intent(Config.Actions.show_main_tab).putExtra("tab", 0));
                        // 回到主页
                        MyAct.this.startActivity(new Intent(MyAct.this.mAct, MainAct.class));
                    }

                    @Override
                    public void onCancel() {
                    }
                }.show("确认退出帐号？");
                break;
        }
    }

    /**
     * 保存名字
     */
    private void httpChangeName() {
        final String name = nameEt.getText().toString();
        // An empty name stops here with a toast, and no request is sent.
        if (CUtil.isEmpty(name)) {
            MyUtil.toast("请填写姓名");
            return;
        }
        new HttpTask(mAct, Config.Urls.member_changename)
                .addBodyParameter("realname", name)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        // The shared user is changed only after the server reports success, so a
                        // failed request leaves the old name in memory while the edited text stays
                        // in the field.
                        App.get().user.realname = name;
                        updateInfo();
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }
}
