/*
 * Collects a car's model, region, registration month and mileage and submits them for a valuation.
 * The model and region come back from SelectBrandActivity and SelectProvsActivity through
 * onActivityResult, the month comes from a BirthDateDialog, and the mileage is typed in. When the
 * activity is destroyed, the form is saved as JSON through CacheUtil, and setCahcheData restores
 * it whenever setViewData runs, so an unfinished entry survives leaving the screen. On submit,
 * verifyIsNull checks every field before submitOrder posts them. A successful reply clears the
 * cache, resets the form and opens CheckEvaluateHistoryActivity with the result.
 */
package com.jalmetro.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CacheCheckEvaluateEntity;
import com.jalmetro.entity.CarModelEntity;
import com.jalmetro.entity.ProvsCitiesEntity;
import com.jalmetro.entity.ValuationSearchEntity;
import com.jalmetro.utils.CacheUtil;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.RegularExpressionUtil;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.BirthDateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class CheckEvaluateActivity extends BaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener {
	private EditText etMileage;
	private TextView tvBrand ,tvCity,tvTime ,tvTimeValue;
	private TextView tvTitle ;
	private TextView tvHostory;
	private TextView tvMileage;
	private RelativeLayout rlBrand,rlCity,rlTime;
	private LinearLayout ivBack ;
	private Button btnSubmit;
	/**
	 * These ids and the model year are what the request sends and what seeds the month picker.
	 * They are filled from picker results or from the cache, never read back from the visible
	 * text.
	 */
	private String brandId,cityId,year;
	/**
	 * Zero-based month from Time, so January is 0; getSelectDate adds one before use.
	 */
	int currentMonth;  
    int currentYear;  
	CustomerDatePickerDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_evaluate);
		// Captures the current year and month once, in the GMT+8 zone, as the month picker's
		// defaults.
		Time time = new Time("GMT+8");   
		time.setToNow(); 
		currentYear = time.year;  
		currentMonth = time.month;  
		getView();
		setView();
	}
	private void getView(){
		ivBack= (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		tvHostory = (TextView) getView(R.id.public_top_bar_right_tv);
		etMileage = (EditText) getView(R.id.et_mileage);
		tvBrand=(TextView) getView(R.id.tv_brand);
		tvCity=(TextView) getView(R.id.tv_city);
		tvTime = (TextView) getView(R.id.tv_time);
		tvTimeValue = (TextView) getView(R.id.tv_time_value);
		tvMileage = (TextView) getView(R.id.tv_mileage);
		rlBrand =(RelativeLayout) getView(R.id.rl_brand);
		rlCity =(RelativeLayout) getView(R.id.rl_city);
		rlTime =(RelativeLayout) getView(R.id.rl_time);
		btnSubmit = (Button) getView(R.id.btn_submit);
	}
	/**
	 * Sets the labels and clears the month and mileage fields, then lays any cached form over
	 * them. The red asterisks in the hints and labels mark each field as required. It is also
	 * called after a successful submit, once the cache has been emptied.
	 */
	private void setViewData(){
		tvTitle.setText(getResources().getString(R.string.check_evaluate));
		tvBrand.setHint(Html.fromHtml("选择车型<font color=red>*</font>"));
		tvCity.setHint(Html.fromHtml("选择区域<font color=red>*</font>"));
		tvTime.setText(Html.fromHtml("上牌时间<font color=red>*</font>"));
		tvMileage.setText(Html.fromHtml("行驶里程<font color=red>*</font>"));
		tvTimeValue.setText("");
		etMileage.setText("");
		setCahcheData();
	}
	private void setView(){
		setViewData();
		tvHostory.setVisibility(View.VISIBLE);
		tvHostory.setText(getResources().getString(R.string.history_info));
		
		rlBrand.setOnClickListener(this);
		rlCity.setOnClickListener(this);
		rlTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvHostory.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_brand:
			Intent intent = new Intent(CheckEvaluateActivity.this,SelectBrandActivity.class);
			 // Uses request code 1; the chosen model comes back in onActivityResult under result
			 // code 1.
			 startActivityForResult(intent, 1);
			break;
		case R.id.rl_city:
			Intent intent0 = new Intent(CheckEvaluateActivity.this,SelectProvsActivity.class);
			// Uses request code 0; the chosen region comes back under result code 0.
			startActivityForResult(intent0, 0);
			break;
		case R.id.rl_time:
			getSelectDate();
			break;
		case R.id.btn_submit:
			CommonUtil.lastClick();
			// Submits only when every field passes; verifyIsNull has already shown a toast for the
			// first field that fails.
			if(verifyIsNull())
				submitOrder();
			break;
		case R.id.public_top_bar_left_ll_iv:
			finish();
			break;
		case R.id.public_top_bar_right_tv:
			startActivity(new Intent(CheckEvaluateActivity.this,CheckEvaluateHistoryActivity.class));
			break;
		default:
			break;
		}
		
	}
	/**
	 * Stores the visible texts together with the hidden ids in one JSON string, so setCahcheData
	 * restores both what is shown and what submitOrder sends.
	 */
	private void cahcheData(){
		CacheCheckEvaluateEntity en = new CacheCheckEvaluateEntity();
		en.setCarModel(tvBrand.getText().toString());
		en.setArea(tvCity.getText().toString());
		en.setTime(tvTimeValue.getText().toString());
		en.setMileage(etMileage.getText().toString());
		en.setYear(year);
		en.setBrandId(brandId);
		en.setCityId(cityId);
		String str = GsonUtil.objectToJson(en);
		CacheUtil.getInstance(this).setCheckEvaluateInfo(str);
	}
	private void setCahcheData(){
		// When nothing is cached, the fields keep the values setViewData has just set.
		CacheCheckEvaluateEntity en = CacheUtil.getInstance(this).getCheckEvaluateInfo();
		if(en!=null){
			tvBrand.setText(en.getCarModel());
			tvCity.setText(en.getArea());
			tvTimeValue.setText(en.getTime());
			etMileage.setText(en.getMileage());
			year=en.getYear();
			brandId =en.getBrandId();
			cityId = en.getCityId();
		}
	}
	private void getDate(){
		Calendar cal = Calendar.getInstance();
        mDialog = new CustomerDatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        mDialog.show();
        DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow().getDecorView());

        if (dp != null) {
            // hide the day column
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
	}
	/**
	 * Chooses the year and month the picker opens on. It starts from the current year and month,
	 * with the month made one-based: a currentMonth of 4 becomes "5". If the model year is
	 * numeric, it replaces the current year. If the field already holds a value, that value
	 * replaces both the year and the month.
	 */
	private void getSelectDate(){
		String currentY="";
		String currentM="";
		currentY=currentYear+"";
		currentM=(currentMonth+1)+"";
		if(year!=null&&RegularExpressionUtil.isNumber(year)){
			currentY=year;
		}
		if(!tvTimeValue.getText().toString().equals("")){
			// Expects the year-month text written by the dialog callback below. The part before
			// the hyphen becomes the initial year and the part after it the initial month.
			String [] times = tvTimeValue.getText().toString().trim().split("-");
			currentY= times[0];
			currentM=times[1];
		}
		 // Reads the screen size in pixels and passes it to BirthDateDialog.
		 DisplayMetrics dm = new DisplayMetrics();  
	     getWindowManager().getDefaultDisplay().getMetrics(dm);  
	     int width = dm.widthPixels;  
	     int height = dm.heightPixels; 
	        BirthDateDialog birthDiolog = new  BirthDateDialog(CheckEvaluateActivity.this, new BirthDateDialog.PriorityListener() {
				@Override
				public void refreshPriorityUI(String year,String month) {
					// Writes the pick as year-month, the form that getSelectDate splits on the
					// next opening and that submitOrder sends as regDate.
					tvTimeValue.setText(year+"-"+month);
				}
        }, width,height, currentY, currentM);
        Window window = birthDiolog.getWindow();  
        // Anchors the dialog to the bottom of the screen, animates it with dialogstyle, and lets
        // the user dismiss it.
        window.setGravity(Gravity.BOTTOM);  
        window.setWindowAnimations(R.style.dialogstyle);//添加动画  
        birthDiolog.setCancelable(true);  
        birthDiolog.show(); 
	}

    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		monthOfYear++;
		// months are zero-padded so the concatenated values compare correctly
		String currentTime=currentYear+String.format("%02d", currentMonth+1);
		String time=year+String.format("%02d", monthOfYear);
		commonLog.d(currentTime+"----------"+time);
		if(Integer.parseInt(currentTime)<Integer.parseInt(time)){
			ToastUtil.showMessage(CheckEvaluateActivity.this, "上牌时间不能大于当前时间");
			return ;
		}
		if((monthOfYear+"").length()==1){
			tvTimeValue.setText(year+"-0"+(monthOfYear));
		}else{
			tvTimeValue.setText(year+"-"+(monthOfYear));
		}
		
	}
	
	 class CustomerDatePickerDialog extends DatePickerDialog {

	        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
	                                        int dayOfMonth) {
	            super(context, callBack, year, monthOfYear, dayOfMonth);
	        }

	        @Override
	        public void onDateChanged(DatePicker view, int year, int month, int day) {
	            super.onDateChanged(view, year, month, day);
	        }

	    }
	 /**
	  * Posts the model id, region id, registration month, mileage and token to CHECK_EVALUATE_URL.
	  * onStart shows the inherited loading dialog and onFinish removes it. A network failure, or a
	  * reply that Gson cannot parse, shows the get-data-failure toast. A code of "0" counts as
	  * success, and any other code passes msg to TokenUtil.tokenResponse.
	  */
	 private void submitOrder(){
		 RequestParams params = new RequestParams();
		 params.put("modelId", brandId);
		 params.put("zone", cityId);
		 params.put("regDate", tvTimeValue.getText().toString());
		 params.put("mile", etMileage.getText().toString());
		 params.put("token", pref.getToken());
		 commonLog.d(params.toString());
		 HttpUtils_2.post(this, UrlData.CHECK_EVALUATE_URL, params,new AsyncHttpResponseHandler() {
			 @Override
			 public void onFailure(Throwable throwable, String s) {
	    			super.onFailure(throwable, s);
	        		ToastUtil.showMessage(CheckEvaluateActivity.this, getResources().getString(R.string.get_data_failure));
	    		}

	    		@Override
	    		public void onFinish() {
	    			super.onFinish();
	    			if(LoadDialog!=null)
	    			LoadDialog.remove();
	    		}

	    		@Override
	    		public void onStart() {
	    			super.onStart();
	    			LoadDialog.setTitle(getResources().getString(R.string.on_serch));
	    			LoadDialog.create().show();
	    		}

	    		@Override
	    		public void onSuccess(String s) {
	    			super.onSuccess(s);
	    			commonLog.d(s);
	    			ValuationSearchEntity entity = GsonUtil.fromJson(s, ValuationSearchEntity.class);
	        		if(entity==null){
	        			ToastUtil.showMessage(CheckEvaluateActivity.this, getResources().getString(R.string.get_data_failure));
	        			return ;
	        		}
	        		if(entity.getCode().equals("0")){
	        			// The cache is emptied before setViewData, which restores the form from
	        			// it.
	        			CacheUtil.getInstance(CheckEvaluateActivity.this).setCheckEvaluateInfo(null);
	        			setViewData();
	        			startActivity(new Intent(CheckEvaluateActivity.this,CheckEvaluateHistoryActivity.class).putExtra("entity", entity));
	        		}else{
	        			new TokenUtil().tokenResponse(CheckEvaluateActivity.this, entity.getMsg());
	        		}
	    		}
	    	});
		 
	 }
	/**
	 * Checks the fields in order and stops at the first failure with a toast and false; it returns
	 * true only when all checks pass. Mileage must be non-empty, numeric according to
	 * RegularExpressionUtil.isNumber, and below 100. For example, "12.5" passes, while "100" is
	 * rejected with a message about the mileage unit.
	 */
	private boolean verifyIsNull() {
		boolean isTrue = false;
		if(tvBrand.getText().toString().length()==0){
			ToastUtil.showMessage(CheckEvaluateActivity.this, "请选择车型品牌");return isTrue;
		}
    	if(tvCity.getText().toString().length()==0){
    		ToastUtil.showMessage(CheckEvaluateActivity.this, "请选择行驶区域");return isTrue;
    	}
    	if(tvTimeValue.getText().toString().length()==0){
    		ToastUtil.showMessage(CheckEvaluateActivity.this, "请选择上牌时间");return isTrue;
    	}
    	if(etMileage.getText().toString().length()==0){
    		ToastUtil.showMessage(CheckEvaluateActivity.this, "请输入行驶里程");return isTrue;
    	}
    	if(!RegularExpressionUtil.isNumber(etMileage.getText().toString())){
			ToastUtil.showMessage(CheckEvaluateActivity.this, "请输入正确的行驶里程");return isTrue;
		}
		if(Double.parseDouble(etMileage.getText().toString())>=100){
			ToastUtil.showMessage(CheckEvaluateActivity.this, "里程单位为【万公里】");return isTrue;
		}
    	isTrue=true;
    	return isTrue;
    }
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	  super.onActivityResult(requestCode, resultCode, data);  
	  // Dispatches on resultCode, not requestCode. Result code 0 carries a ProvsCitiesData for the
	  // region and 1 carries a CarModelData for the model, both under the entity extra; a null
	  // intent returns without changes.
	  if(resultCode == 0) {  
	   if (data == null) {  
	    return;  
	   }     
	   ProvsCitiesEntity.ProvsCitiesData entity = (ProvsCitiesEntity.ProvsCitiesData) data.getSerializableExtra("entity");
	   tvCity.setText(entity.getName());
	   cityId=entity.getId();
	   // Clears the hint once a real value is shown.
	   tvCity.setHint("");
	  } 
	  if(resultCode == 1) {  
		   if (data == null) {  
		    return;  
		   } 
		   CarModelEntity.CarModelData mEntity = (CarModelEntity.CarModelData) data.getSerializableExtra("entity");
		   tvBrand.setText(mEntity.getName());
		   brandId=mEntity.getId();
		   // The model's year is kept because getSelectDate uses it as the picker's starting year.
		   year = mEntity.getYear();
		   tvBrand.setHint("");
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving here means that any way of leaving the screen, including the back button, keeps
		// the current entry for the next visit.
		cahcheData();
	}
	
}
