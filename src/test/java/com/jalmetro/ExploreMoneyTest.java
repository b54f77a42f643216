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
import com.jalmetro.activity.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreMoneyTest {
    static final stubserver.StubServer SERVER = StubServerSupport.SERVER;

    static void shot(Activity a, String name) throws Exception {
        StubServerSupport.waitFor(() -> true);
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/build-money/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static Intent nextIntent(Activity from) {
        Intent[] box = new Intent[1];
        StubServerSupport.waitFor(() -> (box[0] = shadowOf(from).getNextStartedActivity()) != null);
        System.out.println("STARTED from " + from.getClass().getSimpleName() + ": " + box[0]);
        return box[0];
    }

    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        StubServerSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void balanceRecharge() throws Exception {
        String phone = StubServerSupport.loggedInUser("50.00");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent i = nextIntent(login);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, i).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        settle();
        shot(main, "mine");
        main.findViewById(R.id.tv_balance).performClick();
        ActivityController<BalanceActivity> bc = Robolectric.buildActivity(BalanceActivity.class, nextIntent(main)).setup();
        BalanceActivity bal = bc.get();
        settle();
        System.out.println("BALANCE shows " + ((TextView) bal.findViewById(R.id.tv_balance)).getText());
        shot(bal, "balance");
        bal.findViewById(R.id.public_top_bar_right_tv).performClick();
        MyBalanceActivity hist = Robolectric.buildActivity(MyBalanceActivity.class, nextIntent(bal)).setup().get();
        settle();
        shot(hist, "history");
        ListView lv = ((PullToRefreshListView) hist.findViewById(R.id.pullToRefreshListView_mybalance)).getRefreshableView();
        System.out.println("HIST count " + lv.getCount() + " toast " + ShadowToast.getTextOfLatestToast());

        bal.findViewById(R.id.btn_recharge).performClick();
        Intent ri = shadowOf(bal).getNextStartedActivityForResult().intent;
        System.out.println("RECHARGE intent " + ri + " extras " + ri.getExtras());
        RechargeActivity rc = Robolectric.buildActivity(RechargeActivity.class, ri).setup().get();
        shot(rc, "recharge");
        ((EditText) rc.findViewById(R.id.et_rechargePrice)).setText("");
        rc.findViewById(R.id.btn_ok).performClick();
        settle();
        System.out.println("EMPTY toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) rc.findViewById(R.id.et_rechargePrice)).setText("100");
        rc.findViewById(R.id.btn_ok).performClick();
        settle();
        System.out.println("ALIPAY toast " + ShadowToast.getTextOfLatestToast() + " finishing " + rc.isFinishing());
        shot(rc, "recharge_alipay_unpaid");
        rc.findViewById(R.id.checkBox_wx).performClick();
        ((EditText) rc.findViewById(R.id.et_rechargePrice)).setText("37.50");
        rc.findViewById(R.id.btn_ok).performClick();
        settle();
        System.out.println("WX toast " + ShadowToast.getTextOfLatestToast() + " finishing " + rc.isFinishing());
        System.out.println("SERVER balance " + SERVER.user(phone).balance);
    }
}
