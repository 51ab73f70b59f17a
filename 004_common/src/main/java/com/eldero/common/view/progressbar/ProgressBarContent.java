/*
 * Static, synchronized store of progress values keyed by id, shared by every request and thread in
 * the application.
 */
package com.eldero.common.view.progressbar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 进度上下文，按id保存各处的进度值
 */
public class ProgressBarContent {

	private static final Map<String,Object> progressBarValues = Collections.synchronizedMap(new HashMap<>());
	
	public static void setProgressBarValue(String id,Object obj){
		progressBarValues.put(id, obj);
	}
	
	public static Object getProgressBarValue(String id){
		Object obj = progressBarValues.get(id);
		// An absent id, or one stored as null, reads as the Integer 0.
		if(obj==null){
			obj=0;
		}
		return obj;
	}
	
	public static void clearContent(){
		progressBarValues.clear();
	}
	
	public static void clearValue(String id){
		progressBarValues.remove(id);
	}
}
