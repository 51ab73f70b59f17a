/*
 * Builds a named-parameter SQL UPDATE for one table. Callers put SET values into params and WHERE
 * bind values into whereParams through the add methods, and supply a WHERE fragment. getSql
 * renders each ordinary SET entry as column=:column and each native entry as raw text, screens the
 * WHERE fragment when checking is on, and merges whereParams into params so that one map binds
 * every placeholder. Because that merge changes params, getParams holds the WHERE values only
 * after getSql has run, and getSql is meant to run once per instance.
 */
package com.eldero.common.basedao;

import com.eldero.common.BaseInfo;
import com.eldero.common.exception.SqlInjectionException;
import com.eldero.common.util.jdbc.SqlUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class UpdateSql {

    /**
     * Inserted verbatim after UPDATE in the generated statement.
     */
    private String tableName;

    public UpdateSql(String tableName) {
        super();
        this.tableName = tableName;
    }

    public UpdateSql(String tableName, String where) {
        super();
        this.tableName = tableName;
        this.where = where;
    }

    /**
     * Keys are column names and also placeholder names; a "nav:" prefix marks a raw value. HashMap
     * iteration decides the order of the SET columns, so that order is not fixed.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Values for the :name placeholders that the caller writes into the where fragment; they are
     * merged into params only when where is not blank.
     */
    private Map<String, Object> whereParams = new HashMap<String, Object>();

    // 是否需要检查where语句的安全性
    private boolean safeCheck = true;

    /**
     * 添加自定义参数信息
     * @param fieldName
     * @param fieldVaule
     */
    public void addParam(String fieldName, Object fieldVaule) {
        params.put(fieldName, fieldVaule);
    }

    /**
     * 添加将数原生字段添加到sql中
     * @param fieldName
     * @param fieldVaule
     */
    public void addParamNative(String fieldName, String fieldVaule) {
        // For example, addParamNative("hits", "hits+1") renders hits=hits+1, which is written into
        // the SQL as it stands rather than bound; the injection check covers only the where
        // fragment.
        params.put("nav:" + fieldName, fieldVaule);
    }

    public void addString(String fieldName, String fieldVaule) {
        params.put(fieldName, fieldVaule);
    }

    public void addDate(String fieldName, Date fieldVaule) {
        // Passes the date through SqlUtil.DateTimeToDate, then stores it the same way addDateTime
        // does.
        addDateTime(fieldName, SqlUtil.DateTimeToDate(fieldVaule));
    }

    public void addDateTime(String fieldName, Date fieldVaule) {
        params.put(fieldName, fieldVaule);
    }

    public void addInt(String fieldName, Integer fieldVaule) {
        params.put(fieldName, fieldVaule);
    }

    public void addInt(String fieldName, Boolean fieldVaule) {
        // Stores true as 1 and false as 0.
        params.put(fieldName, BooleanUtils.toInteger(fieldVaule));
    }

    public void addDouble(String fieldName, Double fieldVaule) {
        params.put(fieldName, fieldVaule);
    }

    public void addLong(String fieldName, Long fieldVaule) {
        params.put(fieldName, fieldVaule);
    }

    public void addFloat(String fieldName, Float fieldVaule) {
        params.put(fieldName, fieldVaule);
    }

    // where

    public void addWhereParam(String fieldName, Object fieldVaule) {
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamString(String fieldName, String fieldVaule) {
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamString(String fieldName, String fieldVaule, LikeType likeType) {
        // SqlUtil.getLikeValue rewrites the value according to likeType before it is stored, so
        // the where fragment uses a plain placeholder after LIKE.
        fieldVaule = SqlUtil.getLikeValue(fieldVaule, likeType);
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamInt(String fieldName, Integer fieldVaule) {
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamInt(String fieldName, Boolean fieldVaule) {
        whereParams.put(fieldName, BooleanUtils.toInteger(fieldVaule));
    }

    public void addWhereParamDouble(String fieldName, Double fieldVaule) {
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamLong(String fieldName, Long fieldVaule) {
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamFloat(String fieldName, Float fieldVaule) {
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamDate(String fieldName, Date fieldVaule) {
        addWhereParamDateTime(fieldName, SqlUtil.DateTimeToDate(fieldVaule));
    }

    public void addWhereParamDateTime(String fieldName, Date fieldVaule) {
        whereParams.put(fieldName, fieldVaule);
    }

    public void addWhereParamList(String fieldName, Collection<?> fieldValue) {
        whereParams.put(fieldName, fieldValue);
    }

    public void addWhereParamArray(String fieldName, Object[] fieldValue) {
        whereParams.put(fieldName, fieldValue);
    }

    /**
     * Raw SQL appended after WHERE, with :name placeholders; a blank value produces no WHERE
     * clause and leaves whereParams unused.
     */
    private String where;

    /**
     * @return 返回sql语句不带？
     */
    protected String getSql() throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ").append(tableName).append(" SET ");
        Set<Map.Entry<String, Object>> set = params.entrySet();
        StringBuffer update = new StringBuffer();
        for (Map.Entry<String, Object> entry : set) {
            // A "nav:" entry loses its prefix and its value is concatenated as text; every other
            // entry becomes a named placeholder that reuses its key.
            if (((String) entry.getKey()).startsWith("nav:")) {
                update.append(StringUtils.replaceOnce((String) entry.getKey(), "nav:", "")).append("=")
                      .append(entry.getValue()).append(",");
            } else {
                update.append((String) entry.getKey()).append("=").append(":").append((String) entry.getKey())
                      .append(",");
            }
        }
        // Removes the trailing comma. With no SET entries the buffer is empty, so this throws
        // StringIndexOutOfBoundsException; at least one SET value is required.
        update.deleteCharAt(update.length() - 1);
        String updateString = update.toString();
        update.delete(0, update.length());
        sql.append(updateString);
        if (!StringUtils.isBlank(where)) {
            // Runs only when the global BaseInfo.isCheckSql() and this instance's safeCheck are
            // both true; setSafeCheck(false) skips it for this builder alone.
            if (BaseInfo.isCheckSql() && safeCheck && !SqlUtil.isSafeSql(where)) {
                throw new SqlInjectionException("sql.injection", where);
            }
            sql.append(" WHERE ").append(where);
            // Detects keys used in both maps. For example, params {status} plus whereParams
            // {status} gives count 2, but the merged size is 1, so it throws. A second getSql call
            // also trips this check, because the where keys are already in params.
            int count = params.size() + whereParams.size();
            params.putAll(whereParams);
            if (params.size() != count) {
                throw new Exception("UpdateSql params and whereParams key repeat");
            }
        }
        updateString = sql.toString();
        sql.delete(0, sql.length());
        return updateString;
    }

    /**
     * Returns the live map, which includes the WHERE values once getSql has merged them.
     */
    protected Map<String, Object> getParams() {
        return params;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setSafeCheck(boolean safeCheck) {
        this.safeCheck = safeCheck;
    }
}
