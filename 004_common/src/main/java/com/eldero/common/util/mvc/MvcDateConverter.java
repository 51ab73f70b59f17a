package com.eldero.common.util.mvc;

import com.eldero.common.util.DateUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.beans.PropertyEditorSupport;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Spring MVC的日期自动转换实体
 */
public class MvcDateConverter extends PropertyEditorSupport
{
	
	private String[] formats = null;

	public MvcDateConverter(String[] formats)
	{
		this.formats = formats;
	}
	
	public void setAsText(String text) throws IllegalArgumentException
	{
		// An empty string binds to null instead of failing conversion.
		if (StringUtil.isEmpty(text)) {
			setValue(null);
			return;
		}
		Date date = null;
		// An unparseable value is logged and binds as null rather than raising a binding error.
		// Strict parsing: "2024-05" does not fit "MM-dd" as month 2024 and falls to "yyyy-MM".
		try {
			date = DateUtils.parseDateStrictly(text, formats);
		} catch (Exception e) {
			LogWriter.error("parseDate error",e);
		}
		setValue(date);
	}

	public String getAsText()
	{
		Date date = (Date) getValue();
		String result = "";
		if (date != null) {
			// Output always uses one pattern, whichever format the input was parsed with.
			result = DateUtil.dateToString(date, "yyyy-MM-dd HH:mm:ss");
		}
		return result;
	}

}
