package com.eldero.common.datasource;

import com.eldero.common.util.StringUtil;

import io.shardingsphere.api.algorithm.sharding.standard.PreciseShardingAlgorithm;
import io.shardingsphere.api.algorithm.sharding.standard.RangeShardingAlgorithm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 数据分库分表算法基类
 */
public abstract class BaseShardingAlgorithm<T extends Comparable<?>> implements PreciseShardingAlgorithm<T>, RangeShardingAlgorithm<T> {

	private List<String> dbs = null;

	private List<String> tables = null;

	/**
	 * 数据分库定义
	 *
	 * @param numShardings 分片片数
	 * @param defaultDb 分片表所在的数据库名称
	 * @return List 分片库名
	 */
	List<String> loadDbs(int numShardings, String defaultDb) {
		// Caches the result so that a later buildActualNodes call can pair each shard database
		// with each table.
		this.dbs = setDbs(defaultDb, numShardings);

		return dbs;
	};

	/**
	 * 构建分片节点列表（库名.表名）
	 *
	 * @param dbName 分库名称
	 * @param tableName 分表名称
	 * @param numShadings 分片个数
	 * @return String 分库分表名列表（用逗号分割）
	 */
	String buildActualNodes(String dbName, String tableName, int numShadings) {
		// Overwrites the table list on every call, so the last call decides the tables.
		this.tables = setTables(tableName, numShadings);

		List<String> dbs = new ArrayList<String>();
		// Order matters: if loadDbs ran first, every shard database gets the full table list;
		// otherwise only dbName is used. Example: dbs null, dbName "d", tables [t_0, t_1] gives
		// "d.t_0,d.t_1".
		if(this.dbs == null) {
			dbs.add(dbName);
		} else {
			dbs.addAll(this.dbs);
		}

		List<String> nodes = new ArrayList<String>();
		String nodePattern = "%s.%s";
		// A null or empty table list adds no nodes at all, even when databases are known.
		if(CollectionUtils.isNotEmpty(this.tables)) {
			for(String db : dbs) {
				for(String table : this.tables) {
					nodes.add(String.format(nodePattern, db, table));
				}
			}
		}

		return StringUtil.join(nodes, ",");
	}

	/**
	 * 设置数据库列表
	 *
	 * @param dbName 分库名称
	 * @param numShadings 分库个数
	 * @return List 数据库名称列表
	 */
	public abstract List<String> setDbs(String dbName, int numShadings);

	/**
	 * 设置表名列表
	 *
	 * @param tableName 分表名称
	 * @param numShadings 分表个数
	 * @return List 表名列表
	 */
	public abstract List<String> setTables(String tableName, int numShadings);

	/**
	 * This overload takes a ready list, unlike the abstract setDbs(String, int), which builds one
	 * from a name and a count.
	 */
	public void setDbs(List<String> dbs) {
		this.dbs = dbs;
	}

	List<String> getDbs() {
		return dbs;
	}
}
