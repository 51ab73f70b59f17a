/*
 * Reads and writes spreadsheet workbooks through Apache POI. Readers open a workbook from a path
 * or stream, turn each row into strings via readRow, and return either raw string arrays per sheet
 * or maps keyed by the texts of a sheet's first row. Writers load the existing file when there is
 * one (or build a new workbook), rebuild or append to the target sheets, fill rows through
 * fillRow, copy each merged region's top-left value into every cell it covers, then overwrite the
 * file at the same path. Each method opens and closes its own workbook and streams, and the static
 * logger is the only shared state.
 */
package com.eldero.common.util.office;

import com.eldero.common.util.CollectionUtil;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Excel操作实现
 *
 */
class ExcelServiceImpl implements ExcelService {

	private static Log logger = LogFactory.getInstance(ExcelServiceImpl.class);

	@Override
	public List<Map<String, String>> readExcel(File file) {
		// A null file yields null rather than an empty list.
		if (file == null) {
			return null;
		}
		return readExcel(file.getAbsolutePath());
	}

	@Override
	public List<Map<String, String>> readExcel(String excelPath) {
		Workbook wb = null;
		List<Map<String, String>> list = new ArrayList<>();
		try {
			// Only the first sheet is read, and any other sheets are ignored.
			wb = WorkbookFactory.create(FileUtil.safeInstance(excelPath));
			Sheet sheet = wb.getSheetAt(0);
			int lastRowNum = sheet.getLastRowNum();
			// Row 0 supplies the map keys; cells past the last header cell have no key and are left
			// out, and duplicate header texts make later columns overwrite earlier ones.
			List<String> row = this.readRow(sheet, 0);
			// Data rows start at 1 because row 0 holds the header, and getLastRowNum is an
			// inclusive index, hence the <=.
			for (int rowNum = 1; rowNum <= lastRowNum; rowNum++) {
				List<String> cells = readRow(sheet, rowNum);
				if (CollectionUtil.isNotEmpty(cells)) {
					Map<String, String> map = new HashMap<>();
					// Bounding by both sizes drops cells beyond the header and leaves missing keys
					// absent rather than mapped to "". Example: header [a,b,c] with row [1] gives
					// {a=1}, and header [a] with row [1,2] also gives {a=1}.
					for (int i = 0; i < cells.size() && i < row.size(); i++) {
						map.put(row.get(i), cells.get(i));
					}
					list.add(map);
				}
			}
		} catch (IOException e) {
			logger.error("readExcel Error", e);
			// On a read failure the caller gets null, not the rows collected so far.
			list = null;
		} finally {
			if (wb != null) {
				try {
					// Closing in finally frees the workbook on both success and failure. A failed
					// close is only logged, without its exception, and does not change the result.
					wb.close();
				} catch (IOException ex) {
					logger.error("excel close Error");
				}
			}
		}
		return list;
	}

