package com.eldero.common.util.office;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Excel操作
 */
interface ExcelService {
	/**
	 * 读取第一个sheet到map中
	 *
	 * @param excelpath excel路径
	 * @return 行列表
	 */
	List<Map<String, String>> readExcel(String excelpath);

	/**
	 * Delegates to the path-based read via the file's absolute path; a null file yields null
	 * rather than an empty list.
	 */
	List<Map<String, String>> readExcel(File file);


	/**
	 * 读取全部sheet到map中
	 *
	 * @param excelpath excel路径
	 * @return 行列表
	 */

	Map<String, List<String[]>> readAllExcel(String excelpath);

	/**
	 * Keys are sheet names; every row from 0 to the last row is kept, including the first row, as
	 * a raw string array.
	 */
	Map<String, List<String[]>> readAllExcel(InputStream in);


	/**
	 * Like readAllExcel, but the first row of each sheet is taken as the header and later rows
	 * become header-to-cell maps.
	 */
	Map<String, List<Map<String, String>>> readAllExcelToMap(String excelpath);

	Map<String, List<Map<String, String>>> readAllExcelToMap(InputStream in);

	/**
	 * 写入单个sheet 不追加
	 *
	 * @param excelPath    excel绝对路径
	 * @param contentLines 多行
	 */
	void writeExcel(String excelPath, List<List<String>> contentLines);

	/**
	 * 写入单个sheet
	 *
	 * @param excelPath    EXCEL绝对路径
	 * @param contentLines 多行
	 * @param append       是否追加
	 */
	void writeExcel(String excelPath, List<List<String>> contentLines, boolean append);

	/**
	 * 写入单个sheet
	 *
	 * @param excelPath    excel绝对路径
	 * @param contentLines 多行
	 */
	void writeExcel(final String excelPath, List<List<String>> contentLines, List<CellRangeAddress> cellRangeAddressList);

	/**
	 * Merged regions are applied after the rows are written, so their coordinates refer to the
	 * final row positions.
	 */
	void writeExcel(String excelPath, List<List<String>> contentLines, List<CellRangeAddress> cellRangeAddressList, boolean append);

	/**
	 * 写入多个sheet 不追加
	 *
	 * @param excelPath  excel绝对路径
	 * @param sheetNames 表对应名
	 * @param dataMap    表对应数据,结构如下: Map{"sheetName1":List<String []>,"sheetName2":List<String []>}
	 */
	void writeAllExcel(String excelPath, String[] sheetNames, Map<String, List<String[]>> dataMap);


	/**
	 * 写入多个sheet
	 *
	 * @param excelPath               excel绝对路径
	 * @param sheetNames              表对应名
	 * @param dataMap                 表对应数据,结构如下:{"sheetName1":List<String [],String []>}
	 * @param sheetCellRangeAddressMap 合并单元格数据集合，结构如下{"sheetName1":[first_row,last_row,first_cell,last_cell]}
	 */
	void writeAllExcel(String excelPath, String[] sheetNames, Map<String, List<String[]>> dataMap, Map<String, List<CellRangeAddress>> sheetCellRangeAddressMap);
}
