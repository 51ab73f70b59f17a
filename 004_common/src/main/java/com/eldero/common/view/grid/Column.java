package com.eldero.common.view.grid;

/**
 * 功能说明：表格头的对应列对象
 */
public class Column {
}
