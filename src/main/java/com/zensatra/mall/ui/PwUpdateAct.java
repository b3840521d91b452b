/*
 * Changes the signed-in user's password: the old password and a new one typed twice are checked
 * locally, then posted to member_changepwd, and the screen closes on success. Unlike the reset
 * screen it sends no phone or code, and its fields are named "oldpasswd" and "password".
 */
package com.zensatra.mall.ui;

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
 * 修改登录密码
 *
 */
public class PwUpdateAct extends BaseAct {

    private EditText pw0Et;
    private EditText pw1Et;
    private EditText pw2Et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_update_act);
        setHeader();
        pw0Et = (EditText) findViewById(R.id.pw0Et);
        pw1Et = (EditText) findViewById(R.id.pw1Et);
        pw2Et = (EditText) findViewById(R.id.pw2Et);
    }

    private void setHeader() {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        TextView actionTv = (TextView) findViewById(R.id.header_action_tv);
        titleTv.setText("修改登录密码");
        actionTv.setText("保存");
        // INVISIBLE hides the 保存 label but keeps its space; saving goes through saveBt instead.
        actionTv.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_tv:
                finish();
                break;
            case R.id.saveBt:
                doSubmit();
                break;
        }
    }

    /** 保存修改 */
    private void doSubmit() {
        String pw0 = pw0Et.getText().toString();
        String pw1 = pw1Et.getText().toString();
        String pw2 = pw2Et.getText().toString();
        // Each check shows one toast and returns, so only the first problem is reported, in this
        // order: old password, both new fields, equality, format.
        if (CUtil.isEmpty(pw0)) {
            MyUtil.toast("请填写原密码");
            return;
        }
        if (CUtil.isEmpty(pw1) || CUtil.isEmpty(pw2)) {
            MyUtil.toast("请填写新密码");
            return;
        }
        if (!pw1.equals(pw2)) {
            MyUtil.toast("填写的密码不一致");
            return;
        }
        // A true result from checkPasswordError means the format is rejected.
        if (CUtil.checkPasswordError(pw1)) {
            MyUtil.toast("填写的密码格式不正确");
            return;
        }
        new HttpTask(mAct, Config.Urls.member_changepwd)
                .addBodyParameter("oldpasswd", pw0)
                .addBodyParameter("password", pw1)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        // Finishing returns to the screen that opened this one, which is MyAct
                        // when reached from its updatePwLay row.
                        finish();
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }
}
