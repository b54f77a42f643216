/*
 * Holds the server endpoint addresses the app calls, each built by appending a path to one base
 * address. Every field is computed once when the class loads.
 */
package com.jalmetro.utils;

/**
 * 接口地址
 */
public class UrlData {

	/**
	 * The base comes from the "appUrl" system property when it is set, otherwise from the default
	 * shown. The fields below are static but not final and copy the value at class load, so
	 * assigning appUrl later does not change them.
	 */
	public static String appUrl = System.getProperty("appUrl", "https://api.carservice.example/api");


	//微信支付回调
	public static String wxCallbackUrl = appUrl + "/payment/updatePay";
	//支付宝支付回调
	public static String alipayCallbackUrl = appUrl + "/payment/updatePay4Zfb";

	public static String LOGIN_URL = appUrl +"/user/login";                           //登录
	public static String GETCODE_URL = appUrl +"/capctha/getCapctha";                 //获取验证码
	public static String FORGET_PASSWORD_URL = appUrl +"/user/forgetPassword";        //忘记密码
	public static String REGISTER_URL = appUrl +"/user/register";                     //注册
	public static String UPDATE_PASSWORD_URL = appUrl +"/user/updatePassword";        //修改密码

	/**
	 * Recharge history list for the balance screen.
	 */
	public static String MYBALANCE_URL = appUrl +"/recharge/history";                 //我的余额  充值历史列表
	/**
	 * Despite the path name, used to fetch the user's balance.
	 */
	public static String LOGINBYTOKEN_URL = appUrl +"/user/loginByToken";             //获取用户余额
	/**
	 * Payment endpoint for prepayment.
	 */
	public static String PREPAY_URL = appUrl +"/payment/prePay";                      //支付接口  ping++

	/**
	 * The brand and series endpoints below are the variants used by the inspection and repair
	 * flow.
	 */
	public static String CARBRAND_URL = appUrl +"/carBrand/listForMaint";             //验车维修中获取品牌
	public static String CARSERIALGROUP = appUrl +"/carSerialGroup/listBrandIdForMaint";//验车维修中  获取车系信息
	/**
	 * Inspection and repair orders: history list, create, pay, detail and delete.
	 */
	public static String CHECKRAPAIR_HISTORY_URL = appUrl +"/maintenance/history";                    //验车维修中获取生成订单列表
	public static String CHECKRAPAIR_SUBMIT_URL = appUrl +"/maintenance/createOrder";                 //验车维修中点击提交支付
	public static String CHECKRAPAIR_PAY_URL = appUrl + "/maintenance/pay";                            //验车维修中历史消费点击支付
	public static String CHECKRAPAIR_HISTORY_DETAIL = appUrl + "/maintenance/detail";                  //验车维修历史获取详情
	public static String CHECKRAPAIR_DELETE_LIST_URL = appUrl + "/maintenance/delete";                 //验车维修中删除历史列表
	/**
	 * Lookups keyed by the vehicle identification number: report, brand and series, and order
	 * creation.
	 */
	public static String CJD_URL = appUrl + "/maintenance/getCjdReport";                               //车架号查询信息
	public static String BRAND_BY_VIN_URL = appUrl + "/maintenance/getBrandByVin";                     //车架号品牌 车系
	public static String CREATE_ORDER_WITH_VIN_URL = appUrl + "/maintenance/createOrderWithVin";       //选择车系创建订单

	/**
	 * The user message list, message deletion and marking a message read.
	 */
	public static String MESSAGE_LIST_URL = appUrl + "/noticeMsg/listNotice";//查询用户消息列表
	public static String DELETE_MESSAGE_LIST_URL =  appUrl + "/noticeMsg/delete";//删除消息列表
	public static String MESSAGE_READ_URL = appUrl + "/noticeMsg/read";//阅读消息

	//查保险
	public static String SELECT_INSURANCE_COMPANY_LIST_URL = appUrl + "/company/listAll";//获取保险公司列表
	/**
	 * Insurance premium search, detail, history and history deletion.
	 */
	public static String CHECK_INSURANCE_SERCH_URL = appUrl + "/insurance/search"; //查询保费
	public static String INSURANCE_INFO_DETAIL_URL = appUrl + "/insurance/detail";//保险信息详情
	public static String CHECK_INSURANCE_HISTORY_URL = appUrl + "/insurance/history";//查保险历史
	public static String CHECK_INSURANCE_HISTORY_DELETE_URL = appUrl + "/insurance/delete";//删除保险历史

	//估车价
	public static String CHECK_EVALUATE_URL = appUrl + "/valuation/search";//估车价
	/**
	 * History and deletion endpoints for the car valuation search.
	 */
	public static String CHECK_EVALUATE_HISTORY_URL = appUrl + "/valuation/history";//估车价历史
	public static String CHECK_EVALUATE_HISTORY_DELETE_URL = appUrl + "/valuation/delete";//删除估车价历史

	//车300
	public static String CHECK_EVALUATE_GET_CITIES_URL = appUrl + "/che300/getCities";//获取汽车300所有城市
	/**
	 * Province list, the companion to the city list above, for the valuation flow.
	 */
	public static String CHECK_EVALUATE_GET_PROVS_URL = appUrl + "/che300/getProvs";//获取汽车300所有省份

	//车品牌
	public static String CHECK_EVALUATE_CAR_BRAND_URL = appUrl + "/carBrand/listForChe300";//汽车300获取车品牌
	//车车系
	public static String CHECK_EVALUATE_CAR_SERIAL_URL = appUrl + "/carSerial/listByBrandIdForChe300";//根据品牌id获取车系
	//车车型
	public static String CHECK_EVALUATE_CAR_MODEL_URL = appUrl + "/carModel/listBySerialForChe300";//根据品牌id和车系id获取车型

	//检查更新
	public static String UPDATE_VERSION_URL = appUrl + "/version/checkNew";

	//轮播广告
	public static String BANNER_URL = appUrl + "/advert/advert4App";
	//轮播广告 点击数
	public static String BANNER_CLICK_URL = appUrl + "/advert/clickCount";

	//关于我们 公司详情
	public static String COMPANY_INFO_URL = appUrl + "/companyInfo/listCompanyInfo";

	//用户协议
	public static String USER_AGREEMENT_URL = appUrl + "/maintenance/userAgreement";

	//样例报告
	public static String USER_REPORT_URL = appUrl + "/maintenance/samplesReport";

}
