/*
 * Persists three cached page-info strings (repair, insurance, evaluation) in one private
 * SharedPreferences file and turns them back into entity objects on read. getInstance must be
 * called before any other method, because it creates the shared instance and the static settings
 * and editor that every other method uses. Each setter stores a string and commits it immediately,
 * while clearAll wipes the whole file.
 */
package com.jalmetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmetro.entity.CacheCheckEvaluateEntity;
import com.jalmetro.entity.CacheCheckInsuranceEntity;
import com.jalmetro.entity.CacheCheckRepairEntity;

/**
 * 缓存
 * 
 */
public class CacheUtil {
	// 缓存文件名
	private static final String FILE_NAME = "cachePreference";
	private static CacheUtil cacheUtil;
	private Context context;
	/**
	 * Static and shared by all instances; assigned only the first time getInstance runs.
	 */
	private static SharedPreferences settings = null;
	private static SharedPreferences.Editor editor = null;

	// 修车
	private static final String CHECK_REPAIR_PAGE_INFO = "check_repair_page_info";
	// 投保
	private static final String CHECK_INSURANCE_PAGE_INFO = "check_insurance_page_info";
	// 评估
	private static final String CHECK_EVALUATE_PAGE_INFO = "check_evaluate_page_info";


	public CacheUtil(Context context) {
		this.context = context;
	}

	/* 单例模式 */
	public static CacheUtil getInstance(Context context) {
		// The context passed on later calls is ignored; only the first caller's context opens the
		// preferences file.
		if (cacheUtil == null) {
			cacheUtil = new CacheUtil(context);
			settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
			editor = settings.edit();
		}
		return cacheUtil;
	}
	
	/**
	 * 保存修车基本信息
	 */
	public void setCheckRepairInfo(String checkRepairInfo) {
		// Null is stored as an empty string, the same value the getter falls back to when nothing
		// was saved, so the entity factory sees "" in both cases.
		if (checkRepairInfo == null) {
			checkRepairInfo = "";
		}
		editor.putString(CHECK_REPAIR_PAGE_INFO, checkRepairInfo);
		editor.commit();
	}
	
	/**
	 * 得到修车基本信息
	 */
	public CacheCheckRepairEntity getCheckRepairInfo() {
		// When the key is missing, the empty default is passed to the entity's getInstance.
		return CacheCheckRepairEntity.getInstance(settings.getString(
				CHECK_REPAIR_PAGE_INFO, ""));
	}
	
	/**
	 * 保存投保基本信息
	 */
	public void setCheckInsuranceInfo(String checkInsuranceInfo) {
		if (checkInsuranceInfo == null) {
			checkInsuranceInfo = "";
		}
		editor.putString(CHECK_INSURANCE_PAGE_INFO, checkInsuranceInfo);
		editor.commit();
	}
	
	/**
	 * 得到投保基本信息
	 */
	public CacheCheckInsuranceEntity getCheckInsuranceInfo() {
		return CacheCheckInsuranceEntity.getInstance(settings.getString(
				CHECK_INSURANCE_PAGE_INFO, ""));
	}
	
	/**
	 * 保存评估基本信息
	 */
	public void setCheckEvaluateInfo(String checkEvaluateInfo) {
		if (checkEvaluateInfo == null) {
			checkEvaluateInfo = "";
		}
		editor.putString(CHECK_EVALUATE_PAGE_INFO, checkEvaluateInfo);
		editor.commit();
	}
	
	/**
	 * 得到评估基本信息
	 */
	public CacheCheckEvaluateEntity getCheckEvaluateInfo() {
		return CacheCheckEvaluateEntity.getInstance(settings.getString(
				CHECK_EVALUATE_PAGE_INFO, ""));
	}
	

	/**
	 * 清空全部缓存
	 */
	public void clearAll() {
		// Clear plus commit removes every key in this file, including all three page-info entries.
		editor.clear();
		editor.commit();
	}

}
