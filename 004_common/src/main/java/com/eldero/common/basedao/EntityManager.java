/*
 * Keeps static registries of entity classes, their resolved Entity descriptions and their per-type
 * SQL maps, and derives SQL for alternate table names. Classes must be registered with addClass
 * before init runs, since init only walks that list. For each class, init calls
 * EntityResolving.resolving, which fills entities through addEntity, and then
 * EntitySqlBuilder.buildSql. It then registers BeanUtils converters and, when
 * BaseInfo.isPrepared() is true, asks EntityORMService to add tables. Lookups made before init, or
 * for classes that were never resolved, return null.
 */
package com.eldero.common.basedao;

import com.eldero.common.BaseInfo;
import com.eldero.common.service.EntityORMService;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.log.LogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BooleanConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;

/**
 * 实体类管理器
 */
public class EntityManager {
	// 实体类
	private static Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();
	/**
	 * Maps each class to its SQL strings keyed by SqlType; addEntitySql replaces a class's whole
	 * map rather than merging into it.
	 */
	private static Map<Class<?>, Map<SqlType, String>> entitySqls = new HashMap<Class<?>, Map<SqlType, String>>();
	/**
	 * Registration list in insertion order; init never clears it, so calling init again
	 * re-resolves the same classes.
	 */
	private static List<Class<?>> entityClasses = new ArrayList<Class<?>>();

	/**
	 * Both maps are cleared first because resolving skips any class already present in entities,
	 * so without the clear a second init would keep the old Entity objects.
	 */
	public static void init() {
		entities.clear();
		entitySqls.clear();
		for (Class c : entityClasses) {
			// Resolution runs before the SQL step for the same class, so the class's Entity is
			// already registered when EntitySqlBuilder.buildSql is called.
			EntityResolving.resolving(c);
			EntitySqlBuilder.buildSql(c);
		}
		// With a null default, these converters give null instead of throwing when a value is null
		// or cannot be converted; the BeanUtils.setProperty call in EntityRowMap goes through this
		// global registry.
		ConvertUtils.register(new IntegerConverter(null), Integer.class);
		ConvertUtils.register(new DoubleConverter(null), Double.class);
		ConvertUtils.register(new FloatConverter(null), Float.class);
		ConvertUtils.register(new ByteConverter(null), Byte.class);
		ConvertUtils.register(new LongConverter(null), Long.class);
		ConvertUtils.register(new ShortConverter(null), Short.class);
		ConvertUtils.register(new BooleanConverter(null), Boolean.class);
		ConvertUtils.register(new DateConverter(null), Date.class);
		// Exceptions from the table check are logged and swallowed, so init still completes and
		// the registries stay filled.
		if(BaseInfo.isPrepared()){
			try {
				EntityManager.checkTableAndCreate();
			}catch (Exception e){
				LogWriter.error("init error", e);
			}
		}
	}

	/**
	 * 添加实体类
	 * 
	 * @param class1
	 */
	public static void addClass(Class<?> class1) {
		// A null class or a class that is already listed is ignored, so the class is registered at
		// most once.
		if (class1 != null && !entityClasses.contains(class1)) {
			entityClasses.add(class1);
		}
	}

	/**
	 * 获取所有entity
	 * 
	 * @return
	 */
	public static Map<Class<?>, Entity> getEntities() {
		// Returns the internal map itself, so callers see later additions and the clear done by
		// init.
		return entities;
	}

	/**
	 * 添加实体对象
	 * 
	 * @param class1
	 * @param entity
	 */
	public static void addEntity(Class<?> class1, Entity entity) {
		if (class1 != null && entity != null) {
			// A second call for the same class overwrites the earlier Entity; a null class or
			// entity is ignored.
			entities.put(class1, entity);
		} else {
			return;
		}
	}

	/**
	 * 保存实体sql
	 * 
	 * @param class1
	 * @param map
	 */
	public static void addEntitySql(Class<?> class1, Map<SqlType, String> map) {
		// Unlike addEntity, this method performs no null check before storing.
		entitySqls.put(class1, map);
	}

	/**
	 * 获取实体对象
	 * 
	 * @param class1
	 * @return
	 */
	public static Entity getEntity(Class<?> class1) {
		return entities.get(class1);
	}

	public static Map<SqlType, String> getEntitySql(Class<?> class1) {
		return entitySqls.get(class1);
	}

	public static Collection<Map<SqlType, String>> getEntitiesSql() {
		return entitySqls.values();
	}

	/**
	 * 根据mapclass和表名生成插入sql
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildInsertSql(Class<?> class1, String string) {
		// Each build method returns null on any exception, including the null-pointer error raised
		// when the class was never resolved, so callers must check for null instead of catching an
		// error.
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildInsertSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 生产更新sql,根据class和表名
	 * 
	 * @param class1
	 *            实体class
	 * @param string
	 *            表名
	 * @return
	 */
	public static String buildUpdateSql(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildUpdateSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	public static String buildSelectSql(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildSelectSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 根据id查询sql
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildSelectFromIdSql(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildSelectByIdSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 删除sql,根据复杂条件
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildDeleteSql(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildDeleteSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 批量删除sql,根据id
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildDeleteFromIdsSql(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildDeleteByIdsSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 创建表sql
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildTableSql(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildCreateTableSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 修改表注释的sql
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildAlterSql(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildCommentSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 创建oracle序列
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildSeq(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildSeqSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 创建触发器
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String buildTrigger(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildTriggerSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 开启oracle的id自增
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String enableSeq(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildEnableSeqSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 移除oracle的id自增触发器
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String removeSeq(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildRemoveSeqSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * 禁用触发器
	 * 
	 * @param class1
	 * @param string
	 * @return
	 */
	public static String disableSeq(Class<?> class1, String string) {
		String sql = null;
		try {
			sql = EntitySqlBuilder.buildDisableSeqSql(copyWithTableName(class1, string));
		} catch (Exception e) {
		}
		return sql;
	}

	/**
	 * Applies the table name to the result of clone() rather than to the registered Entity. For
	 * example, a class registered under table "log" asked for "log_a" yields SQL for log_a, while
	 * getEntity still reports "log".
	 */
	private static Entity copyWithTableName(Class<?> class1, String string) {
		Entity entity = EntityManager.getEntity(class1).clone();
		entity.setTableName(string);
		return entity;
	}

	/**
	 * Needs a Spring context, because the service is fetched with SpringUtil.getBean. Only
	 * entities whose create flag is set are passed on, together with their class.
	 */
	public static void checkTableAndCreate(){
		EntityORMService entityORMService = SpringUtil.getBean(EntityORMService.class);
		Map<Class<?>, Entity> classEntityMap = EntityManager.getEntities();
		Set<Class<?>> classes = classEntityMap.keySet();
		for (Class<?> c : classes) {
			Entity entity = classEntityMap.get(c);
			if(entity.isCreate()) {
				entityORMService.addTableBeforeCheck(c, entity);
			}
		}
	}
}
