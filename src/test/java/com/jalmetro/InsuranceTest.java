package com.jalmetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetro.activity.CheckInsuranceActivity;
import com.jalmetro.activity.CheckInsuranceHistoryActivity;
import com.jalmetro.activity.InsuranceInfoActivity;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.SelectInsuranceCompanyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import static com.jalmetro.StubServerSupport.SERVER;
import static com.jalmetro.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Insurance query and insurance history, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
    static {
        SERVER.baseUrl(); // appUrl is set before UrlData loads
    }

    static final String POLICY = "PDAA201611010000001", ID = "110101198001011234"; // insurer 1, two claims
    static final String POLICY2 = "10512003900123456789", ID2 = "440301198502023456"; // insurer 2, no claims

    // ---- helpers (ValuationTest uses them too) ----

    /** A fresh logged-in user, the launcher screen, then the home entry with this id: the screen it opens. */
    static <T extends Activity> T fromHome(int entry, Class<T> screen) {
        StubServerSupport.loggedInUser("100");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainFrameActivity main = next(login, MainFrameActivity.class);
        assertTrue(waitFor(() -> main.findViewById(entry) != null));
        main.findViewById(entry).performClick();
        return next(main, screen);
    }

    static String phone() {
        return com.jalmetro.utils.MyPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getUserName();
    }

    /** The controller of the screen that next() built last. */
    static ActivityController<?> built;

    /** The activity `from` started (waiting for the network), created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        for (int i = 0; i < 6 && started[0] == null; i++) // up to a minute: the first call of a JVM loads the HTTP stack
            waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue("nothing started; last toast: " + ShadowToast.getTextOfLatestToast(), started[0] != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, started[0]).setup();
        built = c;
        return c.get();
    }

    /** The picker `parent` started for a result, created and resumed. */
    static <T extends Activity> T picker(Activity parent, Class<T> screen) {
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished picker's result back to the screen that started it; returns the code. */
    static int handBack(Activity picker, Activity parent) {
        assertTrue(picker.isFinishing());
        shadowOf(parent).getNextStartedActivity();
        int code = shadowOf(picker).getResultCode();
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, code,
                shadowOf(picker).getResultIntent());
        return code;
    }

    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Rows of a pull list without its header and footer, once `rows` of them are there. */
    static int rows(ListView lv, int rows) {
        waitFor(() -> count(lv) == rows);
        return count(lv);
    }

    static int count(ListView lv) {
        android.widget.ListAdapter rows = lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        return rows == null ? 0 : rows.getCount();
    }

    static void tapRow(Activity a, int listId, int row) {
        ListView lv = list(a, listId);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row + 1));
        lv.performItemClick(null, row + 1, 0); // row 0 is the pull header
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the toast that follows. */
    static String toastAfter(View v) {
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A call made straight to the server with the user's token (to seed histories). */
    static void post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("token=" + com.jalmetro.utils.MyPreference
                .getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getToken());
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Runs the main looper for a second of wall-clock time, for an answer that should not come. */
    static void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20))
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Scrolls the history to its end and lets the screen react as to a finger lifted there. */
    static void scrollToEnd(AbsListView.OnScrollListener screen, ListView lv) {
        lv.setSelection(lv.getCount() - 2); // the loading footer; the pull footer after it cannot be selected
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Delete mode, the given rows ticked, delete, and "ok" in the confirm dialog. */
    static void deleteRows(Activity a, int... rows) {
        a.findViewById(R.id.tv_delete).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_delete).getVisibility());
        ListView lv = list(a, R.id.pullToRefreshListView_history);
        for (int row : rows) {
            View v = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(row, null, lv);
            v.findViewById(R.id.checkBox).performClick();
        }
        a.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_builder_first).performClick();
    }

    static CheckInsuranceActivity pickInsurer(CheckInsuranceActivity form, int row) {
        form.findViewById(R.id.rl_selectCompany).performClick();
        SelectInsuranceCompanyActivity pick = picker(form, SelectInsuranceCompanyActivity.class);
        tapRow(pick, R.id.lv_selectCompany, row);
        assertEquals(0, handBack(pick, form));
        return form;
    }

    // ---- the jobs ----

    /** Insurer, policy, ID and mark → the policy and claims tabs; the form is cleared but for the insurer. */
    @Test
    public void queryShowsPolicyAndClaims() {
        CheckInsuranceActivity form = pickInsurer(fromHome(R.id.ll2, CheckInsuranceActivity.class), 0);
        assertEquals("中国人民财产保险股份有限公司", text(form, R.id.tv_select_insurance));
        type(form, R.id.et_insurance, POLICY);
        type(form, R.id.et_card, ID);
        type(form, R.id.et_mark, "客户甲");
        form.findViewById(R.id.btn_submit).performClick();

        InsuranceInfoActivity info = next(form, InsuranceInfoActivity.class);
        assertEquals("车牌：京A12345    备注：客户甲", text(info, R.id.tv_carNo));
        LinearLayout base = (LinearLayout) info.findViewById(R.id.ll_base_info);
        assertEquals(4, base.getChildCount());
        assertEquals("投保人:张三", ((TextView) base.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        LinearLayout money = (LinearLayout) info.findViewById(R.id.ll_insuranceMoney);
        assertEquals("车损险保费2860.00元", ((TextView) ((LinearLayout) money.getChildAt(1).findViewById(R.id.ll_workspace))
                .getChildAt(0)).getText().toString());
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.ll_insuranceItems)).getChildCount());

        info.findViewById(R.id.rb_accident).performClick();
        assertEquals(1, ((ViewPager) info.findViewById(R.id.mViewPager)).getCurrentItem());
        LinearLayout claims = (LinearLayout) ((LinearLayout) info.findViewById(R.id.ll_accidents)).getChildAt(0);
        assertEquals(2, claims.getChildCount());
        assertEquals("理赔信息2", ((TextView) claims.getChildAt(1).findViewById(R.id.tv_accident)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_load).getVisibility());

        assertEquals("", text(form, R.id.et_insurance));
        assertEquals("中国人民财产保险股份有限公司", text(form, R.id.tv_select_insurance));
        assertEquals(1, SERVER.user(phone()).insurance.size());
    }

    /** The history lists the queries; a row opens its detail, fetched by id. */
    @Test
    public void historyRowOpensDetail() throws Exception {
        CheckInsuranceActivity form = fromHome(R.id.ll2, CheckInsuranceActivity.class);
        post("/insurance/search", "companyId", "2", "policyNo", POLICY2, "identification", ID2, "mark", "乙");
        post("/insurance/search", "companyId", "1", "policyNo", POLICY, "identification", ID, "mark", "甲");
        form.findViewById(R.id.public_top_bar_right_tv).performClick();
        CheckInsuranceHistoryActivity history = next(form, CheckInsuranceHistoryActivity.class);
        assertEquals(2, rows(list(history, R.id.pullToRefreshListView_history), 2));
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_delete).getVisibility());

        tapRow(history, R.id.pullToRefreshListView_history, 1); // the older row: no claims
        InsuranceInfoActivity info = next(history, InsuranceInfoActivity.class);
        assertTrue(waitFor(() -> text(info, R.id.tv_carNo).length() > 0));
        assertEquals("车牌：粤B67890    备注：乙", text(info, R.id.tv_carNo));
        assertEquals(1, ((LinearLayout) info.findViewById(R.id.ll_insuranceModifys)).getChildCount()); // "暂无数据"
        assertEquals(View.GONE, info.findViewById(R.id.tv_load).getVisibility());
        assertEquals(1, ((LinearLayout) info.findViewById(R.id.ll_accidents)).getChildCount());
    }

    // ---- the rules they rest on ----

    /** Each missing or malformed field stops the query with its message; nothing reaches the server. */
    @Test
    public void formChecksPolicyAndIdNumbers() {
        CheckInsuranceActivity form = fromHome(R.id.ll2, CheckInsuranceActivity.class);
        View submit = form.findViewById(R.id.btn_submit);
        assertEquals("请选择保险公司", toastAfter(submit));
        pickInsurer(form, 0);
        assertEquals("请输入保单号", toastAfter(submit));
        type(form, R.id.et_insurance, "PDAA-2016");
        assertEquals("请输入正确的保单号", toastAfter(submit));
        type(form, R.id.et_insurance, POLICY);
        assertEquals("请输入证件号", toastAfter(submit));
        type(form, R.id.et_card, "1101011980");
        assertEquals("请输入18位身份证号或9位组织机构代码证号！", toastAfter(submit));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, SERVER.user(phone()).insurance.size());
        type(form, R.id.et_card, "12345678X"); // 9 characters pass the form; the server finds no match
        assertEquals("证件号码与保单不符", toastAfter(submit));
    }

    /** A policy the insurer does not hold: the server's message, no result screen, no history row. */
    @Test
    public void unknownPolicyShowsMessage() {
        CheckInsuranceActivity form = pickInsurer(fromHome(R.id.ll2, CheckInsuranceActivity.class), 1);
        type(form, R.id.et_insurance, POLICY); // a policy of insurer 1, asked of insurer 2
        type(form, R.id.et_card, ID);
        assertEquals("未找到该保单，请核对保险公司和保单号", toastAfter(form.findViewById(R.id.btn_submit)));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(POLICY, text(form, R.id.et_insurance));
        assertEquals(0, SERVER.user(phone()).insurance.size());
    }

    /** Pages of 10 rows load on reaching the end, until an empty page says there is no more. */
    @Test
    public void historyPagesToTheEnd() throws Exception {
        CheckInsuranceActivity form = fromHome(R.id.ll2, CheckInsuranceActivity.class);
        for (int i = 0; i < 12; i++) post("/insurance/search", "companyId", "2", "policyNo", POLICY2, "identification", ID2, "mark", "第" + i);
        form.findViewById(R.id.public_top_bar_right_tv).performClick();
        CheckInsuranceHistoryActivity history = next(form, CheckInsuranceHistoryActivity.class);
        ListView lv = list(history, R.id.pullToRefreshListView_history);
        assertEquals(10, rows(lv, 10));
        scrollToEnd(history, lv);
        assertEquals(12, rows(lv, 12));
        ShadowToast.reset();
        scrollToEnd(history, lv);
        assertTrue(waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(12, rows(lv, 12));
        ShadowToast.reset();
        scrollToEnd(history, lv); // the end stays the end: nothing more is asked
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The search box filters by mark; the delete mode removes the ticked rows here and on the server. */
    @Test
    public void historySearchAndDeleteSelected() throws Exception {
        CheckInsuranceActivity form = fromHome(R.id.ll2, CheckInsuranceActivity.class);
        for (String mark : new String[]{"张先生", "李女士", "张女士"})
            post("/insurance/search", "companyId", "2", "policyNo", POLICY2, "identification", ID2, "mark", mark);
        form.findViewById(R.id.public_top_bar_right_tv).performClick();
        CheckInsuranceHistoryActivity history = next(form, CheckInsuranceHistoryActivity.class);
        ListView lv = list(history, R.id.pullToRefreshListView_history);
        assertEquals(3, rows(lv, 3));

        history.findViewById(R.id.rela_shwo_seach).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.rl_mark_serch).getVisibility());
        type(history, R.id.et_mark_serch, "张");
        ((EditText) history.findViewById(R.id.et_mark_serch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, rows(lv, 2));

        deleteRows(history, 0, 1);
        assertEquals(0, rows(lv, 0));
        assertEquals(View.GONE, history.findViewById(R.id.tv_delete).getVisibility());
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(history.isFinishing()); // back closes the search bar first
        assertEquals(View.GONE, history.findViewById(R.id.rl_mark_serch).getVisibility());
        List<Map<String, Object>> left = SERVER.user(phone()).insurance;
        assertEquals(1, left.size());
        assertEquals("李女士", left.get(0).get("mark"));
    }

    /** The form is kept as a draft when the screen goes, and a query from the restored draft works. */
    @Test
    public void draftRestored() {
        CheckInsuranceActivity form = fromHome(R.id.ll2, CheckInsuranceActivity.class);
        ActivityController<?> first = built;
        pickInsurer(form, 0);
        type(form, R.id.et_insurance, POLICY);
        type(form, R.id.et_card, ID);
        type(form, R.id.et_mark, "草稿");
        first.pause().stop().destroy();

        CheckInsuranceActivity again = Robolectric.buildActivity(CheckInsuranceActivity.class).setup().get();
        assertEquals("中国人民财产保险股份有限公司", text(again, R.id.tv_select_insurance));
        assertEquals(POLICY, text(again, R.id.et_insurance));
        assertEquals(ID, text(again, R.id.et_card));
        assertEquals("草稿", text(again, R.id.et_mark));
        again.findViewById(R.id.btn_submit).performClick();
        next(again, InsuranceInfoActivity.class);
        assertEquals("草稿", SERVER.user(phone()).insurance.get(0).get("mark"));
    }
}
