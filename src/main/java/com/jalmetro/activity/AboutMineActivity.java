/*
 * Shows the about screen. onCreate inflates the layout and finds the top-bar title, the back area
 * and the agreement label, then setView fills in the text and sets this activity as the click
 * listener for both tappable views. onResume and onPause pass the lifecycle on to MobclickAgent
 * for session analytics.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutMineActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ivBank;
	private TextView tvTitle;
	private TextView tvUserProtocol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_mine);
		tvTitle=(TextView) getView(R.id.public_top_bar_title);
		ivBank=(LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		tvUserProtocol=(TextView) getView(R.id.tv_userProtocol);
		setView();
	}
	private void setView(){
		tvTitle.setText(getResources().getString(R.string.about_mine));
		// Html.fromHtml turns the markup into underlined, coloured text so the agreement label
		// looks like a link.
		tvUserProtocol.setText(Html.fromHtml("<u><font color=#008CDD>用户使用协议</font></u>"));
		ivBank.setOnClickListener(this);
		tvUserProtocol.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_top_bar_left_ll_iv:
			finish();
			break;
		case R.id.tv_userProtocol:
			// Opens CheckRepairSerchSuccessCJDActivity with key_type set to value_webview_xy.
			startActivity(new Intent(AboutMineActivity.this,CheckRepairSerchSuccessCJDActivity.class).putExtra("key_type", "value_webview_xy"));
			break;

		default:
			break;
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
	
}
