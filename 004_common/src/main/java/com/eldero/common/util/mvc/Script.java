/*
 * Builds the JavaScript a controller returns to a page: fluent methods append statements to a
 * list, and getScript joins them. The output can be wrapped in script tags and preceded by jQuery
 * and UI library includes and by a snippet that re-enables form submit buttons. The path field
 * prefixes the unmask and form snippets, so with "parent" they act on the parent window. Tree
 * methods read treeTarget and treeDomId at call time, so those setters must be called first.
 */
package com.eldero.common.util.mvc;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.JsonUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;
import com.eldero.common.view.tree.Tree;
import com.eldero.common.view.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * 页面Script脚本协助生成类
 */
public class Script
{

	/**
	 * Statements in the order they were added; each ends with a newline except the one from
	 * removeLoadMask.
	 */
	private List<String> scripts = new ArrayList<String>();

	private boolean needScriptTag = false;

	private boolean withJsLib = false;

	/**
	 * Defaults to true, so plain and JsLib instances re-enable submit buttons; getInstanceOnly
	 * turns it off.
	 */
	private boolean enableSubmit = true;

	/**
	 * Empty means no window prefix; the boolean constructor sets it to "parent".
	 */
	private String path = "";
	
	private Script()
	{
	}

	private Script(boolean withJsLib)
	{
		this.withJsLib = withJsLib;
		path = "parent";
	}

	public static Script getInstance()
	{
		return new Script();
	}

	/**
	 * Library includes, script tag and submit re-enable, with path "parent".
	 */
	public static Script getInstanceWithJsLib()
	{
		Script script = new Script(true);
		script.setNeedScriptTag(true);
		return script;
	}

	/**
	 * Script tag and path "parent", but no library includes and no submit re-enable.
	 */
	public static Script getInstanceOnly()
	{
		Script script = new Script(false);
		script.setNeedScriptTag(true);
		script.setEnableSubmit(false);
		return script;
	}

	/**
	 * 添加alert操作
	 */
	public Script addAlert(String content)
	{
		// Example: addAlert("Saved") stores alert('Saved'); with the content passed through
		// escapeJS inside single quotes.
		scripts.add(new StringBuilder().append("alert('").append(StringUtil.escapeJS(StringUtil.getString(content)))
				.append("');\n").toString());
		return this;
	}

	/**
	 * 添加alert操作
	 */
	public Script addAlert(String content, String boxStyle)
	{
		// boxStyle is appended as written, without quotes or escaping, so it must already be valid
		// JavaScript.
		scripts.add(new StringBuilder().append("alert('").append(StringUtil.escapeJS(StringUtil.getString(content)))
				.append("', 'warning', ").append(boxStyle).append(");\n").toString());
		return this;
	}

	/**
	 * 添加自定义脚本
	 */
	public Script addScript(String script)
	{
		if (StringUtil.isEmpty(script)) return this;
		// A missing semicolon is appended so statements stay separate when getScript concatenates
		// them.
		if (!script.endsWith(";")) {
			script += ";";
		}
		scripts.add(script + "\n");
		return this;
	}

	/**
	 * 添加脚本调用
	 */
	public Script addScript(String functionName, Object... args)
	{
		if (StringUtil.isEmpty(functionName)) return this;
		String script = null;
		if (ArrayUtils.isNotEmpty(args)) {
			StringBuffer buf = new StringBuffer();
			List<String> argsList = new ArrayList<String>();
			String str = null;
			buf.append(functionName).append("(");
			// Example: addScript("show", "a", "js:row") stores show('a',row); because plain values
			// become quoted strings and js:-prefixed values, checked after escaping, are inserted
			// as raw expressions.
			for (Object arg : args) {
				str = StringUtil.getString(arg);
				str = StringUtil.escapeJS(str);
				// 如果以js开头，兼容传递的是js语句
				if (str.startsWith("js:")) {
					argsList.add(StringUtil.replaceFirst(str, "js:", ""));
				}
				// 非js的字符串要带单引号
				else {
					argsList.add(new StringBuilder("'").append(str).append("'").toString());
				}
			}
			buf.append(StringUtil.join(argsList, ","));
			buf.append(");");
			script = buf.toString();
			StringUtil.cleanStringBuffer(buf);
		} else {
			// With no arguments the call gets empty parentheses, e.g. show();.
			script = new StringBuilder().append(functionName).append("();").toString();
		}
		scripts.add(script + "\n");
		return this;
	}

