package com.common.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewParent;

/**
 * Base of every screen. Layout views declare android:onClick="onClick"; a click goes to the
 * fragment whose view holds it (BaseFrag.onViewClick), then to this screen's onViewClick.
 */
public abstract class BaseAct extends FragmentActivity {
    protected Activity mAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
    }

    public void onClick(View v) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFrag && contains(f.getView(), v)) {
                ((BaseFrag) f).onViewClick(v);
            }
        }
        onViewClick(v);
    }

    private static boolean contains(View root, View v) {
        for (ViewParent p = v.getParent(); root != null && p != null; p = p.getParent()) {
            if (p == root) {
                return true;
            }
        }
        return false;
    }

    protected abstract void onViewClick(View v);
}
