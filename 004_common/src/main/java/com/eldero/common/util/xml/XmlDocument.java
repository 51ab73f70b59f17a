/*
 * Wraps one dom4j document that is loaded from XML text or a file, queried by XPath into detached
 * XmlNode snapshots, edited in place and written back out. The document stays null until a read
 * succeeds or createRoot, createPath or addNode builds one, and the query methods return null or
 * false while it is null. read(File) also remembers the file so save can write back to it, and the
 * encoding field governs both parsing a file and saving.
 */
package com.eldero.common.util.xml;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.AbstractAttribute;

public class XmlDocument {

	/**
	 * Used by read(File) and saveAs; changing it through setEncoding does not re-read the current
	 * document.
	 */
	private String encoding = "utf-8";

	private Document document = null;
	
	/**
	 * Nothing shown sets this, so saveAs opens the file in truncate mode and replaces its content.
	 */
	private boolean append=false;
	
	/**
	 * Set by read(File) even when the file does not exist, so save can create it later.
	 */
	private File file=null;

	public XmlDocument(String encoding) {
		this.encoding = encoding;
	}

	public XmlDocument() {
	}

	/**
	 * Blank text leaves any current document in place, and a parse error is logged and also keeps
	 * the previous document.
	 */
	public void read(String xml) {
		if (StringUtil.isEmpty(xml)) {
			return;
		}
		try {
			document = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			LogWriter.error("create XmlDocument error", e);
		}
	}
	
	public void readFromPath(String path){
		if(StringUtil.isEmpty(path)){
			return;
		}
		read(new File(path));
	}

	/**
	 * A missing file is remembered but not parsed, leaving the document as it was. The parser does
	 * not validate against a DTD.
	 */
	public void read(File xmlFile) {
		this.file=xmlFile;
		if (xmlFile.exists()) {
			SAXReader saxReader = new SAXReader();
			saxReader.setValidation(false);
			saxReader.setEncoding(encoding);
			try {
				document = saxReader.read(xmlFile);
			} catch (DocumentException e) {
				LogWriter.error("create XmlDocument error", e);
			}
		}
	}
	
	/**
	 * Adds a root only when none exists; an existing root with another name is left untouched.
	 */
	public void createRoot(String elementName){
		if(StringUtil.isEmpty(elementName)){
			return;
		}
		if(document==null){
			document=DocumentHelper.createDocument();
		}
		if(document.getRootElement()==null){
			document.addElement(elementName);
		}
	}

	/**
	 * The path is an XPath expression. Only the first match is converted, and null is returned for
	 * no document, a blank path or no match.
	 */
	public XmlNode getXmlNode(String path) {
		XmlNode xmlNode = null;
		if (document == null || StringUtil.isEmpty(path)) {
			return xmlNode;
		}
		Node node = document.selectSingleNode(path);
		if (node != null) {
			xmlNode = toXmlNode(node);
		}
		return xmlNode;
	}

