/*
 * Logs in with phone and password, and links out to registration and password recovery. On success
 * the returned JSON becomes App's current User. That user is saved to preferences along with the
 * phone, which initView pre-fills next time, and the cart count is resynced. If the screen was
 * opened with a redictUrl extra, MainAct is told through a local broadcast to load that page, and
 * then this screen closes.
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
import com.zensatra.mall.bean.User;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.utils.MyUtil;

public class LoginAct extends BaseAct {
	private EditText phoneEt, pwEt;
	String redictUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		setHeader();
		initView();
	}

	private void setHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
		TextView actionTv = (TextView) findViewById(R.id.header_action_tv);
		titleTv.setText("登录");
		 actionTv.setText("注册");
	}

	private void initView() {
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		pwEt = (EditText) findViewById(R.id.pwEt);
		// Set by whoever opens this screen; when it is empty, a successful login just closes the
		// screen without redirecting.
		redictUrl = getIntent().getStringExtra("redictUrl");
		phoneEt.setText(""
				+ CUtil.avoidNull(PrefsManager.get().getString("lastLoginPhone")));

	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_tv:
			finish();
			break;
		case R.id.header_action_tv:// 注册
			startActivity(new Intent(mAct, RegisterAct.class));
			break;
		case R.id.forgetTv:// 忘记密码
			startActivity(new Intent(mAct, ForgetAct.class));
			break;
		case R.id.loginBt:// 登陆
			doLogin();
			break;
		}
	}

	private void doLogin() {
		final String phone = phoneEt.getText().toString();
		final String pw = pwEt.getText().toString();
		if (CUtil.isEmpty(phone)) {
			MyUtil.toast("请填写手机号");
			return;
		}
		if (CUtil.isEmpty(pw)) {
			MyUtil.toast("请填写密码");
			return;
		}

		// The user is cleared before the request and onFailed restores nothing, so a failed login
		// leaves the app logged out.
		App.get().user = null;
		new HttpTask(mAct, Config.Urls.account_login)
				.addBodyParameter("phone", phone)
				.addBodyParameter("password", pw)
				.addResponseListener(new HttpTask.ResponseListener() {
					@Override
					public void onSuccess(Object data, String msg)
							throws Exception {
						App.get().user = App.get().gson.fromJson(
								data.toString(), User.class);
						// The user is serialised back with the same Gson instance and stored under
						// the key user.
						PrefsManager.get().save("user",
								App.get().gson.toJson(App.get().user));
						PrefsManager.get().save("lastLoginPhone", phone + "");
						MyUtil.syncCartNum();
						if (!CUtil.isEmpty(redictUrl)) {
							// MainAct's receiver hands this URL to its web fragment; the extra is
							// a path joined onto Config.HOST_WAP.
							LocalBroadcastManager
									.getInstance(mAct)
									.sendBroadcast(
											new Intent(Config.Actions.redictUrl)
													.putExtra(
															"redictUrl",
															Config.HOST_WAP
																	+ redictUrl));
						}
						finish();
					}

					@Override
					public void onFailed(int errorno, String msg) {
					}
				}).start();

	}
}
