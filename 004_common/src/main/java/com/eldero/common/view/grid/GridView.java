/*
 * Extends Spring's ModelAndView with the settings of one data grid and puts itself into its own
 * model under the key grid. Callers fill it with display and paging options, column heads, rows,
 * buttons and query params before it is rendered. Buttons pass through permission checks before
 * they are listed. Query params are stored as key:'value' text and also copied into the model.
 * Every String that reaches the model through addObject is escaped unless
 * BaseInfo.hasBeXssFiltered reports true.
 */
package com.eldero.common.view.grid;

import com.eldero.common.BaseInfo;
import com.eldero.common.permission.IPermissionCheckor;
import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * 表格对象
 */
public class GridView extends ModelAndView {
	public static final String PAGESIZE_COOKIE_NAME = "_page_size";
	/**
	 * Page size reported by getPageSizeWithDefault while pageSize is still null.
	 */
	public static final int DEFAULT_PAGESIZE = 15;
	protected String position;

	protected String id = "grid";
	/**
	 * Field used for the checkbox column; it starts as id and is replaced by the field of each
	 * head added with its checkbox flag set, so the last such head wins.
	 */
	protected String checkBoxField = "id";
	protected Boolean fitColumns = true;
	protected Boolean striped = true;
	protected Boolean nowrap = true;
	protected Boolean pagination = true;
	protected Boolean rownumbers = false;
	protected Boolean singleSelect = false;
	protected Boolean checkOnSelect = false;
	protected Boolean selectOnCheck = true;
	protected String pagePosition = "bottom";
	protected int pageNumber = 1;
	/**
	 * Null means no size was chosen; getPageSizeWithDefault turns that into 15.
	 */
	protected Integer pageSize = null;
	protected String pageList = "10,15,20";
	protected int total = 0;

	protected String searchPlaceholder = "请输入关键字";
	protected String searchText = "";
	protected boolean showAdvSearch = true;
	protected boolean showSimpleSearch = true;
	protected int advDialogWidth = 400;
	protected int advDialogHeight = 300;
	protected String advDialogOptions;
	/**
	 * Each entry is a ready-made key:'value' text built by addQueryParam, kept in insertion order
	 * and never deduplicated.
	 */
	protected List<String> queryParams = new ArrayList<String>();

	protected List<Button> buttons = new ArrayList<Button>();
	protected List<Head> heads = new ArrayList<Head>();
	protected Boolean border = false;
	protected int searchType = 0;// 查询方式：0 全部；1 分页
	protected Boolean showPageList = true;
	protected String sortName;
	protected String sortOrder = "ASC";
	protected List<GridRow> datas = new ArrayList<GridRow>();

	private GridViewDelegate delegate = null;
	private String treeNodeId = null;
	private String treeNodeName = null;
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;

	/**
	 * Calls ModelAndView directly so the grid registers itself without going through the escaping
	 * override of addObject.
	 */
	public GridView() {
		super.addObject("grid", this);
	}

	/**
	 * Returns whatever the model holds for the key, including the grid itself under grid, or null
	 * when the key was never added.
	 */
	public Object getObject(String key) {
		return super.getModel().get(key);
	}

	/**
	 * Every other overload ends here, so a top-level button is only listed when its own hasRight
	 * is true; other buttons are dropped without notice.
	 */
	public void addButton(Button btn) {
		if (btn.hasRight()) {
			this.buttons.add(btn);
		}
	}

	/**
	 * A null button is ignored. With a checker the button must pass both the checker and its own
	 * hasRight, because the checker result goes to the boolean overload, which again calls the
	 * one-argument form.
	 */
	public void addButton(Button btn, IPermissionCheckor<Button> checker) {
		if (btn != null) {
			if (checker == null) {
				addButton(btn);
			} else {
				addButton(btn, checker.check(btn));
			}
		}
	}

	/**
	 * A false flag skips the button, while a true flag still leaves the decision to btn.hasRight.
	 */
	public void addButton(Button btn, boolean hasRight) {
		if (btn != null && hasRight) {
			addButton(btn);
		}
	}

	/**
	 * Sub-buttons are attached only when the parent has the right, and each is kept only if its
	 * own hasRight is true; the parent is already in the list, so attaching afterwards still
	 * affects the listed object.
	 */
	public void addButton(Button btn, Button[] subBtns) {
		addButton(btn);
		if (btn.hasRight() && ArrayUtils.isNotEmpty(subBtns)) {
			for (Button subBtn : subBtns) {
				if (subBtn.hasRight()) {
					btn.addSubButton(subBtn);
				}
			}
		}
	}

	/**
	 * Sub-buttons are attached to the parent even when the parent failed its check, in which case
	 * they are not listed either. With a checker, the checker alone decides each sub-button and
	 * hasRight is not consulted.
	 */
	public void addButton(Button btn, Button[] subBtns, IPermissionCheckor<Button> checker) {
		addButton(btn, checker);
		if (btn != null && ArrayUtils.isNotEmpty(subBtns)) {
			if (checker != null) {
				for (Button subBtn : subBtns) {
					if (checker.check(subBtn)) {
						btn.addSubButton(subBtn);
					}
				}
			} else {
				// With no checker each sub-button's own right is checked.
				for (Button subBtn : subBtns) {
					if (subBtn.hasRight()) {
						btn.addSubButton(subBtn);
					}
				}
			}
		}
	}

	/**
	 * Filtering is on by default, so String values stored in the model are escaped.
	 */
	public void addQueryParam(String key, Object value) {
		addQueryParam(key, value, true);
	}

