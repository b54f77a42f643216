/*
 * These tests cover the records tab of MainFrameActivity: the three CheckRepairAllFragment lists
 * (all, awaiting payment, querying) with their counters, search by mark, row look by status,
 * deleting rows, paying from a row, and the report and failure screens that rows open. Each test
 * starts from recordsTab, which seeds five orders in different states on the server, opens the tab
 * and waits until every list and counter has loaded. Helpers from RepairTestBase (vinOrder,
 * photoOrder, tabs, row, rowIndex, dialog, click and others) build orders and reach rows and
 * dialogs. Checks read both the widgets and SERVER's record of the user.
 */
package com.jalmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetro.activity.CheckRepairSerchFailureActivity;
import com.jalmetro.activity.CheckRepairSerchSuccessCJDActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.fragment.CheckRepairAllFragment;
import com.jalmetro.entity.RepairHistoryListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** Records tab, results, and the rules of the record rows. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends RepairTestBase {

    /**
     * A user with one order of each kind (newest first): 戊 photo, querying (1); 丁 awaiting payment (0);
     * 丙 VIN of another brand, failed (-1); 乙 no records (5); 甲 records found (4). Then the records tab.
     */
    private MainFrameActivity recordsTab(String balanceAfterOrders) throws Exception {
        // The phone is kept in the field that the tests use for server lookups.
        phone = StubServerSupport.loggedInUser("200.00");
        // Orders are created oldest first, so the lists show them in reverse order: 戊 丁 丙 乙 甲.
        vinOrder(VIN_RECORDS, "11", "甲", true);
        vinOrder(VIN_NO_RECORDS, "31", "乙", true);
        vinOrder(VIN_BMW, "11", "丙", true);
        // false leaves this order unpaid, which makes 丁 the one awaiting payment.
        vinOrder(VIN_BMW, "21", "丁", false);
        photoOrder("41", "戊");
        // The balance is set after the orders, so their fees do not change the amount the test
        // asked for; for example, rowShortBalanceRechargesThenPays starts from 10.00.
        SERVER.setBalance(phone, balanceAfterOrders);
        MainFrameActivity frame = startApp();
        frame.findViewById(R.id.tv_record).performClick();
        List<CheckRepairAllFragment> tabs = tabs(frame);
        // The test waits for the full list and both counters, because each comes from its own
        // server answer.
        assertTrue(waitFor(() -> tabs.get(0).historys.size() == 5
                && "待支付1".equals(tabLabel(frame, R.id.rb2)) && "查询中1".equals(tabLabel(frame, R.id.rb3))));
        return frame;
    }

    /** The record lists that the frame's fragment manager holds. */
    private static int addedLists(MainFrameActivity frame) throws Exception {
        // The fragment manager's private mAdded list is read by reflection to count the fragments
        // currently added.
        java.lang.reflect.Field added = frame.getSupportFragmentManager().getClass().getDeclaredField("mAdded");
        added.setAccessible(true);
        int n = 0;
        for (Object f : (List<?>) added.get(frame.getSupportFragmentManager())) {
            if (f instanceof CheckRepairAllFragment) n++;
        }
        return n;
    }

    private static String tabLabel(MainFrameActivity frame, int id) {
        // The labels live in the records fragment's own view, not in the frame's layout.
        return ((TextView) records(frame).getView().findViewById(id)).getText().toString();
    }

    /** Three lists with counts, search by mark, pay a waiting order from its row. */
    @Test
    public void recordsTabListsSearchesAndPaysFromRow() throws Exception {
        MainFrameActivity frame = recordsTab("100.00");
        View tab = records(frame).getView();
        List<CheckRepairAllFragment> tabs = tabs(frame);
        // Index 0 is the full list, 1 the awaiting-payment list and 2 the querying list.
        assertEquals("戊 丁 丙 乙 甲", marks(tabs.get(0)));
        assertEquals("丁", marks(tabs.get(1)));
        assertEquals("戊", marks(tabs.get(2)));
        assertEquals("待支付1", tabLabel(frame, R.id.rb2));
        assertEquals("查询中1", tabLabel(frame, R.id.rb3));

        // search by mark
        tab.findViewById(R.id.rela_shwo_seach).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_mark_serch).getVisibility());
        ((EditText) tab.findViewById(R.id.et_mark_serch)).setText("丁");
        tab.findViewById(R.id.iv_mark_serch).performClick();
        List<CheckRepairAllFragment> found = tabs(frame);
        assertTrue(waitFor(() -> "丁".equals(marks(found.get(0))) && "丁".equals(marks(found.get(1)))
                && "查询中0".equals(tabLabel(frame, R.id.rb3))));
        assertEquals("", marks(found.get(2)));
        // Three lists means the search replaced the earlier fragments rather than adding to them.
        assertEquals(3, addedLists(frame)); // the lists before the search are gone
        frame.onKeyDown(KeyEvent.KEYCODE_BACK, null); // back closes the search box and empties it
        assertEquals(View.GONE, tab.findViewById(R.id.rl_mark_serch).getVisibility());
        assertEquals("", ((EditText) tab.findViewById(R.id.et_mark_serch)).getText().toString());

        // pay 丁 (40.00) from its row: the lists reload, 丁 has records (宝马 VIN)
        View row = row(found.get(0), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pay).getVisibility());
        row.findViewById(R.id.btn_pay).performClick();
        // Button 1 confirms; 丁 costs 40.00, which takes the balance from 100.00 to 60.00.
        click(dialog("确定支付本次查询费用40.00元？"), 1);
        assertTrue(waitFor(() -> found.get(0).historys.size() == 5)); // reloaded, the search box now empty
        // Status 4 means records were found.
        assertEquals("4", found.get(0).historys.get(rowIndex(found.get(0), "丁")).getStatus());
        assertTrue(waitFor(() -> "待支付0".equals(tabLabel(frame, R.id.rb2))));
        // 100.00 minus the 40.00 fee gives 60.00 on the server.
        assertEquals(new java.math.BigDecimal("60.00"), SERVER.user(phone).balance);
    }

    /** A success row opens the report page (with share); a failure row the reason and the service phone. */
    @Test
    public void resultRowsOpenReportAndFailureDetails() throws Exception {
        MainFrameActivity frame = recordsTab("100.00");
        CheckRepairAllFragment all = tabs(frame).get(0);
        ListView list = listOf(all);
        RepairHistoryListEntity success = all.historys.get(rowIndex(all, "甲"));

        // One is added to the position because the list header takes position 0.
        list.performItemClick(null, rowIndex(all, "甲") + 1, 0);
        Intent report = shadowOf(frame).getNextStartedActivity();
        assertEquals("value_webview_cjd", report.getStringExtra("key_type"));
        // The report is keyed by the order's cjdId.
        assertEquals(success.getCjdId(), report.getStringExtra("id"));
        CheckRepairSerchSuccessCJDActivity page = Robolectric.buildActivity(CheckRepairSerchSuccessCJDActivity.class, report).setup().get();
        assertEquals("维修报告", text(page, R.id.public_top_bar_title));
        String html = loadedPage(page, success.getCjdId());
        assertTrue(html.contains(VIN_RECORDS) && html.contains("更换左前大灯总成"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.public_top_bar_right_tv).getVisibility());
        page.findViewById(R.id.public_top_bar_right_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.pelrorix.share.ShareDialog);

        // a query without records opens its report too, which says so
        list.performItemClick(null, rowIndex(all, "乙") + 1, 0);
        report = shadowOf(frame).getNextStartedActivity();
        html = loadedPage(Robolectric.buildActivity(CheckRepairSerchSuccessCJDActivity.class, report).setup().get(), report.getStringExtra("id"));
        assertTrue(html.contains(VIN_NO_RECORDS) && html.contains("未查询到该车架号的维修保养记录"));

        // the awaiting-payment and querying rows open nothing
        list.performItemClick(null, rowIndex(all, "丁") + 1, 0);
        list.performItemClick(null, rowIndex(all, "戊") + 1, 0);
        // null shows that neither of the two clicks started an activity.
        assertEquals(null, shadowOf(frame).getNextStartedActivity());

        list.performItemClick(null, rowIndex(all, "丙") + 1, 0);
        Intent failed = shadowOf(frame).getNextStartedActivity();
        CheckRepairSerchFailureActivity why = Robolectric.buildActivity(CheckRepairSerchFailureActivity.class, failed).setup().get();
        // The failure screen's title is the order's brand and series name.
        assertEquals("奥迪 A4L", text(why, R.id.public_top_bar_title));
        // The reason is loaded from the server, hence the wait.
        assertTrue(waitFor(() -> text(why, R.id.tv_failure).equals("车架号与所选品牌不符")));
        assertEquals("该车架号属于宝马，请重新选择品牌", text(why, R.id.tv_failure_info));
        assertTrue(waitFor(() -> text(why, R.id.tv_phone).equals("如有疑问请询问：4000000000")));
        why.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(why).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** The page that a report screen's web view loads from the server: the report of cjdId. */
    private static String loadedPage(CheckRepairSerchSuccessCJDActivity page, String cjdId) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.wv_cjd);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must start at the stub server's base and end with the report's id.
        assertTrue(url, url.startsWith(SERVER.baseUrl()) && url.endsWith("/" + cjdId));
        // Scanner with the \A delimiter reads the whole body as a single token.
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return sc.next();
        }
    }

    /** Status → label, colour, icon, pay button, and checkbox in delete mode. */
    @Test
    public void rowLookFollowsStatus() throws Exception {
        MainFrameActivity frame = recordsTab("100.00");
        // tv_delete toggles delete mode, which shows the row checkboxes for deletable statuses.
        records(frame).getView().findViewById(R.id.tv_delete).performClick(); // delete mode
        CheckRepairAllFragment all = tabs(frame).get(0);
        // mark, label, colour, pay button shown, checkbox shown, result icon shown
        Object[][] expected = {
                {"戊", "查询中", R.color.yellow_pay, false, false, false},
                {"丁", "待支付", R.color.yellow_pay, true, true, false},
                {"丙", "查询失败", R.color.red_pay, false, true, true},
                {"乙", "无记录", R.color.gray_pay, false, false, true},
                {"甲", "查询成功", R.color.green_pay, false, true, true},
        };
        // Each expected row gives the mark, label, colour resource, pay button shown, checkbox
        // shown and result icon shown.
        for (Object[] e : expected) {
            View row = row(all, rowIndex(all, (String) e[0]));
            TextView status = (TextView) row.findViewById(R.id.tv_status);
            assertEquals(e[0] + " label", e[1], status.getText().toString());
            assertEquals(e[0] + " colour", frame.getResources().getColor((Integer) e[2]), status.getCurrentTextColor());
            // Every status shows a left drawable next to its label.
            assertNotNull(status.getCompoundDrawables()[0]);
            assertEquals(e[0] + " pay", e[3], row.findViewById(R.id.btn_pay).getVisibility() == View.VISIBLE);
            assertEquals(e[0] + " checkbox", e[4], row.findViewById(R.id.ll_checkbox).getVisibility() == View.VISIBLE);
            assertEquals(e[0] + " icon", e[5], row.findViewById(R.id.iv_icon).getVisibility() == View.VISIBLE);
        }
        View failed = row(all, rowIndex(all, "丙"));
        assertEquals("车型:奥迪 A4L", ((TextView) failed.findViewById(R.id.tv_brandName)).getText().toString());
        assertEquals("VIN:" + VIN_BMW, ((TextView) failed.findViewById(R.id.tv_VIN)).getText().toString());
        assertEquals("车架号与所选品牌不符", ((TextView) failed.findViewById(R.id.tv_queryMark)).getText().toString());
        // A photo order has no VIN, so that line is hidden.
        assertEquals(View.GONE, row(all, rowIndex(all, "戊")).findViewById(R.id.tv_VIN).getVisibility()); // photo order: no VIN

        records(frame).getView().findViewById(R.id.tv_delete).performClick(); // out of delete mode
        assertEquals(View.GONE, row(all, rowIndex(all, "甲")).findViewById(R.id.ll_checkbox).getVisibility());
    }

    /** Delete removes the selected rows only, on the server and in every list (a cancelled delete first). */
    @Test
    public void deleteRemovesSelectedRowsOnly() throws Exception {
        MainFrameActivity frame = recordsTab("100.00");
        View tab = records(frame).getView();
        List<CheckRepairAllFragment> tabs = tabs(frame);
        CheckRepairAllFragment all = tabs.get(0);
        // This tap comes before delete mode is on; afterwards only the delete bar that tv_delete
        // brings up is checked.
        tab.findViewById(R.id.btn_delete).performClick();
        tab.findViewById(R.id.tv_delete).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_delete).getVisibility());

        tab.findViewById(R.id.btn_delete).performClick();
        assertToast("请先选择要删除的数据");
        CheckBox first = (CheckBox) row(all, rowIndex(all, "甲")).findViewById(R.id.checkBox);
        first.performClick();
        tab.findViewById(R.id.btn_delete).performClick();
        // Button 2 cancels, and the selection is kept.
        click(dialog("确定删除所选记录吗？"), 2); // cancel
        // The row view is looked up again, since the list may have redrawn it.
        first = (CheckBox) row(all, rowIndex(all, "甲")).findViewById(R.id.checkBox);
        assertTrue(first.isChecked());
        first.performClick(); // unselect 甲, select 丁 and 丙
        ((CheckBox) row(all, rowIndex(all, "丁")).findViewById(R.id.checkBox)).performClick();
        ((CheckBox) row(all, rowIndex(all, "丙")).findViewById(R.id.checkBox)).performClick();
        tab.findViewById(R.id.btn_delete).performClick();
        click(dialog("确定删除所选记录吗？"), 1);

        assertToast("删除成功");
        // Switching to the second tab and idling lets every list settle after the reload.
        tab.findViewById(R.id.rb2).performClick();
        idle(500);
        assertEquals("戊 乙 甲", marks(all));
        // 丁 was the only unpaid order, so the awaiting-payment list and its counter are empty.
        assertEquals("", marks(tabs.get(1)));
        assertEquals("待支付0", tabLabel(frame, R.id.rb2));
        assertEquals("戊", marks(tabs.get(2)));
        StringBuilder onServer = new StringBuilder();
        for (java.util.Map<String, Object> o : SERVER.user(phone).orders) {
            onServer.append(o.get("mark"));
        }
        // The server keeps the remaining orders newest first, matching the list.
        assertEquals("戊乙甲", onServer.toString());

        // the screen is left while a delete is on its way: its answer comes to a closed screen
        tab.findViewById(R.id.rb1).performClick();
        tab.findViewById(R.id.tv_delete).performClick();
        ((CheckBox) row(all, rowIndex(all, "乙")).findViewById(R.id.checkBox)).performClick();
        tab.findViewById(R.id.btn_delete).performClick();
        org.robolectric.shadows.ShadowToast.reset();
        click(dialog("确定删除所选记录吗？"), 1);
        // The frame is destroyed before the delete answer arrives; the toast still shows, and the
        // server drops 乙, leaving 2 orders.
        frameControl.pause().stop().destroy();
        assertToast("删除成功");
        assertEquals(2, SERVER.user(phone).orders.size());
    }

    /** Short balance on a row → recharge (with the row) → the recharge result reaches the records tab → pay now. */
    @Test
    public void rowShortBalanceRechargesThenPays() throws Exception {
        MainFrameActivity frame = recordsTab("10.00");
        CheckRepairAllFragment all = tabs(frame).get(0);
        row(all, rowIndex(all, "丁")).findViewById(R.id.btn_pay).performClick();
        // The 10.00 balance cannot cover 丁's 40.00, and button 2 chooses to recharge.
        click(dialog("很抱歉！当前余额为10.00元，不足以支付本次查询，请充值"), 2);
        Intent recharge = shadowOf(frame).getNextStartedActivity();
        assertEquals("value_repair_history", recharge.getStringExtra("key_type"));
        // The shortfall is 40.00 minus 10.00, which gives 30.00.
        assertEquals("30.00", recharge.getStringExtra("totalMoney"));
        assertEquals("丁", ((RepairHistoryListEntity) recharge.getSerializableExtra("entity")).getMark());

        // rechargePaid completes the recharge and hands its result back to the frame.
        rechargePaid(frame, recharge);
        Dialog payNow = dialog("充值成功，是否立即支付维修查询费用？");
        // 10.00 plus the 30.00 recharge gives 40.00.
        assertEquals("40.00", balance());
        // In this prompt, button 2 pays now.
        click(payNow, 2);
        assertTrue(waitFor(() -> {
            try {
                // The fragments are fetched again on each poll, because a reload replaces them; an
                // exception while they are being rebuilt counts as not yet.
                CheckRepairAllFragment now = tabs(frame).get(0);
                return now.historys != null && "4".equals(now.historys.get(rowIndex(now, "丁")).getStatus());
            } catch (Exception e) {
                return false;
            }
        }));
        // 40.00 minus the 40.00 fee leaves zero.
        assertEquals(0, SERVER.user(phone).balance.signum());
        assertFalse("待支付1".equals(tabLabel(frame, R.id.rb2)));
    }
}
