/*
 * Displays the accident records of an insurance entity passed in the fragment arguments under
 * "entity", inside the host InsuranceInfoActivity. onCreateView reads the entity, and setView
 * binds the views and hands a non-null entity to setAdapter. setAdapter either adds one
 * InsuranceAccidentLinearLayout for the whole accident list and shows tv_load, or hides tv_load
 * and adds the no-data layout.
 */
package com.jalmetro.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.activity.InsuranceInfoActivity;
import com.jalmetro.entity.CheckInsuranceInfoEntity;

public class InsuranceAccidentInfoFragment extends Fragment {
    private InsuranceInfoActivity activity;
    private TextView tvLoad;
    private LinearLayout ll_accidents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_insurance_accidents_info_detail, container, false);
        try {
            // A missing or wrong-type argument is caught here, which leaves iEntity null so
            // nothing is added under ll_accidents.
            iEntity = (CheckInsuranceInfoEntity) getArguments().getSerializable("entity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setView(view);
        return view;
    }

    private CheckInsuranceInfoEntity iEntity = null;

    private void setView(View view) {
        tvLoad = (TextView) view.findViewById(R.id.tv_load);
        ll_accidents = (LinearLayout) view.findViewById(R.id.ll_accidents);


        if (iEntity != null) {
            setAdapter(iEntity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an InsuranceInfoActivity, or this cast throws ClassCastException.
        this.activity = (InsuranceInfoActivity) activity;
        super.onAttach(activity);
    }

    private void setAdapter(CheckInsuranceInfoEntity entity) {
        if (entity != null) {
            if (entity.getData().getAccidents().size() > 0) {
                ll_accidents.addView(new InsuranceAccidentLinearLayout(activity, entity.getData().getAccidents()));
                tvLoad.setVisibility(View.VISIBLE);
            } else {
                tvLoad.setVisibility(View.GONE);
                View v = View.inflate(activity, R.layout.not_data_layout, null);
                ll_accidents.addView(v);
            }
        }
    }
}
