package com.jalmetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalmetro.utils.CommonLog;
import com.jalmetro.utils.LogFactory;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.widget.LoadProgressDialog;

/**
 * Subclasses must call super.onCreate first. It sets pref, commonLog and LoadDialog and registers
 * the activity with MainApplication before their own onCreate uses them.
 */
public class BaseActivity extends Activity
{
	public CommonLog commonLog;
	public MyPreference pref;
	public LoadProgressDialog LoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pref = MyPreference.getInstance(this);
		commonLog = LogFactory.createLog();
		LoadDialog = new LoadProgressDialog(this);
		((MainApplication) getApplication()).addActivity(BaseActivity.this);
	}

	/**
	 * Unchecked cast: the type comes from the assignment target, so a mismatched view throws
	 * ClassCastException in the caller. An id missing from the layout returns null.
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int resId)
	{
		return (V) findViewById(resId);
	}

}
