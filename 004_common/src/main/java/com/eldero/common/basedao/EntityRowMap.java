/*
 * A Spring row mapper that builds one new instance of the entity class per row, using the Entity
 * registered in EntityManager. Result columns are matched to properties by lowercased label.
 * Date-typed fields are read with getDate or getTimestamp according to the column type. Other
 * non-null values have LOBs unwrapped, JSON columns parsed, and are then set through BeanUtils. If
 * the class has no registered Entity, every row maps to null.
 */
package com.eldero.common.basedao;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.util.JsonUtil;
import com.eldero.common.util.ReflectionUtils;
import com.eldero.common.util.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * 实体数据映射
 * @param <T>
 */
public class EntityRowMap<T> extends BeanPropertyRowMapper<T> {

	/**
	 * metaData and columnCount are read from the first row mapped and then kept, so later rows,
	 * and any later result set given to the same instance, use that first column list.
	 */
	private Class<T> entityClass;
	private Entity entity = null;
	private ResultSetMetaData metaData = null;
	private int columnCount = 0;
	protected LobHandler lobHandler;
	public EntityRowMap(Class<T> mappedClass) {
		entityClass = mappedClass;
		// The Entity is looked up once, at construction, so EntityManager.init must have resolved
		// the class before this mapper is created.
		entity = EntityManager.getEntity(entityClass);
	}

	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		T t = null;
		if (entity == null) {
			return t;
		}
		try {
			t = entityClass.newInstance();
			if (metaData == null) {
				metaData = rs.getMetaData();
				columnCount = metaData.getColumnCount();
			}
			Object dbObj = null;
			Class fieldType = null;
			String fieldName = null;
			EntityProperty property = null;

			for (int i = 1; i <= columnCount; i++) {
				// Drops everything up to the first dot, so a label such as U.USER_NAME becomes
				// user_name before the property lookup.
				String column = metaData.getColumnLabel(i).toLowerCase();
				if(column.indexOf(".")>-1){
					column = column.substring(column.indexOf(".")+1);
				}
				dbObj = rs.getObject(column);
				property = entity.getEntityProperty(column);
				if(property == null){
					//字段与属性没关联时直接跳过
					continue;
				}
				fieldType = property.getFieldType();
				fieldName = property.getFieldName();
				if (fieldType == null || StringUtil.isEmpty(fieldName)) {
					continue;
				}

				// Date fields are assigned even when the column is null, which clears the field.
				// Other types are set only for non-null values.
				if (Date.class.isAssignableFrom(fieldType)) {
					Timestamp timestamp = null;
					Date date = null;
					if(property.getColumnType() != null) {
						switch (property.getColumnType()) {
							// A DATE column is read with getDate, giving a java.sql.Date;
							// DATETIME, other types and an unknown column type all read a
							// Timestamp.
							case DATE:
								date = rs.getDate(column);
								break;
							case DATETIME:
								timestamp = rs.getTimestamp(column);
								date = timestamp;
								break;
							default:
								timestamp = rs.getTimestamp(column);
								date = timestamp;
								break;
						}
					}else {
						timestamp = rs.getTimestamp(column);
						date = timestamp;
					}
					ReflectionUtils.setFieldValue(t,fieldName , date);
				} else if (dbObj != null) {
					// A NULL column leaves the field as it is. LOBs are read as bytes or strings
					// before BeanUtils conversion.
					if(dbObj instanceof Blob){
						dbObj = rs.getBytes(column);
					}else if(dbObj instanceof Clob){
						dbObj = rs.getString(column);
					}
					if(property.getColumnType() == ColumnType.JSON){
						if(Collection.class.isAssignableFrom(property.getFieldType())){
							// The element type is the field's first generic argument, so a
							// List<Tag> field is parsed into Tag objects. The field must be
							// declared with a parameterized type for this cast to succeed.
							Class actualClass = (Class) ((ParameterizedType) property.getField().getGenericType()).getActualTypeArguments()[0];
							dbObj = JsonUtil.StringToList(StringUtil.getString(dbObj),actualClass);
						}else {
							dbObj = JsonUtil.StringToObject(StringUtil.getString(dbObj), property.getFieldType());
						}

					}
					BeanUtils.setProperty(t, fieldName, dbObj);
				}
			}
	    } catch (Exception e) {
			// Any failure is logged and rethrown, so no partly filled object is returned.
			logger.error("row to object error",e);
			// SQLExceptions are rethrown unchanged; any other exception is wrapped in a new
			// SQLException with the original as its cause.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException("row to object error", e);
		} 
		return t;
	}
}
