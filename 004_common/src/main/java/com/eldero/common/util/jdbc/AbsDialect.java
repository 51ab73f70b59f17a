/*
 * Builds SQL text that the concrete dialects share: DROP statements for a trigger, sequence, table
 * or column, made by joining the given names, and package-private helpers that extend a column
 * definition. addConstraints and addComment append clauses to a caller's StringBuffer, and
 * quoteValue prepares a DEFAULT value for a given column type.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.util.StringUtil;

/**
 * 数据库方言抽象类.
 */
public abstract class AbsDialect {

    /**
     * 删除触发器sql.
     * 
     * @param triggerName 触发器名称
     * @return sql
     */
    public String dropTrigger(String triggerName) {
        return new StringBuilder("DROP TRIGGER ").append(triggerName).toString();
    }

    /**
     * 删除序列sql.
     * 
     * @param sequenceName 序列名称
     * @return sql
     */
    public String dropSequence(String sequenceName) {
        return new StringBuilder("DROP SEQUENCE ").append(sequenceName).toString();
    }

    public String dropTable(String tableName) {
        return new StringBuilder("DROP TABLE ").append(tableName).toString();
    }

    public String dropColumn(String tableName, String columnName) {
        return new StringBuilder("ALTER TABLE ").append(tableName).append(" DROP COLUMN ").append(columnName).toString();
    }

    /**
     * Appends NOT NULL before UNIQUE, each with a leading space, so a property with both flags
     * gets " NOT NULL UNIQUE" right after its type and default.
     */
    void addConstraints(EntityProperty entityPropertyVo, StringBuffer sb) {
        if (entityPropertyVo.isNotNull()) {
            sb.append(" NOT NULL");
        }

        if (entityPropertyVo.isUnique()) {
            sb.append(" UNIQUE");
        }
    }

    void addComment(EntityProperty entityPropertyVo, StringBuffer sb) {
        if (StringUtil.isNotEmpty(entityPropertyVo.getComment())) {
            sb.append(new StringBuilder(" COMMENT '").append(entityPropertyVo.getComment()).append("'").toString());
        }
    }

    /**
     * An empty default comes back unchanged so callers can still test it. VARCHAR, CHAR, TEXT and
     * JSON values get single quotes and every other type stays bare, e.g. VARCHAR "abc" gives
     * 'abc' while INT "5" gives 5.
     */
    String quoteValue(ColumnType columnType, String defaultValue) {
        if (StringUtil.isEmpty(defaultValue)) {
            return defaultValue;
        }
        switch (columnType) {
        case VARCHAR:
            defaultValue = new StringBuilder("'").append(defaultValue).append("'").toString();
            break;
        case CHAR:
            defaultValue = new StringBuilder("'").append(defaultValue).append("'").toString();
            break;
        case TEXT:
            defaultValue = new StringBuilder("'").append(defaultValue).append("'").toString();
            break;
        case JSON:
            defaultValue = new StringBuilder("'").append(defaultValue).append("'").toString();
            break;
        default:
            break;
        }
        return defaultValue;
    }
}
