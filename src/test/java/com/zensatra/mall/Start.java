/*
 * Launches the app through Harness.start and prints the five tab labels, then waits for the home
 * grid and prints each good's name, price and unit, with 无货 when its out-of-stock layer is
 * visible.
 */
package com.zensatra.mall;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zensatra.mall.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn test -Dtest=Start): does the phone launcher's part under Robolectric, with the
 * stand-in shop server, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        MainAct main = Harness.start();
        StringBuilder out = new StringBuilder("Main screen tabs:");
        for (int tab : new int[] {R.id.tab0lay, R.id.tab1lay, R.id.tab2lay, R.id.tab3lay, R.id.tab4lay}) {
            out.append(" | ").append(((TextView) main.findViewById(tab).findViewById(R.id.tabTxtTv)).getText());
        }
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The goods come from the server after start, so the loop waits for any rows.
        Harness.idleUntil(() -> grid.getAdapter().getCount() > 0);
        out.append("\nHome goods:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position, so every line is
            // read from its own view.
            View item = grid.getAdapter().getView(i, null, grid);
            out.append("\n  ").append(((TextView) item.findViewById(R.id.nameTv)).getText())
                    .append("  ").append(((TextView) item.findViewById(R.id.priceTv)).getText())
                    .append("  ").append(((TextView) item.findViewById(R.id.unitTv)).getText())
                    .append(item.findViewById(R.id.noStockLay).getVisibility() == View.VISIBLE ? "  无货" : "");
        }
        System.out.println(out);
    }
}
