/*
 * Keeps a static registry of data source configs keyed by alias, plus database-level and
 * table-level sharding settings read from sharding.xml, and pushes each data source object into
 * one shared AdaptiveDataSource. loadDataSource fills the sharding maps first, so that
 * applyShardingConfig can attach them to the default and custom configs before their data sources
 * are registered. initAdaptiveDataSource must run before any load, add or remove call, because
 * those dereference adaptiveDataSource. The default config is held in its own field, not in the
 * alias map, and getDataSourcesConfig(String) falls back to it.
 */
package com.eldero.common.datasource;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;
import com.eldero.common.validation.ValidationException;
import com.eldero.common.validation.ValidationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

public class DataSourceManager {

	private static final Map<String, DataSourceConfig> dataSourceConfigsByAlias = new HashMap<String, DataSourceConfig>();

	private static final Map<String, ShardingConfig> shardingConfigsByAlias = new HashMap<String, ShardingConfig>();

	private static final Map<String, List<ShardingConfig>> tableShardingConfigsByAlias = new HashMap<String, List<ShardingConfig>>();

	private static AdaptiveDataSource adaptiveDataSource;

	private static DataSourceConfig defaultDataSourceConfig;

	public static boolean addDataSource(DataSourceConfig dataSourceConfig) {
		boolean success = false;
		Object dataSource = dataSourceConfig.getDataSource();

		// Two cases return false: a null data source, or an alias that is already registered. An
		// existing entry is never replaced here; replacement goes through updataDataSource.
		if (dataSource != null && !dataSourceConfigsByAlias.containsKey(dataSourceConfig.getAlias())) {

			dataSourceConfigsByAlias.put(dataSourceConfig.getAlias(), dataSourceConfig);

			adaptiveDataSource.add(dataSourceConfig.getAlias(), dataSource);
			success = true;
		}
		return success;
	}

	/**
	 * Adds the new config only if removal reported success. If the Proxool pool removal throws,
	 * the alias has already left the map and the adaptive source, but the new config is not added
	 * and false is returned.
	 */
	public static boolean updataDataSource(DataSourceConfig dataSourceConfig) {
		boolean success = false;
		Object dataSource = dataSourceConfig.getDataSource();
		if (dataSource == null) {
			return success;
		}
		boolean removed = removeDataSource(dataSourceConfig.getAlias());
		if (removed) {
			success = addDataSource(dataSourceConfig);
		}
		return success;
	}

	public static boolean removeDataSource(String alias) {
		boolean success = false;
		// A null or empty alias returns false without touching anything. Otherwise the map and
		// adaptive-source entries are dropped first, and the result reflects only whether the
		// Proxool pool removal threw.
		if (StringUtil.isNotEmpty(alias)) {
			dataSourceConfigsByAlias.remove(alias);

			adaptiveDataSource.remove(alias);

			try {
				ProxoolFacade.removeConnectionPool(alias);
				success = true;
			} catch (ProxoolException e) {
				LogWriter.warn("removeDataSource warn" + alias);
			}
		}
		return success;
	}

	public static void loadDataSource() {
		// Order matters: the two later steps call applyShardingConfig, which reads maps filled
		// only by loadSharding.
		loadSharding();// 加载数据库分库分表配置
		loadDefaultDataSource();// 加载默认数据源
		loadCustomDataSource();// 加载自定义数据源
	}

	/**
	 * The default config is never put into dataSourceConfigsByAlias, so addDataSource will still
	 * accept a custom config with the same alias.
	 */
	public static void loadDefaultDataSource() {
		DataSourceConfig defaultDataSourceConfig = DataSourceConfig.getDefaultDataSourceConfig();
		applyShardingConfig(defaultDataSourceConfig);
		DataSourceManager.defaultDataSourceConfig = defaultDataSourceConfig;
		// Any Proxool pool already registered under the default alias is dropped before
		// getDataSource is called below. A failure is only logged.
		try {
			ProxoolFacade.removeConnectionPool(defaultDataSourceConfig.getAlias());
		} catch (ProxoolException e) {
			LogWriter.warn(e.getMessage());
		}
		adaptiveDataSource.setDefault(DataSourceManager.defaultDataSourceConfig.getDataSource());
	}

	public static void loadCustomDataSource() {
		List<DataSourceConfig> customDataSourceConfigs = DataSourceConfig.getCustomDataSourceConfigs();
		if (customDataSourceConfigs != null) {
			// A config whose alias is already registered is skipped silently, since
			// addDataSource's false result is ignored.
			for (DataSourceConfig customDataSourceConfig : customDataSourceConfigs) {
				applyShardingConfig(customDataSourceConfig);
				addDataSource(customDataSourceConfig);
			}
		}
	}

