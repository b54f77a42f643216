/*
 * Lets the signed-in user change their password by checking two text fields locally and then
 * posting the old and new passwords with the stored token and user name. onCreate binds the views
 * and routes both the back area and the submit button to onClick, which calls submit only after
 * verifyIsNull passes. The response handler shows the inherited loading dialog while the request
 * runs, and on a success code stores the new password in the preferences and opens the main
 * screen.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private LinearLayout ivBank;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        etOldPwd = (EditText) getView(R.id.et_oldPwd);
        etNewPwd = (EditText) getView(R.id.et_newPwd);
        btnSubmit = (Button) getView(R.id.btn_submit);
        tvTitle.setText(getResources().getString(R.string.update_pwd));

        ivBank.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_top_bar_left_ll_iv:// 返回
                finish();
                break;
            case R.id.btn_submit:
                // verifyIsNull shows its own toast when a check fails, so nothing is sent unless
                // every check passes.
                if (verifyIsNull()) {
                    submit();
                }
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        RequestParams params = new RequestParams();
        // The stored user name is sent as phoneNo next to the token, and the old password goes
        // under the key password.
        params.put("token", pref.getToken());
        params.put("password", etOldPwd.getText().toString());
        params.put("newPassword", etNewPwd.getText().toString());
        params.put("phoneNo", pref.getUserName());

        HttpUtils_2.post(this, UrlData.UPDATE_PASSWORD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                ToastUtil.showMessage(UpdatePasswordActivity.this, R.string.get_data_failure);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null) {
                    LoadDialog.remove();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is removed in onFinish, which runs after both success and
                // failure.
                LoadDialog.setTitle(getResources().getString(R.string.on_submit));
                LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    commonLog.d(arg0);
                    CodeEntity entity = GsonUtil.fromJson(arg0, CodeEntity.class);
                    if (entity == null) {
                        ToastUtil.showMessage(UpdatePasswordActivity.this, getResources().getString(R.string.get_data_failure));
                    } else if (entity.getCode().equals("0")) {
                        ToastUtil.showMessage(UpdatePasswordActivity.this, "修改成功");
                        pref.savePassWord(etNewPwd.getText().toString());
                        startActivity(new Intent(UpdatePasswordActivity.this, MainFrameActivity.class));
                    } else {
                        // Any other code hands the server message to TokenUtil.tokenResponse.
                        new TokenUtil().tokenResponse(UpdatePasswordActivity.this, entity.getMsg());
                    }
                } catch (Exception e) {
                    // A parse error is only printed, so the user sees no toast in that case.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 是否为空
     */
    private boolean verifyIsNull() {
        // The checks run in order and the first failure shows its toast. For example, old "abc123"
        // with new "abc12" fails on length, and new "abc123" fails because it equals the old one.
        // The method returns true only when all four checks pass.
        boolean b = false;
        if (etOldPwd.getText().toString().equals("")) {
            ToastUtil.showMessage(this, "密码不能为空");
        } else if (etNewPwd.getText().toString().equals("")) {
            ToastUtil.showMessage(this, "新密码不能为空");
        } else if (etNewPwd.getText().toString().length() < 6) {
            ToastUtil.showMessage(this, "输入新密码长度不能小于6位");
        } else if (etOldPwd.getText().toString().equals(etNewPwd.getText().toString())) {
            ToastUtil.showMessage(this, "新密码不能跟原密码一致！");
        } else {
            b = true;
        }
        return b;
    }

    public void onResume() {
        super.onResume();
        // Each resume and pause is forwarded to MobclickAgent so the analytics session calls stay
        // paired.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
