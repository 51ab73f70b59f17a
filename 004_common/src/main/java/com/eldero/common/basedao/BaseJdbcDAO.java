/*
 * Maps entity beans of type T to SQL and runs that SQL through the inherited jdbcHelp, using the
 * table metadata and prepared statements that EntityManager keeps for entityClass. The constructor
 * resolves T from the subclass's type arguments and registers it, so every later call depends on
 * that class being mapped. Each insert, update, delete and select-by-id operation comes in two
 * forms: one takes the statement EntityManager already built for the class, the other passes
 * caller text through an EntityManager build method, and both end in one private worker. That
 * worker reads bean getters into a parameter map keyed by column name. Update and delete catch
 * DataAccessException and return false, while insert and queries let it propagate, except that a
 * single-row query with no row yields null.
 */
package com.eldero.common.basedao;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.GeneratorType;
import com.eldero.common.datasource.DataSourceSwitch;
import com.eldero.common.util.JsonUtil;
import com.eldero.common.util.ReflectionUtils;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.jdbc.SqlUtil;
import com.eldero.common.util.log.LogWriter;

import java.lang.reflect.ParameterizedType;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * 处理基本的bean方法，比如CRUD
 * 使用spring提供的jdbc实现此处数据操作
 */

public class BaseJdbcDAO<Id, T> extends BaseDAO {
    /** T类实例 */
    private Class<T>      entityClass;

    /**
     * T is taken from the second type argument of the runtime class's direct generic superclass.
     * For example, a class declared as extends BaseJdbcDAO<Long, User> gets entityClass = User,
     * which is logged and registered with EntityManager. When the runtime class's superclass
     * carries no type arguments, entityClass stays null.
     */
    @SuppressWarnings("unchecked")
    public BaseJdbcDAO() {
        // 如果在继承子类实现此类，必须传入实现的具体实体类，否则加载懒
        if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
            entityClass = ((Class<T>) ((ParameterizedType) super.getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[1]);
            LogWriter.debug(entityClass);
            EntityManager.addClass(entityClass);
        }

        // This runs whether or not entityClass was resolved, and after it, so setPkColumnName sees
        // the final class.
        pkColumnName = setPkColumnName();
    }

    /**
     * 查询复合条件的多条实体
     */
    @SuppressWarnings("rawtypes")
    private List<T> queryList(String sql, Map<String, ?> params) {
        // A fresh EntityRowMap for entityClass is built on every call and turns each returned row
        // into a T.
        EntityRowMap entityRowMap = new EntityRowMap(entityClass);

        List<T> list = jdbcHelp.query(sql, params, entityRowMap);

        return list;
    }

    /**
     * 查询复合条件的单个实体
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private T queryObject(String sql, Map<String, ?> params) {
        EntityRowMap entityRowMap = null;
        T bean = null;
        // Only the no-row exception is swallowed, so a query that finds nothing returns null.
        // Every other DataAccessException still reaches the caller.
        try {
            entityRowMap = new EntityRowMap(entityClass);
            bean = (T) jdbcHelp.queryForObject(sql, params, entityRowMap);
        } catch (EmptyResultDataAccessException ex) {
        }
        return bean;
    }

    // ------------------------Insert----------------------

    /**
     * 保存新增bean对象
     */
    public Id insert(T bean) {
        Id id = null;
        if (bean == null)
            return id;

        // The stored INSERT statement is used only once the class has both an Entity and a
        // prepared SQL map. Otherwise the method logs and returns null.
        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return id;
        }

