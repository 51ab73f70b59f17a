/*
 * Reads and writes .xls spreadsheets, using JExcelAPI (jxl) for reading and for new files, and
 * Apache POI HSSF for appending rows to an existing file. Each reader opens the file, takes row 0
 * of a sheet as the headers, and returns each later row either as a map keyed by header or as a
 * String array; resources are closed in finally blocks and exceptions are logged instead of
 * thrown. The writers treat the first inner list or array as the header row. The instance methods
 * build formatted cells, and writeNumberCell relies on the two shared number formats that init
 * prepares in the constructor.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.LogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * <p>
 * Title: Excel文件读取.
 * </p>
 * <p>
 * Description: 用来读取Excel文件.
 * </p>
 * 
 */
public class ExcelUtil {
	
	
	/**
	 * Shared format for whole numbers (pattern "#"), centred, thin-bordered and wrapping; it stays
	 * null if init fails before assigning it.
	 */
	private WritableCellFormat integerFormat = null;
	private WritableCellFormat percentFormat = null;
	
	public ExcelUtil() {
		init();
	}
	
	public ExcelUtil(HttpServletRequest request) {
		init();
	}
	
	/**
	 * Builds both shared formats in one try block, so a failure while building integerFormat also
	 * leaves percentFormat null; the error is only logged.
	 */
	public void init() {
		try {
			NumberFormat integer = new NumberFormat("#");
			this.integerFormat = new WritableCellFormat(integer);
			this.integerFormat.setAlignment(Alignment.CENTRE);
			this.integerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
			this.integerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			this.integerFormat.setWrap(true);
			this.percentFormat = new WritableCellFormat(NumberFormats.PERCENT_INTEGER);
			this.percentFormat.setAlignment(Alignment.CENTRE);
			this.percentFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
			this.percentFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			this.percentFormat.setWrap(true);
		} catch (Exception e) {
			LogWriter.error("init Error:", e);
		}
	}

	/**
	 * 将Excel中的数据转换到ARRAYLIST中，格式为：<brp>
	 * ●|--Map(key=文件头描述，与数据库保持一直，value=Excel文件中文件头下面的单元格中的内容)<brp>
	 * 
	 * @param file Excel文件
	 */
	public static List<Map<String, String>> readExcel(File file) {
		// A null file gives null, the same result the path overload returns on any read error.
		if (file == null) {
			return null;
		}
		return readExcel(file.getAbsolutePath());
	}

