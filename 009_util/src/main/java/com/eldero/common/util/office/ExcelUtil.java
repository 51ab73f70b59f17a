/*
 * Static front for Excel reading and writing by path or stream: each method checks the file name
 * and forwards to one shared ExcelServiceImpl. getOperator lowercases the name and accepts only
 * names ending in .xlsx or .xls. Any other name raises an Exception quoting the lowercased name
 * before any file access. Both extensions go to the same operator, so the extension only decides
 * whether a call proceeds. The stream overloads use the name for that check alone and read from
 * the stream.
 */
package com.eldero.common.util.office;

import com.eldero.common.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.CellRangeAddress;

public class ExcelUtil {
	/**
	 * xlsx格式 2007以上
	 */
	public static final String XLSX = ".xlsx";
	/**
	 * xls格式 2007以下
	 */
	public static final String XLS = ".xls";
	
	/**
	 * One instance serves every call of every method.
	 */
	private static final ExcelServiceImpl DEFAULT_OPERATOR = new ExcelServiceImpl();
	
	//获取excel操作接口
	private static ExcelService getOperator(File file) throws Exception{
		// Only the file's last name component is checked, not its directory.
		return getOperator(file.getName());
	}
	
	//获取excel操作接口
	private static ExcelService getOperator(String filename) throws Exception{
		ExcelService operator = null;
		// For example, "Report.XLSX" becomes "report.xlsx" and is accepted, while "data.csv" is
		// rejected.
		String lName = filename.toLowerCase();
		if(StringUtil.endsWith(lName, XLSX) || StringUtil.endsWith(lName, XLS)){
			operator = DEFAULT_OPERATOR;
		}else{
			throw new Exception("当前类型["+lName+"]不支持.");
		}
		return operator;
	}
	
	//读excel单个sheet默认第一个
	public static List<Map<String, String>> readExcel(File file) throws Exception {
		ExcelService operator = getOperator(file);
		return operator.readExcel(file);
	}
	
	//读excel单个sheet默认第一个
	public static List<Map<String, String>> readExcel(String filename) throws Exception {
		ExcelService operator = getOperator(filename);
		return operator.readExcel(filename);
	}
	
	//读excel多个sheet页
	public static Map<String, List<String[]>> readAllExcel(String filename) throws Exception {
		ExcelService operator = getOperator(filename);
		return operator.readAllExcel(filename);
	}
	
	//读excel多个sheet页
	public static Map<String, List<String[]>> readAllExcel(String filename,InputStream in) throws Exception {
		ExcelService operator = getOperator(filename);
		return operator.readAllExcel(in);
	}

	//读excel多个sheet页
	public static Map<String, List<Map<String, String>>> readAllExcelToMap(String filename) throws Exception {
		ExcelService operator = getOperator(filename);
		return operator.readAllExcelToMap(filename);
	}

	//读excel多个sheet页
	public static Map<String, List<Map<String, String>>> readAllExcelToMap(String filename,InputStream in) throws Exception {
		ExcelService operator = getOperator(filename);
		return operator.readAllExcelToMap(in);
	}

	//生成excel
	public static void writeExcel(String savePath, List<List<String>> dataList) throws Exception{
		ExcelService operator = getOperator(savePath);
		operator.writeExcel(savePath, dataList);
	}
	
	//生成excel
	public static void writeExcel(String savePath, List<List<String>> dataList,boolean isAllstring) throws Exception{
		ExcelService operator = getOperator(savePath);
		operator.writeExcel(savePath, dataList,isAllstring);
	}

	//生成excel -- 支持单元格合并
	public static void writeExcel(String savePath, List<List<String>> dataList, List<CellRangeAddress> region) throws Exception{
		// The merge regions are passed through unchanged to the operator together with the rows.
		ExcelService operator = getOperator(savePath);
		operator.writeExcel(savePath, dataList, region);
	}

	//生成excel -- 支持单元格合并
	public static void writeExcel(String savePath, List<List<String>> dataList, List<CellRangeAddress> region,boolean isAllstring) throws Exception{
		ExcelService operator = getOperator(savePath);
		operator.writeExcel(savePath, dataList, region,isAllstring);
	}

	
	//生成多sheetExcel
	public static void writeAllExcel(String mulit_excel_path,String[] sheetNames,Map<String, List<String[]>> mapList) throws Exception{
		// The sheet names, the per-sheet row map and the optional merge regions are forwarded as
		// they are. Only the path is checked here.
		ExcelService operator = getOperator(mulit_excel_path);
		operator.writeAllExcel(mulit_excel_path, sheetNames, mapList);
	}

	// 生成多sheetExcel
	public static void writeAllExcel(String mulit_excel_path, String[] sheetNames, Map<String, List<String[]>> mapList,
			Map<String, List<CellRangeAddress>> mapAttributes) throws Exception {
		ExcelService operator = getOperator(mulit_excel_path);
		operator.writeAllExcel(mulit_excel_path, sheetNames, mapList, mapAttributes);
	}

}
