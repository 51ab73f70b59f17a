/*
 * Turns each JDBC result row into a String array, one entry per column in result order. It reads
 * the result set metadata on the first row and keeps it for the rest. Two paging helper columns
 * are dropped, so the array can be shorter than the column count. Large-object and boolean values
 * are converted before becoming strings.
 */
package com.eldero.common.basedao;

import com.eldero.common.util.StringUtil;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class ArrayRowMap implements RowMapper<String[]> {
    /**
     * Cached on the first mapRow call, so one instance should serve only one result set; BaseDAO
     * creates a fresh mapper for each query.
     */
    private ResultSetMetaData metaData = null;
    private int columnCount = 0;

    @Override
    public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Metadata is the same for every row of a result set, so reading it once saves a metadata
        // call per column per row.
        if (metaData == null) {
            metaData = rs.getMetaData();
            columnCount = metaData.getColumnCount();

        }
        List<String> list = new ArrayList<String>();
        String columnName = null;
        Object value = null;
        for (int i = 1; i <= columnCount; i++) {
            // Labels are lowercased so the filters below match whatever case the driver returns.
            columnName = metaData.getColumnLabel(i).toLowerCase();
            //字段名带了表名
            if (columnName.indexOf(".") > -1) {
                // Keeps only the part after the first dot, so "t.user_id" becomes "user_id".
                columnName = columnName.substring(columnName.indexOf(".") + 1);
            }

            if ("rownum_".equals(columnName)) { //oracle分页的字段, 过滤
                continue;
            }

            if ("__hibernate_row_nr__".equals(columnName)) { //SQLServer分页的字段, 过滤
                continue;
            }
            // The driver's own object is read first and used only to choose how the column is
            // re-read.
            value = rs.getObject(i);
            if (value instanceof Blob) {
                // Blob and Clob columns are re-read as a byte array and a String, so StringUtil
                // gets their content rather than the LOB handle.
                value = rs.getBytes(i);
            } else if (value instanceof Clob) {
                value = rs.getString(i);
            } else if (value instanceof Boolean) {
                // Boolean columns are re-read as int, so true and false become the strings of 1
                // and 0.
                value = rs.getInt(i);
            }
            list.add(StringUtil.getString(value));
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
}
