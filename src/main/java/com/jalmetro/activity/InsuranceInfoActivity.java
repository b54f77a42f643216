/*
 * Shows an insurance query result on two swipeable tabs, policy details and accident details, with
 * the plate number and note above them. The result comes from the launching intent's serializable
 * "entity" extra. When that extra is absent, the result is fetched from the server with the
 * "queryId" extra. setData builds the tabs only once entity is set, so on the fetch path it runs
 * only after a response with code "0". The radio group and the pager mirror each other: checking a
 * button moves the pager, and paging checks the matching button.
 */
package com.jalmetro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.activity.fragment.InsuranceAccidentInfoFragment;
import com.jalmetro.activity.fragment.InsurancePolicyInfoFragment;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CheckInsuranceInfoEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 保单详情：保单信息与理赔信息两个标签。
 * The result arrives as "entity" (a fresh query) or is fetched by "queryId" (a history row).
 */
public class InsuranceInfoActivity extends BaseActivity {

    private LinearLayout ivBack;
    private TextView tvTitle;
    private TextView tvCarNo;
    private RadioGroup rgNav;
    /**
     * The index matches the pager position, 0 for policy and 1 for accident; onPageSelected
     * indexes this array directly, so it must stay as long as the adapter's fragment list.
     */
    private RadioButton[] radio = new RadioButton[2];
    private ViewPager viewpager;
    /**
     * Must be set before setData runs, because both setData and the adapter constructor read it.
     */
    private CheckInsuranceInfoEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_info);
        getView();
        entity = (CheckInsuranceInfoEntity) getIntent().getSerializableExtra("entity");
        // A fresh query passes the entity in directly; otherwise the tabs stay unbuilt until the
        // detail request below succeeds.
        if (entity != null) {
            setData();
        } else {
            getData(getIntent().getStringExtra("queryId"));
        }
    }

    private void getView() {
        ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        tvCarNo = (TextView) getView(R.id.tv_carNo);
        rgNav = (RadioGroup) getView(R.id.rg_nav_content);
        radio[0] = (RadioButton) getView(R.id.rb_policy);
        radio[1] = (RadioButton) getView(R.id.rb_accident);
        viewpager = (ViewPager) getView(R.id.mViewPager);
        tvTitle.setText(getResources().getString(R.string.insurance_info));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rgNav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_accident, including -1 when the group is cleared, selects
                // page 0.
                viewpager.setCurrentItem(checkedId == R.id.rb_accident ? 1 : 0, true);
            }
        });
        viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the button fires onCheckedChanged, which asks the pager for the page it
                // is already on.
                radio[position].setChecked(true);
            }
        });
    }

    /** 获取历史记录对应的保单详情 */
    private void getData(String queryId) {
        RequestParams params = new RequestParams();
        // The token comes from the inherited pref and authenticates the detail request for this
        // history row.
        params.put("token", pref.getToken());
        params.put("queryId", queryId);
        HttpUtils_2.post(this, UrlData.INSURANCE_INFO_DETAIL_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opened here is removed in onFinish, which runs after both
                // success and failure.
                LoadDialog.setTitle(getResources().getString(R.string.on_load));
                LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d(content);
                // A response GsonUtil cannot parse gives null and shows the load-failure toast.
                CheckInsuranceInfoEntity infoEntity = GsonUtil.fromJson(content, CheckInsuranceInfoEntity.class);
                if (infoEntity == null) {
                    ToastUtil.showMessage(InsuranceInfoActivity.this, getResources().getString(R.string.get_data_failure));
                } else if (infoEntity.getCode().equals("0")) {
                    entity = infoEntity;
                    setData();
                } else {
                    // Any other code is handed to TokenUtil.tokenResponse with the server's
                    // message.
                    new TokenUtil().tokenResponse(InsuranceInfoActivity.this, infoEntity.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.showMessage(InsuranceInfoActivity.this, R.string.get_data_failure);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null) {
                    LoadDialog.remove();
                }
            }
        });
    }

    /** 显示车牌、备注，并建立两个标签页 */
    private void setData() {
        // A null plate shows as empty, and the note part is appended only when non-empty; for
        // example, carNo "ABC" and mark "x" give "车牌：ABC    备注：x".
        String carNo = entity.getData().getCarNo();
        String mark = entity.getData().getQueryMark();
        tvCarNo.setText("车牌：" + (carNo == null ? "" : carNo)
                + (mark == null || mark.length() == 0 ? "" : "    备注：" + mark));
        // Each call builds a new adapter, and so new fragments that carry the current entity.
        viewpager.setAdapter(new ContentFragmentAdapter(getSupportFragmentManager()));
        // Jumps to the policy tab without animation.
        viewpager.setCurrentItem(0, false);
    }

    /**
     * 内容适配器: as in RecordFragment, each fragment is added without a container and its view
     * is put into the pager.
     */
    class ContentFragmentAdapter extends PagerAdapter {
        /**
         * Fixed order: the policy fragment at 0 and the accident fragment at 1, matching radio[].
         */
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private FragmentManager fragmentManager;

        public ContentFragmentAdapter(FragmentManager fragmentManager) {
            super();
            this.fragmentManager = fragmentManager;
            // Each fragment gets its own Bundle, but all the Bundles hold the same entity.
            Fragment[] all = {new InsurancePolicyInfoFragment(), new InsuranceAccidentInfoFragment()};
            for (Fragment f : all) {
                Bundle bu = new Bundle();
                bu.putSerializable("entity", entity);
                f.setArguments(bu);
                fragments.add(f);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            // The fragment is added with a tag and no container id, so its view is created but not
            // placed anywhere. executePendingTransactions runs the commit at once so that
            // getView() is non-null on the next line.
            if (!fragment.isAdded()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            // destroyItem only detaches the view, so a revisited page reuses the same fragment
            // view and just re-attaches it here.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }
            // The page object is the view itself, which is why isViewFromObject compares by
            // identity.
            return fragment.getView();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the pager; the fragment stays added to the FragmentManager.
            container.removeView(fragments.get(position).getView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
