package com.jalmetro.base;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

/**
 * Keeps the opened BaseActivity screens (so that logout and exit can finish them) and starts the
 * image loader and the push client.
 */
public class MainApplication extends Application
{
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
	}

	public void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	/**
	 * The list itself: callers remove their own screen and finish the others.
	 */
	public ArrayList<Activity> getActivities()
	{
		return activities;
	}
}