	/**
	 * Formats arguments the same way as addScript(functionName, args) but returns the statement
	 * without a newline instead of storing it; an empty name gives an empty string.
	 */
	public static String createScript(String functionName, Object... args)
	{
		String value = "";
		if (StringUtil.isEmpty(functionName)) return value;
		if (ArrayUtils.isNotEmpty(args)) {
			StringBuffer buf = new StringBuffer();
			List<String> argsList = new ArrayList<String>();
			String str = null;
			buf.append(functionName).append("(");
			for (Object arg : args) {
				str = StringUtil.getString(arg);
				str = StringUtil.escapeJS(str);
				// 如果以js开头，兼容传递的是js语句
				if (str.startsWith("js:")) {
					argsList.add(StringUtil.replaceFirst(str, "js:", ""));
				}
				// 非js的字符串要带单引号
				else {
					argsList.add(new StringBuilder("'").append(str).append("'").toString());
				}
			}
			buf.append(StringUtil.join(argsList, ","));
			buf.append(");");
			value = buf.toString();
			StringUtil.cleanStringBuffer(buf);
		} else {
			value = new StringBuilder().append(functionName).append("();").toString();
		}
		return value;
	}

	/**
	 * 移除BODY LOADING遮罩
	 */
	public Script removeLoadMask()
	{
		String script = "$('body').unmask();";
		// With path "parent" this becomes parent.$('body').unmask(); no newline is added, so the
		// next statement follows on the same line.
		if (StringUtil.isNotEmpty(path)) {
			script = path + "." + script;
		}
		scripts.add(script);
		return this;
	}

	/**
	 * 刷新页面本身
	 */
	public Script reload()
	{
		scripts.add("window.location.reload();\n");
		return this;
	}

	/**
	 * 刷新parent窗口
	 */
	public Script reloadParent()
	{
		scripts.add("parent.location.reload();\n");
		return this;
	}

	/**
	 * 关闭弹层Dialog
	 */
	public Script closeDialog()
	{
		scripts.add("closeDialog();\n");
		return this;
	}

	/**
	 * 关闭弹层Dialog
	 */
	@Deprecated
	public Script closeDialogWithSelf()
	{
		// Emits the same statement as closeDialog.
		scripts.add("closeDialog();\n");
		return this;
	}

	/**
	 * 关闭弹层Dialog，且刷新当前窗口
	 */
	public Script closeDialogAndReload()
	{
		scripts.add("closeDialog(true);\n");
		return this;
	}

	/**
	 * 关闭弹层DIalog，且刷新当前窗口
	 */
	@Deprecated
	public Script closeDialogAndReloadWithSelf()
	{
		// Emits the same statement as closeDialogAndReload.
		scripts.add("closeDialog(true);\n");
		return this;
	}

	public String getScript()
	{
		// Output order: library includes, opening tag, submit re-enable snippet, stored
		// statements, closing tag.
		StringBuffer buf = new StringBuffer();
		if (withJsLib) {
			buf.append("<script type=\"text/javascript\" src=\"");
			// Library URLs are rooted at the application context path.
			buf.append(BaseInfo.getContextPath());
			buf.append("/ui/lib/jquery/jquery.min.js\"></script>\n");
			buf.append("<script type=\"text/javascript\" src=\"");
			buf.append(BaseInfo.getContextPath());
			buf.append("/ui/script/ui.js\"></script>\n");
		}
		if (needScriptTag) {
			buf.append("<script type=\"text/javascript\">\n");
		}
		if (enableSubmit) {
			appendEnableSubmit(buf);
		}
		for (String script : scripts) {
			buf.append(script);
		}
		if (needScriptTag) {
			buf.append("</script>\n");
		}
		String script = buf.toString();
		// The assembled text is logged at debug level before it is returned.
		LogWriter.debug(script);
		StringUtil.cleanStringBuffer(buf);
		return script;
	}

