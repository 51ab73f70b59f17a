/*
 * Turns a class annotated with Table into an Entity and registers it through
 * EntityManager.addEntity. Fields with Column become properties, and the one that also carries Id
 * becomes the id property. Fields with OnlyQuery become query-only properties, and fields that
 * findNoAnnotationFields returns become general properties. The entries of an Indexes annotation
 * become named indexes. A class that is already registered, has no Table annotation, gets a null
 * Column list back, or has more than one Id field is skipped and left unregistered; the last two
 * cases are logged.
 */
package com.eldero.common.basedao;

import com.eldero.common.annotation.AnnotationBean;
import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.GeneratorType;
import com.eldero.common.annotation.Id;
import com.eldero.common.annotation.Index;
import com.eldero.common.annotation.Indexes;
import com.eldero.common.annotation.OnlyQuery;
import com.eldero.common.annotation.Table;
import com.eldero.common.util.AnnotationUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.jdbc.SqlUtil;
import com.eldero.common.util.log.LogWriter;

import java.lang.reflect.Field;
import java.util.List;

/**实体类解析工具类
 */
public class EntityResolving {

	/**解析类，并转换为Entity和EntityProperty对象
	 * @param class1
	 */
	public static void resolving(Class<?> class1) {
		// This check only skips repeats within one init run, because EntityManager.init clears the
		// entity map before resolving.
		if (isResolved(class1)) {
			return;
		}
		// 获取Table注解，并解析
		Table tableAnnotation = AnnotationUtil.findAnnotationFromClass(class1, Table.class);
		if (tableAnnotation == null) {
			return;
		}
		AnnotationUtil.findAnnotationFromClass(class1, Index.class);
		// 获取字段的注解，并解析
		boolean extend = tableAnnotation.extend();
		List<AnnotationBean<Column>> columnAnnotations = AnnotationUtil.findAnnotationFromFields(class1,Column.class,extend);
		List<AnnotationBean<Id>> idAnnotations = AnnotationUtil.findAnnotationFromFields(class1, Id.class,extend);
		if (columnAnnotations == null) {
			LogWriter.error("none of the columns in entity " + class1.getCanonicalName());
			return;
		}
		// Two or more Id fields abort resolution entirely; zero Id fields is allowed and leaves
		// the id property unset.
		if (idAnnotations != null && idAnnotations.size() > 1) {
			LogWriter.error("lots of ids in entity " + class1.getCanonicalName());
			return;
		}

		// 转换数据
		String tableName = tableAnnotation.name();
        String tableComment = tableAnnotation.comment();
		boolean create = tableAnnotation.create();
		Entity entity = new Entity();
		entity.setTableName(tableName);
		entity.setCreate(create);
		entity.setExtend(extend);
		entity.setComment(StringUtil.getString(tableComment));
		// The id property is set only from a field that has both Column and Id, because
		// resolveColumn marks pk only when the Column field also carries Id.
		for (AnnotationBean<Column> annotationBean : columnAnnotations) {
			EntityProperty entityProperty = resolveColumn(annotationBean);
			entity.addEntityProperty(entityProperty);
			if (entityProperty.isPk()) {
				entity.setIdProperty(entityProperty);
			}
		}

		// 仅查询字段
		List<AnnotationBean<OnlyQuery>> onlyQueryProperties = AnnotationUtil.findAnnotationFromFields(class1, OnlyQuery.class);
		if (onlyQueryProperties != null) {
			for (AnnotationBean<OnlyQuery> onlyQuery : onlyQueryProperties) {
				entity.addOnlyQueryEntityProperty(resolveOnlyQuery(onlyQuery));
			}
		}
		//常规字段
		List<Field> generalFields = AnnotationUtil.findNoAnnotationFields(class1);
		if (generalFields != null) {
			for(Field field: generalFields) {
				entity.addGeneralEntityProperty(resolveGeneralField(field));
			}
		}

		// 索引
		Indexes indexes = AnnotationUtil.findAnnotationFromClass(class1, Indexes.class);
		if(indexes != null){
			String[] fieldNames = null;
			String indexName = null;
			for(Index index : indexes.value()){
				indexName = index.indexName();
				fieldNames = index.fieldNames();
				if(StringUtil.isEmpty(indexName)){
					// When no index name is given, one is built from the table name and the field
					// names joined with "_". For example, table user with fields name and age
					// gives index_user_name_age.
					indexName = "index_"+tableName+"_"+StringUtil.join(fieldNames,"_");
				}
				entity.addIndex(indexName,fieldNames);
			}
		}
		// The class is registered only at this point, so any early return above leaves getEntity
		// returning null for it.
		EntityManager.addEntity(class1, entity);

	}

