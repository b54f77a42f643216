/*
 * Shows one insurance policy's details, read from a CheckInsuranceInfoEntity passed in the
 * fragment arguments under "entity", as four collapsible sections: base info, insurance money,
 * insurance items and insurance modifications. onAttach stores the host activity, which later
 * supplies the layout inflater and drawables. onCreateView then reads the entity and hands the
 * inflated view to setView, which finds each section's header, arrow icon and body, registers the
 * fragment as the headers' click listener and fills the bodies through setAdapter. Base info and
 * money are flat row lists; items and modifications are lists of groups, each drawn as a numbered
 * card. A section with no entries gets a no-data placeholder, and clicking a header toggles its
 * body and arrow.
 */
package com.jalmetro.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.activity.InsuranceInfoActivity;
import com.jalmetro.entity.CheckInsuranceInfoEntity;
import com.jalmetro.entity.InsuranceBaseInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class InsurancePolicyInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Cast to InsuranceInfoActivity in onAttach, which Android calls before onCreateView, so it is
     * set by the time setAdapter inflates rows.
     */
    private InsuranceInfoActivity activity;

    /**
     * Headers are the click targets, iv_ fields the arrows and ll_ fields the bodies; each group
     * of three shares a section name.
     */
    private RelativeLayout rl_base_info;
    private RelativeLayout rl_insuranceMoney;
    private RelativeLayout rl_insuranceItems;
    private RelativeLayout rl_insuranceModifys;
    private ImageView iv_base_info;
    private ImageView iv_insuranceMoney;
    private ImageView iv_insuranceItems;
    private ImageView iv_insuranceModifys;
    private LinearLayout ll_base_info;
    private LinearLayout ll_insuranceMoney;
    private LinearLayout ll_insuranceItems;
    private LinearLayout ll_insuranceModifys;
    private List<InsuranceBaseInfoEntity> list;
    /**
     * Stays null if reading the argument fails, in which case no section is filled.
     */
    private CheckInsuranceInfoEntity iEntity;


    /**
     * Reads the entity before setView, because setView fills the sections from iEntity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_insurance_policy_info_detail, container, false);
        try {
            // Any exception here, such as no arguments bundle or an object of another type, is
            // caught and printed, leaving iEntity null.
            iEntity = (CheckInsuranceInfoEntity) getArguments().getSerializable("entity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setView(view);
        return view;

    }

    private void setView(View view) {
        rl_base_info = (RelativeLayout) view.findViewById(R.id.rl_base_info);
        rl_insuranceMoney = (RelativeLayout) view.findViewById(R.id.rl_insuranceMoney);
        rl_insuranceItems = (RelativeLayout) view.findViewById(R.id.rl_insuranceItems);
        rl_insuranceModifys = (RelativeLayout) view.findViewById(R.id.rl_insuranceModifys);
        iv_base_info = (ImageView) view.findViewById(R.id.iv_base_info);
        iv_insuranceMoney = (ImageView) view.findViewById(R.id.iv_insuranceMoney);
        iv_insuranceItems = (ImageView) view.findViewById(R.id.iv_insuranceItems);
        iv_insuranceModifys = (ImageView) view.findViewById(R.id.iv_insuranceModifys);
        ll_base_info = (LinearLayout) view.findViewById(R.id.ll_base_info);
        ll_insuranceMoney = (LinearLayout) view.findViewById(R.id.ll_insuranceMoney);
        ll_insuranceItems = (LinearLayout) view.findViewById(R.id.ll_insuranceItems);
        ll_insuranceModifys = (LinearLayout) view.findViewById(R.id.ll_insuranceModifys);
        // All four headers share this fragment as listener; onClick tells them apart by view id.
        rl_base_info.setOnClickListener(this);
        rl_insuranceMoney.setOnClickListener(this);
        rl_insuranceItems.setOnClickListener(this);
        rl_insuranceModifys.setOnClickListener(this);
        // Without an entity the bodies keep whatever the layout defines and get no placeholder.
        if (iEntity != null) {
            setAdapter(iEntity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is any other activity type.
        this.activity = (InsuranceInfoActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Clears ll_info and appends one item_baseinfo row per entry, in list order; a null list
     * leaves ll_info untouched.
     */
    private void setItemData(List<InsuranceBaseInfoEntity> list, LinearLayout ll_info) {
        //动态创建布局
        if (list != null) {
            ll_info.removeAllViews();
            for (int k = 0; k < list.size(); k++) {
                LayoutInflater inflaters = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflaters.inflate(R.layout.item_baseinfo, null);
                TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
                TextView tvValueDetail = (TextView) view.findViewById(R.id.tv_value_detail);
                LinearLayout llWorkspace = (LinearLayout) view.findViewById(R.id.ll_workspace);
                // A null value shows "key:", otherwise "key:value"; the key is not checked, so a
                // null key prints as "null" through string concatenation.
                if (list.get(k).getShowValue() == null) {
                    tvValue.setText(list.get(k).getShowKey() + ":");
                } else {
                    tvValue.setText(list.get(k).getShowKey() + ":" + list.get(k).getShowValue());
                }
                // The detail text view is hidden in both branches; only the nested sub-lines
                // differ.
                if (list.get(k).getSubList() != null) {
                    tvValueDetail.setVisibility(View.GONE);
                    llWorkspace.removeAllViews();
                    for (int j = 0; j < list.get(k).getSubList().size(); j++) {
                        LayoutInflater inflaterss = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view1 = inflaterss.inflate(R.layout.accidents_workspace_textview_item, null);
                        TextView tvs = (TextView) view1.findViewById(R.id.tv_items);
                        // Sub-entry key and value are joined with no separator, e.g. "K" and "V"
                        // give "KV", and a null value prints as "null".
                        tvs.setText(list.get(k).getSubList().get(j).getShowKey() + list.get(k).getSubList().get(j).getShowValue());
                        llWorkspace.addView(view1);
                    }
                } else {
                    tvValueDetail.setVisibility(View.GONE);
                }
                ll_info.addView(view);
            }
        }
    }

    /**
     * Fills the sections in the order base info, money, modifications, items. A section whose list
     * has entries is cleared and rebuilt, while an empty one only gets a not_data_layout
     * placeholder appended without clearing.
     */
    private void setAdapter(CheckInsuranceInfoEntity entity) {
        if (entity != null) {
            // Size 0 goes to the placeholder branch instead of building rows.
            if (entity.getData().getBaseInfo().size() > 0) {
                setItemData(entity.getData().getBaseInfo(), ll_base_info);
            } else {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.not_data_layout, null);
                ll_base_info.addView(v);
            }
            // Money rows are built inline with the same rules as setItemData: "key:" or
            // "key:value", plus one joined sub-line per sub-entry.
            if (entity.getData().getInsuranceMoney().size() > 0) {
                //动态创建布局
                if (entity.getData().getInsuranceMoney() != null) {
                    ll_insuranceMoney.removeAllViews();
                    for (int k = 0; k < entity.getData().getInsuranceMoney().size(); k++) {
                        LayoutInflater inflaters = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflaters.inflate(R.layout.item_baseinfo, null);
                        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
                        TextView tvValueDetail = (TextView) view.findViewById(R.id.tv_value_detail);
                        LinearLayout llWorkspace = (LinearLayout) view.findViewById(R.id.ll_workspace);
                        if (entity.getData().getInsuranceMoney().get(k).getShowValue() == null) {
                            tvValue.setText(entity.getData().getInsuranceMoney().get(k).getShowKey() + ":");
                        } else {
                            tvValue.setText(entity.getData().getInsuranceMoney().get(k).getShowKey() + ":" + entity.getData().getInsuranceMoney().get(k).getShowValue());
                        }
                        if (entity.getData().getInsuranceMoney().get(k).getSubList() != null) {
                            tvValueDetail.setVisibility(View.GONE);
                            llWorkspace.removeAllViews();
                            for (int j = 0; j < entity.getData().getInsuranceMoney().get(k).getSubList().size(); j++) {
                                LayoutInflater inflaterss = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view1 = inflaterss.inflate(R.layout.accidents_workspace_textview_item, null);
                                TextView tvs = (TextView) view1.findViewById(R.id.tv_items);
                                tvs.setText(entity.getData().getInsuranceMoney().get(k).getSubList().get(j).getShowKey() + entity.getData().getInsuranceMoney().get(k).getSubList().get(j).getShowValue());
                                llWorkspace.addView(view1);
                            }
                        } else {
                            tvValueDetail.setVisibility(View.GONE);
                        }
                        ll_insuranceMoney.addView(view);
                    }
                }
            } else {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.not_data_layout, null);
                ll_insuranceMoney.addView(v);
            }
            // Each inner list of modifications becomes one listview_item card holding that group's
            // rows.
            if (entity.getData().getInsuranceModifys().size() > 0) {
                ll_insuranceModifys.removeAllViews();
                for (int i = 0; i < entity.getData().getInsuranceModifys().size(); i++) {
                    // A fresh list per group, filled with that group's entries and used only to
                    // build the card's rows.
                    List<InsuranceBaseInfoEntity> listitems = new ArrayList<>();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.listview_item, null);
                    ListView lv = (ListView) v.findViewById(R.id.lv_items);
                    // The card's ListView is hidden; rows go into its ll_items LinearLayout
                    // instead.
                    lv.setVisibility(View.GONE);
                    LinearLayout llItmes = (LinearLayout) v.findViewById(R.id.ll_items);
                    TextView tv = (TextView) v.findViewById(R.id.tv_items);
                    // Card titles are numbered from 1, so the first group gets suffix 1.
                    tv.setText("信息" + (i + 1));
                    listitems.addAll(entity.getData().getInsuranceModifys().get(i));

                    if (listitems != null) {
                        llItmes.removeAllViews();
                        for (int k = 0; k < listitems.size(); k++) {
                            LayoutInflater inflaters = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflaters.inflate(R.layout.item_baseinfo, null);
                            TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
                            TextView tvValueDetail = (TextView) view.findViewById(R.id.tv_value_detail);
                            LinearLayout llWorkspace = (LinearLayout) view.findViewById(R.id.ll_workspace);
                            if (listitems.get(k).getShowValue() == null) {
                                tvValue.setText(listitems.get(k).getShowKey() + ":");
                            } else {
                                tvValue.setText(listitems.get(k).getShowKey() + ":" + listitems.get(k).getShowValue());
                            }
                            if (listitems.get(k).getSubList() != null) {
                                tvValueDetail.setVisibility(View.GONE);
                                llWorkspace.removeAllViews();
                                for (int j = 0; j < listitems.get(k).getSubList().size(); j++) {
                                    LayoutInflater inflaterss = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View view1 = inflaterss.inflate(R.layout.accidents_workspace_textview_item, null);
                                    TextView tvs = (TextView) view1.findViewById(R.id.tv_items);
                                    tvs.setText(listitems.get(k).getSubList().get(j).getShowKey() + listitems.get(k).getSubList().get(j).getShowValue());
                                    llWorkspace.addView(view1);
                                }
                            } else {
                                tvValueDetail.setVisibility(View.GONE);
                            }
                            llItmes.addView(view);
                        }

                    }
                    // The card is added to the section body only after all its rows are in place.
                    ll_insuranceModifys.addView(v);
                }
            } else {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.not_data_layout, null);
                ll_insuranceModifys.addView(v);
            }
            // Items follow the same card-per-group pattern as modifications, with their own
            // numbering starting again at 1.
            if (entity.getData().getInsuranceItems().size() > 0) {
                ll_insuranceItems.removeAllViews();
                for (int i = 0; i < entity.getData().getInsuranceItems().size(); i++) {
                    List<InsuranceBaseInfoEntity> listitems = new ArrayList<>();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.listview_item, null);
                    ListView lv = (ListView) v.findViewById(R.id.lv_items);
                    lv.setVisibility(View.GONE);
                    LinearLayout llItmes = (LinearLayout) v.findViewById(R.id.ll_items);
                    TextView tv = (TextView) v.findViewById(R.id.tv_items);
                    tv.setText("信息" + (i + 1));
                    // Copies group i's entries in order, so row k of the card is entry k of that
                    // group.
                    listitems.addAll(entity.getData().getInsuranceItems().get(i));
                    if (listitems != null) {
                        llItmes.removeAllViews();
                        for (int k = 0; k < listitems.size(); k++) {
                            LayoutInflater inflaters = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflaters.inflate(R.layout.item_baseinfo, null);
                            TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
                            TextView tvValueDetail = (TextView) view.findViewById(R.id.tv_value_detail);
                            LinearLayout llWorkspace = (LinearLayout) view.findViewById(R.id.ll_workspace);
                            if (listitems.get(k).getShowValue() == null) {
                                tvValue.setText(listitems.get(k).getShowKey() + ":");
                            } else {
                                tvValue.setText(listitems.get(k).getShowKey() + ":" + listitems.get(k).getShowValue());
                            }
                            if (listitems.get(k).getSubList() != null) {
                                tvValueDetail.setVisibility(View.GONE);
                                llWorkspace.removeAllViews();
                                for (int j = 0; j < listitems.get(k).getSubList().size(); j++) {
                                    LayoutInflater inflaterss = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View view1 = inflaterss.inflate(R.layout.accidents_workspace_textview_item, null);
                                    TextView tvs = (TextView) view1.findViewById(R.id.tv_items);
                                    tvs.setText(listitems.get(k).getSubList().get(j).getShowKey() + listitems.get(k).getSubList().get(j).getShowValue());
                                    llWorkspace.addView(view1);
                                }
                            } else {
                                tvValueDetail.setVisibility(View.GONE);
                            }
                            llItmes.addView(view);
                        }
                    }
                    // Cards are appended in group order, matching their numbered titles.
                    ll_insuranceItems.addView(v);
                }
            } else {
                // A placeholder is appended here when there are no item groups.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.not_data_layout, null);
                ll_insuranceItems.addView(v);
            }
        }

    }

    /**
     * Passes null for the ListView, so only the section body toggles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_base_info:
                hideDisplay(null, ll_base_info, iv_base_info);
                break;
            case R.id.rl_insuranceMoney:
                hideDisplay(null, ll_insuranceMoney, iv_insuranceMoney);
                break;
            case R.id.rl_insuranceItems:
                hideDisplay(null, ll_insuranceItems, iv_insuranceItems);
                break;
            case R.id.rl_insuranceModifys:
                hideDisplay(null, ll_insuranceModifys, iv_insuranceModifys);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles each non-null view between VISIBLE and GONE and sets the arrow to icon_select when
     * collapsed or icon_select_bottom when expanded. If both views are given, the LinearLayout
     * block runs last, so the arrow ends up matching the LinearLayout's new state. For example, a
     * visible ListView and a gone LinearLayout leave the arrow on icon_select_bottom.
     */
    private void hideDisplay(ListView lv, LinearLayout ll, ImageView iv) {
        if (lv != null) {
            if (lv.getVisibility() == View.VISIBLE) {
                lv.setVisibility(View.GONE);
                iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_select));
            } else {
                lv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_select_bottom));
            }
        }
        if (ll != null) {
            if (ll.getVisibility() == View.VISIBLE) {
                ll.setVisibility(View.GONE);
                iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_select));
            } else {
                ll.setVisibility(View.VISIBLE);
                iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_select_bottom));
            }
        }
    }
}
