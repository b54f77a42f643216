/*
 * Shows the user protocol page: it titles the top bar from a string resource, and a tap on the top
 * bar's back area finishes the activity.
 */
package com.jalmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class UserProtocolActivity extends BaseActivity {
	private LinearLayout ivBank;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		
		tvTitle=(TextView) getView(R.id.public_top_bar_title);
		tvTitle.setText(getResources().getString(R.string.user_protocol));
		
	    ivBank=(LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
	    // Finishing is all this screen does on back, so it returns to whichever screen opened it.
	    ivBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				finish();
			}
		});
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Resume and pause are reported in pairs so the analytics agent can time the visit.
    	MobclickAgent.onResume(this);
    }
    
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
