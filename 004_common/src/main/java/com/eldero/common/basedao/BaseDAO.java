/*
 * Wraps Spring's NamedParameterJdbcTemplate for row reads, updates and schema changes. Callers
 * build a Query through createQuery, which attaches the injected SqlLimitFactory. Each query
 * method then runs the query's final SQL with its named parameters. Most lookups turn Spring's
 * EmptyResultDataAccessException into a null result, so callers check for null rather than catch.
 * Schema helpers get vendor-specific DDL from the factory's Dialect or from SqlBuilder. They run
 * it through executeForDDL, log any failure and report success as a boolean. Static helpers hand
 * out and release raw connections from the adaptive data source.
 */
package com.eldero.common.basedao;

import com.eldero.common.BaseInfo;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.datasource.DataSourceConfig;
import com.eldero.common.datasource.DataSourceManager;
import com.eldero.common.datasource.DataSourceSwitch;
import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.jdbc.Dialect;
import com.eldero.common.util.jdbc.SqlLimitFactory;
import com.eldero.common.util.log.LogWriter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.GeneratedKeyHolder;

public class BaseDAO {

    @Autowired
    protected NamedParameterJdbcTemplate jdbcHelp = null;
    @Autowired
    protected SqlLimitFactory sqlLimitFactory;
    /**
     * Primary-key column used by insert and createTrigger when the caller names none; if it is
     * empty, BaseInfo.getPkColumnName() is used.
     */
    protected String pkColumnName = null;

    /**
     * 批量添加（update/delete）
     */
    public int[] batchUpdate(String sql, Map<String, ?>[] batchValues) {
        return jdbcHelp.batchUpdate(sql, batchValues);
    }

    /**
     * 插入数据，可以用于获取里面生成的id
     */
    public boolean insert(InsertSql insertSql) {
        boolean result = false;

        String pkColumn = insertSql.getPkColumn();
        boolean pkAuto = insertSql.isPkAuto();

        if (pkAuto && StringUtil.isEmpty(pkColumn)) {
            pkColumn = pkColumnName;
            if (StringUtil.isEmpty(pkColumn)) {
                pkColumn = BaseInfo.getPkColumnName();
            }
        }

        GeneratedKeyHolder keyHolder = null;
        String sql = insertSql.getSql();
        Map params = insertSql.getParams();
        int n = 0;
        if (pkAuto) {
            keyHolder = new GeneratedKeyHolder();
            // Naming the key column asks the driver to return that column's generated value in
            // keyHolder; without a name some drivers return no key or the whole row.
            n = jdbcHelp.update(sql, new MapSqlParameterSource(params), keyHolder, new String[]{pkColumn});
        } else {
            n = jdbcHelp.update(sql, new MapSqlParameterSource(params));
        }

        // n is the affected-row count, so an insert that matches nothing returns false without an
        // exception.
        if (n > 0) {
            result = true;
        }
        try {
            // GeneratedKeyHolder.getKey throws InvalidDataAccessApiUsageException when several
            // keys come back and DataRetrievalFailureException when the key is not a Number. Both
            // are swallowed, so the insert still reports success and the pk value stays unset.
            if (keyHolder != null && keyHolder.getKey() != null) {
                insertSql.setPkValue(keyHolder.getKey().longValue());
            }
        } catch (InvalidDataAccessApiUsageException e) {
        } catch (DataRetrievalFailureException e) {
        }
        return result;
    }


    /**
     * 执行添加、修改、删除一些，使用update完成
     */
    public boolean update(UpdateSql updateSql) {

        Connection conn = null;
        boolean result = false;
        try {

            String sql = updateSql.getSql();
            Map params = updateSql.getParams();

            // The affected-row count is ignored: result is true whenever no exception is thrown,
            // even if no row changed, and any exception is logged and turned into false.
            jdbcHelp.update(sql, params);

            result = true;
        } catch (Exception e) {
            LogWriter.error("get updateSql error", e);
        }

        return result;
    }

    public void executeForDDL(String ddlSql) {
        // Runs the statement as-is through the plain JdbcOperations, so named parameters are not
        // expanded here.
        jdbcHelp.getJdbcOperations().execute(ddlSql);
    }

    /**
     * 这个是针对DDL批量语句的执行
     */
    public void executeBatch(String[] sqls) {
        // Each string is a separate statement in one JDBC batch, with no parameters.
        jdbcHelp.getJdbcOperations().batchUpdate(sqls);
    }

