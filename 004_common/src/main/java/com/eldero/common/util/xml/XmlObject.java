/*
 * Binds XML text to Java objects and back through one configured XStream instance. read only
 * stores the XML, taken from a file or a string, and parsing happens anew on each getObject call,
 * so aliases, converters and permitted types must be registered before that call. toXml serialises
 * through the same instance and therefore uses the custom writer below.
 */
package com.eldero.common.util.xml;

import com.eldero.common.util.FileUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.File;
import java.io.Writer;

public class XmlObject {
	private XStream xstream = null;
	private String xml = null;

	public XmlObject() {
		xstream = new XStream(new StaxDriver() {
			@Override
			public HierarchicalStreamWriter createWriter(Writer out) {
				return new PrettyPrintWriter(out) {
					// Set on every startNode, so it follows the most recently opened element. Text
					// of nodes declared as String is wrapped in CDATA; a String field name holding
					// a<b is written as <name><![CDATA[a<b]]></name>.
					private boolean inCdata = false;

					@Override
					public void startNode(String name, @SuppressWarnings("rawtypes") Class clazz) {
						super.startNode(name, clazz);
						if (clazz == String.class) {
							inCdata = true;
						} else {
							inCdata = false;
						}
					}

					@Override
					protected void writeText(QuickWriter writer, String text) {
						if (inCdata) {
							writer.write("<![CDATA[");
							writer.write(text);
							writer.write("]]>");
						} else {
							writer.write(text);
						}
					}
				};
			}
		}) {
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new MapperWrapper(next) {
					@Override
					public boolean shouldSerializeMember(@SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
						// Members declared on Object itself are never serialised.
						if (definedIn == Object.class) {
							return false;
						} else {
							return super.shouldSerializeMember(definedIn, fieldName);
						}
					}
				};
			}
		};
		xstream.registerConverter(new XmlDateConverter());
		// XStream type permissions: any class under the com.eldero packages may be instantiated
		// while parsing.
		xstream.allowTypesByWildcard(new String[] { "com.eldero.**" });
		xstream.autodetectAnnotations(true);
	}

	public void setUseAnnotation(boolean use) {
		xstream.autodetectAnnotations(use);
	}

	public void addConverter(Converter converter) {
		xstream.registerConverter(converter);
	}

	public void addConverter(SingleValueConverter converter) {
		xstream.registerConverter(converter);
	}

	public void read(File xmlFile) {
		xml = FileUtil.readFileToString(xmlFile);
	}

	public void read(String xml) {
		this.xml = xml;
	}

	/**
	 * Besides the alias, the class is added to the permitted types so getObject can instantiate it
	 * even outside the wildcard.
	 */
	public void setNodeToClass(String nodeName, Class<?> clazz) {
		xstream.alias(nodeName, clazz);
		xstream.allowTypes(new Class[] { clazz });
	}

	public void setNodeToField(String nodeName, Class<?> definedIn, String fieldName) {
		xstream.aliasField(nodeName, definedIn, fieldName);
	}

	public void setNodeAttrToField(String attrName, String fieldName, Class<?> definedIn) {
		xstream.aliasAttribute(definedIn, fieldName, attrName);
	}

	public void setOmitField(Class<?> definedIn, String fieldName) {
		xstream.omitField(definedIn, fieldName);
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject() {
		return (T) xstream.fromXML(xml);
	}

	public String toXml(Object obj) {
		return xstream.toXML(obj);
	}

}