	/**
	 * 将Excel中的数据转换到ARRAYLIST中，格式为：<brp>
	 * ●|--Map(key=文件头描述，与数据库保持一直，value=Excel文件中文件头下面的单元格中的内容)<brp>
	 * 
	 * @param excelFile Excel文件的存放路径
	 */
	public static List<Map<String, String>> readExcel(String excelFile) {
		// Reads only the first sheet, so other sheets are ignored. For headers "Name","Age" and a
		// row "Tom","30", the result holds {Name=Tom, Age=30}. A sheet with only a header row
		// gives an empty list. Any exception makes the result null, so callers can tell a failure
		// from an empty sheet.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Workbook workbook = null;
		InputStream inputStream = null;
		List<String> listHead = new ArrayList<String>();
		Map<String, String> map = null;
		String data = "";
		String head = "";
		try {
			inputStream = new FileInputStream(excelFile);
			workbook = Workbook.getWorkbook(inputStream);
			Sheet sheet = workbook.getSheet(0);

			for (int j = 0; j < sheet.getColumns(); j++) {
				head = sheet.getCell(j, 0).getContents();
				// Headers go through StringUtil.trim and removeEnter so that map keys match even
				// when header cells carry stray spacing; data cells below are kept unchanged.
				head = StringUtil.removeEnter(StringUtil.trim(head));
				listHead.add(head);
			}

			// Starts at row 1 because row 0 has already been consumed as the header.
			for (int i = 1; i < sheet.getRows(); i++) {
				map = new HashMap<String, String>();
				for (int j = 0; j < sheet.getColumns(); j++) {
					data = sheet.getCell(j, i).getContents();
					// Because the keys live in a HashMap, a duplicated header keeps only the value
					// from its rightmost column.
					map.put(listHead.get(j).toString(), data);
				}
				list.add(map);
			}
		} catch (Exception e) {
			LogWriter.error("readExcel Error");
			list = null;
		} finally {
			try { // 关闭资源
				if (workbook != null) {
					workbook.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
		return list;
	}

	/**
	 * 将Excel中的所有页全部转换到List中<br>
	 * 
	 * @param excelFile Excel文件的存放路径
	 * @return Excel中的所有数据，以sheet的名称作key，以sheet中的数据作value。sheet中数据，以二维平面数组表示(String[]为一行数据)
	 */
	public static Map<String, List<String[]>> readAllExcel(String excelFile) {
		// Returns one entry per sheet, keyed by sheet name, whose list begins with the cleaned
		// header array followed by raw row arrays. On an exception the map is still returned,
		// holding only the sheets finished before the failure.
		Map<String, List<String[]>> map = new HashMap<String, List<String[]>>();
		Workbook workbook = null;
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(excelFile);
			workbook = Workbook.getWorkbook(fi);
			Integer num = workbook.getSheets().length;
			for (int sNo = 0; sNo < num; sNo++) {
				Sheet sheet = workbook.getSheet(sNo);
				List<String[]> list = new ArrayList<String[]>();
				// 第一行数据作为列名
				String[] head = new String[sheet.getColumns()];
				for (int i = 0; i < sheet.getColumns(); i++) {
					String str = StringUtil.removeEnter(StringUtil.trim(sheet.getCell(i, 0).getContents()));
					head[i] = str;
				}
				list.add(head);
				for (int j = 1; j < sheet.getRows(); j++) {
					String[] row = new String[sheet.getColumns()];
					for (int i = 0; i < sheet.getColumns(); i++) {
						row[i] = sheet.getCell(i, j).getContents();
					}
					list.add(row);
				}
				map.put(sheet.getName(), list);
			}
		} catch (Exception e) {
			LogWriter.error("readExcel Error", e);
		} finally {
			// 关闭资源
			if (workbook != null) {
				workbook.close();
			}
			// closeQuietly ignores both null and close errors, so cleanup never throws from here.
			IOUtils.closeQuietly(fi);
		}
		return map;
	}

	/**
	 * 将Excel中的所有页全部转换到List中<br>
	 * 
	 * @param excelFile Excel文件的存放路径
	 * @return Excel中的所有数据，以sheet的名称作key，以sheet中的数据作value。sheet中数据，以Map对象(Map中的key为第一行标签值)
	 */
	public static Map<String, List<Map<String, String>>> readAllExcelToMap(String excelFile) {
		// Works like readAllExcel, but each row becomes a map keyed by the cleaned headers, and
		// the header row itself is not added to the list.
		Map<String, List<Map<String, String>>> map = new HashMap<String, List<Map<String, String>>>();
		Workbook workbook = null;
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(excelFile);
			workbook = Workbook.getWorkbook(fi);
			Integer num = workbook.getSheets().length;
			for (int sNo = 0; sNo < num; sNo++) {
				Sheet sheet = workbook.getSheet(sNo);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				String head[] = new String[sheet.getColumns()];
				for (int i = 0; i < sheet.getColumns(); i++) {
					String str = StringUtil.removeEnter(StringUtil.trim(sheet.getCell(i, 0).getContents()));
					head[i] = str;
				}
				for (int j = 1; j < sheet.getRows(); j++) {
					Map<String,String> rowMap = new HashMap<String,String>();
					for (int i = 0; i < sheet.getColumns(); i++) {
						rowMap.put(head[i], sheet.getCell(i, j).getContents());//将第一行标题和单元格填充到MAP中
					}
					list.add(rowMap);
				}
				map.put(sheet.getName(), list);
			}
		} catch (Exception e) {
			LogWriter.error("readAllExcelToMap Error", e);
		} finally {
			// 关闭资源
			if (workbook != null) {
				workbook.close();
			}
			IOUtils.closeQuietly(fi);
		}
		return map;
	}

	/**
	 * 将List中的List数据写到EXCEL中<br>
	 * 
	 * @param excelFile Excel文件的存放路径
	 * @param list      List数据
	 */
	public static void writeExcel(String excelFile, List<List<String>> list) {
		// Passes isAppend as false, so an existing file at the path is replaced by a new workbook.
		writeExcel(excelFile, list, false);
	}

	/**
	 * 将List中的List数据写到EXCEL中<br>
	 * 再次往Excel写入时不会删除之前写入的数据，而是在之前写入的数据后追加
	 *
	 * @param excelFile
	 * @param list
	 */
	public static void writeExcel(String excelFile, List<List<String>> list, boolean isAppend) {
		// Takes one of two paths. When the file exists and isAppend is true, POI loads it and adds
		// every inner list, including the first, as data rows after the last row of sheet 0.
		// Otherwise jxl creates a new workbook with one sheet, writing the first inner list as the
		// header row and the rest beneath it.
		File file = new File(excelFile);
		WritableWorkbook wbook = null;
		Workbook readwb = null;
		FileInputStream fi = null;
		FileOutputStream fot = null;
		try {
			if (file.exists() && isAppend) {// 若文件存在，读取已存在的文件内容并追加
				fi = new FileInputStream(excelFile);
				POIFSFileSystem fs = new POIFSFileSystem(fi);
				HSSFWorkbook wb = new HSSFWorkbook(fs);
				HSSFSheet sheet = wb.getSheetAt(0);
				HSSFRow row;
				List<String> listRow = new ArrayList<String>();
				// 获得Excel最后一行的行标索引值
				int lastRowIndex = sheet.getLastRowNum();
				for (int i = 0; i < list.size(); i++) {
					listRow = (List<String>) list.get(i);
					lastRowIndex++;// 由于是从已有的Excel文件中添加最后一行下面开始写入，行号不能被覆盖应该在索引值基础上+1
					row = sheet.createRow(lastRowIndex);
					for (int j = 0; j < listRow.size(); j++) {
						HSSFCell cell = row.createCell(j);
						cell.setCellValue((String) listRow.get(j));
					}
				}
				// The workbook is already held in memory from the input stream, so truncating the
				// file by opening it for output does not lose its existing rows.
				fot = new FileOutputStream(excelFile);
				fot.flush();
				wb.write(fot);
			} else {
				wbook = Workbook.createWorkbook(file);
				WritableSheet ws = wbook.createSheet("Sheet1", 0);
				List<String> listColumn = new ArrayList<String>();
				List<String> listRow = new ArrayList<String>();
				// With an empty list, no header or data is added and the new workbook contains
				// only an empty Sheet1.
				if (list.size() > 0) {
					listColumn = (List<String>) list.get(0);// 获得表头
					// The data rows are a view past the header, so the caller's list is left as it is.
					list = list.subList(1, list.size());
				}
				// 循环遍历表头数据，按列、行添加到EXCEL表
				for (int i = 0; i < listColumn.size(); i++) {
					String strhead = (String) listColumn.get(i);
					Label head = new Label(i, 0, strhead);
					ws.addCell(head);
				}
				for (int i = 0; i < list.size(); i++) {
					listRow = (List<String>) list.get(i);
					for (int j = 0; j < listRow.size(); j++) {
						String strcell = (String) listRow.get(j);
						// The row index is offset by one because row 0 holds the header.
						Label label = new Label(j, i + 1, strcell);
						ws.addCell(label);
					}
				}
			}
			// wbook is set only on the create path; the append path has already been saved through
			// wb.write.
			if (wbook != null) {
				wbook.write();
			}
		} catch (Exception e) {
			LogWriter.error("writeExcel error", e);
		} finally {
			if (fot != null) {
				try {
					fot.close();
				} catch (Exception e) {
				}
			}
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception e) {
				}
			}
			if (readwb != null) {
				try {
					readwb.close();
				} catch (Exception e) {
				}
			}
			try {
				if (wbook != null) {
					wbook.close();
				}
			} catch (Exception e) {
				LogWriter.error("writeExcel Error:", e);
			}
		}
	}

	/**
	 * 将Map中的全部sheen摸板中去<br>
	 * 
	 * @param excelFile Excel文件的存放路径
	 * @param head      Excel中每一页的sheet名称
	 * @param map       List数据
	 */
	public static void writeAllExcel(String excelFile, String[] head, Map<String, List<String[]>> map) {
		// Sheets are created in the order of head, not in map order. Every name in head must be a
		// key of map with at least one array, because that first array becomes row 0 and the data
		// starts at row 1. Nothing is written when map is empty.
		File file = new File(excelFile);
		WritableWorkbook wbook = null;
		try {
			wbook = Workbook.createWorkbook(file);
			if (map.size() > 0) {
				for (int i = 0; i < head.length; i++) {
					WritableSheet ws = wbook.createSheet(head[i], i);
					String[] s = map.get(head[i]).get(0);
					for (int k = 0; k < s.length; k++) {
						Label label = new Label(k, 0, s[k]);
						ws.addCell(label);
					}
					for (int j = 1; j < map.get(head[i]).size(); j++) {
						String[] s1 = map.get(head[i]).get(j);
						// 第一行已作为标题，第一条数据直接取第二行
						for (int k = 0; k < s1.length; k++) {
							Label label = new Label(k, j, s1[k]);
							ws.addCell(label);
						}
					}
				}
				// jxl needs write before close for the added cells to reach the file.
				wbook.write();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WriteException e) {
		} finally {
			try {
				if (wbook != null) {
					wbook.close();
				}
			} catch (Exception e) {
				LogWriter.error("writeExcel Error:", e);
			}
		}
	}

	/**
	 * Always centres the text horizontally by delegating with the alignment "center".
	 */
	private void writeCell(WritableSheet sheet, int c, int r, String fontType, int size, boolean isBold, int height, int width, String context) {
		writeAlignedCell(sheet, c, r, fontType, size, isBold, "center", height, width, context); // 先默认居中
	}

	/**
	 * Creates a new font and format on every call. An align value other than center, left or right
	 * keeps the format's default horizontal alignment. A height or width of 0 leaves the row or
	 * column size unchanged, and any exception is swallowed, so a failed cell is silently skipped.
	 */
	private void writeAlignedCell(WritableSheet sheet, int c, int r, String fontType, int size, boolean isBold, String align, int height, int width, String context) {
		try {
			WritableFont wfont = new WritableFont(WritableFont.createFont(fontType), size);// 标题字体
			if (isBold) {
				// Replaces the plain font so that bold text keeps the same face and size.
				wfont = new WritableFont(WritableFont.createFont(fontType), size, WritableFont.BOLD);
			}
			WritableCellFormat wcFormat = new WritableCellFormat(wfont);
			if ("center".equals(align)) { // 水平对齐
				wcFormat.setAlignment(Alignment.CENTRE);
			} else if ("left".equals(align)) {
				wcFormat.setAlignment(Alignment.LEFT);
			} else if ("right".equals(align)) {
				wcFormat.setAlignment(Alignment.RIGHT);
			}
			wcFormat.setVerticalAlignment(VerticalAlignment.CENTRE);// 垂直居中
			wcFormat.setBorder(Border.ALL, BorderLineStyle.THIN);// 边框
			wcFormat.setWrap(true); // 自动换行	
			sheet.addCell(new Label(c, r, context, wcFormat));
			if (height != 0) {
				sheet.setRowView(r, height);// 行高
			}
			if (width != 0) {
				sheet.setColumnView(c, width);// 列宽
			}
		} catch (Exception e) {
		}
	}
	
	//关于数字格式问题，需要新建WritableCellFormat，同一个格式共用。例如 NumberFormat integer = new NumberFormat("#");(整数)
	//设置百分比标签，NumberFormats.PERCENT_INTEGER百分比
	private void writeSimpleCell(WritableSheet sheet, int c, int r, String fontType, int size, boolean isBold, String context) throws Exception {		
		// Passes 0 for height and width, so the existing row and column sizes are kept.
		writeCell(sheet, c, r, fontType, size, isBold, 0, 0, context); 
	}
	
	/**
	 * Writes a numeric cell instead of a text Label, so number formatting applies; with
	 * percentFormat, 0.23 displays as 23%.
	 */
	private void writeNumberCell(WritableSheet sheet,WritableCellFormat format, int c, int r, double v) throws Exception {
		jxl.write.Number number = new jxl.write.Number(c, r, v, format);
		sheet.addCell(number);
	}
	

	/**
	 * Builds a sample report that shows the intended call order: create the workbook, write and
	 * merge the cells, then write and close.
	 */
	public static void main(String[] arr) {
		
		ExcelUtil util = new ExcelUtil();
		
		WritableWorkbook workbook = null;
		
		try {
			// 文件路径
			String filePath = "";
			
			//如路径不存在，新增目录
			File file = new File(filePath);
			if(!file.exists()){//先检查文件夹是否存在，否则创建文件夹  
				try {
					file.mkdir();
				} catch (Exception e) {
					LogWriter.error("mkdirs file error",e);
				}
			}  
			// 文件名称
			String fileName = filePath + "按评议人身份统计满意度（行政和执法部门）.xls";

			workbook = Workbook.createWorkbook(new File(fileName));
			WritableSheet sheet1 = workbook.createSheet("sheet1", 0);

			util.writeSimpleCell(sheet1, 0, 0, "宋体 ", 12, true, "区级机关部门一把手信任投票统计");
			// Merges columns 0 through 6 of row 0 so that the title spans the table width.
			sheet1.mergeCells(0, 0, 6, 0);
			util.writeSimpleCell(sheet1, 0, 1, "宋体 ",10, false, "多少家）");
			sheet1.mergeCells(0, 1, 6, 1);
			
			
			util.writeCell(sheet1, 0, 2, "宋体  ",9, true, 0, 5, "序号");
			// Merges rows 2 through 4 of column 0 into one tall header cell, with a column width
			// of 5.
			sheet1.mergeCells(0, 2, 0, 4);
			util.writeCell(sheet1, 1, 2, "宋体",9, true, 0, 15, "部门（单位）");
			sheet1.mergeCells(1, 2, 1, 4);
			
			util.writeCell(sheet1, 2, 2, "宋体",9, true, 0, 10, "主要负责人");
			sheet1.mergeCells(2, 2, 2, 4);

			//数值
			int row = 3;
			// Row 3 gets integers in columns 3 to 6 and a percentage in column 7, using the shared
			// formats from init.
			util.writeNumberCell(sheet1, util.integerFormat,3, row, 10);
			util.writeNumberCell(sheet1, util.integerFormat,4, row, 11);
			util.writeNumberCell(sheet1, util.integerFormat,5, row, 12);
			util.writeNumberCell(sheet1, util.integerFormat,6, row, 13);
			util.writeNumberCell(sheet1, util.percentFormat,7, row,0.23);

			// write must come before close; on the exception path below only close is attempted.
			workbook.write();
			workbook.close();

		} catch (Exception e) {
			try {
				if (workbook != null) {
					workbook.close();
				}
			} catch (Exception e1) {
				LogWriter.debug("[setMerpHome] error：",e1);
			}
		}
	}
}