        String sql = sqlMap.get(SqlType.INSERT);
        return insertEntity(bean, sql);
    }

    /**
     * 保存新增bean对象
     */
    public Id insert(T bean, String sql) {
        Id id = null;

        if (bean == null)
            return id;

        // Caller text is passed through buildInsertSql before use. This path checks only the
        // resulting sql, not whether the class is mapped.
        sql = EntityManager.buildInsertSql(entityClass, sql);

        return insertEntity(bean, sql);
    }

    /**
     * Builds one named parameter per property, keyed by column name, then runs the insert and
     * returns the key. That key is the id that was assigned, the database-generated key, or the
     * row count when the entity has no id property.
     */
    @SuppressWarnings("unchecked")
    private Id insertEntity(T bean, String sql) {
        Id id = null;

        Entity entity = EntityManager.getEntity(entityClass);

        if (StringUtil.isEmpty(sql)) {
            LogWriter.error("can't find insert sql in class [" + entityClass
                    + "]");
            return id;
        }

        List<EntityProperty> list = entity.getEntityProperties();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        for (EntityProperty property : list) {
            if (property.isPk()) {
                // A pk property whose generator is not MAXID, CUSTOM or UUID, NATIVE included,
                // puts nothing in the map. Its column is left for the database to fill.
                switch (property.getGeneratorType()) {
                        case MAXID:
                                // A value already set on the bean wins. Otherwise the class's
                                // MAXID query runs and one is added: a maximum of 41 gives 42, and
                                // a null result gives 0 + 1 = 1. The Integer is cast unchecked to
                                // Id.
                                id = (Id) ReflectionUtils.invokeGetterMethod(bean,
                                                property.getFieldName());
                                if (id == null) {
                                    Integer maxid = queryForInteger(createQuery(EntityManager
                                                    .getEntitySql(entityClass).get(SqlType.MAXID)));
                                    if (maxid == null) {
                                        maxid = 0;
                                    }
                                    id = (Id) Integer.valueOf(maxid + 1);
                                }
                                paramsMap.put(property.getColumnName(), id);
                                break;
                        case CUSTOM:
                                // The generator attached to the property runs only when the bean's
                                // field is null, so a preset id is kept.
                                BaseIdGenerator<Id> generator = (BaseIdGenerator<Id>) property
                                                .getGenerator();
                                id = (Id) ReflectionUtils.invokeGetterMethod(bean,
                                                property.getFieldName());
                                if (id == null) {
                                    id = generator.generate();
                                }
                                paramsMap.put(property.getColumnName(), id);
                                break;
                        case UUID:
                            // A non-empty value on the bean is kept. Otherwise a new UUID string
                            // is made. It becomes the returned id only when this property is the
                            // entity's id property.
                            String uuid = (String) ReflectionUtils.invokeGetterMethod(bean,
                                    property.getFieldName());
                            if (StringUtil.isEmpty(uuid)) {
                                uuid = StringUtil.getUUIDString();
                            }
                            paramsMap.put(property.getColumnName(), uuid);
                            if (property == entity.getIdProperty()) {
                                id = (Id)uuid;
                            }
                            break;
                        default:
                            break;
                }
            } else {
                // Every non-pk property is bound, null values included, so the insert sets every
                // mapped column.
                Object field = ReflectionUtils.invokeGetterMethod(bean,
                        property.getFieldName());

                // Date类型做特殊处理
                if (property.getColumnType() == ColumnType.DATE
                        && field != null && field instanceof Date) {
                    // DATE columns get the value converted by SqlUtil.DateTimeToDate. JSON columns
                    // get the field serialised to a string by JsonUtil, whatever its value.
                    field = SqlUtil.DateTimeToDate((Date) field);
                }else if(property.getColumnType() == ColumnType.JSON){
                    field = JsonUtil.objectToString(field);
                }
                paramsMap.put(property.getColumnName(), field);
            }
        }

        KeyHolder keyHolder = null;// 自增实体id

        EntityProperty idProperty = entity.getIdProperty();
        if (idProperty != null) {
            String idColumnName = idProperty.getColumnName();
            // For NATIVE the database creates the key. The key holder asks for the id column's
            // generated value, and intValue narrows it to an Integer.
            if (idProperty.getGeneratorType() == GeneratorType.NATIVE) {
                keyHolder = new GeneratedKeyHolder();

                jdbcHelp.update(sql, new MapSqlParameterSource(paramsMap),
                        keyHolder, new String[] { idColumnName });
                id = (Id) new Integer(keyHolder.getKey().intValue());
            } else {
                jdbcHelp.update(sql, paramsMap);
            }

            // The id is written back through the bean's setter, using the field's declared type,
            // so the caller's bean holds the same key that is returned.
            ReflectionUtils.invokeSetterMethod(bean, idProperty.getFieldName(),
                    id, idProperty.getFieldType());
        } else {
            // With no id property there is no key to return, so the affected row count is cast to
            // Id; for example, one inserted row returns 1.
            int rows = jdbcHelp.update(sql, paramsMap);
            id = (Id) new Integer(rows);
        }

        return id;
    }

    // ------------------------Update----------------------

    /**
     * 修改保存bean
     */
    public boolean update(T bean) {
        boolean success = false;
        if (bean == null)
            return success;

        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return success;
        }

        // The stored UPDATE statement for the class is used. The other overload builds one from
        // caller text with buildUpdateSql.
        String sql = sqlMap.get(SqlType.UPDATE);
        return updateEntity(bean, sql);
    }

    /**
     * 修改保存bean
     */
    public boolean update(T bean, String sql) {
        boolean success = false;
        if (bean == null)
            return success;

        Entity entity = EntityManager.getEntity(entityClass);
        if (entity == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return success;
        }

        sql = EntityManager.buildUpdateSql(entityClass, sql);

        return updateEntity(bean, sql);
    }

    /**
     * Three guards run before any SQL: the class must be mapped, it must have an id property, and
     * the bean's id must be non-null. An unsaved bean returns false.
     */
    private boolean updateEntity(T bean, String sql) {
        boolean success = false;

        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return success;
        }

        EntityProperty idProperty = entity.getIdProperty();
        if (idProperty == null) {
            LogWriter.error("can't find id in class [" + entityClass + "]");
            return success;
        }

        Object id = ReflectionUtils.invokeGetterMethod(bean,
                idProperty.getFieldName());
        if (id == null) {
            LogWriter.error("id value in class [" + entityClass + "] is null");
            return success;
        }

        if (StringUtil.isEmpty(sql)) {
            LogWriter.error("can't find update sql in class [" + entityClass
                    + "]");
            return success;
        }

        List<EntityProperty> list = entity.getEntityProperties();
        Map<String, Object> paramsMap = new HashMap<String, Object>();

        for (EntityProperty property : list) {
            // Properties whose isUpdate is false are left out of the map altogether rather than
            // bound as null.
            if (!property.isUpdate()) {
                continue;
            }

            Object field = ReflectionUtils.invokeGetterMethod(bean,
                    property.getFieldName());

            // Date类型做特殊处理
            if (property.getColumnType() == ColumnType.DATE && field != null
                    && field instanceof Date) {
                field = SqlUtil.DateTimeToDate((Date) field);
            }else if(property.getColumnType() == ColumnType.JSON){
                field = JsonUtil.objectToString(field);
            }
            paramsMap.put(property.getColumnName(), field);
        }

        // Success only means no DataAccessException was thrown. The row count is ignored, so an
        // update that matches no row still returns true.
        try {
            jdbcHelp.update(sql, paramsMap);
            success = true;
        } catch (DataAccessException e) {
            LogWriter.error("update error", e);
        }

        return success;
    }

    // ------------------------Delete----------------------

    /**
     * 删除指定id记录
     */
    public boolean deleteById(Id id) {
        boolean success = false;
        if (id == null)
            return success;

        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return success;
        }

        // The stored DELETE statement is used. The two-argument overload builds one from caller
        // text with buildDeleteSql.
        String sql = sqlMap.get(SqlType.DELETE);

        return deleteEntityById(id, sql);
    }

    /**
     * 删除指定id记录
     */
    public boolean deleteById(Id id, String sql) {
        boolean success = false;

        if (id == null)
            return success;

        Entity entity = EntityManager.getEntity(entityClass);

        if (entity == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return success;
        }

        sql = EntityManager.buildDeleteSql(entityClass, sql);

        return deleteEntityById(id, sql);
    }

    private boolean deleteEntityById(Id id, String sql) {
        boolean success = false;

        EntityProperty idProperty = EntityManager.getEntity(entityClass)
                .getIdProperty();
        if (idProperty == null) {
            LogWriter.error("can't find id in class [" + entityClass + "]");
            return success;
        }

        if (StringUtil.isEmpty(sql)) {
            LogWriter.error("can't find delete sql in class [" + entityClass
                    + "]");
            return success;
        }

        // The id is bound under the id column's name, so the delete sql must use that name as its
        // parameter.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put(idProperty.getColumnName(), id);

        try {
            jdbcHelp.update(sql, paramsMap);
            success = true;
        } catch (DataAccessException e) {
            LogWriter.error("deleteById error id:" + id, e);
        }

        return success;
    }

    /**
     * 删除指定ids记录集
     */
    public boolean deleteByIds(List<Id> list) {
        boolean success = false;

        // A null or empty list returns false before any lookup or SQL.
        if (CollectionUtils.isEmpty(list))
            return success;

        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return success;
        }

        String sql = sqlMap.get(SqlType.DELETE_FROM_IDS);

        return deleteEntitiesByIds(list, sql);
    }

    /**
     * 删除指定ids记录集
     */
    public boolean deleteByIds(List<Id> list, String sql) {
        boolean success = false;

        if (CollectionUtils.isEmpty(list))
            return success;

        Entity entity = EntityManager.getEntity(entityClass);

        if (entity == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return success;
        }

        sql = EntityManager.buildDeleteFromIdsSql(entityClass, sql);

        return deleteEntitiesByIds(list, sql);
    }

    private boolean deleteEntitiesByIds(List<Id> list, String sql) {
        boolean success = false;

        EntityProperty idProperty = EntityManager.getEntity(entityClass)
                .getIdProperty();
        if (idProperty == null) {
            LogWriter.error("can't find id in class [" + entityClass + "]");
            return success;
        }

        if (StringUtil.isEmpty(sql)) {
            LogWriter.error("can't find delete_from_ids sql in class ["
                    + entityClass + "]");
            return success;
        }

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The whole list is bound as a single parameter under the id column's name, not once per
        // element.
        paramsMap.put(idProperty.getColumnName(), list);

        try {
            // As with single deletes, true means no exception and says nothing about how many rows
            // were removed.
            jdbcHelp.update(sql, paramsMap);
            success = true;
        } catch (DataAccessException e) {
            LogWriter.error("deleteByIds error ids:" + list, e);
        }

        return success;
    }

    // ------------------------Query----------------------

    /**
     * 查询指定id记录集
     */
    public T queryForEntityById(Id id) {
        T bean = null;

        if (id == null)
            return bean;

        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return bean;
        }

        // The stored SELECT_FROM_ID statement is used. The two-argument overload builds one with
        // buildSelectFromIdSql.
        String sql = sqlMap.get(SqlType.SELECT_FROM_ID);

        return queryEntityById(id, sql);
    }

    /**
     * 查询指定id记录集
     */
    public T queryForEntityById(Id id, String sql) {
        T bean = null;

        if (id == null)
            return bean;

        Entity entity = EntityManager.getEntity(entityClass);

        if (entity == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return bean;
        }

        sql = EntityManager.buildSelectFromIdSql(entityClass, sql);

        return queryEntityById(id, sql);
    }

    private T queryEntityById(Id id, String sql) {
        T bean = null;
        if (id == null)
            return bean;

        EntityProperty idProperty = EntityManager.getEntity(entityClass)
                .getIdProperty();
        if (idProperty == null) {
            LogWriter.error("can't find id in class [" + entityClass + "]");
            return bean;
        }

        if (StringUtil.isEmpty(sql)) {
            LogWriter.error("can't find select_from_id sql in class ["
                    + entityClass + "]");
            return bean;
        }

        // The id is keyed by the id column's name, and queryObject returns null when no row
        // matches.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put(idProperty.getColumnName(), id);

        return queryObject(sql, paramsMap);
    }

    /**
     * 查询复合条件的单个实体
     */
    public T queryForEntity(Query query) {

        // The SQL and its parameters both come from the Query, and the mapping check only confirms
        // that entityClass is registered. An empty final sql returns null without logging.
        T bean = null;
        String sql = query.getFinalSql();

        if (StringUtil.isEmpty(sql))
            return bean;

        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);
        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return bean;
        }

        return queryObject(sql, query.getParameters());
    }

    /**
     * 查询复合条件的多条实体
     */
    public List<T> queryForEntities(Query query) {
        // Returns null, not an empty list, when the sql is empty or the class is unmapped, so
        // callers must tell these cases apart from a query with no rows.
        List<T> list = null;
        String sql = query.getFinalSql();

        if (StringUtil.isEmpty(sql)) {
            LogWriter.error("sql is null");
            return list;
        }

        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return list;
        }

        return queryList(sql, query.getParameters());
    }

    /**
     * 得到实体bean的查询子句
     */
    public String getEntitySql() {
        String sql = null;
        Entity entity = EntityManager.getEntity(entityClass);
        Map<SqlType, String> sqlMap = EntityManager.getEntitySql(entityClass);

        if (entity == null || sqlMap == null) {
            LogWriter.error("this class [" + entityClass + "] is not mapped");
            return sql;
        }

        // Returns the stored SELECT statement for the class, or null with an error logged when the
        // class is unmapped or has none.
        sql = sqlMap.get(SqlType.SELECT);

        if (StringUtil.isEmpty(sql)) {
            LogWriter.error("can't find select sql in class [" + entityClass
                    + "]");
            return sql;
        }

        // A trailing space is added so that text the caller appends stays separated from the
        // select clause.
        return sql + " ";
    }

    /**
     * 创建表结构,只支持新建
     * @param clazz
     * @param sql 如果自定义，参考格式
     */
    public boolean createTable(Class<?> clazz,String sql){
        // The table is built from the clazz argument, not from entityClass. Its statement runs
        // first so that the alter statements that follow have a table to act on.
        executeForDDL(EntityManager.buildTableSql(clazz, sql));
        String alter = EntityManager.buildAlterSql(clazz, sql);
        if(StringUtil.isNotEmpty(alter)){
            // The alter text may hold several statements separated by ';'. Each one is executed on
            // its own.
            String[] alterSql = StringUtil.split(alter, ";");
            for (String string : alterSql) {
                executeForDDL(string);
            }
        }
        // 该数据库类型需额外创建序列和触发器
        if(DataSourceSwitch.getDbType() == 1){
            // The sequence, trigger and enable statements are all built first, then run in that
            // order.
            String seqSql = EntityManager.buildSeq(clazz, sql);
           String triggerSql = EntityManager.buildTrigger(clazz, sql);
           String enableSql = EntityManager.enableSeq(clazz, sql);
           executeForDDL(seqSql);
           executeForDDL(triggerSql);
           executeForDDL(enableSql);
        }
        // Returns true on every path. The outcome of the DDL calls does not affect it.
        return true;
    }

}
