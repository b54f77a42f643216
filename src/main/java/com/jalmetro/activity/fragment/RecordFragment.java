/*
 * Shows the user's repair-query records as three swipeable pages, one per record type 0, 1 and 2,
 * with a tab strip, a sliding indicator, a search bar and a delete mode. setAdapter builds the
 * three page fragments, registers each as an observer on sub, and reuses that builder whenever a
 * search or payment needs the pages reloaded. Payment starts from a broadcast or a recharge result
 * that carries an entity. getBalance refreshes the balance, then getReturnDialog either offers to
 * pay through getPay or opens the recharge dialog. currentTab and isDelete are the state the
 * listeners share.
 */
package com.jalmetro.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.base.BaseFragment;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.entity.RepairHistoryListEntity;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.Subject.DeleteSubject;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 维修记录
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener{
	
	private static int scrollState;
	private RadioButton[] radio; //标签
	private ViewPager viewpager; //内容
	private ContentFragmentAdapter adapter;
	private static final int SCROLL_STATE_PRESS = 1;
	private static final int SCROLL_STATE_UP = 2;
	private float currentPositionPix;
	private RadioGroup rg_nav_content;
	private static int preSelectedPage = 0;
	
	private MyBrodCastReceiver receiver;
	/**
	 * True while the delete checkbox bar is shown; tv_delete toggles it and every page change
	 * resets it to false.
	 */
	public boolean isDelete = false;
	
	public TextView tvDelete;
	RelativeLayout rl_mark,rl_mark_serch;
	public LinearLayout rela_shwo_seach;//隐藏的布局
	public EditText etMarkSerch; //搜索订单号
	private ImageView iv_mark_serch; //搜索
	
	private LinearLayout ll_delete; //勾选显示
	private Button btn_delete; //删除
	private ImageView iv_nav_indicator;//当前下标
	private RelativeLayout rl_nav;//当前下标背景
	/**
	 * Index 0 to 2 of the shown page, used to pick the fragment from adapter.fragments; it
	 * survives setAdapter, so a rebuilt pager reopens the same page.
	 */
	private int currentTab = 0;
	private float unitWidth;
	View contentView;
	
	//observer
	private DeleteSubject sub;
	
	/**
	 * Searches only inside contentView, so it works only after onCreateView has inflated it; a
	 * wrong V fails with ClassCastException where the result is assigned.
	 */
	public <V extends View> V getView(int resId){
		return (V)contentView.findViewById(resId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_check_repair_title_record, container,false);
		// sub must exist before setView, because setView calls setAdapter, whose new adapter
		// registers its pages on sub; setListener comes last because its listeners read the
		// adapter.
		sub = new DeleteSubject();
		regReceiver();
		initView();
		setView();
		setListener();
		return contentView;
	}
	
	private void regReceiver(){
		// Avoids leaving an older receiver registered when the view is created again for the same
		// fragment instance.
		if(receiver != null){ //视图重建时先注销上一个
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new MyBrodCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyPreference.wxHistoryReceiver);
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * 初始化界面
	 */
	public void initView(){
		radio = new RadioButton[3]; //3个
		radio[0] = (RadioButton) getView(R.id.rb1);
		// Tab 0 starts selected, matching currentTab's initial value.
		radio[0].setSelected(true);
		radio[1] = (RadioButton) getView(R.id.rb2);
		radio[2] = (RadioButton) getView(R.id.rb3);
		iv_nav_indicator = (ImageView) getView(R.id.iv_nav_indicator);
		getView(R.id.iv_back).setVisibility(View.GONE);

		tvDelete = (TextView) getView(R.id.tv_delete);
		tvDelete.setClickable(false);
		tvDelete.setVisibility(View.VISIBLE);
		rela_shwo_seach = (LinearLayout) getView(R.id.rela_shwo_seach);
		etMarkSerch = (EditText) getView(R.id.et_mark_serch);
		iv_mark_serch = (ImageView) getView(R.id.iv_mark_serch);
		ll_delete = (LinearLayout) getView(R.id.ll_delete);
		btn_delete = (Button) getView(R.id.btn_delete);
		
		rl_mark = (RelativeLayout) getView(R.id.rl_mark);
		rl_mark_serch = (RelativeLayout) getView(R.id.rl_mark_serch);
		
		rl_nav = (RelativeLayout) getView(R.id.rl_nav);
		rg_nav_content = (RadioGroup) getView(R.id.rg_nav_content);
		
		viewpager = (ViewPager) getView(R.id.mViewPager);
	}
	
	/**
	 * 初始化设置
	 */
	private void setView(){
		btn_delete.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		rela_shwo_seach.setOnClickListener(this);
		iv_mark_serch.setOnClickListener(this);
		etMarkSerch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key hides the keyboard and rebuilds the pages; returning true
				// consumes the action, and other actions fall through to default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					new CommonUtil().hideSoftInput(getActivity());
					setAdapter();
					return true;
				}
		        return false;
			}
		});
		// A limit of 2 keeps both neighbours of any page alive, so with three pages none has its
		// view removed while the pager is shown.
		viewpager.setOffscreenPageLimit(2);
		setAdapter();
		//设置下表的宽度
		setCursorWidth();
	}
	
	/**
	 * 充值成功后调用
	 * 刷新余额
	 * @param entity
	 */
	private void getBalance(final RepairHistoryListEntity entity){
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		HttpUtils_2.post(getActivity(), UrlData.LOGINBYTOKEN_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showMessage(getActivity(), R.string.get_data_failure);
			}
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				mCommonLog.d(s);
				try {
					JSONObject object = new JSONObject(s); // 创建一个包含原始json串的json对象
					if(object.getString("code").equals("0")){
						JSONObject obj = object.getJSONObject("data");
						@SuppressWarnings("unused")
						String totalMoney = obj.getString("totalMoney"); //查询总金额
						String remainMoney = obj.getString("remainMoney"); //剩余金额
						pref.saveBalance(remainMoney);
						Intent intents = new Intent(MyPreference.balanceReceiver);
						getActivity().sendBroadcast(intents);
						getReturnDialog(entity); //按刷新后的余额提示支付
					}else{
						new TokenUtil().tokenResponse(getActivity(), object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showMessage(getActivity(), R.string.get_data_failure);
				}
			}
		});
	}

	/**
	 * 是否立即支付
	 * @param entity
	 */
	private void getReturnDialog(final RepairHistoryListEntity entity){
		// A null entity shows nothing. Both amounts are parsed as doubles, so a balance of 3.50
		// against a fee of 5.00 opens the recharge dialog, while 5.00 against 5.00 offers to pay.
		if(entity != null){
			if(Double.parseDouble(pref.getBalance()) < Double.parseDouble(entity.getMoney())){ //余额不足
				balanceInsufficient(entity);
			}else{
				dialogBuilder = new DialogBuilder(getActivity());
				dialogBuilder.setTitle(R.string.title_info);
				dialogBuilder.setMessage("充值成功，是否立即支付维修查询费用？");
				dialogBuilder.setButtons(getResources().getString(R.string.quxiao), getResources().getString(R.string.liji_pay), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a which value of 2 triggers payment; any other value does nothing
						// here.
						if(which == 2){
							getPay(entity);
						}
					}
				});
				dialogBuilder.create().show();
			}
		}
	}

	/**
	 * Holds the most recently built dialog; each dialog method replaces it.
	 */
	DialogBuilder dialogBuilder;
	/**
	 * 立刻支付
	 */
	private void getPay(final RepairHistoryListEntity entity){
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		params.put("orderNo", entity.getOrderNo());
		HttpUtils_2.post(getActivity(), UrlData.CHECKRAPAIR_PAY_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				mCommonLog.d(s);
				CodeEntity entity = GsonUtil.fromJson(s, CodeEntity.class);
				if(entity == null){
					ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
				}else{
					if(entity.getCode().equals("0")){
						//更新数据
						setAdapter();
						// Indexes 0 to 2 match the three fragments that the fresh adapter created
						// just above.
						for(int i = 0;i < 3;i++){
							CheckRepairAllFragment fra1 = (CheckRepairAllFragment) adapter.fragments.get(i);
							fra1.getData(0); //请求服务器数据
						}
					}else{
						new TokenUtil().tokenResponse(getActivity(), entity.getMsg());
					}
				}
			}
		});
	}
	
	/**
	 * 弹出充值支付
	 */
	private void balanceInsufficient(final RepairHistoryListEntity entity){
		dialogBuilder = new DialogBuilder(getActivity());
		dialogBuilder.setTitle(R.string.return_yuer);
		dialogBuilder.setMessage("很抱歉！当前余额为" + pref.getBalance() + "元，不足以支付本次查询，请充值");
		dialogBuilder.setButtons(getResources().getString(R.string.quxiao), getResources().getString(R.string.liji_chongzhi), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 2){
					//充值
					double totalMoney = Double.parseDouble(entity.getMoney()) - Double.parseDouble(pref.getBalance());
					String strTotalMoney = "" + new BigDecimal(totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP);
					mCommonLog.d("余额不足需要充值的最低金额：" + strTotalMoney);
					startActivityForResult(new Intent(getActivity(), RechargeActivity.class).putExtra("key_type", "value_repair_history").putExtra("totalMoney", strTotalMoney).putExtra("entity", entity), 0);
				}
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * 设置下表的宽度
	 */
	public void setCursorWidth(){
		// Splits the screen into three tab slots. With a width of 1080 px, the indicator is 360 px
		// wide; with 1081 px, integer division still gives 360, while unitWidth becomes 360.33.
		int cursorWidth = getWindowWidth() / 3;
		unitWidth = getWindowWidth() / 3.0F;
		int cursorHeight = (int) getResources().getDimension(R.dimen.main_margin_2);
		ViewGroup.LayoutParams params = iv_nav_indicator.getLayoutParams();
		params.height = cursorHeight;
		params.width = cursorWidth;
		iv_nav_indicator.setLayoutParams(params);
	}
	/**
	 * 获取屏幕的宽度
	 * 
	 * @return px
	 */
	public int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * 设置下方标签
	 */
	public void setCount(int type,int count){
		if(type == 1){
			radio[1].setText(Html.fromHtml("待支付<font color=red>" + count + "</font>"));
		}
		if(type == 2){
			radio[2].setText(Html.fromHtml("查询中<font color=red>" + count + "</font>"));
		}
	}
	
	/**
	 * 刷新三个界面
	 */
	public void refreshData(){
		((CheckRepairAllFragment) adapter.fragments.get(0)).getData(0);
		((CheckRepairAllFragment) adapter.fragments.get(1)).getData(0);
		((CheckRepairAllFragment) adapter.fragments.get(2)).getData(0);
	}
	
	
	/**
	 * 刷新下载完成隐藏删除的图标
	 */
	public void hideDeletePic(int type,List<RepairHistoryListEntity> historys){
		if(historys != null){
			if(type == 2){
				tvDelete.setVisibility(View.GONE);
			}else{
				if(historys.size() > 0){
					tvDelete.setVisibility(View.VISIBLE);
				}else{
					tvDelete.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 隐藏删除
	 */
	public void hideTextDelete(){
		tvDelete.setVisibility(View.GONE);
	}
	
	/**
	 * 显示删除
	 */
	public void displayTextDelete(){
		tvDelete.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 切换标签监听
	 */
	private void setListener(){
		radio[0].setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// After the switch it reads currentTab, which onPageSelected updates when the page
				// actually changes, so the delete icon follows the current page's records.
				viewpager.setCurrentItem(0,true);
				CheckRepairAllFragment fra1 = (CheckRepairAllFragment) adapter.fragments.get(currentTab);
				hideDeletePic(currentTab, fra1.historys);
			}
		});
		
		radio[1].setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1,true);
				CheckRepairAllFragment fra1 = (CheckRepairAllFragment) adapter.fragments.get(currentTab);
				hideDeletePic(currentTab, fra1.historys);
			}
		});
		
		radio[2].setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(2,true);
				CheckRepairAllFragment fra1 = (CheckRepairAllFragment) adapter.fragments.get(currentTab);
				hideDeletePic(currentTab, fra1.historys);
			}
		});
		
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			@SuppressLint("NewApi")
			public void onPageSelected(int position) {
				isDelete = false;
				hideRightText();
				CheckRepairAllFragment fra1 = (CheckRepairAllFragment) adapter.fragments.get(currentTab);
				fra1.show(); //刷新
				currentTab = position; //当前选项
				CheckRepairAllFragment fra2 = (CheckRepairAllFragment) adapter.fragments.get(currentTab);
				hideDeletePic(currentTab, fra2.historys);
				changeTabStatus(position);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					int positionOff = (int) radio[position].getX(); //当前选中的位置
					if (currentPositionPix == positionOff) {
						setCursorTr(true, positionOff);
					} else {
						setCursorTr(false, positionOff);
					}
					currentPositionPix = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Records the latest scroll state and the page that was current when the scrolling
				// began.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					scrollState = state;
					preSelectedPage = currentTab;
				}
			}
		});
	}
	
	/**
	 *  改变标签的状态
	 * @param position
	 */
	private void changeTabStatus(int position){
		switch (position) {
		case 0:
			radio[0].setSelected(true);
			radio[1].setSelected(false);
			radio[2].setSelected(false);
			break;
		case 1:
			radio[0].setSelected(false);
			radio[1].setSelected(true);
			radio[2].setSelected(false);
			break;
		case 2:
			radio[0].setSelected(false);
			radio[1].setSelected(false);
			radio[2].setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 底部条偏移
	 * 
	 * @param isCurrPosition
	 * @param offsetPixels
	 */
	@SuppressLint("NewApi")
	public void setCursorTr(boolean isCurrPosition, int offsetPixels) {
		if (isCurrPosition) {
			iv_nav_indicator.setTranslationX(offsetPixels);
		} else {
			iv_nav_indicator.setTranslationX(offsetPixels);
		}
	}
	
	/**
	 * 去除右边的文字
	 */
	public void hideRightText() {
		ll_delete.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_delete);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tvDelete.setCompoundDrawables(drawable, null, null, null);
		tvDelete.setText("");
	}

	/**
	 * 显示右边文字
	 */
	public void showRightText() {
		tvDelete.setText(getResources().getString(R.string.quxiao));
		tvDelete.setCompoundDrawables(null, null, null, null);
		ll_delete.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete: //删除记录
			// Hands the delete to the current page together with sub, through which the registered
			// pages can be notified.
			CheckRepairAllFragment fra = (CheckRepairAllFragment) adapter.fragments.get(currentTab);
			fra.delete(currentTab,sub);
			break;
		case R.id.rela_shwo_seach: //显示搜索布局
			rl_mark_serch.setVisibility(View.VISIBLE);
			rl_mark.setVisibility(View.GONE);
			break;
		case R.id.tv_delete: //删除按钮
			// Toggles delete mode from the bar's visibility. show() then redraws the current page
			// so it reflects the new isDelete value.
			if(ll_delete.getVisibility() == View.VISIBLE){
				hideRightText();
				isDelete = false;
			}else if(ll_delete.getVisibility() == View.GONE){
				showRightText();
				isDelete = true;
			}
			CheckRepairAllFragment fragment = (CheckRepairAllFragment) adapter.fragments.get(currentTab);
			fragment.show();
			break;
		case R.id.iv_mark_serch: //搜索
			setAdapter();
			break;
		}
	}
	
	/**
	 * 返回键
	 */
	public void bank(){
		if(rl_mark_serch.getVisibility() == View.VISIBLE){
			rl_mark_serch.setVisibility(View.GONE);
			rl_mark.setVisibility(View.VISIBLE);
			etMarkSerch.setText("");
			etMarkSerch.setFocusable(true);
			etMarkSerch.setFocusableInTouchMode(true);
			etMarkSerch.requestFocus();
			etMarkSerch.findFocus();
		}else{
			((MainFrameActivity)getActivity()).backApp();
		}
	}


	/**
	 * 内容适配器
	 */
	class ContentFragmentAdapter extends PagerAdapter {
		/**
		 * The outer class reads this list directly as adapter.fragments to reach a page by index.
		 */
		private List<Fragment> fragments;
		private FragmentManager fragmentManager;

		public ContentFragmentAdapter(FragmentManager fragmentManager) {
			super();
			this.fragmentManager = fragmentManager;
			getFragments();
		}

		/**
		 * Each page receives its index as the "type" argument and is registered on sub, so sub
		 * must be non-null before the adapter is built.
		 */
		private void getFragments() {
			fragments = new ArrayList<Fragment>();
			fragments.clear();
			for (int i = 0; i < 3; i++) {
				CheckRepairAllFragment f = new CheckRepairAllFragment();
			    Bundle bu=new Bundle();
			    bu.putInt("type",i);
			    f.setArguments(bu);
			    fragments.add(f);
			    sub.registerObserver(f); //注册观察者
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			// executePendingTransactions runs the add at once, which creates the fragment's view.
			// Without it, getView() below could still be null on first display.
			if (!fragment.isAdded()) { // 如果fragment还没有added
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				/**
				 * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后
				 * 会在进程的主线程中，用异步的方式来执行。 如果想要立即执行这个等待中的操作，就要调用这个方法（只能在主线程中调用）
				 * 要注意的是，所有的回调和相关的行为都会在这个调用中被执行完成，因此要仔细确认这个方法的调用位置
				 */
				fragmentManager.executePendingTransactions();
			}

			// A view that the pager already holds is not added a second time.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView()); // 为viewpager增加布局
			}

			// The page's key is its view itself, which is why isViewFromObject compares identity.
			return fragment.getView();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the fragment stays added, so instantiateItem can reattach
			// it without a new transaction.
			container.removeView(fragments.get(position).getView());
		}
		
	}

	private void setAdapter(){
		// Before a rebuild, the previous three fragments are removed from the manager and their
		// observers cleared, so the old pages stop receiving delete notifications.
		if(adapter != null){ //移除旧的三个标签页及其观察者
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			for(Fragment f : adapter.fragments){
				ft.remove(f);
			}
			ft.commit();
			sub.removeAll();
		}
		adapter = new ContentFragmentAdapter(getActivity().getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Reopens the remembered tab without animation.
		viewpager.setCurrentItem(currentTab,false);
	}

	/**
	 * 微信返回
	 */
	class MyBrodCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(MyPreference.wxHistoryReceiver)){
				RepairHistoryListEntity entity = (RepairHistoryListEntity) intent.getSerializableExtra("entity");
				// A broadcast without an entity extra is ignored; one with an entity refreshes the
				// balance and then offers payment.
				if(entity != null){
					getBalance(entity);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and drops every observer so that neither outlives this
		// fragment.
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
		sub.removeAll(); //清除所有观察者
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 0 and 1 are handled for any request code. Only data with pay_result true
		// and an entity extra refreshes the balance, which may then offer to pay the fee.
		if(resultCode == 0 || resultCode == 1){
			if(data != null){
				boolean result = data.getBooleanExtra("pay_result", false);
				if(result){ //支付成功
					RepairHistoryListEntity entity = (RepairHistoryListEntity) data.getSerializableExtra("entity"); //实体类
					if(entity != null){
						getBalance(entity);
					}
					
				}
			}
		}
		
	}
	
	
}
