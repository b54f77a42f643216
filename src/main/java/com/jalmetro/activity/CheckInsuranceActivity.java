/*
 * Runs a form for checking an insurance policy: the user picks an insurer in a separate screen,
 * enters a policy number, an ID number and an optional note, and the form posts them to the
 * server. Form contents are restored from CacheUtil when the screen is created and written back
 * when it is destroyed, so half-filled input survives leaving the screen. Submitting first passes
 * verifyIsNull, then freeSerch sends the request. A reply with code "0" resets the text fields,
 * clears the cache and opens InsuranceInfoActivity with the parsed result. Any other code is
 * passed to TokenUtil.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CacheCheckInsuranceEntity;
import com.jalmetro.entity.CheckInsuranceInfoEntity;
import com.jalmetro.entity.InsuranceCompanyEntity;
import com.jalmetro.utils.CacheUtil;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.RegularExpressionUtil;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

/**
 * 验证保单页面
 */
public class CheckInsuranceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvRight;
    private LinearLayout ivBank;
    private TextView tvSelectInsurance;
    private TextView tvInsurance;
    private TextView tvCard;
    private TextView tvMark;
    private EditText etPolicy;
    private EditText etCard;
    private EditText etMark;
    private Button btnSubmit;
    private RelativeLayout rlSelectCompany;
    /**
     * Insurer id sent as the companyId parameter; set from the cached form or from the company
     * chosen in onActivityResult, and it stays null until one of those supplies it.
     */
    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_insurance);
        // Views must be looked up before setView, because setView reads and fills every field
        // assigned here.
        getView();
        setView();
    }

    private void getView() {
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        tvRight = (TextView) getView(R.id.public_top_bar_right_tv);
        ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        tvSelectInsurance = (TextView) getView(R.id.tv_select_insurance);
        tvInsurance = (TextView) getView(R.id.tv_insurance);
        tvCard = (TextView) getView(R.id.tv_card);
        tvMark = (TextView) getView(R.id.tv_mark);
        etPolicy = (EditText) getView(R.id.et_insurance);
        etCard = (EditText) getView(R.id.et_card);
        etMark = (EditText) getView(R.id.et_mark);
        btnSubmit = (Button) getView(R.id.btn_submit);
        rlSelectCompany = (RelativeLayout) getView(R.id.rl_selectCompany);
    }

    /**
     * 为控件赋值
     */
    private void setViewData() {
        // The red asterisk marks a required field; the hint only shows while no company name is
        // set, and onActivityResult blanks it once a company is chosen.
        tvSelectInsurance.setHint(Html.fromHtml("选择保险公司<font color=red>*</font>"));
        tvInsurance.setText(Html.fromHtml("保单号<font color=red>*</font>"));
        tvCard.setText(Html.fromHtml("证件号<font color=red>*</font>"));
        // Empties the three inputs; setView calls this before restoring the cache, so cached
        // values win when present.
        etPolicy.setText("");
        etCard.setText("");
        etMark.setText("");
    }

    private void setView() {
        tvTitle.setText(getResources().getString(R.string.check_insurance));
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getResources().getString(R.string.history_info));
        setViewData();
        // Runs after setViewData so any cached company, policy number, ID and note replace the
        // blank fields.
        setCahcheData();

        ivBank.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rlSelectCompany.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_top_bar_left_ll_iv:
                finish();
                break;
            case R.id.public_top_bar_right_tv:
                startActivity(new Intent(this, CheckInsuranceHistoryActivity.class));
                break;
            case R.id.rl_selectCompany:
                // Request code 0; the chosen company comes back through onActivityResult.
                startActivityForResult(new Intent(this, SelectInsuranceCompanyActivity.class), 0);
                break;
            case R.id.btn_submit:
                CommonUtil.lastClick();
                // The request is sent only when every check in verifyIsNull passes.
                if (verifyIsNull()) {
                    freeSerch();
                }
                break;
        }
    }

    /**
     * 缓存已填写的信息
     */
    private void cahcheData() {
        // Snapshots the visible form, including the company name text and companyId, as JSON so
        // setCahcheData can refill it later.
        CacheCheckInsuranceEntity entity = new CacheCheckInsuranceEntity();
        entity.setCompanyId(companyId);
        entity.setCompany(tvSelectInsurance.getText().toString());
        entity.setCompanyNo(etPolicy.getText().toString());
        entity.setIdentity(etCard.getText().toString());
        entity.setMark(etMark.getText().toString());
        String jsonInfo = GsonUtil.objectToJson(entity);
        CacheUtil.getInstance(this).setCheckInsuranceInfo(jsonInfo);
    }

    /**
     * 设置数据填充
     */
    private void setCahcheData() {
        CacheCheckInsuranceEntity checkData = CacheUtil.getInstance(this).getCheckInsuranceInfo();
        // With nothing cached the form stays as setViewData left it.
        if (checkData != null) {
            companyId = checkData.getCompanyId();
            tvSelectInsurance.setText(checkData.getCompany());
            etPolicy.setText(checkData.getCompanyNo());
            etCard.setText(checkData.getIdentity());
            etMark.setText(checkData.getMark());
        }
    }

    /**
     * 获取免费车险验证车险信息
     */
    private void freeSerch() {
        RequestParams params = new RequestParams();
        // The token comes from the inherited pref object; the remaining values are the raw field
        // text, so an unchosen company sends a null companyId.
        params.put("token", pref.getToken());
        params.put("companyId", companyId);
        params.put("policyNo", etPolicy.getText().toString());
        params.put("identification", etCard.getText().toString());
        params.put("mark", etMark.getText().toString());

        HttpUtils_2.post(this, UrlData.CHECK_INSURANCE_SERCH_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.showMessage(CheckInsuranceActivity.this, CheckInsuranceActivity.this.getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Removes the loading dialog shown in onStart, once the request ends on either
                // success or failure.
                if (LoadDialog != null) {
                    LoadDialog.remove();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(CheckInsuranceActivity.this.getResources().getString(R.string.on_serch));
                LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d(content);
                // A reply that does not parse as CheckInsuranceInfoEntity yields null and is shown
                // as a data failure toast.
                CheckInsuranceInfoEntity insuranceEntity = GsonUtil.fromJson(content, CheckInsuranceInfoEntity.class);
                if (insuranceEntity == null) {
                    ToastUtil.showMessage(CheckInsuranceActivity.this, CheckInsuranceActivity.this.getResources().getString(R.string.get_data_failure));
                } else {
                    if (insuranceEntity.getCode().equals("0")) {
                        //验证成功后清空表单和缓存
                        setViewData();
                        // Clearing the cache here stops the old entries from being restored, but
                        // onDestroy will still cache the form as it stands then, including the
                        // selected company text, which setViewData does not clear.
                        CacheUtil.getInstance(CheckInsuranceActivity.this).setCheckInsuranceInfo(null);
                        startActivity(new Intent(CheckInsuranceActivity.this, InsuranceInfoActivity.class).putExtra("entity", insuranceEntity));
                    } else {
                        // Any non-zero code goes to TokenUtil together with the server message.
                        new TokenUtil().tokenResponse(CheckInsuranceActivity.this, insuranceEntity.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 判空，判格式
     */
    private boolean verifyIsNull() {
        // Checks run in order and only the first failing one shows a toast, so the user fixes one
        // field at a time.
        boolean isVerify = false;
        if (tvSelectInsurance.getText().toString().length() == 0) {
            ToastUtil.showMessage(CheckInsuranceActivity.this, "请选择保险公司");

        } else if (etPolicy.getText().toString().length() == 0) {
            ToastUtil.showMessage(CheckInsuranceActivity.this, "请输入保单号");

        } else if (etPolicy.getText().toString().length() == 0) {
            ToastUtil.showMessage(CheckInsuranceActivity.this, "请输入保单号");
        } else if (!(new RegularExpressionUtil().CheckInsurance(etPolicy.getText().toString()))) {
            ToastUtil.showMessage(CheckInsuranceActivity.this, "请输入正确的保单号");
        } else if (etCard.getText().toString().length() == 0) {
            ToastUtil.showMessage(CheckInsuranceActivity.this, "请输入证件号");
        } else if (etCard.getText().toString().trim().length() != 18 && etCard.getText().toString().length() != 9) {
            ToastUtil.showMessage(CheckInsuranceActivity.this, "请输入18位身份证号或9位组织机构代码证号！");
        } else if (etCard.getText().toString().trim().length() != 9 && etCard.getText().toString().length() != 18) {
            ToastUtil.showMessage(CheckInsuranceActivity.this, "请输入18位身份证号或9位组织机构代码证号！");
        } else {
            isVerify = true;

        }
        return isVerify;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 with an Intent is handled; the company is read from the serializable
        // "entity" extra.
        if (resultCode == 0 && data != null) {
            InsuranceCompanyEntity.InsuranceCompanyListEntity company = (InsuranceCompanyEntity.InsuranceCompanyListEntity) data.getSerializableExtra("entity");
            if (company != null) {
                companyId = company.getId();
                tvSelectInsurance.setText(company.getFullName());
                // Clears the red-starred hint so it cannot reappear if the name text is later
                // emptied.
                tvSelectInsurance.setHint("");
            }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current form on every destroy, so the next launch restores whatever was on
        // screen.
        cahcheData();
    }
}
