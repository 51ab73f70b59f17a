/*
 * Lists the column data types: dates, integer and decimal numbers, character text, BLOB and JSON.
 */
package com.eldero.common.annotation;

public enum ColumnType {
	DATE,
	DATETIME,
	INT,
	BIGINT,
	NUMERIC,
	DOUBLE,
	FLOAT,
	VARCHAR,
	CHAR,
	TEXT,
	BLOB,
	JSON
}