	/**判断是否已经解析
	 * @param class1
	 * @return true/false
	 */
	private static boolean isResolved(Class<?> class1) {
		if (EntityManager.getEntity(class1) != null) {
			return true;
		}
		return false;
	}

	/** 解析字段注解
	 * @param annotationBean
	 * @return
	 */
	private static EntityProperty resolveColumn(AnnotationBean<Column> annotationBean) {
		if (annotationBean == null) {
			return null;
		}
		EntityProperty entityProperty = new EntityProperty();
		Column column = annotationBean.getAnnotation();
		Id idAnnotation = annotationBean.getField().getAnnotation(Id.class);
		if (idAnnotation != null) {
			entityProperty.setPk(true);
			entityProperty.setGeneratorType(idAnnotation.generatorType());
			Class c = idAnnotation.generator();
			// Any generator class other than DefaultIdGenerator switches the type to CUSTOM before
			// the no-argument instantiation. If instantiation fails, the error is logged and the
			// property keeps CUSTOM with no generator object.
			if (c != DefaultIdGenerator.class) {
				try {
					entityProperty.setGeneratorType(GeneratorType.CUSTOM);
					entityProperty.setGenerator(c.newInstance());
				} catch (Exception e) {
					LogWriter.error("resolvingColumn error", e);
				}
			}
		}
		entityProperty.setFieldName(annotationBean.getName());
		entityProperty.setFieldType(annotationBean.getFieldType());
		entityProperty.setField(annotationBean.getField());
		// An empty annotation name falls back to the lowercased Java field name, so userName maps
		// to column username.
		if(StringUtil.isEmpty(column.name())) {
			entityProperty.setColumnName(annotationBean.getField().getName().toLowerCase());
		}else {
			entityProperty.setColumnName(column.name());
		}
		// An explicit comment wins; otherwise only an Id field gets the default primary-key
		// comment, and other fields keep a null comment.
		if(StringUtil.isNotEmpty(column.comment())) {
			entityProperty.setComment(column.comment());
		}else if(idAnnotation != null) {
			entityProperty.setComment("主键");
		}
		entityProperty.setColumnType(column.type());

		// Element 0 of the result is the default length and is used only when the annotation
		// length is 0. The decimal length always comes from element 1.
		int[] spaceLengths = SqlUtil.resolvingLength(column.type(), column.decimalLenght());
		if (column.length() == 0) {
			entityProperty.setLength(spaceLengths[0]);
		} else {
			entityProperty.setLength(column.length());
		}
		entityProperty.setDecimalLenght(spaceLengths[1]);
		entityProperty.setUpdate(column.update());
		//是否唯一索引
		entityProperty.setUnique(column.unique());
		//非空
		entityProperty.setNotNull(column.notNull());
		//设置默认值
		entityProperty.setDefaultValue(column.defaultVal());
		return entityProperty;
	}

	/** 解析OnlyQuery注解
	 * @param annotationBean
	 * @return
	 */
	private static EntityProperty resolveOnlyQuery(AnnotationBean<OnlyQuery> annotationBean) {
		if (annotationBean == null) {
			return null;
		}
		EntityProperty entityProperty = new EntityProperty();
		OnlyQuery onlyQuery = annotationBean.getAnnotation();
		entityProperty.setFieldName(annotationBean.getName());
		entityProperty.setFieldType(annotationBean.getFieldType());
		entityProperty.setField(annotationBean.getField());
		// Uses the same fallback as Column: with no name given, the column is the lowercased field
		// name.
		if(StringUtil.isEmpty(onlyQuery.name())) {
			entityProperty.setColumnName(annotationBean.getField().getName().toLowerCase());
		}else {
			entityProperty.setColumnName(onlyQuery.name());
		}
		return entityProperty;
	}
	
	/** 解析常规字段
	 * @param field
	 * @return
	 */
	private static EntityProperty resolveGeneralField(Field field) {
		if (field == null) {
			return null;
		}
		EntityProperty entityProperty = new EntityProperty();
		entityProperty.setFieldName(field.getName());
		entityProperty.setFieldType(field.getType());
		entityProperty.setField(field);
		// General fields have no annotation to rename them, so their column is always the
		// lowercased field name.
		entityProperty.setColumnName(field.getName().toLowerCase());
		return entityProperty;
	}
}