	/**
	 * 读取一行数据
	 *
	 * @param sheet 当前读取的sheet
	 * @param i     行号
	 * @return 数据行
	 */
	private List<String> readRow(Sheet sheet, int i) {
		// getRow returns null for a row that holds no data in the file, which becomes an empty
		// list here.
		Row row = sheet.getRow(i);
		if (null == row) {
			return new ArrayList<>(0);
		}
		// getLastCellNum is one past the last cell index, or -1 when the row has no cells, so it
		// serves as the column count. Example: cells at 0 and 2 give 3, so j runs 0..2 and the gap
		// at 1 becomes "".
		short minColIx = row.getLastCellNum();
		if (minColIx < 0) {
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<>(minColIx);
		for (int j = 0; j < minColIx; j++) {
			Cell cell = row.getCell(j);
			if (cell == null) {
				// Gaps become "" so each value stays at the position of its header column.
				list.add("");
				continue;
			}
			Object value;
			CellType cellType = cell.getCellType();
			// Every value is turned into text with toString. Numbers come out as double text (5
			// becomes "5.0", dates appear as serial numbers), formulas give their formula text
			// rather than the result, and error cells give their code. STRING falls to the default
			// branch.
			switch (cellType) {
				case NUMERIC:
					value = cell.getNumericCellValue();
					break;
				case BOOLEAN:
					value = cell.getBooleanCellValue();
					break;
				case FORMULA:
					value = cell.getCellFormula();
					break;
				case BLANK:
					value = "";
					break;
				case ERROR:
					value = cell.getErrorCellValue();
					break;
				default:
					value = cell.getStringCellValue();
			}
			list.add(value.toString());
		}
		return list;
	}

	@Override
	public Map<String, List<String[]>> readAllExcel(String excelpath) {
		// The path overload owns the stream it opens and closes it quietly in finally. Any
		// exception is logged and yields null.
		Map<String, List<String[]>> list = null;
		FileInputStream in = null;
		try {
			in = FileUtil.safeInstanceInputStream(excelpath);
			list = this.readAllExcel(in);
		} catch (Exception e) {
			logger.error("readAllExcel Error", e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		return list;
	}

	@Override
	public Map<String, List<String[]>> readAllExcel(InputStream in) {
		Workbook wb = null;
		// Because this is a HashMap, the order of the returned sheets does not follow workbook
		// order. On an IOException, the sheets read so far are returned.
		Map<String, List<String[]>> wbMap = new HashMap<>();
		try {
			wb = WorkbookFactory.create(in);
			int sheetCount = wb.getNumberOfSheets();
			for (int sn = 0; sn < sheetCount; sn++) {
				Sheet sheet = wb.getSheetAt(sn);
				String sheetName = sheet.getSheetName();
				int lastRowNum = sheet.getLastRowNum();
				List<String[]> list = new ArrayList<>(16);
				// The zero-length array lets toArray size each row. Unlike readExcel, every row is
				// kept, including the header and empty rows as empty arrays, so a list index
				// equals the sheet row number.
				String[] array = new String[0];
				for (int rowNum = 0; rowNum <= lastRowNum; rowNum++) {
					list.add(this.readRow(sheet, rowNum).toArray(array));
				}
				wbMap.put(sheetName, list);
			}
		} catch (IOException e) {
			logger.error("readAllExcel Error", e);
		} finally {
			if (wb != null) {
				try {
					wb.close();
				} catch (IOException ex) {
					logger.error("excel close Error");
				}
			}
		}
		return wbMap;
	}

	@Override
	public Map<String, List<Map<String, String>>> readAllExcelToMap(String excelpath) {
		// Behaves like the readAllExcel path overload: failures are logged and give null, and the
		// stream is closed quietly.
		Map<String, List<Map<String, String>>> list = null;
		FileInputStream in = null;
		try {
			in = FileUtil.safeInstanceInputStream(excelpath);
			list = this.readAllExcelToMap(in);
		} catch (Exception e) {
			logger.error("readAllExcelToMap Error", e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		return list;
	}

	@Override
	public Map<String, List<Map<String, String>>> readAllExcelToMap(InputStream in) {
		Workbook wb = null;
		Map<String, List<Map<String, String>>> wbMap = new HashMap<>();
		try {
			wb = WorkbookFactory.create(in);
			int sheetCount = wb.getNumberOfSheets();
			for (int sn = 0; sn < sheetCount; sn++) {
				List<Map<String, String>> list = new ArrayList<>();
				Sheet sheet = wb.getSheetAt(sn);
				String sheetName = sheet.getSheetName();
				int lastRowNum = sheet.getLastRowNum();
				// Each sheet uses its own row 0 as keys, with the same trimming rules as
				// readExcel.
				List<String> row = this.readRow(sheet, 0);
				for (int rowNum = 1; rowNum <= lastRowNum; rowNum++) {
					List<String> cells = readRow(sheet, rowNum);
					if (CollectionUtil.isNotEmpty(cells)) {
						Map<String, String> map = new HashMap<>();
						for (int i = 0; i < cells.size() && i < row.size(); i++) {
							map.put(row.get(i), cells.get(i));
						}
						list.add(map);
					}
				}
				wbMap.put(sheetName, list);
			}
		} catch (IOException e) {
			logger.error("readAllExcelToMap Error", e);
		} finally {
			if (wb != null) {
				try {
					wb.close();
				} catch (IOException ex) {
					logger.error("excel close Error");
				}
			}
		}
		return wbMap;
	}

	@Override
	public void writeExcel(String excelPath, List<List<String>> contentLines) {
		// All writeExcel overloads funnel into the four-argument form, defaulting append to false
		// and merges to null.
		this.writeExcel(excelPath, contentLines, false);
	}

	@Override
	public void writeExcel(String excelPath, List<List<String>> contentLines, boolean append) {
		this.writeExcel(excelPath, contentLines, null, append);
	}

	@Override
	public void writeExcel(String excelPath, List<List<String>> contentLines, List<CellRangeAddress> cellRangeAddressList) {
		this.writeExcel(excelPath, contentLines, cellRangeAddressList, false);
	}

	@Override
	public void writeExcel(String excelPath, List<List<String>> contentLines, List<CellRangeAddress> cellRangeAddressList, boolean append) {
		File excelFile = FileUtil.safeInstance(excelPath);
		FileInputStream in = null;
		FileOutputStream out = null;
		Workbook wb = null;
		try {
			Sheet sheet;
			// create(true) builds an XSSF (.xlsx) workbook. An existing file is opened with a null
			// password.
			if (!excelFile.exists()) {
				wb = WorkbookFactory.create(true);
				sheet = wb.createSheet("Sheet1");
			} else {
				in = FileUtil.safeInstanceInputStream(excelPath);
				wb = WorkbookFactory.create(in, null);
				sheet = wb.getSheetAt(0);
				// Without append, the first sheet is removed and recreated under the same name,
				// then moved back to index 0. This clears its content while keeping its name, its
				// position and the other sheets.
				if (!append) {
					String sheetName = sheet.getSheetName();
					wb.removeSheetAt(0);
					sheet = wb.createSheet(sheetName);
					wb.setSheetOrder(sheetName, 0);
				}
			}
			AtomicInteger rowNo;
			// Appending starts just after the last used row. Example: last row 4 means new lines
			// land at 5, 6 and so on.
			if (append) {
				int lastRowNum = sheet.getLastRowNum();
				rowNo = new AtomicInteger(lastRowNum + 1);
			} else {
				rowNo = new AtomicInteger(0);
			}
			for (List<String> contentLine : contentLines) {
				Row row = sheet.createRow(rowNo.getAndIncrement());
				fillRow(row, contentLine);
			}
			// Ranges use absolute sheet row and column indices, not offsets into contentLines.
			// Every covered row and cell must already exist, because getRow and getCell results
			// are used directly, and the top-left cell must hold text.
			if (cellRangeAddressList != null) {
				for (CellRangeAddress cellRangeAddress : cellRangeAddressList) {
					sheet.addMergedRegion(cellRangeAddress);
					int first_row = cellRangeAddress.getFirstRow();
					int last_row = cellRangeAddress.getLastRow();
					int first_column = cellRangeAddress.getFirstColumn();
					int last_column = cellRangeAddress.getLastColumn();
					String v = sheet.getRow(first_row).getCell(first_column).getStringCellValue();
					for (int i = first_row; i <= last_row; i++) {
						for (int j = first_column; j <= last_column; j++) {
							sheet.getRow(i).getCell(j).setCellValue(v);
						}
					}
				}
			}
			// The same path that was read is overwritten only after the whole workbook is built in
			// memory.
			out = FileUtil.safeInstanceOutputStream(excelPath);
			wb.write(out);
			out.flush();
		} catch (FileNotFoundException e) {
			logger.error("write excel error, excel file not exist." + e);
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			logger.error("write excel error, excel file io exception." + e);
			throw new UncheckedIOException(e);
		} finally {
			// Each close has its own try, so one failure cannot skip the others.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (wb != null) {
					wb.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void writeAllExcel(String excelPath, String[] sheetNames, Map<String, List<String[]>> dataMap) {
		this.writeAllExcel(excelPath, sheetNames, dataMap, null);
	}

	@Override
	public void writeAllExcel(String excelPath, String[] sheetNames, Map<String, List<String[]>> dataMap, Map<String, List<CellRangeAddress>> sheetCellRangeAddressMap) {
		File excelFile = FileUtil.safeInstance(excelPath);
		FileInputStream in = null;
		FileOutputStream out = null;
		Workbook wb = null;
		try {
			if (!excelFile.exists()) {
				wb = WorkbookFactory.create(true);
				// A new workbook gets its sheets in sheetNames order. Duplicate names in
				// sheetNames are not filtered here.
				for (String sheetName : sheetNames) {
					wb.createSheet(sheetName);
				}
			} else {
				in = FileUtil.safeInstanceInputStream(excelPath);
				wb = WorkbookFactory.create(in, null);
				// All indices are taken before any change. The LinkedHashMap keeps sheetNames
				// order and merges duplicate names. An index of -1 means the sheet is absent, so
				// it is appended at the end. An existing sheet is removed, recreated and moved
				// back to its old index, so the recorded indices of later entries stay valid.
				Map<String, Integer> sheetIndexMap = new LinkedHashMap<>(sheetNames.length);
				for (String sheetName : sheetNames) {
					int sheetIndex = wb.getSheetIndex(sheetName);
					sheetIndexMap.put(sheetName, sheetIndex);
				}
				for (Map.Entry<String, Integer> sheetIndexEntry : sheetIndexMap.entrySet()) {
					if (NumberUtil.equals(sheetIndexEntry.getValue(), Integer.valueOf(-1))) {
						wb.createSheet(sheetIndexEntry.getKey());
					} else {
						wb.removeSheetAt(sheetIndexEntry.getValue());
						wb.createSheet(sheetIndexEntry.getKey());
						wb.setSheetOrder(sheetIndexEntry.getKey(), sheetIndexEntry.getValue());
					}
				}
			}
			// Every name must have a list in dataMap, and each sheet is written from row 0. When
			// merges are given, every sheet name needs a list there as well.
			for (String sheetName : sheetNames) {
				AtomicInteger rowNo = new AtomicInteger(0);
				List<String[]> contentLines = dataMap.get(sheetName);
				Sheet sheet = wb.getSheet(sheetName);
				for (String[] contentLine : contentLines) {
					Row row = sheet.createRow(rowNo.getAndIncrement());
					fillRow(row, contentLine);
				}
				if (sheetCellRangeAddressMap != null) {
					List<CellRangeAddress> cellRangeAddressList = sheetCellRangeAddressMap.get(sheetName);
					for (CellRangeAddress cellRangeAddress : cellRangeAddressList) {
						sheet.addMergedRegion(cellRangeAddress);
						int first_row = cellRangeAddress.getFirstRow();
						int last_row = cellRangeAddress.getLastRow();
						int first_column = cellRangeAddress.getFirstColumn();
						int last_column = cellRangeAddress.getLastColumn();
						String v = sheet.getRow(first_row).getCell(first_column).getStringCellValue();
						for (int i = first_row; i <= last_row; i++) {
							for (int j = first_column; j <= last_column; j++) {
								sheet.getRow(i).getCell(j).setCellValue(v);
							}
						}
					}
				}
			}
			// The target file is overwritten only once every sheet has been built.
			out = FileUtil.safeInstanceOutputStream(excelPath);
			wb.write(out);
			out.flush();
		} catch (FileNotFoundException e) {
			logger.error("write excel error, excel file not exist." + e);
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			logger.error("write excel error, excel file io exception." + e);
			throw new UncheckedIOException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (wb != null) {
					wb.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * createCell replaces any cell at that index, and a new cell is already BLANK, so setBlank
	 * normally does not run. Every value is stored as a text cell, so "12" is written as text, not
	 * as a number.
	 */
	private void fillRow(Row row, List<String> contentLine) {
		for (int i = 0; i < contentLine.size(); i++) {
			Cell cell = row.createCell(i);
			if (CellType.BLANK != cell.getCellType()) {
				cell.setBlank();
			}
			cell.setCellValue(contentLine.get(i));
		}
	}

	/**
	 * Array twin of the list form, used by writeAllExcel, with the same text-only storage.
	 */
	private void fillRow(Row row, String[] contentLine) {
		for (int i = 0; i < contentLine.length; i++) {
			Cell cell = row.createCell(i);
			if (CellType.BLANK != cell.getCellType()) {
				cell.setBlank();
			}
			cell.setCellValue(contentLine[i]);
		}
	}

}
