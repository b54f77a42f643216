/*
 * Builds the home screen: it puts the main layout inside a pull-to-refresh scroll view, wires the
 * tiles and the message icon to click handling, and shows banner items from the server. On
 * creation and on every pull, three separate POST requests run: a version check, the message list
 * that sets the red or plain message icon, and the banner list. The message and banner handlers
 * both end the pull-to-refresh animation when they finish. A broadcast receiver on the host
 * activity also switches the message icon when a read-state broadcast arrives. The icon state is
 * shared between that receiver, the message request and the stored preference flag.
 */
package com.jalmetro.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelrorix.banner.BannerPanel;
import com.pelrorix.banner.MyImgScroll;
import com.pelrorix.banner.bean.ActiveItemBean;
import com.pelrorix.banner.web.WebActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.activity.CheckEvaluateActivity;
import com.jalmetro.activity.CheckInsuranceActivity;
import com.jalmetro.activity.CheckRepairSerchSuccessCJDActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.MyMessageActivity;
import com.jalmetro.base.BaseFragment;
import com.jalmetro.entity.ActiveBean;
import com.jalmetro.entity.MyMessageEntity;
import com.jalmetro.entity.VersionInfo;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.UpdateManagerUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首页fragment
 * 
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,
		MyImgScroll.OnBannerItemClickListener {
	/**
	 * Root view inflated in onCreateView; getView(int) searches inside it, so that lookup works
	 * only after onCreateView has assigned it.
	 */
	View contentView;
	MyBrodCastReceiver receiver;
	public PullToRefreshScrollView mPullRefreshScrollView;
	private TextView tvTitle;
	private ImageView mIvMsg;
	private LinearLayout llCheckRepair, llCheckInsurance, llCheckEvaluate;
	private BannerPanel bannerPanel;
	DialogBuilder dialogBuilder;
	private RelativeLayout mRlService,mRlReport;

	/**
	 * Overloads Fragment's no-argument getView; the cast is unchecked, so a view of the wrong type
	 * fails with ClassCastException only where the result is assigned.
	 */
	public <V extends View> V getView(int resId) {
		return (V) contentView.findViewById(resId);
	}
	/**
	 * Reruns the same three requests as onCreateView; because two handlers call onRefreshComplete,
	 * the indicator stops when the first of them finishes.
	 */
	PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			updateVersion();
			getData();
			requestBanner();
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.main_refresh_scrollview,container,false);
		mPullRefreshScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.pull_refresh_scrollView);
		mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshScrollView.setOnRefreshListener(onRefreshListener);
		ScrollView mScrollView = mPullRefreshScrollView.getRefreshableView();
		// A ScrollView takes a single direct child, so the whole main layout is inflated without a
		// parent and added as that child.
		View mainView  = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);
		mScrollView.addView(mainView);
		// The receiver is registered on the host activity, and onDestroy (or the next view's
		// registration) unregisters it there.
		regReceiver();

		// initView must run before setView, which uses the fields it assigns.
		initView();
		setView();
		updateVersion();
		getData();
		requestBanner();
		return contentView;
	}

	private void initView(){
		
		tvTitle = getView(R.id.public_top_bar_title);
		mIvMsg = getView(R.id.public_top_bar_right_iv);
		getView(R.id.public_top_bar_left_iv).setVisibility(View.GONE);
		llCheckRepair = getView(R.id.ll1);
		llCheckInsurance = getView(R.id.ll2);
		llCheckEvaluate = getView(R.id.ll3);
		bannerPanel = (BannerPanel) getView(R.id.bannerPanel);
		mRlService = getView(R.id.rl_service);
		mRlReport = getView(R.id.rl_report);
	}
	
	private void setView(){
		// Starts from the stored flag; a successful message request later overrides the icon from
		// server data.
		if(pref.getHasNewMsg()){
			mIvMsg.setImageResource(R.drawable.message_red);
		}else{
			mIvMsg.setImageResource(R.drawable.message);
		}
		tvTitle.setText(getResources().getString(R.string.app_name));
		mIvMsg.setVisibility(View.VISIBLE);
		mIvMsg.setOnClickListener(this);
		llCheckRepair.setOnClickListener(this);
		llCheckInsurance.setOnClickListener(this);
		llCheckEvaluate.setOnClickListener(this);
		mRlService.setOnClickListener(this);
		mRlReport.setOnClickListener(this);
	}

	@Override
	public void onItemClicked(ActiveItemBean bannerItem) {
		// Items with no URL are ignored entirely: no click is reported and no page is opened.
		if (bannerItem != null
				&& !TextUtils.isEmpty(bannerItem.getActiveUrl())) {
			uploadBannerClick(bannerItem);
			Bundle bundle = new Bundle();
			// WebActivity receives the banner bean serialized under the key "activeItem".
			bundle.putSerializable("activeItem", bannerItem);
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	}

	private void regReceiver(){
		// Unregistering the old instance first keeps just one receiver registered when
		// onCreateView runs again on the same fragment.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new MyBrodCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyPreference.readMessageReceiver);
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	private void getData(){
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		HttpUtils_2.post(getActivity(),UrlData.MESSAGE_LIST_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				mCommonLog.d(response);
				MyMessageEntity entity = GsonUtil.fromJson(response, MyMessageEntity.class);
				// Only a parsed response whose code is "0" and whose data list exists changes the
				// icon; other responses leave it as it was.
				if(entity!=null&&entity.getCode().equals("0")){
					if(entity.getData()!=null){
						boolean hasUnread = false;
						// Example: three messages, one with a null read time, give hasUnread true
						// and the red icon.
						for(MyMessageEntity.MessageEntity mEntity:entity.getData()){
							// A message with no read time makes hasUnread true, which shows the red
							// message icon. It stays false only when every message has a read
							// time.
							if(mEntity.getReadTime()==null){
								hasUnread=true;
							}
						}
						if(hasUnread){
							mIvMsg.setImageResource(R.drawable.message_red);
						}else{
							mIvMsg.setImageResource(R.drawable.message);
						}
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Nothing is shown once the fragment has left its screen.
				if(isAdded()){
					ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success and after failure, so the pull indicator stops
				// either way.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * 获取banner图数据
	 */
	private void requestBanner(){

		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		HttpUtils_2.post(getActivity(),UrlData.BANNER_URL, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				mCommonLog.d(response);
				ActiveBean entity = GsonUtil.fromJson(
						response, ActiveBean.class);
				if(entity!=null&&entity.getCode().equals("0")){
					// A missing or empty list leaves the banner panel showing what it had before.
					if(entity.getData()!=null&&entity.getData().getList()!=null&&entity.getData().getList().size()>0){
						ArrayList<ActiveItemBean> lists = new ArrayList<ActiveItemBean>();
						// Copies each app-side bean field by field into the banner library's
						// ActiveItemBean, the type updateImg accepts; these copies are what
						// onItemClicked later receives.
						for(com.jalmetro.entity.ActiveItemBean be:entity.getData().getList()){
							ActiveItemBean bebe = new ActiveItemBean();
							bebe.setActiveId(be.getActiveId());
							bebe.setActiveUrl(be.getActiveUrl());
							bebe.setDesc(be.getDesc());
							bebe.setImageUrl(be.getImageUrl());
							bebe.setNumber(be.getNumber());
							bebe.setTitle(be.getTitle());
							bebe.setShare(be.isShare());
							lists.add(bebe);
						}
						// Passing this fragment makes it the click listener for the new banner
						// items.
						bannerPanel.updateImg(MainFragment.this, lists);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error,
					String content) {
				super.onFailure(error,
						content);
				if(isAdded()){
					ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	
	}
	
	/**
	 * 检测版本更新
	 */
	private void updateVersion(){
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		// Sends the stored user name as the phone number.
		params.put("phoneNo", pref.getUserName());
		try {
			// If the package lookup throws, appVersion is simply not sent and the rest of the
			// request goes ahead.
			params.put("appVersion", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("appModel", Build.MODEL);
		params.put("appType", "android");
		params.put("regId", pref.getRegId());
		HttpUtils_2.post(getActivity(),UrlData.UPDATE_VERSION_URL, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				VersionInfo info = GsonUtil.fromJson(response, VersionInfo.class);
				// An unparseable response leaves the stored update flag unchanged; otherwise the
				// flag records whether an update is needed.
				if(info!=null){
					if(info.isNeedUpdate()){
						pref.saveUpdateVersion(true);
						try{
							// Any exception while building or showing the dialog is caught, so the
							// stored flag stays true even when no dialog appears.
							new UpdateManagerUtil(getActivity()).showUpdateDialog(info);
						}catch(Exception e){}
					}
					else{
						pref.saveUpdateVersion(false);
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	private void uploadBannerClick(ActiveItemBean bannerItem){
		RequestParams params =  new RequestParams();
		params.put("token", pref.getToken());
		params.put("advertId", bannerItem.getActiveId());
		// Sent as uppercase "ANDROID", unlike the lowercase value in the version check.
		params.put("appType", "ANDROID");//从banner图点进去也统计
		// The response is only logged and failures are ignored; onItemClicked starts the web page
		// right after this call without waiting for it.
		HttpUtils_2.post(getActivity(),UrlData.BANNER_CLICK_URL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				mCommonLog.d(response);
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll1://检查维修
			((MainFrameActivity)getActivity()).showDialogMessage();
			break;
		case R.id.ll2://检查保险
			startActivity(new Intent(getActivity(),CheckInsuranceActivity.class));
			break;
		case R.id.ll3://检查评估
			startActivity(new Intent(getActivity(),CheckEvaluateActivity.class));
			break;
		case R.id.rl_report://车辆检测报告
			// Opens the same search result activity with key_type set to "value_webview_report".
			startActivity(new Intent(getActivity(),CheckRepairSerchSuccessCJDActivity.class).putExtra("key_type", "value_webview_report"));
			break;
		case R.id.rl_service://客服电话
			// The service row delegates entirely to CommonUtil.getCompanyInfo with the host
			// activity.
			CommonUtil.getCompanyInfo(getActivity());
			break;
		case R.id.public_top_bar_right_iv:
			startActivity(new Intent(getActivity(), MyMessageActivity.class));
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause calls in pairs, which these two
		// lifecycle methods provide.
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	/**
	 * Keeps the message icon in step with read state reported elsewhere: "gone" clears the red dot
	 * and saves the flag as false; any other value shows the red dot without saving the flag.
	 */
	class MyBrodCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(MyPreference.readMessageReceiver)){
				mCommonLog.d("小红点："+intent.getStringExtra("read"));
				// The flag is saved only on the "gone" path, so setView reads true on a later view
				// only if it was stored as true somewhere else.
				if(intent.getStringExtra("read").equals("gone")){
					mIvMsg.setImageResource(R.drawable.message);
					pref.saveHasNewMsg(false);
				}else{
					mIvMsg.setImageResource(R.drawable.message_red);
				}
			}
		}

	}

}
