/*
 * Validates phone numbers, policy codes and numeric strings. The two instance checks compile their
 * pattern on each call and leave the pattern, regex and matcher of the last call in the object's
 * fields. The static number checks rely on Java parsing and catch its format exception.
 */
package com.jalmetro.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证正则表达式的工具类
 */
public class RegularExpressionUtil {
	
	Pattern m_Pattern = null;
	String m_Regula = null;
	Matcher m_Matcher = null;
	
	/**
	 * 验证电话号码
	 * 
	 * @param phone
	 * @return
	 */
	public Boolean CheckPhone(String phone){
		// Exactly 11 digits starting with 1, so "13800000000" matches and "23800000000" does not.
		m_Regula = "^(1)\\d{10}$";
		m_Pattern = Pattern.compile(m_Regula);
		m_Matcher = m_Pattern.matcher(phone);
		return m_Matcher.matches();
	}
	
	/**
	 * 验证保险单
	 * 
	 * @param insurance
	 * @return
	 */
	public Boolean CheckInsurance(String insurance){
		// Because matches needs the whole string, it must be one or more letters or digits: "AB12"
		// passes, while "AB-12" and "" fail.
		m_Regula = "^[A-Za-z0-9]+";
		m_Pattern = Pattern.compile(m_Regula);
		m_Matcher = m_Pattern.matcher(insurance);
		return m_Matcher.matches();
	}
	
	/**
	 * 验证数值是否有效
	 * 
	 * @param str
	 * 
	 */
	 public static boolean isNumber(String str){
	    // True for whole numbers within int range or for decimals containing a point.
	    if(isInteger(str) || isDouble(str))
	       return true;
	    else
	       return false;
	 }
	 
	/**
	 * 是否为整数
	 * 
	 * @param str
	 */
    public static boolean isInteger(String str) {
        try{
            // Fails for null, blank text or values beyond int range such as "3000000000".
            Integer.parseInt(str);
            return true ;
        }catch(NumberFormatException e) {
            return false ;
        }
    }
    
    /**
	 * 是否为小数
	 * 
	 * @param str
	 */
    public static boolean isDouble(String str){
        try{
           Double.parseDouble(str);
           // Parsing alone would accept "5", so the dot check limits this to decimals: "2.5" is
           // true and "5" is false.
           if(str.contains("."))
               return true;
           else
               return false;
        }catch(NumberFormatException e){
            return false ;
        }
    }
}
