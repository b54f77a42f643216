/*
 * Base for the app's fragments: on attach it prepares the shared preferences, a debug logger and a
 * load dialog, and two helpers show that dialog with a title or take it away.
 */
package com.jalmetro.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalmetro.utils.CommonLog;
import com.jalmetro.utils.LogFactory;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.widget.LoadProgressDialog;

/**
 * pref, mCommonLog and the progress dialog are set in onAttach, before onCreateView uses them.
 */
public class BaseFragment extends Fragment
{
	public MyPreference pref;
	public CommonLog mCommonLog;
	private LoadProgressDialog loadDialog;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		pref = MyPreference.getInstance(activity);
		mCommonLog = LogFactory.createLog();
		loadDialog = new LoadProgressDialog(activity);
	}

	public void showProgress(Context context, String title)
	{
		loadDialog.setTitle(title);
		// Skips showing when the fragment has no activity, the activity is finishing, or create()
		// reports a dialog already showing.
		if (getActivity() != null && !getActivity().isFinishing() && !loadDialog.create().isShowing())
		{
			loadDialog.create().show();
		}
	}

	public void dismissProgress()
	{
		loadDialog.remove();
	}
}
