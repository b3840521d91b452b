package com.zensatra.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zensatra.mall.ui.MainAct;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWithFiveTabs() throws Exception {
        MainAct main = Harness.start();
        String[] names = {"首页", "商品分类", "新闻", "购物车", "我的集众"};
        int[] tabs = {R.id.tab0lay, R.id.tab1lay, R.id.tab2lay, R.id.tab3lay, R.id.tab4lay};
        for (int i = 0; i < 5; i++) {
            View tab = main.findViewById(tabs[i]);
            assertEquals(names[i], ((TextView) tab.findViewById(R.id.tabTxtTv)).getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, tab.findViewById(R.id.tabSelectView).getVisibility());
        }
    }

    /** each committed R id is the one the resource table gives the same name */
    @Test
    public void committedIdsMatchResourceTable() throws Exception {
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            Class<?> built;
            try {
                built = Class.forName("com.common.R$" + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : type.getFields()) {
                try {
                    assertEquals(type.getSimpleName() + "." + f.getName(), f.getInt(null), built.getField(f.getName()).getInt(null));
                    checked++;
                } catch (NoSuchFieldException e) {
                    // a name of R.java that no resource of this app holds
                }
            }
        }
        assertTrue(checked > 100);
    }
}
