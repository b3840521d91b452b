package com.common.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the screens' fragments: mAct is the activity it is attached to, mRootView the view
 * kept between createView calls; clicks on its views reach onViewClick through BaseAct.
 */
public abstract class BaseFrag extends Fragment {
    protected Activity mAct;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAct = (Activity) context;
    }

    public abstract void onViewClick(View v);
}
