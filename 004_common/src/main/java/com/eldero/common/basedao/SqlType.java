package com.eldero.common.basedao;

/***
 * SQL类型定义
 * 
 * 
 */
public enum SqlType {
	/**
	 * insert into table(field1,field2) values(:field1,:field2)
	 */
	INSERT,
	/**
	 * update table set field1=:field1,field2=:field2 where id=:id
	 */
	UPDATE,
	/**
	 * delete from table where id=:id
	 */
	DELETE,
	/**
	 * select fields from table;
	 */
	SELECT,
	/**
	 * select fields from table where id=:id;
	 */
	SELECT_FROM_ID,
	/**
	 * delete from table where id in (:id,:id)
	 */
	DELETE_FROM_IDS,
	/**
	 * create table....
	 */
	TABLE,
	/**
	 * create seq table....
	 */
	SEQ,
	/**
	 * create trigger on table ....
	 */
	TRIGGER,
	/**
	 * enable trigger table ....
	 */
	ENABLE_SEQ,
	/**
	 * drop trigger table ....
	 */
	REMOVE_SEQ,
	/**
	 * disable trigger table ....
	 */
	DISABLE_SEQ,
	/**
	 * select max(id) from table ....
	 */
	MAXID,
	/**
	 * create index [idx] on [table] ...
	 */
	INDEX,
	/**
	 * select 1 from [table];
	 */
	CHECK,
	/**
	 * 表及字段的注释语句
	 */
	ALTER
}
