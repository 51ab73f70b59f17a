/*
 * Builds Oracle DDL that emulates an auto-increment key: a sequence named TABLE_SEQ and a BEFORE
 * INSERT trigger named TABLE_SETID that writes the sequence's next value into the iid column of
 * each new row. The sequence must exist before any insert fires the trigger. Names are
 * upper-cased, so the quoted identifiers in the create statements match the unquoted ones used to
 * disable and drop.
 */
package com.eldero.common.util.jdbc;

/**
 * Oracle主键自增序列类
 * 
 */
public class OracleSeq {

	public static String createSeq(String tableName) {
        // Starts at 1, steps by 1, caches 20 values and never wraps; ORDER hands out values in
        // request order.
        return "CREATE SEQUENCE \"" + tableName.toUpperCase().trim() + "_SEQ\" MINVALUE 1 "
                + "MAXVALUE 9999999999999999999999999999 " + "INCREMENT BY 1 START WITH 1 CACHE 20"
                + " ORDER NOCYCLE";
    }

    public static String createTrigger(String tableName) {
        StringBuffer temp = new StringBuffer(0);
        temp.append("CREATE OR REPLACE TRIGGER \"" + tableName.toUpperCase() + "_SETID\"");
        temp.append("BEFORE INSERT ON \"" + tableName.toUpperCase() + "\" FOR EACH ROW\n");
        temp.append("DECLARE\n");
        temp.append("next_id NUMBER;\n");
        temp.append("BEGIN\n");
        temp.append("SELECT " + tableName.toUpperCase() + "_SEQ.NEXTVAL\n");
        temp.append("INTO next_id\n");
        temp.append("FROM dual;\n");
        // Overwrites any iid value the insert supplied.
        temp.append(":new.iid:= next_id;\n");
        temp.append(" END;\n");
        String tmp = temp.toString();
        temp.delete(0, temp.length());
        return tmp;
    }

    public static String enableSeq(String tableName) {
        StringBuffer temp = new StringBuffer(0);
        temp.append("ALTER TRIGGER \"" + tableName.toUpperCase() + "_SETID\" ENABLE\n");

        String tmp = temp.toString();
        temp.delete(0, temp.length());
        return tmp;
    }

    public static String removeSeq(String tableName) {
        return "DROP TRIGGER " + tableName.toUpperCase() + "_SETID";
    }

    public static String disableSeq(String tableName) {
        return "ALTER TRIGGER " + tableName.toUpperCase() + "_SETID DISABLE";
    }
}
