/*
 * Final step of a forgotten-password reset: the user types a new password twice, and after local
 * checks it is posted to account_resetpwd. The request also carries the "phone" and "code" extras,
 * which the launching Intent must supply, and LoginAct is opened on success.
 */
package com.zensatra.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.base.BaseAct;
import com.common.utils.CUtil;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.utils.MyUtil;

/**
 * 重置登录密码
 *
 */
public class PwResetAct extends BaseAct {

    private EditText pwEt;
    private EditText pw2Et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpw_act);
        setHeader();
        pwEt = (EditText) findViewById(R.id.pwEt);
        pw2Et = (EditText) findViewById(R.id.pw2Et);
    }

    private void setHeader() {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        TextView actionTv = (TextView) findViewById(R.id.header_action_tv);
        titleTv.setText("忘记密码");
        actionTv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_tv:
                finish();
                break;
            case R.id.okBt:
                httpSubmit();
                break;
        }
    }

    /** 保存密码 */
    private void httpSubmit() {
        // Checks run in order and stop at the first failure: both fields filled, then equal, then
        // format, so a mismatched pair never reaches the format check.
        String pw1 = pwEt.getText().toString();
        String pw2 = pw2Et.getText().toString();
        if (CUtil.isEmpty(pw1) || CUtil.isEmpty(pw2)) {
            MyUtil.toast("请填写新密码");
            return;
        }
        if (!pw1.equals(pw2)) {
            MyUtil.toast("填写的密码不一致");
            return;
        }
        // checkPasswordError returns true for a password to reject, so true here means the format
        // is bad.
        if (CUtil.checkPasswordError(pw1)) {
            MyUtil.toast("填写的密码格式不正确");
            return;
        }
        // getStringExtra returns null when an extra is absent, so a missing phone or code passes
        // null into the request.
        new HttpTask(mAct, Config.Urls.account_resetpwd)
                .addBodyParameter("phone", getIntent().getStringExtra("phone"))
                .addBodyParameter("code", getIntent().getStringExtra("code"))
                .addBodyParameter("passwd", pw1)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        // This screen is not finished here, so it stays on the back stack under
                        // LoginAct.
                        startActivity(new Intent(mAct, LoginAct.class));
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }
}