    /**
     * 这个是针对DML语句的批量执行
     */
    public void executeBatch(String sql, Map<String, ?>[] params) {
        jdbcHelp.batchUpdate(sql, params);
    }

    public String[][] queryForArrays(Query query) {
        String[][] list = null;
        try {
            ArrayRowMap rowMap = new ArrayRowMap();
            // A new ArrayRowMap per call is needed because the mapper caches the metadata of the
            // first result set it sees.
            List<String[]> l = jdbcHelp.query(query.getFinalSql(), query.getParameters(), rowMap);

            // No rows yields null, not an empty array, so callers must null-check.
            if (CollectionUtils.isNotEmpty(l)) {
                list = new String[l.size()][];
                list = (String[][]) l.toArray(list);
            }

        } catch (EmptyResultDataAccessException e) {
        }
        return list;
    }

    @Deprecated
    public String[][] queryForArrays(Query query, int page, int size) {
        // Page and size are stored into the query's start and end before getFinalSql is built, so
        // the paging is part of the final SQL text.
        query.setStart(page);
        query.setEnd(size);
        String[][] list = null;
        try {
            ArrayRowMap rowMap = new ArrayRowMap();
            List<String[]> l = jdbcHelp.query(query.getFinalSql(), query.getParameters(), rowMap);
            if (CollectionUtils.isNotEmpty(l)) {
                list = new String[l.size()][];
                list = (String[][]) l.toArray(list);
            }
        } catch (EmptyResultDataAccessException e) {
        }
        return list;
    }

    public String[] queryForArray(Query query) {
        String[] vals = null;
        try {
            ArrayRowMap rowMap = new ArrayRowMap();

            // Spring's queryForObject throws IncorrectResultSizeDataAccessException for more than
            // one row; only the zero-row case is turned into null.
            vals = (String[]) jdbcHelp.queryForObject(query.getFinalSql(), query.getParameters(), rowMap);
        } catch (EmptyResultDataAccessException e) {
        }
        return vals;
    }

    public Query createQuery(String sql) {
        return new Query(sql, sqlLimitFactory);
    }

    /**
     * 获得整个SQL的数据  <br/>
     * query  对象的执行
     */
    public List<Map<String, Object>> queryForList(Query query) {
        // Not wrapped in a try: an empty result gives an empty list, and other errors propagate.
        return jdbcHelp.queryForList(query.getFinalSql(), query.getParameters());
    }

    public Map<String, Object> queryForMap(Query query) {

        Map<String, Object> map = null;
        try {
            // Each map is keyed by column label; zero rows gives null and more than one row
            // throws.
            map = jdbcHelp.queryForMap(query.getFinalSql(), query.getParameters());
        } catch (EmptyResultDataAccessException e) {
        }
        return map;
    }

    public <P> P queryForObject(Query query, Class<P> classType) {
        P p = null;
        try {
            // classType is a single-column target such as String or Long; for beans use
            // queryForBean.
            p = jdbcHelp.queryForObject(query.getFinalSql(), query.getParameters(), classType);
        } catch (EmptyResultDataAccessException e) {
        }
        return p;
    }

    public <P> List<P> queryForObjects(Query query, Class<P> classType) {
        List<P> list = null;
        try {
            // The query must return exactly one column; zero rows gives an empty list from Spring,
            // not null.
            list = jdbcHelp.queryForList(query.getFinalSql(), query.getParameters(), classType);
        } catch (EmptyResultDataAccessException e) {
        }
        return list;
    }

    public Integer queryForInteger(Query query) {
        Integer count = null;
        try {
            count = jdbcHelp.<Integer>queryForObject(query.getFinalSql(),
                    query.getParameters(), Integer.class);
            // The fetched value goes through NumberUtil.getInt with 0 as the default. When no row
            // exists, the catch leaves count null, so callers can tell no row apart from a zero.
            count = NumberUtil.getInt(count, 0);
        } catch (EmptyResultDataAccessException e) {
        }
        return count;
    }

    public <P> P queryForBean(Query query, RowMapper<P> mapClass) {
        P p = null;
        try {
            // The caller's RowMapper builds the object from the single expected row.
            p = jdbcHelp.queryForObject(query.getFinalSql(), query.getParameters(), mapClass);
        } catch (EmptyResultDataAccessException e) {
        }
        return p;
    }

