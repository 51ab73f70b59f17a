package com.eldero.common.basedao;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.GeneratorType;
import com.eldero.common.util.StringUtil;

import java.lang.reflect.Field;

/**
 * Entity对象字段属性bean
 */
public class EntityProperty {
	/**
	 * Column name; defaults to the lower-cased field name when the annotation gives none.
	 */
	private String columnName;  //列名
	private String comment = null;
	private ColumnType columnType;
	/**
	 * Set only for Id fields; becomes CUSTOM when a non-default generator class is given.
	 */
	private GeneratorType generatorType;
	/**
	 * Instance of the custom Id generator, or null when the default generator is used or
	 * instantiation failed.
	 */
	private Object generator;
	private Field field;
	/**
	 * When the annotation length is 0, this holds the default length derived from the column type.
	 */
	private int length;
	private int decimalLength;
	/**
	 * Defaults to true; taken from the Column annotation for mapped columns.
	 */
	private boolean update = true;
	private Class<?> fieldType;
	private String fieldName;
	private boolean pk = false;
	/**
	 * Starts as the empty string rather than null.
	 */
	private String defaultValue = "";
	/**
	 * 是否唯一索引
	 */
	private boolean unique = false;
	/**
	 * 是否非空字段
	 * */
	private boolean notNull = false;

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName
	 *            the columnName to set
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the columnType
	 */
	public ColumnType getColumnType() {
		return columnType;
	}

	/**
	 * @param columnType
	 *            the columnType to set
	 */
	public void setColumnType(ColumnType columnType) {
		this.columnType = columnType;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the update
	 */
	public boolean isUpdate() {
		return update;
	}

	/**
	 * @param update
	 *            the update to set
	 */
	public void setUpdate(boolean update) {
		this.update = update;
	}

	/**
	 * @return the fieldType
	 */
	public Class<?> getFieldType() {
		return fieldType;
	}

	/**
	 * @param fieldType
	 *            the fieldType to set
	 */
	public void setFieldType(Class<?> fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName
	 *            the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the generatorType
	 */
	public GeneratorType getGeneratorType() {
		return generatorType;
	}

	/**
	 * @param generatorType
	 *            the generatorType to set
	 */
	public void setGeneratorType(GeneratorType generatorType) {
		this.generatorType = generatorType;
	}

	/**
	 * @return the pk
	 */
	public boolean isPk() {
		return pk;
	}

	/**
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(boolean pk) {
		this.pk = pk;
	}

	/**
	 * @return the decimalLength
	 */
	public int getDecimalLenght() {
		// Method name keeps the existing spelling; the entity code calls getDecimalLenght and
		// setDecimalLenght.
		return decimalLength;
	}

	/**
	 * @param decimalLength
	 *            the decimalLength to set
	 */
	public void setDecimalLenght(int decimalLength) {
		this.decimalLength = decimalLength;
	}

	/**
	 * @return the generator
	 */
	public Object getGenerator() {
		return generator;
	}

	/**
	 * @param generator
	 *            the generator to set
	 */
	public void setGenerator(Object generator) {
		this.generator = generator;
	}

	/**
	 * @return defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return unique
	 */
	public boolean isUnique() {
		return unique;
	}

	/**
	 * @param unique
	 */
	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * @return notNull
	 */
	public boolean isNotNull() {
		return notNull;
	}

	/**
	 * @param notNull
	 */
	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	/**
	 * @return the field
	 */
	public Field getField() {
		return field;
	}

	/**
	 * @param field
	 *            the field to set
	 */
	public void setField(Field field) {
		this.field = field;
	}

	/**评论注释
	 * @return
	 */
	public String getComment() {
		// Comment is escaped with StringUtil.escapeJS on every read; the stored value stays raw.
		return StringUtil.escapeJS(comment);
	}

	/**
	 * 设置注释
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

}
