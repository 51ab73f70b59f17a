/*
 * Static builders for Oracle DDL text that creates, toggles or drops a table's id sequence and its
 * id-filling trigger, plus a table drop. Names are derived from the table name: the sequence is
 * NAME_SEQ and the trigger NAME_SETID, both upper-cased. createSeq, createTrigger and
 * enableTrigger wrap names in double quotes; disableTrigger, removeTrigger and removeSeq do not.
 * removeTable keeps the name's case.
 */
package com.eldero.common.basedao;

public class SqlBuilder {

	/***
	 * 创建oracle seq语句
	 * 
	 * @param tableName
	 * @return
	 */
	public static String createSeq(String tableName) {
		StringBuilder buffer = new StringBuilder();
		// The sequence runs from 1 in steps of 1 up to twenty-eight nines, caching 20 values,
		// ORDER NOCYCLE. For example, "item" gives sequence "ITEM_SEQ".
		buffer.append("CREATE SEQUENCE \"").append(tableName.toUpperCase()).append("_SEQ\" ");
		// 最小值
		buffer.append("MINVALUE 1 ");
		// 最大值
		buffer.append("MAXVALUE 9999999999999999999999999999 ");
		// 增幅
		buffer.append("INCREMENT BY 1 ");
		// 开始值
		buffer.append("START WITH 1 ");
		// 缓存
		buffer.append("CACHE 20 ");
		// 非多次循环
		buffer.append("ORDER NOCYCLE\n");
		return buffer.toString();
	}

	/**
	 * 创建oracle触发器SQl
	 * 
	 * @param triggerName 触发器名前缀
	 * @param tableName 表名
	 * @param seqName seq名前缀
	 * @param columnName 列名
	 * @return
	 */
	public static String createTrigger(String triggerName, String tableName, String seqName, String columnName) {
		StringBuffer buffer = new StringBuffer(0);
		buffer.append(new StringBuilder("CREATE OR REPLACE TRIGGER \"").append(triggerName.toUpperCase())
				.append("_SETID\"").toString());
		// The trigger fires before each inserted row.
		buffer.append(new StringBuilder("BEFORE INSERT ON \"").append(tableName.toUpperCase()).append("\" FOR EACH ROW\n")
				.toString());
		buffer.append("DECLARE\n");
		buffer.append("next_id NUMBER;\n");
		buffer.append("BEGIN\n");
		// The sequence name is seqName plus "_SEQ", matching createSeq when both are given the
		// same table name.
		buffer.append(new StringBuilder("SELECT ").append(seqName.toUpperCase()).append("_SEQ.NEXTVAL\n").toString());
		buffer.append("INTO next_id\n");
		buffer.append("FROM dual;\n");
		// The fetched value is assigned to the new row's column. columnName is used as given,
		// neither upper-cased nor quoted.
		buffer.append(new StringBuilder(":new.").append(columnName).append(":= next_id;\n").toString());
		buffer.append(" END;\n");
		String sql = buffer.toString();
		buffer.delete(0, buffer.length());
		return sql;
	}

	/**
	 * 重新开启一个禁用的触发器
	 * 
	 * @param tableName
	 * @return
	 */
	public static String enableTrigger(String tableName) {
		StringBuffer buffer = new StringBuffer(0);
		// Re-enables trigger NAME_SETID, the name createTrigger produces.
		buffer.append(new StringBuilder("ALTER TRIGGER \"").append(tableName.toUpperCase()).append("_SETID\" ENABLE\n")
				.toString());
		String sql = buffer.toString();
		buffer.delete(0, buffer.length());
		return sql;
	}

	/**
	 * 禁用一个触发器
	 * 
	 * @param tableName
	 * @return
	 */
	public static String disableTrigger(String tableName) {
		StringBuilder buffer = new StringBuilder();
		// Disables trigger NAME_SETID without dropping it.
		buffer.append("ALTER TRIGGER ").append(tableName.toUpperCase()).append("_SETID DISABLE\n");
		return buffer.toString();
	}

	/**
	 * 去掉表的触发器
	 * 
	 * @param tableName 表名
	 * @return
	 */
	public static String removeTrigger(String tableName) {
		StringBuilder buffer = new StringBuilder();
		// Drops trigger NAME_SETID.
		buffer.append("DROP TRIGGER ").append(tableName.toUpperCase()).append("_SETID\n");
		return buffer.toString();
	}

	/**
	 * 删除表
	 * 
	 * @param tableName
	 * @return
	 */
	public static String removeTable(String tableName) {
		StringBuilder buffer = new StringBuilder();
		// The table name is used without case change or quoting.
		buffer.append("DROP TABLE ").append(tableName);
		return buffer.toString();
	}

	/**
	 * 删除表的SEQ
	 * 
	 * @param tableName 表名
	 * @return
	 */
	public static String removeSeq(String tableName) {
		StringBuilder buffer = new StringBuilder();
		// Drops sequence NAME_SEQ, the name createSeq produces.
		buffer.append("DROP SEQUENCE ").append(tableName.toUpperCase()).append("_SEQ\n");
		return buffer.toString();
	}
}