    public <P> P queryForBean(Query query, Class<P> mapClass) {
        P p = null;
        try {
            // BeanPropertyRowMapper matches columns to bean properties by name, with underscored
            // columns matched to camelCase properties, for example user_name to userName.
            BeanPropertyRowMapper<P> mapper = new BeanPropertyRowMapper<P>(
                    mapClass);
            p = jdbcHelp.queryForObject(query.getFinalSql(), query.getParameters(), mapper);
        } catch (EmptyResultDataAccessException e) {
        }
        return p;
    }

    public <P> List<P> queryForBeans(Query query, RowMapper<P> mapClass) {
        List<P> lp = null;
        try {
            // Zero rows gives an empty list; the mapper is applied to every row.
            lp = jdbcHelp.query(query.getFinalSql(), query.getParameters(), mapClass);
        } catch (EmptyResultDataAccessException e) {
        }
        return lp;
    }

    public <P> List<P> queryForBeans(Query query, Class<P> mapClass) {
        List<P> lp = null;
        try {
            BeanPropertyRowMapper<P> mapper = new BeanPropertyRowMapper<P>(
                    mapClass);
            lp = jdbcHelp.query(query.getFinalSql(), query.getParameters(), mapper);
        } catch (EmptyResultDataAccessException e) {
        }
        return lp;
    }

    public Long queryForLong(Query query) {
        Long count = null;
        try {
            count = (Long) jdbcHelp.<Long>queryForObject(query.getFinalSql(),
                    query.getParameters(), Long.class);
            // Same as queryForInteger: the value is defaulted to 0L through NumberUtil, and null
            // is returned only when no row exists.
            count = NumberUtil.getLong(count, 0L);
        } catch (EmptyResultDataAccessException e) {
        }
        return count;
    }

    public boolean delete(Query query) {
        boolean b = false;
        try {
            // Any update statement is accepted; true means the statement ran, not that a row was
            // removed.
            jdbcHelp.update(query.getFinalSql(), query.getParameters());
            b = true;
        } catch (DataAccessException e) {
            LogWriter.error("delete error", e);
        }
        return b;
    }


    public int execute(Query query) {
        // Unlike delete, errors are not caught here and propagate to the caller, and the
        // affected-row count is returned.
        int rows = jdbcHelp.update(query.getFinalSql(),
                query.getParameters());
        return rows;
    }

