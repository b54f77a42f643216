/*
 * Exercises the car valuation form and its history against the stub server: the chained pickers
 * for model and region, the month dialog, the mileage rules, the draft kept in CacheUtil, and
 * history paging, search and deletion. Tests enter through fromHome and walk the screens with the
 * navigation helpers statically imported from InsuranceTest (picker, tapRow, handBack, next, rows,
 * toastAfter). Each checks both what the screens show and what the server stored for the logged-in
 * phone. fill is the shared path through every picker and is used wherever a complete form is
 * needed.
 */
package com.jalmetro;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalmetro.activity.CheckEvaluateActivity;
import com.jalmetro.activity.CheckEvaluateHistoryActivity;
import com.jalmetro.activity.SelectBrandActivity;
import com.jalmetro.activity.SelectCarModelActivity;
import com.jalmetro.activity.SelectCarSerialActivity;
import com.jalmetro.activity.SelectCitiesActivity;
import com.jalmetro.activity.SelectProvsActivity;
import com.jalmetro.entity.CacheCheckEvaluateEntity;
import com.jalmetro.utils.CacheUtil;
import com.jalmetro.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import static com.jalmetro.InsuranceTest.built;
import static com.jalmetro.InsuranceTest.count;
import static com.jalmetro.InsuranceTest.deleteRows;
import static com.jalmetro.InsuranceTest.fromHome;
import static com.jalmetro.InsuranceTest.handBack;
import static com.jalmetro.InsuranceTest.list;
import static com.jalmetro.InsuranceTest.next;
import static com.jalmetro.InsuranceTest.phone;
import static com.jalmetro.InsuranceTest.picker;
import static com.jalmetro.InsuranceTest.post;
import static com.jalmetro.InsuranceTest.rows;
import static com.jalmetro.InsuranceTest.scrollToEnd;
import static com.jalmetro.InsuranceTest.settle;
import static com.jalmetro.InsuranceTest.tapRow;
import static com.jalmetro.InsuranceTest.text;
import static com.jalmetro.InsuranceTest.toastAfter;
import static com.jalmetro.InsuranceTest.type;
import static com.jalmetro.StubServerSupport.SERVER;
import static com.jalmetro.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Valuation and valuation history, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ValuationTest {
    static {
        // Reading SERVER loads StubServerSupport, whose start() sets the appUrl system property.
        SERVER.baseUrl(); // appUrl is set before UrlData loads
    }

    /** Model (brand → serial → model rows), region (province → city rows) and month through the app's pickers. */
    static void fill(CheckEvaluateActivity form, int model, int province, int city, int month, String mileage) {
        // Brand row 0 and serial row 0 are fixed; only the model row is chosen by the caller, e.g.
        // 0 for 2015款 A4L 35 TFSI 自动标准型 and 1 for 2017款 A4L 40 TFSI 进取型.
        form.findViewById(R.id.rl_brand).performClick();
        SelectBrandActivity brand = picker(form, SelectBrandActivity.class);
        tapRow(brand, R.id.lv_data, 0); // 奥迪
        SelectCarSerialActivity serial = picker(brand, SelectCarSerialActivity.class);
        tapRow(serial, R.id.lv_selectCompany, 0); // 奥迪A4L
        SelectCarModelActivity models = picker(serial, SelectCarModelActivity.class);
        tapRow(models, R.id.lv_selectCompany, model);
        // The model chain hands back through each screen in turn, each with result code 1, until
        // the form receives the pick.
        assertEquals(1, handBack(models, serial));
        assertEquals(1, handBack(serial, brand));
        assertEquals(1, handBack(brand, form));

        form.findViewById(R.id.rl_city).performClick();
        SelectProvsActivity provs = picker(form, SelectProvsActivity.class);
        tapRow(provs, R.id.lv_selectCompany, province);
        SelectCitiesActivity cities = picker(provs, SelectCitiesActivity.class);
        tapRow(cities, R.id.lv_selectCompany, city);
        // The region chain hands back with result code 0 both times, yet the form still shows the
        // city, as valuationShowsComputedPrices checks.
        assertEquals(0, handBack(cities, provs));
        assertEquals(0, handBack(provs, form));

        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // the month picker reads the device clock
        form.findViewById(R.id.rl_time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.np_month)).setValue(month);
        d.findViewById(R.id.tv_confirm).performClick();
        type(form, R.id.et_mileage, mileage);
    }

    /**
     * Finds a NumberPicker's inner child by its android id name, such as "decrement", so a click
     * steps the picker as a user would; setValue does not notify the picker's value-change
     * listener.
     */
    static View pickerButton(Dialog d, int picker, String which) {
        return d.findViewById(picker).findViewById(Resources.getSystem().getIdentifier(which, "id", "android"));
    }

    // ---- the jobs ----

    /** Model, region, month and mileage → the computed prices on the result screen. */
    @Test
    public void valuationShowsComputedPrices() {
        // ll3 is the home page entry that leads to the valuation form.
        CheckEvaluateActivity form = fromHome(R.id.ll3, CheckEvaluateActivity.class);
        fill(form, 0, 1, 1, 6, "3.5"); // 2015款 A4L, 广东 深圳, June of its model year (2015)
        assertEquals("2015款 A4L 35 TFSI 自动标准型", text(form, R.id.tv_brand));
        assertEquals("深圳", text(form, R.id.tv_city));
        assertEquals("2015-06", text(form, R.id.tv_time_value));
        form.findViewById(R.id.btn_submit).performClick();

        CheckEvaluateHistoryActivity result = next(form, CheckEvaluateHistoryActivity.class);
        // The server's stored row supplies goodPrice and dealerBuyPrice, so those are compared
        // with what the server computed; only the new-car price 31.58 is a fixed number.
        Map<String, Object> row = SERVER.user(phone()).valuations.get(0);
        ListView lv = list(result, R.id.pullToRefreshListView_history);
        assertEquals(1, count(lv));
        // getView on the wrapped adapter builds row 0's view directly, with no header row in front
        // of it.
        View shown = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        assertEquals("深圳  3.5万公里", ((TextView) shown.findViewById(R.id.tv_city_mileage)).getText().toString());
        assertEquals("2015年06月 上牌", ((TextView) shown.findViewById(R.id.tv_regDate)).getText().toString());
        assertEquals("31.58", ((TextView) shown.findViewById(R.id.tv_price)).getText().toString());
        String good = ((TextView) shown.findViewById(R.id.tv_goodPrice)).getText().toString();
        assertEquals(row.get("goodPrice"), good);
        assertEquals(row.get("dealerBuyPrice"), ((TextView) shown.findViewById(R.id.tv_dealerBuyPrice)).getText().toString());
        // The good price must lie strictly between 0 and the new-car price.
        assertTrue(Double.parseDouble(good) > 0 && Double.parseDouble(good) < 31.58);

        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_evaluate).getVisibility());
        result.findViewById(R.id.ll_evaluate).performClick(); // "all valuations"
        // The link hides once all valuations are loaded; there is still only the one row.
        assertTrue(waitFor(() -> result.findViewById(R.id.ll_evaluate).getVisibility() == View.GONE));
        assertEquals(1, rows(lv, 1));
    }

    /** The history of valuations, searched by model name. */
    @Test
    public void historySearchByModel() throws Exception {
        CheckEvaluateActivity form = fromHome(R.id.ll3, CheckEvaluateActivity.class);
        // Three rows posted straight to the server; two use model 2001, the 卡罗拉, so the search
        // below expects 2 rows.
        post("/valuation/search", "modelId", "2001", "zone", "101", "regDate", "2017-03", "mile", "2");
        post("/valuation/search", "modelId", "1002", "zone", "201", "regDate", "2018-01", "mile", "5");
        post("/valuation/search", "modelId", "2001", "zone", "202", "regDate", "2019-11", "mile", "1.2");
        form.findViewById(R.id.public_top_bar_right_tv).performClick();
        CheckEvaluateHistoryActivity history = next(form, CheckEvaluateHistoryActivity.class);
        ListView lv = list(history, R.id.pullToRefreshListView_history);
        assertEquals(3, rows(lv, 3));
        // The row list is edited while holding SERVER's lock.
        synchronized (SERVER) {
            SERVER.user(phone()).valuations.get(1).remove("regDate"); // a row without its date
        }
        history.findViewById(R.id.iv_mark_serch).performClick(); // reload
        // Waits for the reload to show the dated-less row; getItem(2) goes through the header
        // wrapper, so it is the wrapped adapter's row 1.
        assertTrue(waitFor(() -> count(lv) == 3 && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() != null
                && ((com.jalmetro.entity.ValuationSearchEntity.ValuationSearchData) lv.getAdapter().getItem(2)).getRegDate() == null));
        android.widget.ListAdapter shownRows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Row 0's view is passed back as the recycled view for row 1, so the date field must be
        // emptied rather than keep row 0's text.
        View recycled = shownRows.getView(1, shownRows.getView(0, null, lv), lv);
        assertEquals("", ((TextView) recycled.findViewById(R.id.tv_regDate)).getText().toString());

        history.findViewById(R.id.rela_shwo_seach).performClick();
        type(history, R.id.et_mark_serch, "卡罗拉");
        ((EditText) history.findViewById(R.id.et_mark_serch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, rows(lv, 2));
        View first = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        assertEquals("2016款 卡罗拉 1.2T CVT GL", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
    }

    // ---- the rules they rest on ----

    /** Each empty field has its message; the mileage must be a number under 100 (万公里). */
    @Test
    public void formAndMileageChecks() {
        CheckEvaluateActivity form = fromHome(R.id.ll3, CheckEvaluateActivity.class);
        View submit = form.findViewById(R.id.btn_submit);
        // With nothing chosen, the first check to fail is the model.
        assertEquals("请选择车型品牌", toastAfter(submit));
        CacheCheckEvaluateEntity draft = new CacheCheckEvaluateEntity();
        draft.setCarModel("2016款 卡罗拉 1.2T CVT GL");
        draft.setBrandId("2001");
        draft.setYear("2016");
        draft.setArea("广州");
        draft.setCityId("201");
        draft.setTime("2018-04");
        // A complete draft without mileage is written as JSON; the activity built next restores
        // it, so only the mileage checks remain.
        CacheUtil.getInstance(form).setCheckEvaluateInfo(GsonUtil.objectToJson(draft));
        CheckEvaluateActivity again = Robolectric.buildActivity(CheckEvaluateActivity.class).setup().get();
        submit = again.findViewById(R.id.btn_submit);
        assertEquals("请输入行驶里程", toastAfter(submit));
        // 3万 is not a number.
        type(again, R.id.et_mileage, "3万");
        assertEquals("请输入正确的行驶里程", toastAfter(submit));
        // 100 is refused, so the limit excludes 100 itself.
        type(again, R.id.et_mileage, "100");
        assertEquals("里程单位为【万公里】", toastAfter(submit));
        // None of the refused submissions reached the server.
        assertEquals(0, SERVER.user(phone()).valuations.size());
        type(again, R.id.et_mileage, "99.5");
        submit.performClick();
        next(again, CheckEvaluateHistoryActivity.class);
        // The accepted mileage is stored as typed.
        assertEquals("99.5", SERVER.user(phone()).valuations.get(0).get("mileage"));
    }

    /** The month comes back zero-padded; in the current year no later month can be chosen. */
    @Test
    public void monthHandedBack() {
        fromHome(R.id.ll3, CheckEvaluateActivity.class);
        // Last year's 15 June, at midnight in GMT+8, is a fixed today whose year is also the
        // picker's maximum.
        int year = LocalDate.now().getYear() - 1;
        SystemClock.setCurrentTimeMillis(LocalDate.of(year, 6, 15).atStartOfDay(ZoneId.of("GMT+8")).toInstant().toEpochMilli());
        CheckEvaluateActivity form = Robolectric.buildActivity(CheckEvaluateActivity.class).setup().get(); // today: 15 June
        form.findViewById(R.id.rl_time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker years = (NumberPicker) d.findViewById(R.id.np_year);
        NumberPicker months = (NumberPicker) d.findViewById(R.id.np_month);
        assertEquals(year, years.getMaxValue());
        // The month opens at today's month and cannot go past it in the current year.
        assertEquals(6, months.getValue());
        assertEquals(6, months.getMaxValue());
        // Stepping the year down by its button lifts the month limit to 12.
        pickerButton(d, R.id.np_year, "decrement").performClick();
        assertEquals(12, months.getMaxValue());
        months.setValue(9);
        d.findViewById(R.id.tv_confirm).performClick();
        // The month comes back zero-padded, as "-09".
        assertEquals((year - 1) + "-09", text(form, R.id.tv_time_value));

        form.findViewById(R.id.rl_time).performClick(); // opens at the shown month; cancel keeps it
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(year - 1, ((NumberPicker) again.findViewById(R.id.np_year)).getValue());
        assertEquals(9, ((NumberPicker) again.findViewById(R.id.np_month)).getValue());
        // Cancel leaves the form's month as it was.
        again.findViewById(R.id.tv_cancel).performClick();
        assertEquals((year - 1) + "-09", text(form, R.id.tv_time_value));
    }

    /** A picker left without a pick (result code 0, no data) changes nothing on the form. */
    @Test
    public void pickerLeftWithoutPickKeepsForm() {
        CheckEvaluateActivity form = fromHome(R.id.ll3, CheckEvaluateActivity.class);
        form.findViewById(R.id.rl_city).performClick();
        SelectProvsActivity provs = picker(form, SelectProvsActivity.class);
        tapRow(provs, R.id.lv_selectCompany, 0);
        SelectCitiesActivity cities = picker(provs, SelectCitiesActivity.class);
        // The top-bar back leaves the city picker with result code 0, and the province picker
        // stays open instead of closing with it.
        cities.findViewById(R.id.public_top_bar_left_ll_iv).performClick();
        assertEquals(0, handBack(cities, provs));
        assertTrue(!provs.isFinishing());
        provs.findViewById(R.id.public_top_bar_left_ll_iv).performClick();
        assertEquals(0, handBack(provs, form));
        form.findViewById(R.id.rl_brand).performClick();
        SelectBrandActivity brand = picker(form, SelectBrandActivity.class);
        brand.findViewById(R.id.public_top_bar_left_ll_iv).performClick();
        assertEquals(0, handBack(brand, form));
        // Both backed-out pickers left the form empty, so submitting still fails on the model
        // first.
        assertEquals("", text(form, R.id.tv_city));
        assertEquals("", text(form, R.id.tv_brand));
        assertEquals("请选择车型品牌", toastAfter(form.findViewById(R.id.btn_submit)));
    }

    /** Pages of 10 load on reaching the end until an empty page; ticked rows are deleted here and on the server. */
    @Test
    public void historyPagesAndDeletesSelected() throws Exception {
        CheckEvaluateActivity form = fromHome(R.id.ll3, CheckEvaluateActivity.class);
        // Twelve rows with mileage 0 to 11, all for model 1001.
        for (int i = 0; i < 12; i++) post("/valuation/search", "modelId", "1001", "zone", "101", "regDate", "2016-05", "mile", "" + i);
        form.findViewById(R.id.public_top_bar_right_tv).performClick();
        CheckEvaluateHistoryActivity history = next(form, CheckEvaluateHistoryActivity.class);
        ListView lv = list(history, R.id.pullToRefreshListView_history);
        // The first page holds 10 rows; reaching the end fetches the other 2.
        assertEquals(10, rows(lv, 10));
        scrollToEnd(history, lv);
        assertEquals(12, rows(lv, 12));
        ShadowToast.reset();
        // The third request returns an empty page, which is shown as 没有更多了.
        scrollToEnd(history, lv);
        assertTrue(waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        scrollToEnd(history, lv); // the end stays the end: nothing more is asked
        settle();
        // No toast after settling shows that no further request was made.
        assertEquals(0, ShadowToast.shownToastCount());

        deleteRows(history, 0, 11); // the newest (mileage 11) and the oldest (0)
        assertEquals(10, rows(lv, 10));
        // The server holds 10 rows as well, none with mileage 11 or 0.
        assertEquals(10, SERVER.user(phone()).valuations.size());
        for (Map<String, Object> row : SERVER.user(phone()).valuations)
            assertTrue(!row.get("mileage").equals("11") && !row.get("mileage").equals("0"));
    }

    /** The form is kept as a draft and restored; a query from it clears month, mileage and the draft. */
    @Test
    public void draftRestoredThenClearedByQuery() {
        CheckEvaluateActivity form = fromHome(R.id.ll3, CheckEvaluateActivity.class);
        // The controller that fromHome built, so that this first form can be taken through pause,
        // stop and destroy before a second is built.
        ActivityController<?> first = built;
        fill(form, 1, 0, 0, 3, "1.8"); // 2017款 A4L, 北京 北京, March 2017
        first.pause().stop().destroy();

        ActivityController<CheckEvaluateActivity> second = Robolectric.buildActivity(CheckEvaluateActivity.class).setup();
        CheckEvaluateActivity again = second.get();
        assertEquals("2017款 A4L 40 TFSI 进取型", text(again, R.id.tv_brand));
        assertEquals("北京", text(again, R.id.tv_city));
        assertEquals("2017-03", text(again, R.id.tv_time_value));
        assertEquals("1.8", text(again, R.id.et_mileage));
        again.findViewById(R.id.btn_submit).performClick();
        next(again, CheckEvaluateHistoryActivity.class);
        assertEquals("2017-03", SERVER.user(phone()).valuations.get(0).get("regDate"));
        // After the query, the same form has its month and mileage emptied.
        assertEquals("", text(again, R.id.tv_time_value));
        assertEquals("", text(again, R.id.et_mileage));
        second.pause().stop().destroy();
        // A new form still gets the model back but no month, so the model survives the query while
        // month and mileage do not.
        CheckEvaluateActivity third = Robolectric.buildActivity(CheckEvaluateActivity.class).setup().get();
        assertEquals("2017款 A4L 40 TFSI 进取型", text(third, R.id.tv_brand));
        assertEquals("", text(third, R.id.tv_time_value));
    }
}
