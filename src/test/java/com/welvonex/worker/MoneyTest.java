/*
 * Checks the bills tab and the bill detail screen against the gateway's seeded data. Each test
 * signs in through OrderTest's setup so a worker record is stored before RootActivity is built,
 * then reuses OrderTest's static helpers to switch tabs, wait for rows, read labels and catch the
 * next started screen. billDetail also imitates process death: it saves the detail screen's state,
 * clears the static fields that would outlive it in this JVM, and rebuilds the screen from the
 * bundle alone.
 */
package com.welvonex.worker;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvonex.worker.Activity.Money.MoneyDetailActivity;
import com.welvonex.worker.Helper.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welvonex.worker.OrderTest.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    @Before
    public void signIn() throws Exception {
        // JUnit runs only this class's own @Before, so OrderTest's setup is called by hand on a
        // throwaway instance.
        new OrderTest().signIn();
    }

    @Test
    public void billsTab() throws Exception {
        ListView list = tab(2);
        // Waiting for laid-out rows keeps getChildAt(0) below from returning null.
        rows(list, 3);
        View root = list.getRootView();
        // The first total is the sum of the other two: 425 + 330 = 755.
        assertEquals("755", text(root, R.id.lblAll));
        assertEquals("425", text(root, R.id.lblyes));
        assertEquals("330", text(root, R.id.lblNo));
        assertEquals("金额 : 330元", text(list.getChildAt(0), R.id.ml_money));

        ((ViewGroup) root.findViewById(R.id.spTotal)).getChildAt(1).performClick();
        // The second spTotal item narrows the list from 3 rows to 2.
        rows(list, 2);
        assertEquals("2024年4月第2期结算", text(list.getChildAt(0), R.id.ml_timer));
        list.getChildAt(0).performClick();
        assertEquals(MoneyDetailActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void billDetail() throws Exception {
        ListView list = tab(2);
        rows(list, 3);
        // Row 1, the second bill, is the one whose detail shows 190.
        list.getChildAt(1).performClick();
        MoneyDetailActivity d = Device.open(started());
        assertEquals("2024年4月第2期结算", text(d, R.id.md_timer));
        assertEquals("190(已结算)", text(d, R.id.md_money));
        assertEquals("6225880112345678", text(d, R.id.md_card));
        ListView orders = d.findViewById(R.id.lstOrders);
        rows(orders, 1);
        assertEquals("孙先生", text(orders.getChildAt(0), R.id.txtName));

        // the process killed in the background: the recreated screen shows the same bill
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(d, saved);
        // Static state would survive inside the same JVM, so it is cleared to make the rebuilt
        // screen depend on the saved bundle only.
        MoneyDetailActivity.MoneyModel = null;
        Common.ctx = null;
        // Built without an intent, so the bill it shows can only come from the saved state.
        MoneyDetailActivity again = Robolectric.buildActivity(MoneyDetailActivity.class).setup(saved).get();
        assertEquals("2024年4月第2期结算", text(again, R.id.md_timer));
        rows(again.findViewById(R.id.lstOrders), 1);
    }
}
