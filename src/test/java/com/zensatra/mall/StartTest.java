/*
 * Runs the app under Robolectric and checks what starting it brings: the five bottom tabs and the
 * cart tip, the area and property sync, the home goods grid, how HttpTask hands each kind of
 * failure to its listener, and that committed R ids equal those of com.common.R. Most tests start
 * the main activity through Harness and poll with Harness.idleUntil until background work has
 * landed before asserting.
 */
package com.zensatra.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.common.core.PrefsManager;
import com.zensatra.mall.bean.Area;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.ui.MainAct;
import com.zensatra.mall.utils.MyUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    @Test
    public void startSyncsAndShowsTheMainScreen() throws Exception {
        Harness.login("13900000001");
        Harness.server().addToCart("13900000001", 1, 2);
        Harness.server().addToCart("13900000001", 3, 1);
        // Emptying the Area table makes the later count of 10 prove that start-up fetched the
        // areas again.
        App.get().dbManager.delete(Area.class);
        MainAct main = Harness.start();

        String[] names = {"首页", "商品分类", "新闻", "购物车", "我的集众"};
        int[] tabs = {R.id.tab0lay, R.id.tab1lay, R.id.tab2lay, R.id.tab3lay, R.id.tab4lay};
        for (int i = 0; i < 5; i++) {
            View tab = main.findViewById(tabs[i]);
            assertEquals(names[i], text(tab, R.id.tabTxtTv).getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, tab.findViewById(R.id.tabSelectView).getVisibility());
        }
        // The expected 2 comes from the two cart entries seeded on the server before start.
        Harness.idleUntil(() -> "2".equals(text(main.findViewById(R.id.tab3lay), R.id.tabTipTv).getText().toString()));
        Harness.idleUntil(() -> App.get().dbManager.selector(Area.class).count() == 10);
        assertEquals("广州市", App.get().dbManager.selector(Area.class).where("id", "=", 21).findFirst().name);
        assertEquals("单位", MyUtil.getPropertyConfig().GOODS_UNIT.title);

        GridView grid = (GridView) main.findViewById(R.id.gridView);
        Harness.idleUntil(() -> grid.getAdapter().getCount() == 3);
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("走地鸡", text(item, R.id.nameTv).getText().toString());
        assertEquals("￥68.0", text(item, R.id.priceTv).getText().toString());
        assertEquals("单位:只", text(item, R.id.unitTv).getText().toString());
        // Item 1 is expected out of stock and item 0 in stock, so both states of the marker are
        // checked, the hidden one being GONE.
        assertEquals(View.VISIBLE, item.findViewById(R.id.noStockLay).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.noStockLay).getVisibility());
    }

    /** areas are synced at most once a day */
    @Test
    public void areasAreNotSyncedAgainWithinADay() throws Exception {
        App.get().dbManager.delete(Area.class);
        // 3600000 ms is one hour, so the last sync looks an hour old, well inside the day in which
        // no new sync is made.
        PrefsManager.get().save("syncAreaTime", System.currentTimeMillis() - 3600000L);
        Harness.start();
        // Waiting until the property sync has filled NEW_TYPE keeps the empty count below from
        // being read before start-up requests were answered.
        Harness.idleUntil(() -> !MyUtil.getPropertyConfig().NEW_TYPE.value.isEmpty());
        assertEquals(0, App.get().dbManager.selector(Area.class).count());
    }

    /** a refusal, an answer onSuccess cannot handle and an unreachable address all reach onFailed */
    @Test
    public void httpTaskFailures() throws Exception {
        MainAct main = Harness.start();
        String[] got = new String[3];
        HttpTask.ResponseListener failing = new HttpTask.ResponseListener() {
            @Override
            public void onSuccess(Object data, String msg) throws Exception {
                throw new IllegalStateException("bad data");
            }

            @Override
            public void onFailed(int code, String msg) {
                // Writes into the first empty slot, so the three failures land in got[0], got[1]
                // and got[2] in the order the requests are made.
                got[got[0] == null ? 0 : got[1] == null ? 1 : 2] = code + " " + msg;
            }
        };
        // A refusal's code and message are expected to reach onFailed unchanged, and the message
        // is also shown as a toast.
        new HttpTask(main, Config.Urls.member_changename).addResponseListener(failing).start();
        Harness.idleUntil(() -> got[0] != null);
        assertEquals("1 请先登录", got[0]);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // This call succeeds, so the failure here comes from onSuccess throwing and is expected as
        // CODE_ERROR with 数据出错.
        new HttpTask(main, Config.Urls.public_getproperty).addResponseListener(failing).start();
        Harness.idleUntil(() -> got[1] != null);
        assertEquals(HttpTask.CODE_ERROR + " 数据出错", got[1]);
        new HttpTask(main, Config.HOST + "missing.php").setShowFailedMsg(false).addResponseListener(failing).start();
        Harness.idleUntil(() -> got[2] != null);
        assertTrue(got[2].startsWith(HttpTask.CODE_ERROR + " "));
    }

    /** each committed R id is the one the resource table gives the same name */
    @Test
    public void committedIdsMatchResourceTable() throws Exception {
        int checked = 0;
        // Each public nested class of R (id, layout and so on) is matched by simple name with one
        // of com.common.R; kinds absent there are skipped.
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
        // Guards against a pass in which every lookup fails and nothing is compared.
        assertTrue(checked > 100);
    }
}
