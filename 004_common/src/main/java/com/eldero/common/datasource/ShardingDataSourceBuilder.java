/*
 * Turns a DataSourceConfig's sharding settings into a ShardingSphere sharding data source over the
 * given physical data sources. Each table sharding becomes a table rule with its own algorithm
 * instance loaded by class name. The database sharding, when present, becomes the default database
 * strategy.
 */
package com.eldero.common.datasource;

import com.eldero.common.util.log.LogWriter;

import io.shardingsphere.api.config.rule.ShardingRuleConfiguration;
import io.shardingsphere.api.config.rule.TableRuleConfiguration;
import io.shardingsphere.api.config.strategy.StandardShardingStrategyConfiguration;
import io.shardingsphere.shardingjdbc.api.ShardingDataSourceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;

class ShardingDataSourceBuilder {

	static DataSource createShardingDataSource(DataSourceConfig dataSourceConfig, Map<String, DataSource> dataSourceMap)
			throws Exception {
		String dbName = dataSourceConfig.getAlias();
		ShardingConfig dbSharding = dataSourceConfig.getDbSharding();
		List<ShardingConfig> tableShardings = dataSourceConfig.getTableShardings();

		ShardingRuleConfiguration shardingRuleConfig = new ShardingRuleConfiguration();

		// The config's alias is the default data source name in the rule.
		shardingRuleConfig.setDefaultDataSourceName(dbName);
		if (CollectionUtils.isNotEmpty(tableShardings)) {
			for (ShardingConfig needTableSharding : tableShardings) {
				TableRuleConfiguration tableRuleConfiguration = createTableRuleConfiguration(dataSourceConfig,
						needTableSharding);
				if (tableRuleConfiguration != null) {
					shardingRuleConfig.getTableRuleConfigs().add(tableRuleConfiguration);
					// Each sharded table forms its own binding group, named by the logic table.
					shardingRuleConfig.getBindingTableGroups().add(needTableSharding.getName());
				}
			}
		}
		if (dbSharding != null) {
			shardingRuleConfig.setDefaultDatabaseShardingStrategyConfig(new StandardShardingStrategyConfiguration(
					dbSharding.getColumnName(), dbSharding.getShardingAlgorithm()));
		}

		// Empty config map and properties are passed, so ShardingSphere runs with its own
		// defaults.
		return ShardingDataSourceFactory.createDataSource(dataSourceMap, shardingRuleConfig, new HashMap(),
				new Properties());
	}

	static TableRuleConfiguration createTableRuleConfiguration(DataSourceConfig dataSourceConfig,
			ShardingConfig tableSharding) {
		List<String> dbs = null;
		// dbs stays null without database sharding. With database sharding, it comes from that
		// rule's already-set algorithm.
		if (dataSourceConfig.getDbSharding() != null) {
			dbs = dataSourceConfig.getDbSharding().getShardingAlgorithm().getDbs();
		}
		TableRuleConfiguration tableRuleConfiguration = new TableRuleConfiguration();
		try {
			// The class must have a public no-arg constructor and be a BaseShardingAlgorithm. Any
			// failure in this block is logged, and the rule is returned with only the fields set
			// before the exception.
			BaseShardingAlgorithm<?> shardingAlgorithm = (BaseShardingAlgorithm<?>) Class
					.forName(tableSharding.getShardingClass()).newInstance();
			shardingAlgorithm.setDbs(dbs);
			tableRuleConfiguration.setLogicTable(tableSharding.getName());
			// Nodes come from the config's dbName (not its alias), the logic table name and the
			// shard count, for example 2.
			tableRuleConfiguration
					.setActualDataNodes(shardingAlgorithm.buildActualNodes(dataSourceConfig.getDbName(),
							tableSharding.getName(), tableSharding.getShardingNum().intValue()));
			tableRuleConfiguration.setTableShardingStrategyConfig(new StandardShardingStrategyConfiguration(
					tableSharding.getColumnName(), shardingAlgorithm));
		} catch (Exception e) {
			LogWriter.error("getUserTableRuleConfiguration error", e);
		}
		return tableRuleConfiguration;
	}
}
