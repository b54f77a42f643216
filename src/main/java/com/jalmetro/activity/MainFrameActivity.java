/*
 * Hosts four fragments in a ViewPager driven by four tab views, with page indices 0 to 3 fixed by
 * the order initFragments adds them. onCreate reads the launch extra, builds the fragments, finds
 * the views and wires the adapter, in that order because each step uses fields the previous one
 * filled. Tab taps, the back key and activity results are routed to particular fragments by index
 * and cast. SearchFragment's edit callback brings up a custom KeyboardUtil keyboard, and the back
 * key then checks whether it is visible. Leaving the app takes two back presses within two
 * seconds.
 */
package com.jalmetro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrorix.keyboard.KeyboardUtil;
import com.jalmetro.R;
import com.jalmetro.activity.fragment.MainFragment;
import com.jalmetro.activity.fragment.MineFragment;
import com.jalmetro.activity.fragment.RecordFragment;
import com.jalmetro.activity.fragment.SearchFragment;
import com.jalmetro.adapter.MainAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.base.MainApplication;
import com.jalmetro.listener.MainChangeListener;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * <p/>
 * function : 切换fragment框架页
 */
public class MainFrameActivity extends BaseActivity implements
        View.OnClickListener, SearchFragment.OnEditText, KeyboardUtil.KeyboardListener {
    /**
     * The four tab views. Their clicks map to page 0 (tv_main), page 1 through the notice dialog
     * (tv_search), page 2 (tv_record) and page 3 (tv_mine).
     */
    private TextView tvMain, tvSearch, tvRecord, tvMine;//切换tab按钮
    public ViewPager mViewPager;
    private MainFragment mainFragment;
    private SearchFragment searchFragment;
    private MineFragment mineFragment;
    /**
     * Launch extra key_type. It is null when absent, which leaves the pager on page 0.
     */
    private String mType;
    /**
     * Page list handed to MainAdapter, where index i is pager page i. The casts elsewhere (1 to
     * SearchFragment, 2 to RecordFragment, 3 to MineFragment) assume adapter.fragments keeps this
     * order.
     */
    public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    public MainAdapter adapter = null;
    private RecordFragment recordFragment;
    /**
     * Null until the first onEditClicked, which replaces it on every call. onKeyDown reads it to
     * decide whether back hides the keyboard or counts toward exit.
     */
    public KeyboardUtil keyboardUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        // The order matters: setView reads mType from getIntents, passes mFragments from
        // initFragments to the adapter and uses the views found by getView.
        getIntents();
        initFragments();
        getView();
        setView();
    }

    /**
     * 获取意图intent
     */
    private void getIntents() {
        // Any exception is printed and swallowed, so mType stays null and the pager opens on its
        // first page.
        try {
            mType = getIntent().getStringExtra("key_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化fragments
     */
    private void initFragments() {
        // Clearing first keeps the list at exactly four pages if this runs again.
        mFragments.clear();
        mainFragment = new MainFragment();
        mFragments.add(mainFragment);
        searchFragment = new SearchFragment();
        // Registers this activity for SearchFragment's edit callback, which lands in
        // onEditClicked.
        searchFragment.setOnEditText(this);
        mFragments.add(searchFragment);
        recordFragment = new RecordFragment();
        mFragments.add(recordFragment);
        mineFragment = new MineFragment();
        mFragments.add(mineFragment);
    }

    /**
     * 初始化控件
     */
    private void getView() {
        tvMain = (TextView) getView(R.id.tv_main);
        tvSearch = (TextView) getView(R.id.tv_search);
        tvRecord = (TextView) getView(R.id.tv_record);
        tvMine = (TextView) getView(R.id.tv_mine);
        mViewPager = (ViewPager) getView(R.id.main_pager);
    }

    /**
     * 给控件赋值
     */
    private void setView() {
        // The pager's page count and order come from mFragments as given to the adapter here.
        adapter = new MainAdapter(getSupportFragmentManager(), mFragments, this);
        mViewPager.setAdapter(adapter);
        // Page changes, whether from swipes or setCurrentItem, are passed to MainChangeListener
        // together with the four tab views.
        mViewPager.setOnPageChangeListener(new MainChangeListener(tvMain, tvSearch, tvRecord, tvMine));
        // Only "value_record" opens the record page (index 2). Null or any other value stays on
        // page 0. Switched after the first layout: a page built inside the pager's first measure
        // would run the record page's own fragment transactions inside this one (recursive entry).
        if (mType != null && mType.equals("value_record")) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(2, true);
                }
            });
        }
        tvMain.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
        tvMine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.tv_search:
                // The search tab does not switch directly; showDialogMessage decides whether a
                // notice dialog comes first.
                showDialogMessage();//显示查询须知 提示框
                break;
            case R.id.tv_record:
                mViewPager.setCurrentItem(2, true);
                break;
            case R.id.tv_mine:
                // The page switch comes before the refresh, and getBalance runs on every tap, even
                // when page 3 is already showing.
                mViewPager.setCurrentItem(3, true);
                ((MineFragment) adapter.fragments.get(3)).getBalance();//每次点击我的都会刷新数据
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;// 双击退出应用

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. On the record page it is handed to RecordFragment.
        // Elsewhere a visible custom keyboard is hidden first; otherwise it counts toward
        // double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mViewPager.getCurrentItem() == 2) {//在记录页点击back键 将提交点击效果传递到recordFragment
                ((RecordFragment) adapter.fragments.get(2)).bank();
            } else if (null == keyboardUtil) {
                backApp();
            } else if (View.VISIBLE == keyboardUtil.getRlKeyBoardVISIBLE()) {
                keyboardUtil.hideKeyboard();
            } else {
                backApp();
            }
            return true;
        }
        return false;
    }

    /**
     * 两秒内再按一次退出app
     */
    public void backApp() {
        // Example: the hint shows at t=10000 ms. A press at 11500 ms (1500 elapsed) exits, while a
        // press at 12500 ms (2500 elapsed) shows the hint again and restarts the window. Exactly
        // 2000 elapsed also exits.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showMessage(MainFrameActivity.this, R.string.tip_exit_app);
            mExitTime = System.currentTimeMillis();
        } else {
            ExitApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 完全退出app（缓存数据，关闭所有页面，杀死进程）
     */
    public void ExitApp() {
        ((SearchFragment) adapter.fragments.get(1)).cahcheData();
        // Caching the search data and the analytics report come before anything is finished,
        // because killProcess ends the process.
        MobclickAgent.onKillProcess(this);
        ArrayList<Activity> activities = ((MainApplication) getApplication()).getActivities();
        // Removing this activity from the application's list means the loop finishes only the
        // other activities.
        activities.remove(this);
        for (Activity act : activities) {
            act.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 记录行内充值（CheckRepairHistoryListAdapter）由本页发起，结果交给记录页；fragment发起的请求由super分发
        if ((requestCode >> 16) == 0) {
            // Requests started by a fragment carry the fragment's index plus one in the upper 16
            // bits, so the shift is nonzero for them. A request code of 5 from this activity gives
            // 5 >> 16 = 0 and is forwarded.
            recordFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEditClicked(final Activity act, EditText edit) {
        // Hiding the system soft input is posted 50 ms ahead, so it runs after this method has
        // shown the custom keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new CommonUtil().hideSoftInput(act);
            }
        }, 50);
        ((SearchFragment) adapter.fragments.get(1)).getClip();
        // The input type is read before KeyboardUtil is built and written back after showKeyboard,
        // so whatever those calls set on the edit is undone.
        int inputback = edit.getInputType();
        // A new KeyboardUtil replaces the previous one on each call. This activity is its listener
        // and receives onSpaceClick.
        keyboardUtil = new KeyboardUtil(act, act, edit);
        keyboardUtil.setKeyboardListener(this);
        keyboardUtil.showKeyboard();
        edit.setInputType(inputback);
    }

    @Override
    public void onSpaceClick() {
        // Callback from KeyboardUtil's listener; it only shows a prompt.
        ToastUtil.showMessage(MainFrameActivity.this, "请输入VIN码");
    }

    /**
     * 显示查询须知
     */
    public void showDialogMessage() {
        // The notice shows only when moving to page 1 from another page and the don't-remind flag
        // in pref is false. Otherwise the pager switches at once.
        if (mViewPager.getCurrentItem() != 1 && !pref.getDialogShowTag()) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setCheckBox("不再提醒");
            final CheckBox cb = (CheckBox) dialogBuilder.getView(R.id.cb);
            // Each change of the checkbox writes the flag to pref right away, so unchecking it
            // before closing keeps the dialog for next time.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (cb.isChecked()) {
                        pref.saveDialogShowTag(true);
                    } else {
                        pref.saveDialogShowTag(false);
                    }
                }
            });
            dialogBuilder.setTitle(R.string.return_title);
            String message;
            int curHour = new CommonUtil().getCurrentHour();
            // curHour 9 to 16 picks result_info and all other hours pick result_info2. For
            // example, 8 gives result_info2 and 16 gives result_info.
            if (curHour > 8 && curHour < 17) {
                message = getResources().getString(R.string.result_info);
            } else {
                message = getResources().getString(R.string.result_info2);
            }
            dialogBuilder.setMessage(message);
            // On the dialog path, page 1 is reached only through this button's listener.
            dialogBuilder.setOneButton(getResources().getString(R.string.I_know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mViewPager.setCurrentItem(1, true);
                }
            });
            dialogBuilder.create().show();
        } else {
            mViewPager.setCurrentItem(1, true);
        }
    }

}
