package com.eldero.common.annotation;

public enum GeneratorType {
	/**
	 * Each constant selects how the primary key value is produced.
	 */
	NATIVE, //用数据库中主键的生成机制
	UUID, //生成一个UUID
	CUSTOM, //自定义的生成器
	MAXID

}
