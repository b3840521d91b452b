/*
 * Holds the loading screen for three seconds from onCreate while MyUtil syncs area, property and
 * cart data, then replaces itself with MainAct.
 */
package com.zensatra.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.common.ui.base.BaseAct;
import com.zensatra.mall.R;
import com.zensatra.mall.utils.MyUtil;

public class LoadingAct extends BaseAct {
	long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_act);

		startTime = System.currentTimeMillis();
		MyUtil.syncArea();
		MyUtil.syncProperty();
		MyUtil.syncCartNum();
		doEnter();
	}

	@Override
	protected void onViewClick(View v) {
	}

	private void doEnter() {
		// If the sync calls took 500 ms, the delay is 2500 ms; once more than 3000 ms have passed
		// it clamps to 0 and MainAct opens at once.
		long remain = 3000 - (System.currentTimeMillis() - startTime);
		if (remain <= 0) {
			remain = 0;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(mAct, MainAct.class));
				finish();
			}
		}, remain);
	}

}