	/**
	 * Example with path "parent": parent.$('form').each(...) finds the submit buttons in every
	 * form and removes their disabled attribute and class.
	 */
	private void appendEnableSubmit(StringBuffer buf)
	{
		if (StringUtil.isNotEmpty(path)) {
			buf.append(path + ".");
		}
		buf.append("$('form').each(");
		buf.append("function(index, element){var form = $(element);");
		buf.append("var submitBtn = $(form.find('[type=submit]'));");
		buf.append("submitBtn.attr('disabled',false).removeClass('disabled');");
		buf.append("});\n");
	}

	// ----- 以下为树结构数据操作脚本命令

	private String treeTarget = "top.menu";

	/**
	 * ID of the tree element; with the default target, calls go to top.menu.$('#tree').tree().
	 */
	private String treeDomId = "tree";

	/**
	 * 为树添加多个节点
	 */
	public Script addNodes(List<TreeNode> children)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(treeTarget).append(".");
		buf.append("$('#");
		buf.append(treeDomId);
		// Tree.parse serializes the children, and the result is embedded directly as the call
		// argument.
		buf.append("').tree().addNodes(").append(Tree.parse(children)).append(");");
		String script = buf.toString();
		StringUtil.cleanStringBuffer(buf);
		addScript(script);
		return this;
	}

	/**
	 * 通过节点删除树上的一棵子树
	 */
	public Script removeNodes(String... ids)
	{
		String parent = treeTarget + ".$('#" + treeDomId + "').tree()";
		StringBuffer buf = new StringBuffer();
		// One removeNode call per id, each id placed between single quotes; all the calls are
		// stored as one statement.
		for (String id : ids) {
			buf.append(parent);
			buf.append(".removeNode('");
			buf.append(id);
			buf.append("');");
		}
		String script = buf.toString();
		StringUtil.cleanStringBuffer(buf);
		addScript(script);
		return this;
	}

	/**
	 * 刷新指定的节点
	 */
	public Script refreshNode(String... ids)
	{
		String parent = treeTarget + ".$('#" + treeDomId + "').tree()";
		StringBuffer buf = new StringBuffer();
		// One refreshNode call per id, all joined into a single stored statement.
		for (String id : ids) {
			buf.append(parent);
			buf.append(".refreshNode('");
			buf.append(id);
			buf.append("');");
		}
		String script = buf.toString();
		StringUtil.cleanStringBuffer(buf);
		addScript(script);
		return this;
	}

	/**
	 * 更新节点数据
	 */
	public Script updateNode(TreeNode node)
	{
		// JsonUtil serializes the node to JSON, which is passed as the updateNode argument.
		addScript(treeTarget + ".$('#" + treeDomId + "').tree().updateNode(" + JsonUtil.objectToString(node) + ");");
		return this;
	}

	/**
	 * 设置树目录滚动容器，即树container的window对象
	 */
	public Script setTreeTarget(String treeTarget)
	{
		this.treeTarget = treeTarget;
		return this;
	}

	/**
	 * 设置树的容器ID
	 */
	public Script setTreeDomId(String treeDomId)
	{
		this.treeDomId = treeDomId;
		return this;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Not chainable; it affects removeLoadMask calls made afterwards and the submit snippet when
	 * getScript runs.
	 */
	public void setPath(String path)
	{
		this.path = path;
	}

	public boolean isEnableSubmit()
	{
		return enableSubmit;
	}

	public void setEnableSubmit(boolean enableSubmit)
	{
		this.enableSubmit = enableSubmit;
	}

	public boolean isNeedScriptTag()
	{
		return needScriptTag;
	}

	public void setNeedScriptTag(boolean needScriptTag)
	{
		this.needScriptTag = needScriptTag;
	}

}
