/*
 * Runs the first half of password recovery. After a local phone check, the server time is fetched
 * and passed through DES2.encrypt into secretKey, then an SMS code is requested with that key and
 * a 60-second countdown locks the code button. The next button sends the phone and typed code for
 * checking, and on success opens PwResetAct with both. secretKey is shared state, written by the
 * time request and read by the code request, so the two calls must run in that order.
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

public class ForgetAct extends BaseAct {
	EditText cellEt;
	EditText vcodeEt;
	TextView codebtTv;
	String secretKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_act);
		setHeader();
		initView();
	}

	private void setHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
		TextView actionTv = (TextView) findViewById(R.id.header_action_tv);
		titleTv.setText("忘记密码");
		actionTv.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		cellEt = (EditText) findViewById(R.id.cellEt);
		vcodeEt = (EditText) findViewById(R.id.vcodeEt);
		codebtTv = (TextView) findViewById(R.id.vcodeTv);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_tv:
			finish();
			break;
		case R.id.vcodeTv:
			httpGetServerTime();
			break;
		case R.id.nextBt:
			httpCheckVcode();
			break;
		}
	}

	/** 获取服务器当前时间 */
	private void httpGetServerTime() {
		String cell = cellEt.getText().toString();
		// On an empty or malformed number nothing is sent, so no key is made and no code is
		// requested.
		if (CUtil.isEmpty(cell) || CUtil.checkCellError(cell)) {
			MyUtil.toast("请输入正确的手机号");
			return;
		}
		new HttpTask(mAct, Config.Urls.public_server_time)
		.setShowFailedMsg(true).setShowSuccessMsg(false)
				.addResponseListener(new HttpTask.ResponseListener() {
					@Override
					public void onSuccess(Object data, String msg)
							throws Exception {
						String servertime = data.toString();
						// The key must be set before httpGetVcode runs, because that method reads
						// the field rather than taking a parameter.
						secretKey = DES2.encrypt(servertime);
						httpGetVcode();
					}

					@Override
					public void onFailed(int errorno, String msg) {
					}
				}).start();
	}

	/** 获取短信验证码 */
	private void httpGetVcode() {
		String phone = cellEt.getText().toString();
		new HttpTask(mAct, Config.Urls.public_get_vcode)
				.addBodyParameter("phone", phone)
				.addBodyParameter("secretkey", secretKey)
				.addResponseListener(new HttpTask.ResponseListener() {

					@Override
					public void onSuccess(Object data, String msg)
							throws Exception {
						// The countdown starts only after the server accepts the request; a failed
						// request leaves the button enabled.
						startTimer();
					}

					@Override
					public void onFailed(int errorno, String msg) {
					}
				}).start();
	}

	/** 验证短信验证码 */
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
		new HttpTask(mAct, Config.Urls.public_check_vcode)
				.addBodyParameter("phone", phone)
				.addBodyParameter("code", code)
				.addResponseListener(new HttpTask.ResponseListener() {
					@Override
					public void onSuccess(Object data, String msg)
							throws Exception {
						// Both values are passed as extras to the next screen, and this screen
						// stays underneath because finish is not called.
						startActivity(new Intent(mAct, PwResetAct.class)
								.putExtra("phone", phone).putExtra("code", code));
					}

					@Override
					public void onFailed(int errorno, String msg) {

					}
				}).start();
	}

	// 验证码本地倒计时
	private Timer mTimer;
	private int mTime;
	private final int mTimeCount = 60;

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void startTimer() {
		// Disabling the button first blocks a second code request during the countdown. The task
		// fires at once and then every 1000 ms.
		codebtTv.setEnabled(false);
		mTimer = new Timer();
		mTime = mTimeCount;
		mTimer.schedule(new MyTimeTask(), 0, 1000);
	}

	class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			// Timer runs tasks on its own background thread, so view changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Starting from 60, successive ticks show 60, 59 … 2. On the 60th tick mTime
					// is 1, so the button is re-enabled with its original text and the timer
					// stops, about 59 seconds after the code request.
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
