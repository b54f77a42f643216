/*
 * Exercises the message list and push handling against the stub server under Robolectric. Helpers
 * seed the current user's server-side message store, open the home and message screens through
 * MoneyTest's helpers, and either tap rows or broadcast push intents to the application. Results
 * are read back as the next started activity's intent, the server's readTime fields and the
 * resource the home top-bar icon was created from. Each test calls home() first, before user() or
 * the server store is touched.
 */
package com.jalmetro;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetro.activity.CheckRepairSerchFailureActivity;
import com.jalmetro.activity.CheckRepairSerchSuccessCJDActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.MyBalanceActivity;
import com.jalmetro.activity.MyMessageActivity;
import com.jalmetro.utils.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static com.jalmetro.MoneyTest.open;
import static com.jalmetro.MoneyTest.rows;
import static com.jalmetro.MoneyTest.settle;
import static com.jalmetro.MoneyTest.toast;
import static com.jalmetro.MoneyTest.user;
import static com.jalmetro.StubServerSupport.SERVER;
import static com.jalmetro.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages (list, read, taps, delete) and push (received → dot, opened → the screen of its type). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Carried by the linked notice m5 and by type-3 pushes; the tests only check that it comes
     * back unchanged as the "url" extra.
     */
    static final String URL = "http://127.0.0.1:1/notice";

    /**
     * Builds one server-side message; the LinkedHashMap keeps insertion order, content is derived
     * from the title, and kv holds alternating key and value, so message("m5", "3", "活动", "url",
     * URL) adds a "url" entry. A later pair can overwrite a fixed key because put replaces it.
     */
    static Map<String, Object> message(String id, String type, String title, String... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("type", type);
        m.put("title", title);
        m.put("content", title + "：详情");
        m.put("createTime", "2026-12-17 10:00:00");
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Newest first: recharge (1), failed / done / querying orders (2), a linked and a plain notice (3). */
    static void messagesOfEachType() {
        // Rows appear in insertion order, so on screen row 0 is m1 and row 5 is m6; the tap and
        // delete tests rely on that mapping.
        List<Map<String, Object>> ms = user().messages;
        ms.add(message("m1", "1", "充值成功", "orderStatus", ""));
        ms.add(message("m2", "2", "查询失败", "orderStatus", "-1", "orderNo", "WB1", "brandName", "宝马"));
        ms.add(message("m3", "2", "查询成功", "orderStatus", "4", "orderNo", "WB2", "brandName", "奥迪", "cjdId", "77"));
        ms.add(message("m4", "2", "查询中", "orderStatus", "1", "orderNo", "WB3", "brandName", "大众"));
        ms.add(message("m5", "3", "活动", "url", URL));
        ms.add(message("m6", "3", "公告"));
    }

    /**
     * A null readTime means unread. This throws once the id is gone, which is why the delete test
     * checks the list's text instead.
     */
    static Object readTime(String id) {
        for (Map<String, Object> m : user().messages) if (m.get("id").equals(id)) return m.get("readTime");
        throw new AssertionError("no message " + id);
    }

    /**
     * Compares by the drawable's source resource id, so tests can tell R.drawable.message from
     * R.drawable.message_red.
     */
    static int icon(MainFrameActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.public_top_bar_right_iv)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The top-bar icon may be inflated after the activity starts, so this waits for it before any
     * test clicks it or reads it.
     */
    static MainFrameActivity home() {
        MainFrameActivity main = MoneyTest.appStart("10.00");
        assertTrue(waitFor(() -> main.findViewById(R.id.public_top_bar_right_iv) != null));
        return main;
    }

    static MyMessageActivity messages(MainFrameActivity main) {
        main.findViewById(R.id.public_top_bar_right_iv).performClick();
        return open(main, MyMessageActivity.class).get();
    }

    static ListView list(MyMessageActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView_message)).getRefreshableView();
    }

    /**
     * Maps an adapter row to a laid-out child: add 1 for the pull header, then subtract the first
     * visible position, because getChildAt counts only on-screen children. For example, row 1 with
     * position 0 first gives child 2; it is null until layout, hence the settle calls before
     * tapping.
     */
    static android.view.View row(ListView lv, int row) {
        return lv.getChildAt(row + 1 - lv.getFirstVisiblePosition());
    }

    /**
     * Returns null when the tap starts nothing, which is how a type-1 row is checked.
     */
    static Intent tap(MyMessageActivity a, int row) {
        ListView lv = list(a);
        lv.performItemClick(row(lv, row), row + 1, 0); // the pull header is position 0
        settle(300);
        return shadowOf(a).getNextStartedActivity();
    }

    // ---- jobs ----

    /** Home → messages: all rows listed; type 1 and plain type 3 are read on opening, the others stay unread (dot). */
    @Test
    public void messagesFromHome() {
        MainFrameActivity main = home();
        messagesOfEachType();
        MyMessageActivity a = messages(main);
        ListView lv = list(a);
        // Both conditions are awaited because marking m6 read reaches the server after the rows
        // load.
        assertTrue(waitFor(() -> rows(lv) == 6 && readTime("m6") != null));
        assertEquals("我的消息", MoneyTest.text(a, R.id.public_top_bar_title));
        assertNotNull(readTime("m1"));
        for (String id : new String[]{"m2", "m3", "m4", "m5"}) assertNull(id, readTime(id));
        // The view tagged with a message id is that row's unread mark, visible only while it is
        // unread.
        settle(300);
        assertEquals(android.view.View.VISIBLE, lv.findViewWithTag("m2").getVisibility());
        assertEquals(android.view.View.GONE, lv.findViewWithTag("m1").getVisibility());
        // The home icon stays red because four messages remain unread.
        assertEquals(R.drawable.message_red, icon(main));
    }

    /** A received notification lights the home dot; an opened one starts the screen that its type names. */
    @Test
    public void pushReceivedAndOpened() {
        MainFrameActivity main = home();
        settle(300);
        // Before any push the icon is the plain one, so the later red icon comes from the
        // broadcast alone.
        assertEquals(R.drawable.message, icon(main));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"userId\":\"1\",\"tdsType\":\"3\"}");
        assertTrue(waitFor(() -> icon(main) == R.drawable.message_red));

        // The start is taken from the application's queue, not an activity's, which is why the
        // intent carries FLAG_ACTIVITY_NEW_TASK.
        Intent open = opened("{\"userId\":\"1\",\"tdsType\":\"3\"}"); // a plain notice: the messages
        assertEquals(MyMessageActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(MyPreference.getInstance(main).getHasNewMsg());
    }

    // ---- rules ----

    /** Taps: failed order → failure page, done with report → report, querying → records tab, linked notice → its page; type 1 nothing. */
    @Test
    public void messageTapsByTypeAndStatus() {
        MainFrameActivity main = home();
        messagesOfEachType();
        MyMessageActivity a = messages(main);
        assertTrue(waitFor(() -> rows(list(a)) == 6 && readTime("m6") != null));
        settle(300);

        // m1 is type 1: tapping it starts nothing.
        assertNull(tap(a, 0));
        Intent i = tap(a, 1);
        assertEquals(CheckRepairSerchFailureActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("WB1", i.getStringExtra("orderNo"));
        assertEquals("宝马", i.getStringExtra("titleName"));
        i = tap(a, 2);
        assertEquals(CheckRepairSerchSuccessCJDActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("value_webview_cjd", i.getStringExtra("key_type"));
        assertEquals("77", i.getStringExtra("id"));
        i = tap(a, 3);
        assertEquals(MainFrameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("value_record", i.getStringExtra("key_type"));
        // An exact comparison, so no flag other than CLEAR_TOP may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
        i = tap(a, 4);
        assertEquals("value_message", i.getStringExtra("key_type"));
        assertEquals(URL, i.getStringExtra("url"));

        // m5 is marked read asynchronously, so it is awaited; m2 and m3 are already read by then.
        assertTrue(waitFor(() -> readTime("m5") != null));
        for (String id : new String[]{"m2", "m3"}) assertNotNull(id, readTime(id));
        assertNull(readTime("m4")); // a querying order stays unread until it ends
    }

    /** Delete mode: nothing ticked → a hint; two ticked and confirmed → gone on the server and on screen. */
    @Test
    public void deleteTickedMessages() {
        MainFrameActivity main = home();
        messagesOfEachType();
        MyMessageActivity a = messages(main);
        ListView lv = list(a);
        assertTrue(waitFor(() -> rows(lv) == 6 && readTime("m6") != null));
        settle(300);
        // The right top-bar text switches on delete mode; deleting with nothing ticked only shows
        // the hint and opens no dialog.
        a.findViewById(R.id.public_top_bar_right_tv).performClick();
        assertTrue(a.findViewById(R.id.rela_deleteBtn).isShown());
        a.findViewById(R.id.btn_delete).performClick();
        assertTrue(toast("请先选择要删除的数据"));

        settle(300);
        // Rows 1 and 2 are m2 and m3, so six messages minus two leave four, on the server and in
        // the list.
        row(lv, 1).findViewById(R.id.checkBox).performClick();
        row(lv, 2).findViewById(R.id.checkBox).performClick();
        a.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_first).performClick();
        assertTrue(toast("删除成功"));
        assertEquals(4, user().messages.size());
        // Checked through toString because readTime would throw for a deleted id.
        assertFalse(user().messages.toString().contains("m2"));
        assertFalse(user().messages.toString().contains("m3"));
        assertEquals(4, rows(lv));
    }

    /** Opened pushes by type: 1 balance history, 2 failed → failure page, 2 done → report, 3 with url → its page; unknown → nothing. */
    @Test
    public void openedPushByType() {
        // The returned activity is unused; the call only sets up the logged-in app state.
        home();
        assertEquals(MyBalanceActivity.class.getName(), opened("{\"userId\":\"1\",\"tdsType\":\"1\"}").getComponent().getClassName());
        Intent i = opened("{\"userId\":\"1\",\"tdsType\":\"2\",\"orderStatus\":\"-1\",\"orderNo\":\"WB1\",\"brandName\":\"宝马\"}");
        assertEquals(CheckRepairSerchFailureActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("WB1", i.getStringExtra("orderNo"));
        i = opened("{\"userId\":\"1\",\"tdsType\":\"2\",\"orderStatus\":\"5\",\"cjdId\":\"9\"}");
        assertEquals("value_webview_cjd", i.getStringExtra("key_type"));
        assertEquals("9", i.getStringExtra("id"));
        // Status 5 without a cjdId has no report to open, so nothing starts.
        assertNull(opened("{\"userId\":\"1\",\"tdsType\":\"2\",\"orderStatus\":\"5\"}")); // no id of its own
        i = opened("{\"userId\":\"1\",\"tdsType\":\"3\",\"url\":\"" + URL + "\"}");
        assertEquals(CheckRepairSerchSuccessCJDActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(URL, i.getStringExtra("url"));
        // This push has no url, so it opens the message list rather than reusing the previous
        // push's url.
        i = opened("{\"userId\":\"1\",\"tdsType\":\"3\"}"); // the earlier push's url is not kept
        assertEquals(MyMessageActivity.class.getName(), i.getComponent().getClassName());
        // An unknown type starts nothing.
        assertNull(opened("{\"userId\":\"1\",\"tdsType\":\"9\"}"));
    }

    /** A photo order keeps one message: "查询中" until its licence is read, then the result, unread again, opening the report. */
    @Test
    public void aPhotoOrdersMessageFollowsItsQuery() throws Exception {
        MainFrameActivity main = home();
        // The balance is set before placing the photo order, and that order's one message starts
        // as 查询中.
        SERVER.setBalance(user().phone, "30.00");
        String orderNo = RepairTestBase.photoOrder("11", "戊");
        assertEquals("查询中", user().messages.get(0).get("title"));
        // Finishing the query updates the same message rather than adding one, so the list shows a
        // single row whose tap opens the order's report.
        SERVER.finishPhotoQuery(user().phone, orderNo, RepairTestBase.VIN_RECORDS);
        MyMessageActivity a = messages(main);
        assertTrue(waitFor(() -> rows(list(a)) == 1));
        settle(300);
        Intent i = tap(a, 0);
        assertEquals("value_webview_cjd", i.getStringExtra("key_type"));
        assertEquals(user().orders.get(0).get("cjdId"), i.getStringExtra("id"));
        assertTrue(waitFor(() -> user().messages.get(0).get("readTime") != null));
    }

    /**
     * The category and both extras mirror what a delivered push carries; settle(200) lets the
     * receiver run before the caller checks its effects.
     */
    static void push(String action, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(action).addCategory("com.jalmetro");
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        app.sendBroadcast(push);
        settle(200);
    }

    /**
     * Drains the application's started-activity queue first, so the returned intent belongs to
     * this push only, or is null when the push starts nothing.
     */
    static Intent opened(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
        return shadowOf(app).getNextStartedActivity();
    }
}