	/**
	 * Returns null rather than an empty list when there is no document or the path is blank;
	 * otherwise it returns one XmlNode per match in document order.
	 */
	public List<XmlNode> getXmlNodes(String path) {
		List<XmlNode> xmlNodes = null;
		if (document == null || StringUtil.isEmpty(path)) {
			return xmlNodes;
		}
		List nodes = document.selectNodes(path);
		if (nodes != null) {
			xmlNodes = new ArrayList<XmlNode>();
			XmlNode xmlNode = null;
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				Node element = (Node) iter.next();
				xmlNode = toXmlNode(element);
				xmlNodes.add(xmlNode);
			}

		}
		return xmlNodes;
	}
	
	public boolean isExist(String path){
		boolean isExist=false;
		if (document == null || StringUtil.isEmpty(path)) {
			return isExist;
		}
		if(document.selectSingleNode(path)!=null){
			isExist=true;
		}
		return isExist;
	}
	
	/**
	 * Creates each missing element along a slash-separated path, reusing the first existing child
	 * of each name and skipping empty segments from leading or doubled slashes. Example: with root
	 * config holding db, "/config/db/url" gives [config, db, url]; config matches the root and is
	 * dropped, db is found and becomes the anchor, and url is appended under it. If the first
	 * segment differs from the root name, the whole chain goes beneath the root.
	 */
	public boolean createPath(String path) {
		boolean success = false;
		if (StringUtil.isEmpty(path)) {
			return success;
		}
		Element root = null;
		if(document==null){
			document = DocumentHelper.createDocument();
		}
		root=document.getRootElement();
		String[] nameArray = StringUtil.split(path, "/");
		if (nameArray == null) {
			return success;
		}
		List<Element> elements=new ArrayList<Element>();
		for (String nodeName : nameArray) {
			if(StringUtil.isEmpty(nodeName)){
				continue;
			}
			elements.add(DocumentHelper.createElement(nodeName));
		}
		if(root==null){
			document.add(elements.get(0));
			root=document.getRootElement();
		}
		if(root.getName().equals(elements.get(0).getName())){
			elements.remove(0);
		}
		while(!elements.isEmpty()&&root.element(elements.get(0).getName())!=null){
			root=root.element(elements.get(0).getName());
			elements.remove(0);
		}
		// Reversing lets the loop nest each element inside the one before it, building the missing
		// chain bottom-up: [db, url] becomes [url, db], db receives url, and db is then attached
		// to the anchor.
		Collections.reverse(elements);
		Element child=null;
		for (Element element : elements) {
			if(child!=null){
				element.add(child);
			}
			child=element;
		}
		if(child!=null){
			root.add(child);
		}
		return success;
	}
	
	public boolean addNodeCDATA(String path,String name,String content){
		return addNode(path, name,content, null, true);
	}

	public boolean addNode(String path,String name,String content){
		return addNode(path, name,content, null, false);
	}

	/**
	 * The new element is appended as the last child of the first node matching path. A missing
	 * path is first built with createPath, and false is returned only if the path still matches
	 * nothing, for example an XPath with predicates. Null content becomes empty text.
	 */
	public boolean addNode(String path,String name,String content,Map<String,String> attrs,boolean cdata) {
		boolean success = false;
		if (StringUtil.isEmpty(path)||StringUtil.isEmpty(name)) {
			return success;
		}
		if(StringUtil.isEmpty(content)){
			content="";
		}
		if(document==null){
			// The root name is the first segment after leading slashes, so "/config/db" gives
			// config.
			createRoot(path.replaceFirst("^/+", "").split("/")[0]);
		}
		Element node = (Element)document.selectSingleNode(path);
		if(node==null){
			createPath(path);
			node = (Element)document.selectSingleNode(path);
			if(node==null){
				return success;
			}
		}
		Element newNode=DocumentHelper.createElement(name);
		if(cdata){
			newNode.addCDATA(content);
		}else{
			newNode.setText(content);
		}
		if(attrs!=null){
			Set<Entry<String, String>> entrys=attrs.entrySet();
			for (Entry<String, String> ent : entrys) {
				newNode.addAttribute(ent.getKey(), ent.getValue());
			}
		}
		node.add(newNode);
		success=true;
		return success;
	}
	
	public boolean updateNodeCDATA(String path,String content){
		return updateNode(path, content, null, true);
	}
	public boolean updateNode(String path,String content){
		return updateNode(path, content, null, false);
	}
	/**
	 * Every match must be an element or the cast fails. Its children and text are replaced by the
	 * content, while existing attributes stay and those in attrs are added or overwritten. Returns
	 * true even when nothing matched.
	 */
	public boolean updateNode(String path,String content,Map<String,String> attrs,boolean cdata) {
		boolean success = false;
		if (document == null || StringUtil.isEmpty(path)) {
			return success;
		}
		if(StringUtil.isEmpty(content)){
			content="";
		}
		List nodes = document.selectNodes(path);
		if (nodes == null) {
			return success;
		}
		Element node = null;
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			node = (Element) iter.next();
			node.clearContent();
			if(cdata){
				node.addCDATA(content);
			}else{
				node.setText(content);
			}
			if(attrs!=null){
				Set<Entry<String, String>> entrys=attrs.entrySet();
				for (Entry<String, String> ent : entrys) {
					node.addAttribute(ent.getKey(), ent.getValue());
				}
			}
		}
		success = true;
		return success;
	}

	/**
	 * Detaches every matching node, with document.remove covering a match that is the root.
	 * Returns true even when nothing matched.
	 */
	public boolean removeNode(String path) {
		boolean success = false;
		if (document == null || StringUtil.isEmpty(path)) {
			return success;
		}
		List nodes = document.selectNodes(path);
		if (nodes == null) {
			return success;
		}
		Node node = null;
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			node = (Node) iter.next();
			node.detach();
			document.remove(node);
		}
		success = true;
		return success;
	}
	
	public boolean save(){
		if(file==null){
			LogWriter.error("save error file is null");
			return false;
		}
		return saveAs(file);
	}

	public boolean saveAs(File file) {
		boolean success = false;
		// Pretty-printing re-indents the output, so the saved text is not byte-for-byte the text
		// that was read.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(encoding);
		XMLWriter xwriter = null;
		try {
			if(!file.exists()){
				FileUtils.touch(file);
			}
			xwriter = new XMLWriter(new OutputStreamWriter(new FileOutputStream(file,append), encoding), format);
			xwriter.write(document);
			success = true;
		} catch (Exception e) {
			// Any failure is logged and reported to the caller as false.
			e.printStackTrace();
			LogWriter.error("save error", e);
		} finally {
			if (xwriter != null) {
				try {
					xwriter.close();
				} catch (IOException e) {
				}
				xwriter = null;
			}
		}
		return success;
	}

	/**
	 * value is the joined text of all descendants, and content is only the node's own direct text;
	 * for <a>x<b>y</b></a> value is "xy" and content is "x". Attributes are copied only for
	 * element nodes.
	 */
	private XmlNode toXmlNode(Node node) {
		XmlNode xmlNode = new XmlNode();
		xmlNode.setName(node.getName());
		xmlNode.setPath(node.getPath());
		xmlNode.setValue(node.getStringValue());
		xmlNode.setContent(node.getText());
		if (node instanceof Element) {
			List<AbstractAttribute> attributes = (List) ((Element) node).attributes();
			for (AbstractAttribute attribute : attributes) {
				xmlNode.putAttr(attribute.getName(), attribute.getStringValue());
			}
		}
		return xmlNode;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

}
