/*
 * Lets XStream read and write java.util.Date values as single text values. canConvert claims only
 * the exact Date class, fromString parses and toString formats with the first pattern.
 */
package com.eldero.common.util.xml;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * XML中日期与Date互转，格式yyyy-MM-dd HH:mm:ss（读取时也接受yyyy-MM-dd）
 */
public class XmlDateConverter extends AbstractSingleValueConverter {

	private static final String[] PATTERNS = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		return Date.class.equals(type);
	}

	@Override
	public Object fromString(String str) {
		try {
			// The patterns are tried in order, so text holding only a date falls to the second
			// pattern and yields midnight. Unparseable text becomes a ConversionException, and
			// null input throws on trim.
			return DateUtils.parseDate(str.trim(), PATTERNS);
		} catch (ParseException e) {
			throw new ConversionException("Cannot parse date " + str, e);
		}
	}

	@Override
	public String toString(Object obj) {
		return DateFormatUtils.format((Date) obj, PATTERNS[0]);
	}
}
