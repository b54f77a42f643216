package com.jalmetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetro.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreInsvalTest {
    static { StubServerSupport.SERVER.toString(); }

    static void shot(Activity a, String name) throws Exception {
        StubServerSupport.waitFor(() -> true);
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/build-insval/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent[] box = new Intent[1];
        StubServerSupport.waitFor(() -> (box[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (box[0] == null) throw new AssertionError("nothing started from " + from);
        if (!box[0].getComponent().getClassName().equals(c.getName())) throw new AssertionError("started " + box[0]);
        return Robolectric.buildActivity(c, box[0]).setup().get();
    }

    static void pick(Activity child, Activity parent) {
        int code = shadowOf(child).getResultCode();
        Intent data = shadowOf(child).getResultIntent();
        System.out.println("RESULT " + child.getClass().getSimpleName() + " code=" + code + " data=" + data + " finishing=" + child.isFinishing());
        shadowOf(parent).getNextStartedActivity();
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, code, data);
    }

    static void tapRow(Activity a, int listId, int row) {
        ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        StubServerSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row + 1);
        lv.performItemClick(null, row + 1, 0);
    }

    static void toast() {
        StubServerSupport.waitFor(() -> false);
    }

    @Test
    public void explore() throws Exception {
        StubServerSupport.loggedInUser("100");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainFrameActivity main = next(login, MainFrameActivity.class);
        StubServerSupport.waitFor(() -> main.findViewById(R.id.ll2) != null);
        shot(main, "00_main");
        main.findViewById(R.id.ll2).performClick();
        CheckInsuranceActivity ins = next(main, CheckInsuranceActivity.class);
        shot(ins, "01_insurance_form");
        ins.findViewById(R.id.rl_selectCompany).performClick();
        SelectInsuranceCompanyActivity sel = Robolectric.buildActivity(SelectInsuranceCompanyActivity.class,
                shadowOf(ins).peekNextStartedActivityForResult().intent).setup().get();
        StubServerSupport.waitFor(() -> ((PullToRefreshListView) sel.findViewById(R.id.lv_selectCompany)).getRefreshableView().getAdapter() != null);
        shot(sel, "02_insurers");
        tapRow(sel, R.id.lv_selectCompany, 0);
        pick(sel, ins);
        ((EditText) ins.findViewById(R.id.et_insurance)).setText("PDAA201611010000001");
        ((EditText) ins.findViewById(R.id.et_card)).setText("110101198001011234");
        ((EditText) ins.findViewById(R.id.et_mark)).setText("客户甲");
        shot(ins, "03_insurance_filled");
        ins.findViewById(R.id.btn_submit).performClick();
        InsuranceInfoActivity info = next(ins, InsuranceInfoActivity.class);
        shot(info, "04_info_policy");
        info.findViewById(R.id.rb_accident).performClick();
        shot(info, "05_info_claims");
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());

        // unknown policy
        ((EditText) ins.findViewById(R.id.et_insurance)).setText("PDAA000");
        ((EditText) ins.findViewById(R.id.et_card)).setText("110101198001011234");
        ins.findViewById(R.id.btn_submit).performClick();
        StubServerSupport.waitFor(() -> "未找到该保单，请核对保险公司和保单号".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("TOAST unknown " + ShadowToast.getTextOfLatestToast());

        // history
        ins.findViewById(R.id.public_top_bar_right_tv).performClick();
        CheckInsuranceHistoryActivity hist = next(ins, CheckInsuranceHistoryActivity.class);
        StubServerSupport.waitFor(() -> ((PullToRefreshListView) hist.findViewById(R.id.pullToRefreshListView_history)).getRefreshableView().getAdapter() != null);
        shot(hist, "06_ins_history");
        tapRow(hist, R.id.pullToRefreshListView_history, 0);
        InsuranceInfoActivity info2 = next(hist, InsuranceInfoActivity.class);
        StubServerSupport.waitFor(() -> ((TextView) info2.findViewById(R.id.tv_carNo)).getText().length() > 0);
        shot(info2, "07_info_by_id");
    }

    static <T extends Activity> T child(Activity parent, Class<T> c) {
        Intent i = shadowOf(parent).peekNextStartedActivityForResult().intent;
        if (!i.getComponent().getClassName().equals(c.getName())) throw new AssertionError("started " + i);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void exploreValuation() throws Exception {
        StubServerSupport.loggedInUser("100");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainFrameActivity main = next(login, MainFrameActivity.class);
        StubServerSupport.waitFor(() -> main.findViewById(R.id.ll3) != null);
        main.findViewById(R.id.ll3).performClick();
        CheckEvaluateActivity ev = next(main, CheckEvaluateActivity.class);
        shot(ev, "10_eval_form");
        ev.findViewById(R.id.rl_brand).performClick();
        SelectBrandActivity brand = child(ev, SelectBrandActivity.class);
        tapRow(brand, R.id.lv_data, 0);
        shot(brand, "11_brands");
        SelectCarSerialActivity serial = child(brand, SelectCarSerialActivity.class);
        tapRow(serial, R.id.lv_selectCompany, 0);
        shot(serial, "12_serials");
        SelectCarModelActivity model = child(serial, SelectCarModelActivity.class);
        tapRow(model, R.id.lv_selectCompany, 0);
        shot(model, "13_models");
        pick(model, serial);
        pick(serial, brand);
        pick(brand, ev);
        ev.findViewById(R.id.rl_city).performClick();
        SelectProvsActivity provs = child(ev, SelectProvsActivity.class);
        tapRow(provs, R.id.lv_selectCompany, 1);
        shot(provs, "14_provs");
        SelectCitiesActivity cities = child(provs, SelectCitiesActivity.class);
        tapRow(cities, R.id.lv_selectCompany, 1);
        shot(cities, "15_cities");
        pick(cities, provs);
        pick(provs, ev);
        ev.findViewById(R.id.rl_time).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shot_dialog(d, "16_month_dialog");
        ((android.widget.NumberPicker) d.findViewById(R.id.np_year)).setValue(2016);
        ((android.widget.NumberPicker) d.findViewById(R.id.np_month)).setValue(6);
        d.findViewById(R.id.tv_confirm).performClick();
        ((EditText) ev.findViewById(R.id.et_mileage)).setText("3.5");
        shot(ev, "17_eval_filled");
        ev.findViewById(R.id.btn_submit).performClick();
        CheckEvaluateHistoryActivity res = next(ev, CheckEvaluateHistoryActivity.class);
        shot(res, "18_eval_result");
        shot(ev, "19_eval_form_after");
        View footer = res.findViewById(R.id.ll_evaluate);
        footer.performClick();
        StubServerSupport.waitFor(() -> false);
        shot(res, "20_eval_history");
    }

    static void shot_dialog(android.app.Dialog d, String name) throws Exception {
        StubServerSupport.waitFor(() -> true);
        View v = d.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/build-insval/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