    /**
     * ********************************表处理**************************************
     */
    public boolean existsTable(String tblName) {
        boolean result = false;
        // WHERE 1=2 matches no rows, so a present table ends in the caught empty-result case and
        // result becomes true. Only an error such as an unknown table leaves it false.
        Query query = createQuery("SELECT 1 FROM " + tblName + " WHERE 1=2 ");
        try {
            this.queryForInteger(query);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public boolean createTable(String createSql) {
        boolean result = false;
        try {
            this.executeForDDL(createSql);
            result = true;
        } catch (Exception e) {
            LogWriter.error("createTable error", e);
        }
        return result;
    }

    /**
     * ******************************序列处理**************************************
     */
    public boolean createSequence(String seqName) {
        String crtSql = SqlBuilder.createSeq(seqName);
        boolean result = false;
        try {
            this.executeForDDL(crtSql);
            result = true;
        } catch (Exception e) {
            LogWriter.error("createSequence error", e);
        }
        return result;
    }

    /**
     * ******************************触发器处理**************************************
     */
    public boolean createTrigger(String trigName, String seqName, String tblName) {
        // The local copy shadows the field, so the default is chosen per call and the field is
        // never written.
        String pkColumnName = this.pkColumnName;
        if (StringUtil.isEmpty(pkColumnName)) {
            //如果没有指定那么取默认
            pkColumnName = BaseInfo.getPkColumnName();
        }
        return createTrigger(trigName, seqName, tblName, pkColumnName);
    }

    public boolean createTrigger(String trigName, String seqName, String tblName, String pkName) {
        // SqlBuilder takes the table name first, a different argument order from this method's
        // signature.
        String crtSql = SqlBuilder.createTrigger(tblName, trigName, seqName, pkName);
        boolean result = false;
        try {
            this.executeForDDL(crtSql);
            SqlBuilder.enableTrigger(tblName);
            //激活触发器
            enableTrigger(tblName);
            result = true;
        } catch (Exception e) {
            LogWriter.error("createTrigger error", e);
        }
        return result;
    }

    public boolean enableTrigger(String trigName) {
        boolean result = false;
        String enableTrigStr = SqlBuilder.enableTrigger(trigName);
        try {
            this.executeForDDL(enableTrigStr);
            result = true;
        } catch (Exception e) {
            LogWriter.error("enableTrigger error", e);
        }
        return result;
    }

    public boolean disableTrigger(String trigName) {
        boolean result = false;
        String enableTrigStr = SqlBuilder.disableTrigger(trigName);
        try {
            this.executeForDDL(enableTrigStr);
            result = true;
        } catch (Exception e) {
            LogWriter.error("disableTrigger error", e);
        }
        return result;
    }

    public boolean dropTrigger(String trigName) {
        boolean result = false;
        String rmvTrigStr = SqlBuilder.removeTrigger(trigName);
        try {
            this.executeForDDL(rmvTrigStr);
            result = true;
        } catch (Exception e) {
            LogWriter.error("dropTrigger error", e);
        }
        return result;
    }

    public boolean dropSequence(String seqName) {
        boolean result = false;

        String rmvSeqStr = SqlBuilder.removeSeq(seqName);
        try {
            this.executeForDDL(rmvSeqStr);
            result = true;
        } catch (Exception e) {
            LogWriter.error("dropSequence error", e);
        }

        return result;
    }


    /**
     * ******************************列处理**************************************
     */
    public boolean renameColumn(String tblName, String oldColName, String newColName,
                                ColumnType colType, String defaultValue, String comment) {
        return renameColumn(tblName, oldColName, newColName, colType, defaultValue, comment, null);
    }

    public boolean renameColumn(String tblName, String oldColName, String newColName,
                                ColumnType colType, String defaultValue, String comment, String options) {
        boolean result = false;
        Dialect dialect = this.sqlLimitFactory.getDialect();
        String renColSql = dialect.renameColumn(tblName, oldColName, newColName, colType, options, defaultValue, comment);
        try {
            this.executeForDDL(renColSql);
            result = true;
        } catch (Exception e) {
            LogWriter.error("renameColumn error", e);
        }
        return result;
    }

    public boolean updateColumn(String tblName, String colName, ColumnType colType, String defaultValue, String comment) {
        return updateColumn(tblName, colName, colType, defaultValue, comment, null);
    }

    public boolean updateColumn(String tblName, String colName, ColumnType colType, String defaultValue, String comment, String options) {
        boolean result = false;
        Dialect dialect = this.sqlLimitFactory.getDialect();
        String updStr = dialect.modifyColumn(tblName, colName, colType, options, defaultValue, comment);
        try {
            this.executeForDDL(updStr);
            result = true;
        } catch (Exception e) {
            LogWriter.error("updateColumn error", e);
        }
        return result;
    }

    public boolean addColumn(String tblName, String newColName, ColumnType type) {
        return addColumn(tblName, newColName, type, null, null);
    }

    public boolean addColumn(String tblName, String newColName, ColumnType type, String defaultValue) {
        return addColumn(tblName, newColName, type, defaultValue, null);
    }

    public boolean addColumn(String tblName, String newColName, ColumnType type, String defaultValue, String comment) {
        return addColumn(tblName, newColName, type, defaultValue, comment, null);
    }

    public boolean addColumn(String tblName, String newColName, ColumnType type, String defaultValue, String comment, String options) {
        boolean result = false;
        Dialect dialect = this.sqlLimitFactory.getDialect();
        String addColSql = dialect.addColumn(tblName, newColName, type, options, defaultValue, comment);
        try {
            this.executeForDDL(addColSql);
            result = true;
        } catch (Exception e) {
            LogWriter.error("addColumn error", e);
        }
        return result;
    }

    public boolean dropTable(String tblName) {
        boolean result = false;
        Dialect dialect = this.sqlLimitFactory.getDialect();

        int dbType = DataSourceSwitch.getDbType();
        // Oracle tables also carry a trigger and a sequence
        if (dbType == 1) {
            try {
                // Names follow the pattern TABLE_SETID and TABLE_SEQ in upper case, so "orders"
                // gives ORDERS_SETID and ORDERS_SEQ. Each failure is only warned about, so the
                // table drop below is still attempted.
                String trig = dialect.dropTrigger(tblName.toUpperCase() + "_SETID");
                this.executeForDDL(trig);
            } catch (Exception e) {
                LogWriter.warn("dropTrigger error");
            }

            try {
                String seq = dialect.dropSequence(tblName.toUpperCase() + "_SEQ");
                this.executeForDDL(seq);
            } catch (Exception e) {
                LogWriter.warn("dropSequence error");
            }
        }

        try {
            // Only this step decides the result; trigger or sequence failures above do not make it
            // false.
            String table = dialect.dropTable(tblName);
            this.executeForDDL(table);
            result = true;
        } catch (Exception e) {
            LogWriter.error("dropTable error", e);
        }
        return result;

    }

    public boolean dropColumn(String tblName, String colName) {
        boolean result = false;
        Dialect dialect = this.sqlLimitFactory.getDialect();
        String dropSql = dialect.dropColumn(tblName, colName);
        try {
            this.executeForDDL(dropSql);
            result = true;
        } catch (Exception e) {
            LogWriter.error("dropColumn error", e);
        }
        return result;
    }

    public List<String> tables() {
        return this.tables(null,null);
    }

    /**
     * 根据数据库表名关键字查询刷表<br/>
     * <ul>
     * <li>namePattern 表名关键字</li>
     * <li>likeType 模糊查表方式</li>
     * </ul>
     */
    public List<String> tables(String namePattern, LikeType likeType) {
        List<String> tables = null;
        Dialect dialect = this.sqlLimitFactory.getDialect();
        // The dialect supplies vendor-specific catalogue SQL, which refers to the named parameters
        // db and name added below.
        String tablesSql = dialect.tables(namePattern, likeType);
        try {
            Query query = createQuery(tablesSql);
            query.setSafeCheck(false);
            // The database name comes from the config of the data source currently selected by
            // DataSourceSwitch; with no config, db is left unbound.
            DataSourceConfig dsc = DataSourceManager.getDataSourcesConfig(DataSourceSwitch.getCurrentAlias());
            if (dsc != null){
                query.addParameter("db", dsc.getDbName());
            }
            // With a LikeType the pattern goes through the LikeType overload of addParameter;
            // without one it is bound as given.
            if (StringUtil.isNotEmpty(namePattern) && likeType != null) {
                query.addParameter("name", namePattern, likeType);
            }else if(StringUtil.isNotEmpty(namePattern)){
                query.addParameter("name", namePattern);
            }
            // Each row is read as a single String column holding a table name; any failure is
            // logged and null returned.
            tables = queryForObjects(query, String.class);
        } catch (Exception e) {
            LogWriter.error("tables error", e);
        }
        return tables;
    }

    /**
     * 查询库指定表的列<br/>
     * @param table 表名
     */
    public List<Column> columns(String table) {
        List<Column> columns = null;
        Dialect dialect = this.sqlLimitFactory.getDialect();
        // The dialect's column SQL is bound like the table list: db from the current data source
        // and name from the table argument when it is non-empty.
        String columnsSql = dialect.columns(table);
        try {
            Query query = createQuery(columnsSql);
            query.setSafeCheck(false);
            DataSourceConfig dsc = DataSourceManager.getDataSourcesConfig(DataSourceSwitch.getCurrentAlias());
            if (dsc != null){
                query.addParameter("db", dsc.getDbName());
            }
            if (StringUtil.isNotEmpty(table)) {
                query.addParameter("name", table);
            }
            // Rows map onto Column beans by property name through BeanPropertyRowMapper.
            columns = queryForBeans(query, Column.class);
        } catch (Exception e) {
            LogWriter.error("columns error", e);
        }
        return columns;
    }

    public String setPkColumnName() {
        return null;
    }

    public JdbcTemplate getJdbcTemplate() {
        // The cast relies on the template's JdbcOperations being a JdbcTemplate, as it is when the
        // template was built from a DataSource; otherwise it throws ClassCastException.
        return (JdbcTemplate) this.jdbcHelp.getJdbcOperations();
    }

    /** 通过动态数据源获得JDBC的连接 **/
    public static Connection getConnection() {
        Connection conn = null;
        try {
            DataSource dataSource = DataSourceManager.getAdaptiveDataSource();
            // DataSourceUtils returns the connection bound to the current Spring transaction if
            // there is one. On any failure the stack trace is printed and null is returned.
            conn = DataSourceUtils.getConnection(dataSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    public static void releaseConnection(Connection conn) {
        // Connections from getConnection must come back through here against the same adaptive
        // data source, so a transaction-bound connection is not closed early.
        DataSourceUtils.releaseConnection(conn, DataSourceManager.getAdaptiveDataSource());
    }
}
