/*
 * Shows a screen for booking a vehicle inspection by phone or on a website. onCreate binds the
 * views through the base class helper before setView fills them and attaches the click listener,
 * so the views must exist before setView runs. A single onClick dispatches on view id: the phone
 * text opens the dialer, the website text opens an app chooser, and the top-bar back control
 * closes the screen. Analytics is notified on every resume and pause.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 车辆年检预约页面
 * 
 */
public class CheckInspectionCarActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tvTitle, tvPhone, tvNetwork;
	private LinearLayout ivBank;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_inspection_car);
		tvTitle = getView(R.id.public_top_bar_title);
		ivBank = getView(R.id.public_top_bar_left_ll_iv);
		tvPhone = getView(R.id.tv_phone);
		tvNetwork = getView(R.id.tv_network);
		setView();
	}

	private void setView()
	{
		tvTitle.setText(getResources().getString(R.string.check_inspection_car));
		// Only the number part is underlined and coloured so that it looks like a link, but the
		// whole TextView is the click target.
		tvPhone.setText(Html.fromHtml("电话预约：" + "<u><font color=#008CDD>400-000-0000</font></u>"));
		tvNetwork
				.setText(Html.fromHtml("网站预约：" + "<u><font color=#008CDD>www.carcheck.example</font></u>"));
		ivBank.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvNetwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent dialIntent;
		Intent intent;
		switch (v.getId())
		{
			case R.id.tv_phone:// 电话预约拨号
				// ACTION_DIAL only fills in the number, and the user must still press call.
				dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialIntent);
				break;
			case R.id.tv_network:// 网站预约跳转
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.carcheck.example/"));
				// The chooser makes the user pick an app on every tap instead of going straight to
				// a default browser.
				intent = Intent.createChooser(intent, null);
				startActivity(intent);
				break;
			case R.id.public_top_bar_left_ll_iv://返回按钮
				finish();
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