	/**
	 * A non-empty key with a non-null value adds a text entry, e.g. key treeNodeId with string
	 * form abc gives treeNodeId:'abc'. The raw value is always passed on to addObject as well,
	 * even when the key is empty or the value is null.
	 */
	public void addQueryParam(String key, Object value, boolean isFilter) {
		if (!StringUtil.isEmpty(key) && value != null) {
			String strValue = StringUtil.getString(value);
			// Escaping only runs when BaseInfo.hasBeXssFiltered reports false; otherwise the value
			// is embedded as given.
			if (!BaseInfo.hasBeXssFiltered()) {
				// 过滤掉单引号、双引号等不安全代码
				strValue = StringUtil.escapeJS(StringUtil.escapeHTML(strValue));
			}
			// The value sits between single quotes, which is why quote characters have to be
			// escaped first.
			queryParams.add(key + ":'" + strValue + "'");
		}

		addObject(key, value, isFilter);
	}

	/**
	 * Sends Spring's two-argument call through the filtering overload, so a plain addObject also
	 * escapes Strings.
	 */
	@Override
	public ModelAndView addObject(String key, Object value) {
		return addObject(key, value, true);
	}

	/**
	 * Only String values are escaped, through StringUtil.escapeXml. Other objects go into the
	 * model unchanged, and so does every value when isFilter is false or BaseInfo.hasBeXssFiltered
	 * is true.
	 */
	public ModelAndView addObject(String key, Object value, boolean isFilter) {
		if (isFilter && !BaseInfo.hasBeXssFiltered() && value != null && value instanceof String) {
			value = StringUtil.escapeXml(StringUtil.getString(value));
		}
		return super.addObject(key, value);
	}

	public void addRow(GridRow row) {
		if (row != null) {
			this.datas.add(row);
		}
	}

	public void addHead(Head head) {
		if (head != null) {
			this.heads.add(head);
			// A checkbox head moves checkBoxField to its field, and a later checkbox head
			// overrides an earlier one.
			if (head.getCheckbox()) {
				this.checkBoxField = head.getField();
			}
		}
	}

	/**
	 * 列自适应(default true)
	 */
	public void setFitColumns(Boolean fitColumns) {
		this.fitColumns = fitColumns;
	}

	/**
	 * 是否显示隔行效果
	 */
	public void setStriped(Boolean striped) {
		this.striped = striped;
	}

	/**
	 * 是否不换行
	 */
	public void setNowrap(Boolean nowrap) {
		this.nowrap = nowrap;
	}

	/**
	 * 是否分页显示
	 */
	public void setPagination(Boolean pagination) {
		this.pagination = pagination;
	}

	/**
	 * 是否显示行号
	 */
	public void setRownumbers(Boolean rownumbers) {
		this.rownumbers = rownumbers;
	}

	/**
	 * 是否单选
	 */
	public void setSingleSelect(Boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	/**
	 * 分页位置(default bottom)
	 */
	public void setPagePosition(String pagePosition) {
		this.pagePosition = pagePosition;
	}

	/**
	 * 默认页码(default 1)
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * 默认页大小(未设置时为15)
	 */
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 分页大小选项(default '10,15,20')
	 */
	public void setPageList(String pageList) {
		this.pageList = pageList;
	}

	/**
	 * 行的总数
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * 是否在点击复选框的时候才会选中
	 */
	public void setCheckOnSelect(Boolean checkOnSelect) {
		this.checkOnSelect = checkOnSelect;
	}

	/**
	 * 是否在点击行的时候自动选中
	 */
	public void setSelectOnCheck(Boolean selectOnCheck) {
		this.selectOnCheck = selectOnCheck;
	}

	/**
	 * 表格id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setShowAdvSearch(boolean showAdvSearch) {
		this.showAdvSearch = showAdvSearch;
	}

	public void setSearchPlaceholder(String searchPlaceholder) {
		this.searchPlaceholder = searchPlaceholder;
	}

	public void setAdvDialogWidth(int advDialogWidth) {
		this.advDialogWidth = advDialogWidth;
	}

	public void setAdvDialogHeight(int advDialogHeight) {
		this.advDialogHeight = advDialogHeight;
	}

	public void setAdvDialogOptions(String advDialogOptions) {
		this.advDialogOptions = advDialogOptions;
	}

	/**
	 * 模块id
	 */
	public void setPosition(String position) {
		this.position = position;
		// Also puts the value into the model through ModelAndView directly, so unlike addObject it
		// is never escaped.
		super.addObject("position", position);
	}

	/**
	 * 是否显示边框
	 */
	public void setBorder(Boolean border) {
		this.border = border;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public Integer getPageSize() {
		return this.pageSize;
	}

	/**
	 * Returns 15 while no page size was set, otherwise the set value; e.g. after setPageSize(20)
	 * it returns 20.
	 */
	public int getPageSizeWithDefault() {
		return this.pageSize == null ? DEFAULT_PAGESIZE : this.pageSize.intValue();
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public GridViewDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(GridViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public void setShowSimpleSearch(boolean showSimpleSearch) {
		this.showSimpleSearch = showSimpleSearch;
	}

	public void setShowPageList(Boolean showPageList) {
		this.showPageList = showPageList;
	}

	public String getSortName() {
		return sortName;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	/** 
	 * 默认排序字段
	 */
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	/** 
	 * 默认排序方式 (default 'ASC')
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTreeNodeId(String treeNodeId) {
		this.treeNodeId = treeNodeId;
		// Also records the id as a query param and a model entry. A null id updates the field and
		// the model but adds no text entry.
		addQueryParam("treeNodeId", treeNodeId);
	}

	public void setTreeNodeName(String treeNodeName) {
		this.treeNodeName = treeNodeName;
		// As with setTreeNodeId, the name also becomes a query param text entry and a model entry.
		addQueryParam("treeNodeName", treeNodeName);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
}
