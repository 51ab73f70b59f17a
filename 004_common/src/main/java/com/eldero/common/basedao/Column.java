/*
 * A plain holder for one column definition: name, pk flag, type, default value, length, decimal
 * and nullability, plus a description. Until set, pk is false, decimal 0 and nullable true, while
 * name, type, length, default value and description start out null.
 */
package com.eldero.common.basedao;

public class Column {
	private String name = null;
	private Boolean pk = false;
	private String type;
	private String defaultVal = null;
	/**
	 * The length is a boxed Long left null until set, unlike decimal, which starts at 0.
	 */
	private Long length;
	private Integer decimal = 0;		//精度
	private Boolean nullable = true;
	private String desc = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Boolean getPk() {
		return pk;
	}
	public void setPk(Boolean pk) {
		this.pk = pk;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDefaultVal() {
		return defaultVal;
	}
	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}
	public Integer getDecimal() {
		return decimal;
	}
	public void setDecimal(Integer decimal) {
		this.decimal = decimal;
	}
	public Boolean getNullable() {
		return nullable;
	}
	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}
	public Long getLength() {
		return length;
	}
	public void setLength(Long length) {
		this.length = length;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

}
