package com.eldero.common.task;

import com.eldero.common.datasource.DataSourceManager;
import com.eldero.common.datasource.DataSourceSwitch;
import com.eldero.common.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.quartz.utils.ConnectionProvider;

/**
 * 自定义datasource 为定时运行
 */
public class TaskDbDataSource implements ConnectionProvider {
    
    /**
     * Alias of the datasource this job store uses. While it is null or empty, no switch is made.
     */
    private String alias = null;        // job单独使用的datasource别名

    @Override
    public Connection getConnection() throws SQLException {
        // Only switch when an alias is set. Otherwise the connection comes from whichever
        // datasource is currently selected.
        if (StringUtil.isNotEmpty(this.alias)) {
            DataSourceSwitch.change(alias);     // 使用独立的数据库
        }
        return DataSourceManager.getAdaptiveDataSource().getConnection();
    }

    /**
     * Quartz calls this once after setting the provider's properties (alias). The datasources are
     * loaded by DataSourceManager, so there is nothing to open here.
     */
    @Override
    public void initialize() throws SQLException {
    }

    /**
     * Quartz calls this when the scheduler shuts down. Nothing is closed, so the datasource stays
     * usable outside the scheduler.
     */
    @Override
    public void shutdown() throws SQLException {
        // 不关闭datasource
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
