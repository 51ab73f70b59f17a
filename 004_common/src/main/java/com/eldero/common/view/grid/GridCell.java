/*
 * Holds one cell of a grid row: its field name, text value, click handler, disabled flag and
 * tooltip, plus whether the value is XML-escaped when read through getSafeValue.
 */
package com.eldero.common.view.grid;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.StringUtil;

/**
 * 功能说明：表格列对象
 */
public class GridCell {
    /**
     * 列情况
     * 
     * @param field
     * @param value
     * @param onClick
     */
    public GridCell(String field, String value, String onClick) {
        super();
        this.field = field;
        this.value = value;
        this.onClick = onClick;
    }

    /**
     * avoidXss sets escape; the three-argument constructor keeps the default of true.
     */
    public GridCell(String field, String value, String onClick, boolean avoidXss) {
        super();
        this.field = field;
        this.value = value;
        this.onClick = onClick;
        this.escape = avoidXss;
    }

    protected String field = "";
    protected String value = "";
    protected String onClick = "";
    protected boolean disabled = false;
    protected boolean escape = true;
    protected String tip = "";

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public String getSafeValue() {
        // Escapes only when a value exists, escaping is on, and BaseInfo reports that the request
        // has not been XSS-filtered.
        if (value != null && escape && !BaseInfo.hasBeXssFiltered()) {
            return StringUtil.escapeXml(value);
        }
        return value;
    }

    public String getOnClick() {
        return onClick;
    }

    public boolean isEscape() {
        return escape;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public GridCell setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public String getTip() {
        // An empty tip is filled from the value through getSafeString and kept in the field, so
        // later calls return the stored text.
        if (StringUtil.isEmpty(this.tip)) {
            this.tip = StringUtil.getSafeString(this.value);
        }
        return tip;
    }

    public GridCell setTip(String tip) {
        this.tip = tip;
        return this;
    }

}