	private static void applyShardingConfig(DataSourceConfig dataSourceConfig) {
		String alias = dataSourceConfig.getAlias();
		// Fields are set only when an entry exists, so a config without sharding entries keeps
		// whatever sharding values it already had.
		if (shardingConfigsByAlias.get(alias) != null) {
			dataSourceConfig.setDbSharding((ShardingConfig) shardingConfigsByAlias.get(alias));
		}
		if (tableShardingConfigsByAlias.get(alias) != null) {
			dataSourceConfig.setTableShardings((List) tableShardingConfigsByAlias.get(alias));
		}
	}

	static void initAdaptiveDataSource(AdaptiveDataSource adaptiveDataSource) {
		// First call wins; later calls with another instance are ignored.
		if (DataSourceManager.adaptiveDataSource == null) {
			DataSourceManager.adaptiveDataSource = adaptiveDataSource;
		}
	}

	public static DataSourceConfig getDefaultDataSourceConfig() {
		return defaultDataSourceConfig;
	}

	public static Map<String, DataSourceConfig> getDataSourcesConfig() {
		// Returns the live map, not a copy, and it never contains the default config.
		return dataSourceConfigsByAlias;
	}

	public static AdaptiveDataSource getAdaptiveDataSource() {
		return adaptiveDataSource;
	}

	public static DataSourceConfig getDataSourcesConfig(String alias) {
		DataSourceConfig config = (DataSourceConfig) dataSourceConfigsByAlias.get(alias);
		// Example: the alias map lacks "x" and the default alias is "x", so the default config is
		// returned; any other unknown alias gives null. Needs loadDefaultDataSource to have run
		// when the map misses.
		if ((config == null) && (StringUtil.equals(defaultDataSourceConfig.getAlias(), alias))) {
			config = defaultDataSourceConfig;
		}
		return config;
	}

	public static void loadSharding() {
		File shardingsFile = new File(BaseInfo.getRealPath() + "/WEB-INF/config/sharding.xml");
		// No file means no sharding at all; this is not treated as an error.
		if (!shardingsFile.exists()) {
			return;
		}
		String xml = FileUtil.readFileToString(shardingsFile);
		Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
		Elements eles = doc.select("shardings>sharding");
		for (Iterator iterator = eles.iterator(); iterator.hasNext();) {
			Element ele = (Element) iterator.next();
			String dbAlias = ele.attr("db-alias");
			// A sharding element with no db-alias is skipped together with all of its
			// sharding-table children.
			if (StringUtil.isEmpty(dbAlias)) {
				LogWriter.warn("sharding db-alias is empty," + eles.outerHtml());

			} else {
				String columnName = ele.attr("column-name");
				String shardingNum = ele.attr("sharding-num");
				String shardingClass = ele.attr("sharding-class");
				ShardingConfig sharding = new ShardingConfig();
				sharding.setName(dbAlias);
				sharding.setColumnName(columnName);
				// 2 is passed as the fallback, matching DEFAULT_SHARDING_NUM and the @Min(2) rule
				// in ShardingConfig.
				sharding.setShardingNum(NumberUtil.getInt(shardingNum, 2));
				sharding.setShardingClass(shardingClass);
				try {
					// If the database-level rule fails validation it is only logged. The table
					// rules below are still read and stored under the same db-alias.
					ValidationUtil.validation(sharding);
					// A later sharding element with the same db-alias replaces the earlier
					// database rule.
					shardingConfigsByAlias.put(dbAlias, sharding);
				} catch (ValidationException e) {
					LogWriter.error(e.getMessage());
				}
				Elements tableEles = ele.select("sharding-tables>sharding-table");
				for (Iterator localIterator = tableEles.iterator(); localIterator.hasNext();) {
					Element tableEle = (Element) localIterator.next();
					String tableName = tableEle.attr("table-name");
					columnName = tableEle.attr("column-name");
					shardingNum = tableEle.attr("sharding-num");
					shardingClass = tableEle.attr("sharding-class");
					ShardingConfig tableSharding = new ShardingConfig();
					tableSharding.setName(tableName);
					tableSharding.setColumnName(columnName);
					tableSharding.setShardingNum(NumberUtil.getInt(shardingNum, 2));
					tableSharding.setShardingClass(shardingClass);
					try {
						ValidationUtil.validation(tableSharding);
						// Table rules build up in document order across every sharding element
						// that shares a db-alias.
						List<ShardingConfig> list = (List) tableShardingConfigsByAlias.get(dbAlias);
						if (list == null) {
							list = new ArrayList();
							tableShardingConfigsByAlias.put(dbAlias, list);
						}
						list.add(tableSharding);
					} catch (ValidationException e) {
						LogWriter.error(e.getMessage());
					}
				}
			}
		}
	}
}
