/*
 * Generates MySQL SQL text for the JDBC layer: paging clauses, column-definition fragments for
 * CREATE TABLE, ALTER TABLE statements that add, rename or modify columns, and information_schema
 * queries that list tables and columns. Each get...Column builder writes the column name and MySQL
 * type and may add a DEFAULT. It then passes the same buffer to the inherited addConstraints and
 * addComment in that order, so a fragment reads name, type, default, constraints, comment. The
 * ALTER builders instead turn a ColumnType into a type name through getSqlTypeName and reuse
 * addComment by way of a temporary EntityProperty.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.GeneratorType;
import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.StringUtil;

public class MySQLDialect extends AbsDialect implements Dialect {
    /**
     * Statement terminator. It is stripped from incoming SQL before paging and appended again
     * after the limit clause, so a paged query ends with exactly one added delimiter.
     */
    protected static final String SQL_END_DELIMITER = ";";


    @Override
    public String getLimitString(String sql, int offset, int limit) {
        sql = stripTrailingDelimiter( sql );
        // The buffer size is only a starting capacity: the original SQL plus room for the limit
        // clause. StringBuffer grows past it if needed.
        StringBuffer pageSql = new StringBuffer( sql.length() + 20 );
        pageSql.append( sql );
        if ( offset > 0 ) {
            pageSql.append( " limit " ).append( offset ).append( ',' ).append( limit ).append( SQL_END_DELIMITER );
        } else {
            pageSql.append( " limit " ).append( limit ).append( SQL_END_DELIMITER );
        }
        return pageSql.toString();
    }

    @Override
    public boolean supportsLimit() {
        return true;
    }

    /**
     * Trims surrounding whitespace first, so a delimiter followed by spaces or a newline is still
     * found. Only one trailing delimiter is removed: "x;;" becomes "x;".
     */
    private String stripTrailingDelimiter(String sql) {
        String result = sql.trim();
        if ( result.endsWith( SQL_END_DELIMITER ) ) {
            result = result.substring( 0, result.length() - SQL_END_DELIMITER.length() );
        }
        return result;
    }

    @Override
    public String getDateColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Date and datetime columns take no DEFAULT here; only constraints and comment follow the
        // type.
        buffer.append(property.getColumnName()).append(" date");
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getDateTimeColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        buffer.append(property.getColumnName()).append(" datetime");
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getIntColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // The length goes straight into the display width, as in "age int(11)". An int default is
        // appended unquoted, so it must already be valid SQL.
        buffer.append(property.getColumnName()).append(" int(").append(property.getLength()).append(")");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT ").append(property.getDefaultValue());
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getBigIntColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Same shape as getIntColumn, with BIGINT and an unquoted default.
        buffer.append(property.getColumnName()).append(" BIGINT(").append(property.getLength()).append(")");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT ").append(property.getDefaultValue());
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getNumericColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Precision comes from getLength and scale from getDecimalLenght. For example, length 10
        // and 2 decimals gives "price decimal(10,2)".
        buffer.append(property.getColumnName()).append(" decimal(").append(property.getLength()).append(",").append(property.getDecimalLenght()).append(")");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT ").append(property.getDefaultValue());
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getDoubleColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Double columns are written as fixed-point decimal, not a floating type, so they keep
        // exactly the declared scale.
        buffer.append(property.getColumnName()).append(" decimal(").append(property.getLength()).append(",").append(property.getDecimalLenght()).append(")");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT ").append(property.getDefaultValue());
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getFloatColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Float columns use the same decimal(length,scale) mapping as numeric and double.
        buffer.append(property.getColumnName()).append(" decimal(").append(property.getLength()).append(",").append(property.getDecimalLenght()).append(")");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT ").append(property.getDefaultValue());
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getVarcharColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // BINARY makes the column compare case-sensitively. Unlike the numeric builders, the
        // default is wrapped in single quotes here; the value is inserted as is.
        buffer.append(property.getColumnName()).append(" varchar(").append(property.getLength()).append(") BINARY ");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT '").append(property.getDefaultValue()).append("'");
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getCharColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Char columns quote their default like varchar but are not marked BINARY.
        buffer.append(property.getColumnName()).append(" char(").append(property.getLength()).append(")");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT '").append(property.getDefaultValue()).append("'");
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getTextColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Text maps to mediumtext. A default is written as a parenthesised expression, the only
        // form MySQL accepts on a text column.
        buffer.append(property.getColumnName()).append(" mediumtext");
        if (StringUtil.isNotEmpty(property.getDefaultValue())) {
            buffer.append(" DEFAULT ('").append(property.getDefaultValue()).append("')");
        }
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getBlobColumn(EntityProperty property) {
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        // Blob columns map to longblob and take no default.
        buffer.append(property.getColumnName()).append(" longblob");
        addConstraints(property, buffer);
        addComment(property, buffer);
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getGeneratorColumn(EntityProperty property) {
        StringBuffer buffer = new StringBuffer();
        switch (property.getGeneratorType()) {
            case NATIVE:
                buffer.append(" NOT NULL AUTO_INCREMENT");
                break;
            default:
                break;
        }
        //注意mysql必须在创建表时列后面添加主键
        if (property.isPk()) {
            // The leading comma ends the column definition, so the primary-key clause becomes its
            // own entry in the CREATE TABLE list.
            buffer.append(",PRIMARY KEY (").append(property.getColumnName()).append(")");
        }
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String getCharset() {
        // Table-options suffix for CREATE TABLE, selecting the InnoDB engine and utf8 charset.
        return "ENGINE=InnoDB DEFAULT CHARSET=utf8";
    }

    @Override
    public String getTableComment(Entity entity) {
        // Table comments are set by a separate ALTER TABLE statement after creation. The comment
        // text goes inside the quotes unchanged.
        return new StringBuilder("ALTER TABLE ").append(entity.getTableName()).append(" comment '").append(entity.getComment()).append("'").toString();

    }

    @Override
    public String getColumnComment(Entity entity, EntityProperty property) {
        // Returns null; the column builders in this class put each column's comment inline through
        // addComment instead.
        return null;
    }

    @Override
    public String addColumn(String tableName, String columnName, ColumnType columnType, String length, String defaultVal, String comment) {
        StringBuffer buffer = new StringBuffer();
        // ColumnType gives the base type name; the length or precision is added from the separate
        // length string, not from an EntityProperty.
        buffer.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(columnName).append(" ").append(getSqlTypeName(columnType));
        // SqlUtil decides what belongs in the parentheses for the given type. An empty result
        // means the type gets no parentheses, as for date.
        String fixLength = SqlUtil.fixLengthAndDecimal(columnType, length);
        if (StringUtil.isNotEmpty(fixLength)) {
            buffer.append("(").append(fixLength).append(")");
        }

        if (columnType == ColumnType.VARCHAR) {
            buffer.append(" BINARY ");
        }
        if (StringUtil.isNotEmpty(defaultVal)) {
            // TEXT defaults are wrapped in parentheses, matching getTextColumn. Other types use
            // the quoted value alone, and quoteValue decides quoting by type.
            buffer.append(" DEFAULT ").append(columnType == ColumnType.TEXT ? "(" + quoteValue(columnType, defaultVal) + ")" : quoteValue(columnType, defaultVal));
        }
        if (StringUtil.isNotEmpty(comment)) {
            // A throwaway EntityProperty that carries only the comment, so addComment can be
            // reused without a real entity. No constraints are written by this builder.
            EntityProperty property = new EntityProperty();
            property.setComment(comment);
            addComment(property, buffer);
        }
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String renameColumn(String tableName, String oldColumnName, String newColumnName, ColumnType columnType, String length, String defaultVal, String comment) {
        StringBuffer buffer = new StringBuffer();
        // MySQL's CHANGE needs the complete new column definition, not just the new name, so type,
        // length, default and comment are all restated.
        buffer.append("ALTER TABLE ").append(tableName).append(" CHANGE ").append(oldColumnName)
                .append(" ").append(newColumnName).append(" ").append(getSqlTypeName(columnType));
        String fixLength = SqlUtil.fixLengthAndDecimal(columnType, length);
        if (StringUtil.isNotEmpty(fixLength)) {
            buffer.append("(").append(fixLength).append(")");
        }
        if (columnType == ColumnType.VARCHAR) {
            buffer.append(" BINARY ");
        }
        if (StringUtil.isNotEmpty(defaultVal)) {
            buffer.append(" DEFAULT ").append(columnType == ColumnType.TEXT ? "(" + quoteValue(columnType, defaultVal) + ")" : quoteValue(columnType, defaultVal));
        }
        if (StringUtil.isNotEmpty(comment)) {
            EntityProperty property = new EntityProperty();
            property.setComment(comment);
            addComment(property, buffer);
        }
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String modifyColumn(String tableName, String columnName, ColumnType columnType, String length, String defaultVal, String comment) {
        StringBuffer buffer = new StringBuffer();
        // MODIFY replaces the whole column definition in MySQL. A default or comment left empty
        // here is not carried over from the old column.
        buffer.append("ALTER TABLE ").append(tableName).append(" MODIFY ").append(columnName).append(" ").append(getSqlTypeName(columnType));
        String fixLength = SqlUtil.fixLengthAndDecimal(columnType, length);
        if (StringUtil.isNotEmpty(fixLength)) {
            buffer.append("(").append(fixLength).append(")");
        }
        if (columnType == ColumnType.VARCHAR) {
            buffer.append(" BINARY ");
        }
        if (StringUtil.isNotEmpty(defaultVal)) {
            buffer.append(" DEFAULT ").append(columnType == ColumnType.TEXT ? "(" + quoteValue(columnType, defaultVal) + ")" : quoteValue(columnType, defaultVal));
        }
        if (StringUtil.isNotEmpty(comment)) {
            EntityProperty property = new EntityProperty();
            property.setComment(comment);
            addComment(property, buffer);
        }
        String sql = buffer.toString();
        StringUtil.cleanStringBuffer(buffer);
        return sql;
    }

    @Override
    public String tables(String tableName, LikeType likeType) {
        StringBuffer buffer = new StringBuffer();
        // :db (and :name below) are named placeholders bound by the caller. Only base tables are
        // listed, which leaves views out.
        buffer.append("SELECT table_name FROM information_schema.tables WHERE table_schema=:db AND table_type='base table'");
        // A non-null likeType only switches the operator to LIKE. Any wildcards must already be in
        // the value bound to :name. With an empty tableName, every base table in the schema is
        // returned.
        if (StringUtil.isNotEmpty(tableName) && likeType != null) {
            buffer.append(" AND table_name LIKE :name");
        } else if (StringUtil.isNotEmpty(tableName)) {
            buffer.append(" AND table_name = :name");
        }
        return buffer.toString();
    }

    @Override
    public String columns(String tableName) {

        // The table is picked through the :name placeholder; the tableName argument is not put
        // into the text. The length column takes the character maximum length for string types and
        // the numeric precision otherwise. Nullable and pk come back as the strings '1' or '0',
        // and rows follow the table's column order.
        return "SELECT\r\n" +
                "\tCOLUMN_NAME as \"name\",\r\n" +
                "\tDATA_TYPE as \"type\",\r\n" +
                "  case when CHARACTER_MAXIMUM_LENGTH IS NULL then  NUMERIC_PRECISION else CHARACTER_MAXIMUM_LENGTH end as \"length\",\r\n" +
                "\tNUMERIC_SCALE as \"decimal\",\r\n" +
                "\tcase when IS_NULLABLE = 'YES' then  '1' else '0' end as \"nullable\",\r\n" +
                "\tCOLUMN_DEFAULT defaultVal,\r\n" +
                "\tcase when COLUMN_KEY = 'PRI' then  '1' else '0' end as \"pk\",\r\n" +
                "\tCOLUMN_COMMENT as \"desc\"\r\n" +
                "FROM\r\n" +
                "\tINFORMATION_SCHEMA. COLUMNS\r\n" +
                "WHERE\r\n" +
                "\ttable_schema = :db\r\n" +
                "AND table_name = :name\r\n" +
                "ORDER BY\r\n" +
                "\tordinal_position ASC";
    }

    /**
     * Maps each ColumnType to the MySQL type name used by the ALTER builders. TEXT and JSON share
     * mediumtext, DOUBLE and FLOAT share decimal, and NUMERIC is written as numeric. A type not
     * listed falls to the default branch and yields null.
     */
    private String getSqlTypeName(ColumnType columnType) {
        String typeName = null;
        switch (columnType) {
            case DATE:
                typeName = "date";
                break;
            case DATETIME:
                typeName = "datetime";
                break;
            case INT:
                typeName = "int";
                break;
            case BIGINT:
                typeName = "bigint";
                break;
            case NUMERIC:
                typeName = "numeric";
                break;
            case DOUBLE:
                typeName = "decimal";
                break;
            case FLOAT:
                typeName = "decimal";
                break;
            case VARCHAR:
                typeName = "varchar";
                break;
            case CHAR:
                typeName = "CHAR";
                break;
            case TEXT:
                typeName = "mediumtext";
                break;
            case BLOB:
                typeName = "longblob";
                break;
            case JSON:
                typeName = "mediumtext";
                break;
            default:
                break;
        }
        return typeName;
    }
}
