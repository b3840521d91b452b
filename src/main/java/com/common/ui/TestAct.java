/*
 * Shows the test_act layout and ignores clicks routed to onViewClick.
 */
package com.common.ui;

import android.os.Bundle;
import android.view.View;

import com.common.R;
import com.common.ui.base.BaseAct;

public class TestAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_act);
    }

    /**
     * Empty on purpose here, so views clicked on this screen do nothing.
     */
    @Override
    protected void onViewClick(View v) {
    }

}
