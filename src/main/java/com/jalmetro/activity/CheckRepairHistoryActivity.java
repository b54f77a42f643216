/*
 * Shows a user's repair-history records in three swipeable tabs and runs the flow that pays for a
 * repair query. Each tab is a CheckRepairAllFragment whose "type" argument is its page index; a
 * RadioButton row and a sliding indicator track the selected page. A delete bar and a search bar
 * swap in over the title area, and fragments reach the selected tab through currentTab, isDelete
 * and the shared DeleteSubject. A broadcast or a result from RechargeActivity carrying an entity
 * starts payment: getBalance refreshes the balance, getReturnDialog compares it with the fee, and
 * the flow then either posts the payment through getPay or offers a recharge. onCreate must find
 * the views before setView and setListener use them and the adapter.
 */
package com.jalmetro.activity;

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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalmetro.activity.fragment.CheckRepairAllFragment;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.entity.RepairHistoryListEntity;
import com.jalmetro.utils.CommonLog;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.LogFactory;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.Subject.DeleteSubject;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 维修记录
 */
public class CheckRepairHistoryActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Unchecked cast: a wrong V fails with ClassCastException at the caller's assignment, not
	 * here.
	 */
	public <V extends View> V getView(int id){
		return (V) findViewById(id);
	}
	private float currentPositionPix;
	private ContentFragmentAdapter adapter;
	private ImageView ivBack;
	public TextView tvDelete;
	/**
	 * Index i is both the page position and the fragment's "type" argument.
	 */
	private RadioButton[] radio;
	public CommonLog commonLog;
	public MyPreference pref;
	/**
	 * Every fragment built by the adapter is registered here and also handed to delete();
	 * setAdapter and onDestroy clear it.
	 */
	private DeleteSubject sub;
	/**
	 * unitWidth是每个RadioButton所占的宽度
	 */
	private float unitWidth;
	private ImageView iv_nav_indicator;
	/**
	 * True while the delete bar is open; onPageSelected resets it so delete mode never carries
	 * over to another tab.
	 */
	public  boolean isDelete=false;
	/**
	 * Selected page, 0 to 2; picks the fragment for delete and show() calls and is restored when
	 * the adapter is rebuilt.
	 */
	private  int currentTab=0;
	private MyBrodCastReceiver receiver;
	RelativeLayout rl_mark;//导航布局
	public LinearLayout rela_shwo_seach;//布局 编辑框，搜索等部分
	public	EditText etMarkSerch;//编辑框
	private ImageView iv_mark_serch;//搜索
	RelativeLayout rl_mark_serch;//编辑框布局
	private LinearLayout ll_delete;//删除布局
	private Button btn_delete;//删除按钮
	private ViewPager viewpager;
	private RadioGroup rg_nav_content;
	private RelativeLayout rl_nav;//导航指示器的布局
	private static  int scrollState;//滚动状态
	private static int preSelectedPage=0;
	private static final int SCROLL_STATE_PRESS = 1;
	private static final int SCROLL_STATE_UP = 2;
	DialogBuilder dialogBuilder;
	public boolean bo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before any view work, and setListener comes last because its
		// handlers read the adapter that setView builds.
		setContentView(R.layout.activity_check_repair_title_record);
		pref = MyPreference.getInstance(this);
		commonLog = LogFactory.createLog();
		sub = new DeleteSubject();
		regReceiver();
		getView();
		setView();
		setListener();
	}
	/**
	 * 注册支付结果的广播，收到后更新余额
	 */
	private void regReceiver() {
		// onDestroy unregisters this receiver.
		receiver = new MyBrodCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyPreference.wxHistoryReceiver);
		registerReceiver(receiver, filter);
	}
	private void getView() {
		radio = new RadioButton[3];
		radio[0] =(RadioButton) getView(R.id.rb1);
		// Tab 0 starts selected to match the ViewPager's first page.
		radio[0].setSelected(true);
		radio[1] =(RadioButton) getView(R.id.rb2);
		radio[2] =(RadioButton) getView(R.id.rb3);
		iv_nav_indicator = getView(R.id.iv_nav_indicator);
		ivBack = getView(R.id.iv_back);
		tvDelete = getView(R.id.tv_delete);
		// setView later attaches a click listener, which makes the view clickable again.
		tvDelete.setClickable(false);
		tvDelete.setVisibility(View.VISIBLE);
        
		rela_shwo_seach=(LinearLayout)getView(R.id.rela_shwo_seach);
		etMarkSerch=(EditText)getView(R.id.et_mark_serch);
		iv_mark_serch=(ImageView)getView(R.id.iv_mark_serch);
		
		ll_delete=(LinearLayout)getView(R.id.ll_delete);
		btn_delete=(Button)getView(R.id.btn_delete);
		
		rl_mark=(RelativeLayout)getView(R.id.rl_mark);
		rl_mark_serch=(RelativeLayout)getView(R.id.rl_mark_serch);
		
		rl_nav = (RelativeLayout)getView(R.id.rl_nav);
		rg_nav_content = (RadioGroup)getView(R.id.rg_nav_content);
		viewpager = (ViewPager) getView(R.id.mViewPager);
	}

	private void setView() {
		ivBack.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		rela_shwo_seach.setOnClickListener(this);
		iv_mark_serch.setOnClickListener(this);
		// A limit of 2 with three pages keeps every page instantiated, so adapter.fragments always
		// have views for the tab handlers.
		viewpager.setOffscreenPageLimit(2);
		setAdapter();
		setCursorWidth();
	}
	/**
	 * 获取最新余额，成功后弹出是否支付的对话框
	 */
	private void getBalance(final RepairHistoryListEntity entity) {
		// Re-logs in with the stored token only to read the current balance.
		RequestParams params = new RequestParams();
		params.put("token",pref.getToken());
		HttpUtils_2.post(this, UrlData.LOGINBYTOKEN_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showMessage(CheckRepairHistoryActivity.this, R.string.get_data_failure);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				commonLog.d(content);
				try {
					JSONObject object = new JSONObject(content);
					// Only code "0" is success; any other code's msg goes to TokenUtil.
					if(object.getString("code").equals("0")){
						JSONObject data = object.getJSONObject("data");
						String totalMoney = data.getString("totalMoney");
						String remainMoney = data.getString("remainMoney");
						// The balance is saved before the broadcast and the dialog, because both
						// read it back from preferences.
						pref.saveBalance(remainMoney);
						Intent intents = new Intent(MyPreference.balanceReceiver);
					    sendBroadcast(intents);
						getReturnDialog(entity);
					}else{
						new TokenUtil().tokenResponse(CheckRepairHistoryActivity.this, object.getString("msg"));
					}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showMessage(CheckRepairHistoryActivity.this, R.string.get_data_failure);
				}

			}
		});
	}
	/**
	 * 是否进行支付查询
	 */
	private void getReturnDialog(RepairHistoryListEntity entity) {
		if(entity==null){
			return;
		}
		// Both values are parsed from strings as doubles; with a fee of 30 and a balance of 25 the
		// recharge dialog opens, and an equal balance counts as enough.
		double money=Double.parseDouble(entity.getMoney());
		double balance=Double.parseDouble(pref.getBalance());
		if(balance<money){
		  balanceInsufficient(entity);
		}	
		else
		{
			dialogBuilder = new DialogBuilder(this);
			dialogBuilder.setTitle(R.string.title_info);
			dialogBuilder.setMessage("充值成功，是否立即支付维修查询费用？");
			dialogBuilder.setButtons(getResources().getString(R.string.quxiao),getResources().getString(R.string.liji_pay),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Payment is posted only when the dialog reports which == 2.
				if(which==2){
					getPay(entity);
				}
			}
		  });
			dialogBuilder.create().show();
	   }

	}
	/**
	 * 支付请求
	 */
	private void getPay(RepairHistoryListEntity entity) {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken()); 
		// The order number from the broadcast entity identifies what is paid.
		params.put("orderNo", entity.getOrderNo());
		HttpUtils_2.post(this, UrlData.CHECKRAPAIR_PAY_URL,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				commonLog.d(content);
				CodeEntity centity = GsonUtil.fromJson(content, CodeEntity.class);
				// A null parse result gets the generic failure toast.
				if(centity==null){
					ToastUtil.showMessage(CheckRepairHistoryActivity.this, getResources().getString(R.string.get_data_failure));
					return;
				}
				String code = centity.getCode();
				if(code.equals("0")){
					// On success the three tabs are rebuilt and each one reloads from page 0, so
					// the paid order moves to its new status.
					setAdapter();
					for (int i = 0; i < 3; i++) {//刷新各标签页的数据
						CheckRepairAllFragment crf = (CheckRepairAllFragment) adapter.fragments.get(i);
						crf.getData(0);
					}
				}else{
					//支付错误
					new TokenUtil().tokenResponse(CheckRepairHistoryActivity.this, centity.getMsg());
				}
			}						
		});
		
		
		
	}

	private void balanceInsufficient(RepairHistoryListEntity entity) {
		dialogBuilder = new DialogBuilder(this);
		dialogBuilder.setTitle(R.string.return_yuer);
		dialogBuilder.setMessage("很抱歉！当前余额为"+pref.getBalance()+"元，不足以支付本次查询，请充值");
		dialogBuilder.setButtons(getResources().getString(R.string.quxiao),getResources().getString(R.string.liji_chongzhi),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==2){
					// Shortfall rounded half-up to two places: fee 30 and balance 12.3 give 17.7,
					// passed as "17.70".
					double needMoney = Double.parseDouble(entity.getMoney())-Double.parseDouble(pref.getBalance());
					String balance = ""+new BigDecimal(needMoney).setScale(2,BigDecimal.ROUND_HALF_UP);
					commonLog.d("余额不足需要充值的最低金额："+balance);
					// Request code 0; onActivityResult checks only the result code and the extras.
					startActivityForResult(new Intent(CheckRepairHistoryActivity.this, RechargeActivity.class).putExtra("key_type", "查维修历史记录").putExtra("totalMoney", balance),0);
				}
			}
		});
		dialogBuilder.create().show();
}

	public void setCursorWidth() { 
		// The integer width drops the remainder while unitWidth keeps it, so a 1081-pixel screen
		// gives 360 and 360.33.
		int cursorWidth = getWindowWidth()/3;// 屏幕宽度的三分之一
		unitWidth = getWindowWidth()/3f;
		int padding =(int) getResources().getDimension(R.dimen.main_margin_2);
		ViewGroup.LayoutParams lp = iv_nav_indicator.getLayoutParams();
		lp.height = padding;
		lp.width = cursorWidth;
		iv_nav_indicator.setLayoutParams(lp);
	}
	public int getWindowWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * Only types 1 and 2 relabel tabs 1 and 2, with the count in red through Html.fromHtml; other
	 * types are ignored.
	 */
	public void setCount(int type, int count) {
		if(type == 1){
			radio[1].setText(Html.fromHtml("待支付<font color=red>"+count+"</font>"));
		}
		if(type == 2){
			radio[2].setText(Html.fromHtml("查询中<font color=red>"+count+"</font>"));
		}
	}
	/**
	 * Reloads every tab from page 0.
	 */
	public void refreshData(){
	((CheckRepairAllFragment)adapter.fragments.get(0)).getData(0);
	((CheckRepairAllFragment)adapter.fragments.get(1)).getData(0);
	((CheckRepairAllFragment)adapter.fragments.get(2)).getData(0);
}
	/**
	 * A null list leaves the delete icon as it is; tab 2 always hides it, and the other tabs show
	 * it only when they hold records.
	 */
	public void hideDeletePic(int currentTab,List<RepairHistoryListEntity> historys){
		//viewpage切换的时候调用的
		if(historys!=null)
		{
			if(currentTab==2)//查询中
			{
				tvDelete.setVisibility(View.GONE);
			}
			else 
			{
				if(historys.size()>0){
					tvDelete.setVisibility(View.VISIBLE);
				}else {
					tvDelete.setVisibility(View.GONE);
				}
			}
			
		}
	}
	public void hideTextDelete(){
		tvDelete.setVisibility(View.GONE);
	}
	public void displayTextDelete(){
		tvDelete.setVisibility(View.VISIBLE);
	}
	private void setListener() {
		radio[0].setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0,true);
				// currentTab holds whatever onPageSelected last stored.
				hideDeletePic(currentTab,((CheckRepairAllFragment)adapter.fragments.get(currentTab)).historys);
				
			}
		});
		radio[1].setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1,true);
				hideDeletePic(currentTab, ((CheckRepairAllFragment)adapter.fragments.get(currentTab)).historys);
			}
		});
		radio[2].setOnClickListener(
				new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(2,true);
				hideDeletePic(currentTab,((CheckRepairAllFragment)adapter.fragments.get(currentTab)).historys);
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position) {
				// Delete mode is closed and the previous tab's fragment redrawn before currentTab
				// moves, so the page being left loses its delete state.
				isDelete=false;
				hideRightText();
				((CheckRepairAllFragment)adapter.fragments.get(currentTab)).show();
				currentTab=position;
				hideDeletePic(currentTab,((CheckRepairAllFragment)adapter.fragments.get(currentTab)).historys);
				changeTabStatus(position);
				// getX and setTranslationX need API 11, so the indicator jumps to the tapped
				// button's x only from Honeycomb on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//判断版本号，如果是高版本，则执行动画
					int startPositionPix = (int) radio[position].getX();
					setCursorTr(currentPositionPix== startPositionPix, startPositionPix);
					currentPositionPix = position;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					scrollState = state;
					preSelectedPage = currentTab;
				}
			}
		});
	}
	/**
	 * Selects exactly one button for positions 0 to 2; any other value changes nothing.
	 */
	private void changeTabStatus(int position) {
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
	@SuppressLint("NewApi")
	public void setCursorTr(boolean isCurrPosition,int offsetPixels){
		if(isCurrPosition){
			iv_nav_indicator.setTranslationX(offsetPixels);
		}else{
			iv_nav_indicator.setTranslationX(offsetPixels);
		}
	}
	public void hideRightText() {
		ll_delete.setVisibility(View.GONE);
		// setCompoundDrawables draws nothing unless the drawable has bounds, hence setBounds
		// first.
		Drawable drawable= getResources().getDrawable(R.drawable.icon_delete);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvDelete.setCompoundDrawables(drawable,null,null,null);
		tvDelete.setText("");
	}

	public void showRightText() {
		// In delete mode the trash icon becomes a cancel label.
		tvDelete.setText(getResources().getString(R.string.quxiao));
		tvDelete.setCompoundDrawables(null,null,null,null);
		ll_delete.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
        
		switch (v.getId()) 
		{
		// Deletion is delegated to the current tab's fragment together with the observer subject.
		case R.id.btn_delete:
			
			((CheckRepairAllFragment)adapter.fragments.get(currentTab)).delete(currentTab,sub);
			break;	
		case R.id.rela_shwo_seach:
			// Swaps the title bar for the search bar; bank reverses this.
			rl_mark_serch.setVisibility(View.VISIBLE);
			rl_mark.setVisibility(View.GONE);
			break;
		case R.id.tv_delete:
			
			// The delete bar's visibility is the toggle state, and show() then redraws the current
			// tab in the new mode.
			if(ll_delete.getVisibility()==View.VISIBLE){
				hideRightText();
				isDelete = false;
			}else if(ll_delete.getVisibility()==View.GONE){
				showRightText();
				isDelete = true;
			}
			((CheckRepairAllFragment)adapter.fragments.get(currentTab)).show();
			break;
		case R.id.iv_back:
			bank();
			break;
		case R.id.iv_mark_serch:
			// Searching rebuilds all three tabs with new fragments.
			setAdapter();
			break;
		}
	}
	private void bank() {
		// Back first closes an open search bar, clearing and refocusing the box; only a second
		// back finishes the activity.
		if(rl_mark_serch.getVisibility()==View.VISIBLE){
			
			rl_mark_serch.setVisibility(View.GONE);
			rl_mark.setVisibility(View.VISIBLE);
			etMarkSerch.setText("");
			etMarkSerch.setFocusable(true);
			etMarkSerch.setFocusableInTouchMode(true);
			etMarkSerch.requestFocus();
			etMarkSerch.findFocus();
		}else{
			CheckRepairHistoryActivity.this.finish();
		}
	}	
	/**
	 * 重写回退键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys return false without calling super, so the default key
		// handling is skipped.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			bank();
			return true;
		}
		return false;
		
	}
	/**
	 * Pages are fragment views: each fragment is added with a tag but no container, and its view
	 * is then placed into the ViewPager by hand.
	 */
	class ContentFragmentAdapter extends PagerAdapter{  
        private FragmentManager fragmentManager;  
        private List<Fragment> fragments;  

        
        public ContentFragmentAdapter(FragmentManager fragmentManager) {  
            this.fragmentManager = fragmentManager;
            getFragments();
        }

		/**
		 * Builds the three tab fragments, types 0 to 2, and subscribes each one to the delete
		 * subject.
		 */
		private void getFragments() {
            fragments = new ArrayList<Fragment>();  
            fragments.clear();
            for (int i = 0; i < 3; i++) {
            	CheckRepairAllFragment fragment = new CheckRepairAllFragment();
            	Bundle bundle = new Bundle();
            	bundle.putInt("type", i);
            	fragment.setArguments(bundle);
            	fragments.add(fragment);
            	sub.registerObserver(fragment);
			}
 		}  
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);  
            // Flushing the commit at once makes onCreateView run, so getView() below is not null.
            if (!fragment.isAdded()) { // 如果fragment还没有added  
                FragmentTransaction ft = fragmentManager.beginTransaction();  
                ft.add(fragment, fragment.getClass().getSimpleName());  
                ft.commit();   
                /** 
                 * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后 
                 * 会在进程的主线程中，用异步的方式来执行。  
                 * 如果想要立即执行这个等待中的操作，就要调用这个方法（只能在主线程中调用）。  
                 * 要注意的是，所有的回调和相关的行为都会在这个调用中被执行完成，因此要仔细确认这个方法的调用位置。  
                 */  
                fragmentManager.executePendingTransactions();  
            }  
            // A view still attached from an earlier instantiate is not added twice; adding a child
            // that already has a parent throws.
            if (fragment.getView().getParent() == null) {  
                container.addView(fragment.getView()); // 为viewpager增加布局
            }  
            // The view itself is the page key, which is why isViewFromObject compares identity.
            return fragment.getView(); 
		}
		@Override
		    public int getCount() {  
			        return fragments.size();  
		    }  
		    @Override  
		    public boolean isViewFromObject(View view, Object object) {  
		        return view == object;  
		    }  
		    @Override  
			    public void destroyItem(ViewGroup container, int position,Object object) {  
			        // Only the view is detached; the fragment stays added, so a later
			        // instantiateItem reattaches the same view.
			        container.removeView(fragments.get(position).getView());   
		    }  
	}
	private void setAdapter() {
		// Old fragments and their observers go first; removeAll must run before the new adapter
		// registers its fragments, or the new ones would be cleared too.
		if (adapter != null) { //移除旧的三个标签页及其观察者
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment f : adapter.fragments) {
				ft.remove(f);
			}
			ft.commit();
			sub.removeAll();
		}
		adapter = new ContentFragmentAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);  
		// Restores the tab the user was on, without animation.
		viewpager.setCurrentItem(currentTab,false);
	}
	/**
	 * 接收支付结果的广播，更新余额
	 */
	class MyBrodCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MyPreference.wxHistoryReceiver)) {
				// A missing entity extra leaves the payment flow unstarted.
				RepairHistoryListEntity hwb = (RepairHistoryListEntity) intent.getSerializableExtra("entity");
				if(hwb!=null){
					getBalance(hwb);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		// Drops the fragment observers together with the receiver.
		sub.removeAll();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only result code 0 or 1 with data, pay_result true and an
		// entity restart the flow through getBalance.
		if((resultCode==0 || resultCode==1)&&data!=null){
			boolean pay_result = data.getBooleanExtra("pay_result", false);
			if(pay_result){
				RepairHistoryListEntity hwb = (RepairHistoryListEntity) data.getSerializableExtra("entity");
				if(hwb!=null){
					getBalance(hwb);
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking through MobclickAgent, paired with onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
