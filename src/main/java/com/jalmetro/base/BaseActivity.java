/*
 * Gives every screen a preference store, a logger and a loading dialog, and registers the screen
 * with the application object when it is created. Subclasses must call super.onCreate before using
 * these fields.
 */
package com.jalmetro.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalmetro.utils.CommonLog;
import com.jalmetro.utils.LogFactory;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.widget.LoadProgressDialog;

public class BaseActivity extends FragmentActivity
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
		((MainApplication) getApplication()).addActivity(this);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int resId)
	{
		return (V) findViewById(resId);
	}

	public void showProgress(Context context, String title)
	{
		LoadDialog.setTitle(title);
		// A screen that is already finishing gets no dialog, and a dialog that is already showing
		// is not shown again.
		if (!isFinishing() && !LoadDialog.create().isShowing())
		{
			LoadDialog.create().show();
		}
	}

	public void dismissProgress()
	{
		LoadDialog.remove();
	}

}
