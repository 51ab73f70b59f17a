/*
 * Parses an XML document with dom4j once, at construction, and answers XPath queries against it.
 * Both constructors use a reader with external entities and external DTD loading turned off. If
 * parsing fails, the error is only printed and document stays null, so getChildsText then throws,
 * while getNodeValue catches that failure and returns null.
 */
package com.eldero.common.util;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * xml解析
 * 
 */
public class SSOXMLParser {
	private Document	document	= null;

	public SSOXMLParser(String path) {
		SAXReader reader = createReader();
		try {
			document = reader.read(path);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public SSOXMLParser(Reader reader) {
		SAXReader sr = createReader();
		try {
			document = sr.read(reader);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	// 禁止加载外部实体和外部DTD
	private static SAXReader createReader() {
		// If one setFeature call throws, the later ones in this try are not attempted, yet the
		// reader is still returned.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return reader;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, String>> getChildsText(String nodePath) {
		Element element;
		List<Element> list;
		if (nodePath == null || "".equals(nodePath)) {
			return new ArrayList<Map<String,String>>();
		}
		ArrayList<Map<String, String>> elementList = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		// Builds one map per matched node in document order, from each direct child's name to its
		// untrimmed text; a repeated name keeps the last, e.g. two id children holding 1 and 2
		// give {id=2}.
		list = (List) document.selectNodes(nodePath);
		for (int i = 0; list != null && i < list.size(); i++) {
			element = list.get(i);
			Iterator<Element> it = element.elementIterator();
			map = new HashMap<String, String>();
			while(it.hasNext()){
				Element e = (Element) it.next();
				if(e != null){
					map.put(e.getName(), e.getText());
				}
			}
			elementList.add(map);
		}
		return elementList;
	}

	@SuppressWarnings("unchecked")
	public String[] getNodeValue(String nodePath) {
		if (nodePath == null || nodePath.equals("")) {
			return null;
		}
		List<Element> elements;
		try {
			// Returns the trimmed text of each match, an empty array when nothing matches, and
			// null for an empty path or any exception.
			elements = (List) document.selectNodes(nodePath);
			String[] arrvalues = null;
			if (elements != null) {
				arrvalues = new String[elements.size()];
				for (int i = 0; elements != null && i < elements.size(); i++)
					arrvalues[i] = getValue(((Element) elements.get(i)).getText());

			}
			return arrvalues;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A null value becomes an empty string.
	 */
	public String getValue(String value) {
		if (value == null)
			return "";
		value = value.trim();
		return value;
	}

	public static void main(String[] args) {
		System.out.println("完");
	}
}
