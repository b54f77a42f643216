/*
 * Builds a vertical stack of collapsible sections, one per inner list of entries, each with a
 * numbered header, an arrow icon and a body of "key:value" rows. Rows that carry a sub-list get
 * one extra text line per sub-entry. The three private lists hold each section's header, icon and
 * body at the same index, so a header's click listener can look up its own body and icon. Clicking
 * a header toggles that body between shown and gone and swaps the icon to match.
 */
package com.jalmetro.activity.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.InsuranceBaseInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class  InsuranceAccidentLinearLayout extends LinearLayout {
    /**
     * Outer list gives one section per element and inner list gives that section's rows in display
     * order; an empty inner list yields a header with an empty body.
     */
    public List<List<InsuranceBaseInfoEntity>> list;
    public Activity activity;
    /**
     * Same index in rlAccidents, ivs and ll_items refers to the same section, because getData
     * appends to all three in one loop pass.
     */
    private List<RelativeLayout> rlAccidents;
    private List<ImageView> ivs;
    private List<LinearLayout> ll_items;
    public InsuranceAccidentLinearLayout(Activity activity, List<List<InsuranceBaseInfoEntity>> list) {
        super(activity);
        setOrientation(VERTICAL);
        this.activity = activity;
        this.list = list;
        getData();
    }

     /**
      * Runs once from the constructor. It never removes existing children, so calling it again
      * would append a second full set of sections and reset the three index lists to only the new
      * ones.
      */
     public void getData() {
        rlAccidents = new ArrayList<>();
        ivs = new ArrayList<>();
        ll_items = new ArrayList<>();
        for (int position = 0; position < list.size(); position++) {
            View itemLinear = View.inflate(activity,R.layout.accidents_listview_item,null);
            RelativeLayout rlAcc = (RelativeLayout) itemLinear.findViewById(R.id.rl_accidents);
            ImageView iv = (ImageView) itemLinear.findViewById(R.id.iv);
            TextView tvAccident = (TextView) itemLinear.findViewById(R.id.tv_accident);
            // Header numbering starts at 1, so position 0 shows the prefix followed by 1.
            tvAccident.setText("理赔信息" + (position + 1));
            rlAccidents.add(rlAcc);
            ivs.add(iv);
            LinearLayout item = (LinearLayout) itemLinear.findViewById(R.id.ll_items);
            ll_items.add(item);
            addView(itemLinear);
            for (int i = 0; i < list.get(position).size(); i++) {
                View v = View.inflate(activity, R.layout.item_baseinfo, null);
                TextView tvValue = (TextView) v.findViewById(R.id.tv_value);
                TextView tvValueDetail = (TextView) v.findViewById(R.id.tv_value_detail);
                LinearLayout llWorkspace = (LinearLayout) v.findViewById(R.id.ll_workspace);
                // Row text is set only when the key is non-null; key "A" with null value shows
                // "A:", and a null key leaves the layout's default text.
                if (list.get(position).get(i).getShowValue() == null && list.get(position).get(i).getShowKey() != null) {
                    tvValue.setText(list.get(position).get(i).getShowKey() + ":");
                } else if (list.get(position).get(i).getShowValue() != null && list.get(position).get(i).getShowKey() != null) {
                    tvValue.setText(list.get(position).get(i).getShowKey() + ":" + list.get(position).get(i).getShowValue());
                }
                // Each sub-entry becomes its own line as key and value joined with no separator,
                // e.g. key "K" and value "V" give "KV".
                if (list.get(position).get(i).getSubList() != null) {
                    tvValueDetail.setVisibility(GONE);
                    llWorkspace.removeAllViews();
                    for (int k = 0; k < list.get(position).get(i).getSubList().size(); k++) {
                        View view = View.inflate(activity, R.layout.accidents_workspace_textview_item,null);
                        TextView tv = (TextView) view.findViewById(R.id.tv_items);
                        tv.setText(list.get(position).get(i).getSubList().get(k).getShowKey() + list.get(position).get(i).getSubList().get(k).getShowValue());
                        llWorkspace.addView(view);
                    }
                } else {
                    tvValueDetail.setVisibility(GONE);
                }
                item.addView(v);
        }
    }
        // Listeners are attached after all sections exist; index is a final copy of i so each
        // listener keeps its own section rather than the loop's last value.
        for (int i = 0; i < rlAccidents.size(); i++) {
            final int index = i;
            rlAccidents.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDisplay(ll_items.get(index), ivs.get(index));
                }
            });
        }
    }

    /**
     * Shows icon_select when the body collapses and icon_select_bottom when it expands; a null
     * body changes nothing.
     */
    private void hideDisplay(LinearLayout ll, ImageView iv) {
        if (ll != null) {
            if (ll.getVisibility() == VISIBLE) {
                ll.setVisibility(GONE);
                iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_select));
            } else {
                ll.setVisibility(VISIBLE);
                iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_select_bottom));
            }
        }
    }

}
