package com.jalmetro;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.jalmetro.activity.CheckInspectionCarActivity;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MyMessageActivity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.widget.DialogBuilder;
import com.jalmetro.widget.LoadProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Rules of the shared pieces (dialogs, JSON, expired token) that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    static final stubserver.StubServer SERVER = StubServerSupport.SERVER;

    private CheckInspectionCarActivity screen() {
        StubServerSupport.freshStart();
        return Robolectric.buildActivity(CheckInspectionCarActivity.class).setup().get();
    }

    /** First label answers which=1, second which=2; each click closes the dialog; one builder makes two dialogs. */
    @Test
    public void dialogBuilderButtonsAndSelfDismiss() {
        CheckInspectionCarActivity a = screen();
        final List<Integer> clicks = new ArrayList<>();
        DialogBuilder builder = new DialogBuilder(a);
        builder.setTitle(R.string.title_info);
        builder.setMessage("确定删除所选记录吗？");
        builder.setCheckBox("不再提醒");
        CheckBox cb = (CheckBox) builder.getView(R.id.cb);
        builder.setButtons("取消", "确定", (d, which) -> clicks.add(which));

        Dialog first = builder.create();
        first.show();
        assertSame(cb, first.findViewById(R.id.cb));
        first.findViewById(R.id.dialog_builder_first).performClick();
        assertFalse(first.isShowing());

        Dialog second = builder.create();
        second.show();
        second.findViewById(R.id.dialog_builder_second).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
        assertEquals(List.of(1, 2), clicks);

        builder.setOneButton("我知道了", (d, which) -> clicks.add(which));
        Dialog one = builder.create();
        one.show();
        assertFalse(one.findViewById(R.id.dialog_builder_second).isShown());
        one.findViewById(R.id.dialog_builder_first).performClick();
        assertFalse(one.isShowing());
        assertEquals(List.of(1, 2, 1), clicks);
    }

    /** create() is one dialog (RegisterActivity asks create().isShowing()); remove() closes it. */
    @Test
    public void loadProgressDialogIsOneDialog() {
        CheckInspectionCarActivity a = screen();
        LoadProgressDialog load = a.LoadDialog;
        assertSame(load.create(), load.create());
        a.showProgress(a, "正在加载…");
        assertTrue(load.create().isShowing());
        a.showProgress(a, "正在提交…");
        assertTrue(load.create().isShowing());
        a.dismissProgress();
        assertFalse(load.create().isShowing());
        load.remove();
        assertFalse(load.create().isShowing());
    }

    /** Bad or empty JSON gives null, which the callers test for. */
    @Test
    public void gsonUtilNullOnBadJson() {
        assertNull(GsonUtil.fromJson("<html>502 Bad Gateway</html>", CodeEntity.class));
        assertNull(GsonUtil.fromJson("", CodeEntity.class));
        assertNull(GsonUtil.fromJson(null, CodeEntity.class));
        CodeEntity ok = GsonUtil.fromJson("{\"code\":\"0\",\"msg\":\"\",\"data\":\"A1\"}", CodeEntity.class);
        assertEquals("A1", ok.getData());
        assertEquals("{\"code\":\"0\"}", GsonUtil.objectToJson(GsonUtil.fromJson("{\"code\":\"0\"}", CodeEntity.class)));
    }

    /** J6: an answer whose msg holds token_no toasts it and opens the login screen with tokenResponse=no. */
    @Test
    public void expiredTokenOpensLogin() {
        StubServerSupport.loggedInUser("10");
        MyPreference pref = MyPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        SERVER.expireToken(pref.getToken());
        MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        assertTrue(StubServerSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("no", next[0].getStringExtra("tokenResponse"));
        String token_no = a.getString(R.string.token_no);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(token_no));
    }
}
