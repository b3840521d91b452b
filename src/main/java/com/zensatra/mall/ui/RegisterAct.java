/*
 * First registration step: verifies a phone number, requests an SMS code, then checks the code the
 * user enters. Tapping the code button chains three requests, each started from the previous one's
 * success. The first is account_check_phone, then public_server_time, whose result DES2 encrypts
 * into secretKey, then public_get_vcode carrying that key. A 60-second countdown then locks the
 * button. The next button checks phone and code with public_check_vcode and passes both to
 * RegisterCompleteAct as "phone" and "code" extras.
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
import com.zensatra.mall.utils.DES2;
import com.zensatra.mall.utils.MyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 *
 */
public class RegisterAct extends BaseAct {
    EditText cellEt;
    EditText vcodeEt;
    // 安全密钥
    String secretKey = "";
    /** 验证码获取按钮 */
    TextView codebtTv;
    /** 验证码剩余时间 */
    private int mTime;
    /**
     * startTimer creates a new mTimer for each countdown. mTime starts at mTimeCount and after
     * that is changed only inside the UI-thread runnable.
     */
    private Timer mTimer;
    /**
     * Length of the resend countdown in seconds, matched by the 1000 ms period in startTimer.
     */
    private final int mTimeCount = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_act);
        setHeader();
        cellEt = (EditText) findViewById(R.id.cellEt);
        vcodeEt = (EditText) findViewById(R.id.vcodeEt);
        codebtTv = (TextView) findViewById(R.id.vcodeTv);
    }

    private void setHeader() {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        TextView actionTv = (TextView) findViewById(R.id.header_action_tv);
        titleTv.setText("注册");
        actionTv.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.vcodeTv:
                httpCheckPhone();
                break;
            case R.id.nextBt:
                httpCheckVcode();
                break;
            case R.id.header_back_tv:
                finish();
                break;
        }
    }

    //注册所用
    private void httpCheckPhone() {
        final String phone = cellEt.getText().toString();
        if (CUtil.isEmpty(phone) || CUtil.checkCellError(phone)) {
            MyUtil.toast("请输入正确的手机号");
            return;
        }
        new HttpTask(mAct, Config.Urls.account_check_phone)
                .addBodyParameter("phone", phone)
                .setShowSuccessMsg(false)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        httpGetServerTime();
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }

    /**
     * 获取服务器时间
     */
    private void httpGetServerTime() {
        // Reads the field again rather than reusing the checked value, so the phone is validated
        // again if it was edited while the first request ran.
        final String phone = cellEt.getText().toString();
        if (CUtil.isEmpty(phone) || CUtil.checkCellError(phone)) {
            MyUtil.toast("请输入正确的手机号");
            return;
        }
        new HttpTask(mAct, Config.Urls.public_server_time)
                .setShowFailedMsg(true)
                .setShowSuccessMsg(false)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        String serverTime = data.toString();
                        // The server time string is encrypted into secretKey, the shared field
                        // that httpGetVcode sends next, so that request must follow this one.
                        secretKey = DES2.encrypt(serverTime);
                        httpGetVcode();
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }

    /**
     * 获取验证码
     */
    private void httpGetVcode() {
        // No phone check here; the only call is from httpGetServerTime's success, which has
        // already validated the number.
        final String phone = cellEt.getText().toString();
        new HttpTask(mAct, Config.Urls.public_get_vcode)
                .addBodyParameter("phone", phone)
                .addBodyParameter("secretkey", secretKey)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        // The countdown starts only after the server accepts the code request, so
                        // a failed request leaves the button enabled.
                        startTimer();
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }

    /**
     * 检查验证码
     */
    private void httpCheckVcode() {
        final String phone = cellEt.getText().toString();
        if (CUtil.isEmpty(phone) || CUtil.checkCellError(phone)) {
            MyUtil.toast("请输入正确的手机号");
            return;
        }
        final String code = vcodeEt.getText().toString();
        if (CUtil.isEmpty(code)) {
            MyUtil.toast("请输入验证码");
            return;
        }
        // Phone and code are sent together; on success both travel on to RegisterCompleteAct,
        // which sends the code again in its register call.
        new HttpTask(mAct, Config.Urls.public_check_vcode)
                .addBodyParameter("phone", phone)
                .addBodyParameter("code", code)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        // 进入完善信息页面
                        startActivity(new Intent(mAct, RegisterCompleteAct.class)
                                .putExtra("phone", phone)
                                .putExtra("code", code));
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }

    @Override
    protected void onDestroy() {
        // mTimer is null until a countdown has started; cancelling it stops further ticks from
        // touching views after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void startTimer() {
        codebtTv.setEnabled(false);
        mTimer = new Timer();
        mTime = mTimeCount;
        // Zero delay makes the first tick show the full count at once. With mTime 60, the ticks
        // show 60 down to 2 over 58 seconds. The tick at second 59 finds mTime 1, re-enables the
        // button and cancels the timer.
        mTimer.schedule(new MyTimeTask(), 0, 1000);
    }

    class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's background thread, so the view updates and mTime
            // changes are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTime > 1) {
                        codebtTv.setText("（" + mTime + "秒）");
                        mTime--;
                    } else {
                        codebtTv.setEnabled(true);
                        codebtTv.setText("获取验证码");
                        mTimer.cancel();
                    }
                }
            });
        }
    }
}
