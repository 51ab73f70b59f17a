/*
 * Registers a Date property editor on each Spring MVC data binder, built from a list of accepted
 * date patterns. The constructor seeds seven patterns and setDateFormats appends more. initBinder
 * copies the current list into a new editor on every call, so formats added later reach only
 * binders set up afterwards.
 */
package com.eldero.common.util.mvc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.support.WebBindingInitializer;

/**
 * 时间类型自定义类型转换配置
 */
public class MvcDataBinder implements WebBindingInitializer
{

	private List<String> dateFormats = null;

	public MvcDataBinder()
	{
		dateFormats = new ArrayList<String>();
		dateFormats.add("yyyy-MM-dd HH:mm:ss");
		dateFormats.add("yyyy-MM-dd HH:mm");
		dateFormats.add("yyyyMMdd-HHmmss");
		dateFormats.add("yyyy-MM-dd");
		dateFormats.add("MM-dd");
		dateFormats.add("HH:mm:ss");
		dateFormats.add("yyyy-MM");
	}

	public void initBinder(WebDataBinder binder)
	{
		binder.registerCustomEditor(Date.class, new MvcDateConverter(dateFormats.toArray(new String[dateFormats.size()])));
	}

	public void setDateFormats(List<String> dates)
	{
		// Null is ignored, and new patterns are added after the defaults rather than replacing
		// them.
		if (dates != null) dateFormats.addAll(dates);
	}

}
