/*
 * Holds one sharding rule, either for a database (name is the db alias) or for a table (name is
 * the table name). ValidationUtil checks it through the OVal annotations before DataSourceManager
 * stores it.
 */
package com.eldero.common.datasource;

import net.sf.oval.constraint.Min;
import net.sf.oval.constraint.NotBlank;
import net.sf.oval.constraint.NotNull;

public class ShardingConfig {

	public static final int DEFAULT_SHARDING_NUM = 2;

	@NotNull
	@NotBlank
	private String name;

	@NotNull
	@NotBlank
	private String columnName;

	@NotNull
	@NotBlank
	@Min(2.0D)
	private Integer shardingNum = Integer.valueOf(2);

	@NotNull
	@NotBlank
	private String shardingClass;
	/**
	 * Not validated, and not set by DataSourceManager's XML loading. For database sharding,
	 * ShardingDataSourceBuilder reads it, so it must be set before a data source is built.
	 */
	private BaseShardingAlgorithm<?> shardingAlgorithm;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Integer getShardingNum() {
		return shardingNum;
	}

	public void setShardingNum(Integer shardingNum) {
		this.shardingNum = shardingNum;
	}

	public String getShardingClass() {
		return shardingClass;
	}

	public void setShardingClass(String shardingClass) {
		this.shardingClass = shardingClass;
	}

	public BaseShardingAlgorithm<?> getShardingAlgorithm() {
		return shardingAlgorithm;
	}

	public void setShardingAlgorithm(BaseShardingAlgorithm<?> shardingAlgorithm) {
		this.shardingAlgorithm = shardingAlgorithm;
	}
}
