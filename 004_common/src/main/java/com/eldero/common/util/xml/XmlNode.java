/*
 * Read-only snapshot of one matched XML node: its name, XPath location, text and attributes. The
 * setters are package-private, so only code in this package such as XmlDocument fills it, and
 * changes never reach the source document.
 */
package com.eldero.common.util.xml;

import java.util.HashMap;
import java.util.Map;

public class XmlNode {

	private String value;
	private String content;
	private String name;
	private String path;
	private Map<String, String> attrs = new HashMap<String, String>();

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Returns null when the node had no attribute of that name.
	 */
	public String getAttr(String name) {
		return attrs.get(name);
	}

	void setValue(String value) {
		this.value = value;
	}

	void setName(String name) {
		this.name = name;
	}

	void setPath(String path) {
		this.path = path;
	}

	void putAttr(String name, String value) {
		this.attrs.put(name, value);
	}

	public String getContent() {
		return content;
	}

	void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("path:").append(this.path);
		builder.append("\t ").append("name:").append(this.name);
		builder.append("\t ").append("value:").append(this.value);
		builder.append("\t ").append("content:").append(this.content);
		builder.append("\t ").append("attrs:").append(this.attrs);
		return builder.toString();
	}

}
