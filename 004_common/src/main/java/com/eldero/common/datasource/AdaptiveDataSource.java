/*
 * Routes each connection request to a data source chosen by the alias that DataSourceSwitch
 * resolves for the current thread. Aliases are keys in the dataSources map, which is handed to
 * Spring's routing base class. Every add, remove or setDefault call re-runs afterPropertiesSet so
 * the resolved targets are rebuilt. When several instances exist, routing is passed to the one
 * registered with DataSourceManager.
 */
package com.eldero.common.datasource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 自适应数据源：按当前线程的数据源别名（DataSourceSwitch）路由到已注册的数据源，未注册的别名使用默认数据源。
 * <p>
 * 作为Spring的DataSource bean声明；创建时向DataSourceManager登记自己并加载数据源（默认、extend_db、分库分表）。
 * 注册的数据源可以是DataSource，也可以是JNDI名称。
 */
public class AdaptiveDataSource extends AbstractRoutingDataSource {

	private final Map<Object, Object> dataSources = new HashMap<Object, Object>();

	public AdaptiveDataSource() {
		// The target map is installed and this instance registered before loadDataSource runs.
		setTargetDataSources(dataSources);
		DataSourceManager.initAdaptiveDataSource(this);
		DataSourceManager.loadDataSource();
	}

	/**
	 * 添加（或替换）指定别名的数据源
	 */
	public synchronized void add(String alias, Object dataSource) {
		dataSources.put(alias, dataSource);
		// afterPropertiesSet re-resolves the target map, and String entries are looked up as JNDI
		// names. Without this call, the new alias would not be routable.
		afterPropertiesSet();
	}

	/**
	 * 移除指定别名的数据源
	 */
	public synchronized void remove(String alias) {
		dataSources.remove(alias);
		afterPropertiesSet();
	}

	/**
	 * 设置默认数据源
	 */
	public synchronized void setDefault(Object dataSource) {
		setDefaultTargetDataSource(dataSource);
		afterPropertiesSet();
	}

	/**
	 * 数据源登记在DataSourceManager中最先创建的实例上，其他实例（如再次启动的Spring上下文）转由它路由
	 */
	@Override
	protected DataSource determineTargetDataSource() {
		AdaptiveDataSource registered = DataSourceManager.getAdaptiveDataSource();
		if (registered != null && registered != this) {
			// The registered instance picks the target, so its default data source also serves
			// aliases it does not know.
			return registered.determineTargetDataSource();
		}
		return super.determineTargetDataSource();
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return DataSourceSwitch.resolveAlias();
	}
}
