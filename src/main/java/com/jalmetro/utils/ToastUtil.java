/*
 * Shows toast messages from any thread by posting the work to the main looper, where one shared
 * Toast is reused. If that toast exists, its text and duration are replaced; otherwise it is
 * created from the caller's context. Reusing the object replaces a message still on screen instead
 * of queueing another one. The int overloads take a string resource id, and the two-argument forms
 * use the short duration.
 */
package com.jalmetro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 系统提示工具类
 * 
 */
public class ToastUtil {
	
	/**
	 * Bound to the main looper, so toast calls run on the UI thread whatever thread calls
	 * showMessage.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()); 
	/**
	 * Created on first use with the first caller's context and kept for the life of the class.
	 */
	private static Toast toast = null;  
	/**
	 * Lock guarding the check-and-create of the shared toast.
	 */
	private static Object synObj = new Object();  

	/**
	 * 消息提示
	 * 
	 * @param act
	 * @param msg
	 */
	public static void showMessage(final Context act, final String msg){  
	    showMessage(act, msg, Toast.LENGTH_SHORT);  
	}  
	
	/**
	 * 消息提示
	 * 
	 * @param act
	 * @param msg
	 */
	public static void showMessage(final Context act, final int msg){  
	    showMessage(act, msg, Toast.LENGTH_SHORT);  
	}  
	
	/**
	 * 消息提示
	 * 
	 * @param act
	 * @param msg
	 * @param len
	 */
	public static void showMessage(final Context act,final String msg,final int len){  
	
		// A new thread is started only to post to the handler, so the message appears
		// asynchronously, after this call returns.
		new Thread(new Runnable() {  
	        public void run() {  
	            handler.post(new Runnable() {  
	                @Override  
	                public void run() {  
	                    synchronized (synObj) {  
	                        if (toast != null) {  
	                        	toast.setText(msg);  
	                        	toast.setDuration(len);  
	                        } else {  
	                        	toast = Toast.makeText(act, msg, len);  
	                        }  
	                        toast.show();  
	                    }  
	                }  
	            });  
	        }  
	    }).start();  
	}  
	
	/**
	 * 消息提示
	 * 
	 * @param act
	 * @param msg
	 * @param len
	 */
	public static void showMessage(final Context act,final int msg,final int len){

		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								// With an int, setText resolves a string resource id rather than
								// showing the number.
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act, msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}

}
