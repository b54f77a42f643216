/*
 * Shows the signed-in user's account page with name, balance and app version, plus rows that open
 * other screens, a version check, a recharge path and logout. onCreateView inflates the layout,
 * registers a broadcast receiver, looks up the views and then fills them and attaches the
 * listeners, so initView must run before setView. The balance and the update flag live in the
 * shared pref store. setView, the receiver and getBalance all show the balance from it or write it
 * back, and updateVersion saves the flag that initView and its own callback read to show or hide
 * the update banner. Recharge results return through onActivityResult, which fetches a fresh
 * balance from the server.
 */
package com.jalmetro.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.activity.AboutMineActivity;
import com.jalmetro.activity.BalanceActivity;
import com.jalmetro.activity.CheckEvaluateHistoryActivity;
import com.jalmetro.activity.CheckInsuranceHistoryActivity;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.activity.UpdatePasswordActivity;
import com.jalmetro.base.BaseFragment;
import com.jalmetro.base.MainApplication;
import com.jalmetro.entity.VersionInfo;
import com.jalmetro.utils.CacheUtil;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UpdateManagerUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout. getView searches only inside it, so no lookup works before
     * onCreateView has set it.
     */
    View contentView;

    private TextView tvUsername, tvChongzhi, tvBalance, tvVersion;
    private LinearLayout llUserName, llRepair, llInsurance;
    private Button btnExitAccount;
    private LinearLayout llEvaluate;
    private LinearLayout llPhone;
    private LinearLayout llAbout;
    private LinearLayout llVersion, llUpdatePop;
    /**
     * Replaced with a new builder on every tap of the exit button.
     */
    private DialogBuilder dialogBuilder;
    /**
     * Null until the first onCreateView. It is kept so that a rebuilt view or onDestroy can
     * unregister the same instance.
     */
    private MyBrodCastReceiver receiver;

    /**
     * The cast to V is unchecked, so a wrong target type fails with a ClassCastException at the
     * caller's assignment, not inside this method.
     */
    public <V extends View> V getView(int id) {
        return (V) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is attached by the caller, so attachToRoot is false here.
        contentView = inflater.inflate(R.layout.activity_mine, container, false);
        regReceiver();
        initView();
        setView();
        return contentView;
    }

    private void regReceiver() {
        // A rebuilt view registers anew, so the receiver of the earlier view goes first.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new MyBrodCastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyPreference.wxReceiver);
        intentFilter.addAction(MyPreference.balanceReceiver);

        // Registered on the host Activity, so broadcasts reach this fragment until onDestroy (or
        // the next view's registration) unregisters it.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        getView(R.id.top_rl).setVisibility(View.GONE);
        tvUsername = getView(R.id.tv_username);
        llUserName = getView(R.id.ll_account);
        tvChongzhi = getView(R.id.tv_chongzhi);
        tvBalance = getView(R.id.tv_balance);
        tvVersion = getView(R.id.tv_versionUpdate);
        btnExitAccount = getView(R.id.btn_exitAccount);
        llRepair = getView(R.id.ll_repair);
        llInsurance = getView(R.id.ll_insurance);
        llEvaluate = getView(R.id.ll_evaluate);
        llPhone = getView(R.id.ll_phone);
        llAbout = getView(R.id.ll_about);
        llVersion = getView(R.id.ll_version);
        llUpdatePop = getView(R.id.ll_update_pop);

        // The banner reflects the flag saved by the last version check, so it can be stale until
        // updateVersion runs again.
        if (pref.getUpdateVersion()) {
            // 有需要更新的版本
            llUpdatePop.setVisibility(View.VISIBLE);
        } else {
            llUpdatePop.setVisibility(View.GONE);
        }
    }

    private void setView() {
        tvUsername.setText(pref.getUserName());
        // The stored balance string is placed inside a colored font tag as is. A stored "12.50"
        // renders as ￥12.50 in the accent color.
        tvBalance.setText(Html.fromHtml("余额：<font color='#FF5B29'>￥" + pref.getBalance() + "</font>"));

        PackageManager packageManager = getActivity().getPackageManager();
        // If the package lookup fails, the version label keeps whatever text the layout gives it.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            tvVersion.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Every listener points to the single onClick below, which dispatches on the view id.
        tvUsername.setOnClickListener(this);
        btnExitAccount.setOnClickListener(this);
        tvChongzhi.setOnClickListener(this);
        tvBalance.setOnClickListener(this);
        llRepair.setOnClickListener(this);
        llInsurance.setOnClickListener(this);
        llEvaluate.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llUserName.setOnClickListener(this);
    }

    /**
     * Finishes each Activity in the application's list. The logout flow calls it before starting
     * LoginActivity and finishing the host itself.
     */
    private void clearActivityTask() {
        MainApplication myApplication = (MainApplication) getActivity().getApplication();
        ArrayList<Activity> activities = myApplication.getActivities();
        activities.remove(this);
        for (Activity oneactivity : activities) {
            oneactivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_balance:// 余额
                startActivity(new Intent(getActivity(), BalanceActivity.class));
                break;
            case R.id.ll_account://修改密码
                startActivity(new Intent(getActivity(), UpdatePasswordActivity.class));
                break;
            case R.id.tv_chongzhi://充值
                // Uses request code 0, but onActivityResult switches on the result code and reads
                // the "pay_result" extra, so this code is not checked.
                startActivityForResult(new Intent(getActivity(), RechargeActivity.class).putExtra("key_type", "value_mine"), 0);
                break;
            case R.id.ll_repair:// 道路救援
                MainFrameActivity mainFrameActivity = (MainFrameActivity) getActivity();
                // Moves the host's pager to page index 2 instead of opening a new screen. The cast
                // means this works only while the host is a MainFrameActivity; otherwise it
                // throws.
                mainFrameActivity.mViewPager.setCurrentItem(2, true);
                break;
            case R.id.ll_insurance:// 历史保单
                startActivity(new Intent(getActivity(), CheckInsuranceHistoryActivity.class));
                break;
            case R.id.ll_evaluate:// 服务评价
                startActivity(new Intent(getActivity(), CheckEvaluateHistoryActivity.class));
                break;
            case R.id.ll_phone:// 客服电话
                CommonUtil.getCompanyInfo(getActivity());
                break;
            case R.id.ll_about:// 关于
                startActivity(new Intent(getActivity(), AboutMineActivity.class));
                break;
            case R.id.ll_version:// 版本更新
                updateVersion();
                break;
            case R.id.btn_exitAccount://退出当前账号
                dialogBuilder = new DialogBuilder(getActivity());
                dialogBuilder.setTitle(R.string.exitCurrentAccount);
                dialogBuilder.setMessage(getResources().getString(R.string.exit_account));
                dialogBuilder.setButtons(getResources().getString(R.string.quxiao), getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a which value of 2 runs the logout, and any other value does
                        // nothing here. The steps wipe the cache and preferences, finish the
                        // tracked activities, start LoginActivity with CLEAR_TOP and then finish
                        // the host. The start comes before finish, while getActivity still returns
                        // the host.
                        switch (which) {
                            case 2:
                                CacheUtil.getInstance(getActivity()).clearAll();
                                pref.removeAll();
                                clearActivityTask();

                                startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                getActivity().finish();
                                break;
                        }
                    }
                });
                dialogBuilder.create().show();
                break;
        }
    }

    private void updateVersion() {
        // Sends the token, the stored user name as phoneNo, the installed version name, the device
        // model, the platform and the regId. If the version lookup fails, appVersion is simply
        // left out of the request.
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("phoneNo", pref.getUserName());
        try {
            params.put("appVersion", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("appModel", Build.MODEL);
        params.put("appType", "android");
        params.put("regId", pref.getRegId());

        HttpUtils_2.post(getActivity(), UrlData.UPDATE_VERSION_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request leaves the update flag and the banner as they were.
                super.onFailure(error, content);
                // Nothing is shown once the fragment has left its screen.
                if (isAdded()) {
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Paired with onStart, so the progress dialog covers the whole request whether it
                // succeeds or fails.
                dismissProgress();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Uses getActivity and getResources with no isAdded check, unlike the success and
                // failure callbacks.
                showProgress(getActivity(), getResources().getString(R.string.on_load));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                mCommonLog.d(content);
                // A null parse result, or an answer after the fragment has left its screen,
                // leaves the flag and the banner unchanged and shows no dialog.
                VersionInfo versionInfo = GsonUtil.fromJson(content, VersionInfo.class);
                if (versionInfo != null && isAdded()) {
                    // When needUpdate is true, the flag is saved before the dialog is built, so
                    // the banner shows even if the dialog fails.
                    if (versionInfo.isNeedUpdate()) {
                        pref.saveUpdateVersion(true);
                        // An error while building or showing the update dialog is told in a
                        // toast. The flag is already saved as true, so the banner still appears.
                        try {
                            UpdateManagerUtil updateManagerUtil = new UpdateManagerUtil(getActivity());
                            updateManagerUtil.showUpdateDialog(versionInfo);
                        } catch (Exception e) {
                            ToastUtil.showMessage(getActivity(), "检查更新失败");
                        }
                    } else {
                        pref.saveUpdateVersion(false);
                        // A local builder that shadows the field, so the logout dialog's builder
                        // is left untouched.
                        final DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
                        dialogBuilder.setTitle(R.string.title_info);
                        dialogBuilder.setMessage("当前为最新版本");
                        // The single button has an empty handler, so tapping it only closes the
                        // dialog.
                        dialogBuilder.setOneButton(getResources().getString(R.string.I_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        dialogBuilder.create().show();
                    }
                    // Reads back the value just saved: true after needUpdate, false otherwise, so
                    // the banner matches this check's answer.
                    if (pref.getUpdateVersion()) {
                        llUpdatePop.setVisibility(View.VISIBLE);
                    } else {
                        llUpdatePop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, so 0 and 1 share one path and other codes are ignored. The
        // balance is refreshed only when the "pay_result" extra is true, and a null intent or a
        // missing extra counts as false.
        switch (resultCode) {
            case 0:
            case 1:
                if (data != null && data.getBooleanExtra("pay_result", false)) {
                    ToastUtil.showMessage(getActivity(), "充值成功");
                    getBalance();
                }
                break;
        }
    }

    /**
     * 获取余额
     */
    public void getBalance() {
        // Posts only the token to the login-by-token URL and takes the balance from the reply.
        // There is no progress dialog or failure handler, so a failed request changes nothing on
        // screen.
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        HttpUtils_2.post(getActivity(), UrlData.LOGINBYTOKEN_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                mCommonLog.d(content);

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // With code "0", remainMoney from data is saved to pref and shown. Any other
                    // code hands msg to TokenUtil. Malformed JSON or missing keys are caught and
                    // printed, leaving the old balance in place.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // The value is discarded, but a reply without totalMoney throws here and
                        // skips the balance update.
                        object.getString("totalMoney");
                        String remainMoney = object.getString("remainMoney");

                        pref.saveBalance(remainMoney);
                        // Touches the view with no isAdded check, so it assumes the view still
                        // exists when the reply arrives.
                        tvBalance.setText(Html.fromHtml("余额：<font color='#FF5B29'>￥" + remainMoney + "</font>"));
                    } else {
                        TokenUtil tokenUtil = new TokenUtil();
                        tokenUtil.tokenResponse(getActivity(), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the host Activity the receiver was registered on. This is skipped only
        // if onCreateView never ran.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * It is an inner, non-static class, so it reaches the fragment's views and pref directly.
     */
    class MyBrodCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A wxReceiver broadcast fetches the balance from the server. A balanceReceiver
            // broadcast redraws from the stored value with no request, so it shows whatever was
            // last saved to pref.
            if (intent.getAction().equals(MyPreference.wxReceiver)) {
                getBalance();
            } else if (intent.getAction().equals(MyPreference.balanceReceiver)) {
                tvBalance.setText(Html.fromHtml("余额：<font color='#FF5B29'>￥" + pref.getBalance() + "</font>"));
            }
        }
    }
}
