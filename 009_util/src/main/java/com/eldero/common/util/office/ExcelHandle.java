/*
 * Wraps EasyExcel to read the sheets of a workbook as string arrays, maps, cell lists or beans of
 * T, and to rewrite a workbook with one sheet replaced, renamed or removed. A handle made from a
 * File gets a reader builder and a writer builder on that file. A handle made from a stream gets
 * only a reader builder, so the write methods need a file-backed handle. Each read builds a fresh
 * reader, runs it over the chosen sheet with the current SheetListener, and takes the collected
 * rows from that listener. The listener lives in a field and is reused once set, so what a call
 * returns depends on which listener an earlier call or registerReadListener left there.
 */
package com.eldero.common.util.office;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.read.builder.ExcelReaderBuilder;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.office.excellistener.DefaultBeanListener;
import com.eldero.common.util.office.excellistener.DefaultMapListener;
import com.eldero.common.util.office.excellistener.SheetListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * excel 流操作
 * 特定的excel列对应特定的对象类型
 * 单个sheet读取
 * 
 * xlsx格式读取
 * 
 * <标头，值>
 *  
 * 使用方法：
 * 1.建立对象类型，指定属性字段对应excel列
 * @ExcelProperty(value = "商品名称", index = 0)
 * 2.指定属性字段读取
 * 
 * 
 *
 * @param <T> 什么对象类型，就填什么
 */
@SuppressWarnings("deprecation")
public class ExcelHandle<T> {

	private static final Integer DEFAULT_SHEET_INDEX = 0;

	private static final Boolean DEFAULT_NEED_HEAD = true;

	private static final Boolean DEFAULT_CLEAR_EXISTING = true;

	private ExcelReaderBuilder readerBuilder = null;

	private ExcelWriterBuilder writerBuilder = null;

	private SheetListener<T> listener = null;

	public static <T> ExcelHandle<T> getInstance(InputStream inputStream) {
		return new ExcelHandle<T>(inputStream);
	}

	public static <T> ExcelHandle<T> getInstance(String pathname) {
		return getInstance(new File(pathname));
	}

	public static <T> ExcelHandle<T> getInstance(File file) {
		return new ExcelHandle<T>(file);
	}

	private ExcelHandle(File file) {
		this.readerBuilder = EasyExcel.read(file);
		this.writerBuilder = EasyExcel.write(file);
	}

	private ExcelHandle(InputStream inputStream) {
		this.readerBuilder = EasyExcel.read(inputStream);
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener 一个对象类型的监听器
	 */
	public void registerReadListener(SheetListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * 读取 默认sheet 一个sheet一般用来界定一个汇总 eg:差异北京汇总地市级、乡镇级，差异江西汇总省级，这两个汇总都放在一个sheet里
	 * 
	 * @return
	 */
	public List<String[]> readExcel() {
		return readExcel(DEFAULT_SHEET_INDEX);
	}

	/**
	 * 读取
	 * 
	 * @param sheetIndex sheet号，从0开始
	 * @return 一个sheet的汇总数据
	 */
	public List<String[]> readExcel(int sheetIndex) {
		// When no listener is set, a map listener is created and kept in the field for later
		// calls.
		if (listener == null) {
			listener = new DefaultMapListener<T>();
		}
		List<String[]> rows = new ArrayList<String[]>();
		ReadSheet sheet = EasyExcel.readSheet(sheetIndex).registerReadListener(listener).build();
		ExcelReader reader = null;
		try {
			reader = this.readerBuilder.build();
			reader.read(sheet);
			rows = listener.getArrayData();
		} finally {
			closeReader(reader);
		}
		return rows;
	}

	/**
	 * 读取 默认sheet 通过自定义listener接口监听
	 * 
	 * @param head
	 * @return
	 */
	public List<T> readExcel(Class<T> head) {
		return readExcel(DEFAULT_SHEET_INDEX, head);
	}

	/**
	 * 读取 通过自定义listener接口监听
	 * 
	 * @param head
	 * @return
	 */
	public List<T> readExcel(int sheetIndex, Class<T> head) {
		List<T> rows = new ArrayList<T>();
		// If an earlier call left a DefaultMapListener in the field, that listener is used here
		// instead of a bean listener.
		if (listener == null) {
			listener = new DefaultBeanListener<T>();
		}
		ReadSheet sheet = EasyExcel.readSheet(sheetIndex).head(head).registerReadListener(listener).build();
		ExcelReader reader = null;
		try {
			reader = this.readerBuilder.build();
			reader.read(sheet);
			rows = (List<T>) listener.getData();
		} finally {
			closeReader(reader);
		}
		return rows;
	}

	/**
	 * 读取默认sheet
	 * 
	 * @param pathname
	 * @return List<Map<String, String>> list中的 map代表一行数据;key为excel中带有的头标题
	 */
	public List<Map<String, String>> readExcelToMap(String pathname) {
		return readExcelToMap(DEFAULT_SHEET_INDEX);
	}

	/**
	 * 读取sheet
	 * 
	 * @param sheetIndex sheet号，从0开始
	 * @return List<Map<String, String>> list中的 map代表一行数据;key为excel中带有的头标题
	 */
	public List<Map<String, String>> readExcelToMap(int sheetIndex) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (listener == null) {
			listener = new DefaultMapListener<T>();
		}
		ReadSheet sheet = EasyExcel.readSheet(sheetIndex).registerReadListener(listener).build();
		ExcelReader reader = null;
		try {
			reader = this.readerBuilder.build();
			reader.read(sheet);
			rows = (List<Map<String, String>>) listener.getData();
		} finally {
			closeReader(reader);
		}
		return rows;
	}

	/**
	 * 读取sheet
	 * 
	 * @param sheetIndex sheet号，从0开始
	 * @return List<List<Object>> 二维数组 
	 */
	public List<List<Object>> readExcelToList(int sheetIndex) {
		List<List<Object>> listData = new ArrayList<List<Object>>();
		// This method always replaces the field with a new DefaultMapListener, discarding any
		// listener registered before.
		listener = new DefaultMapListener<T>();
		ReadSheet sheet = EasyExcel.readSheet(sheetIndex).registerReadListener(listener).build();
		ExcelReader reader = null;
		try {
			reader = this.readerBuilder.build();
			reader.read(sheet);
			listData = listener.getListData();
		} finally {
			closeReader(reader);
		}
		return listData;
	}

	/**
	 * 读整个工作book，不推荐
	 * 
	 * @param head
	 */
	public List<T> readAllExcel(Class<T> head) {
		// Every sheet shares one listener, so getData returns the rows of all sheets in a single
		// list.
		List<T> rows = new ArrayList<T>();
		if (listener == null) {
			listener = new DefaultBeanListener<T>();
		}
		ExcelReader reader = null;
		try {
			reader = this.readerBuilder.build();
			List<ReadSheet> allSheets = new ArrayList<ReadSheet>();
			for (ReadSheet rs : reader.excelExecutor().sheetList()) {
				allSheets.add(EasyExcel.readSheet(rs.getSheetNo()).head(head).registerReadListener(listener).build());
			}
			reader.read(allSheets);
			rows = (List<T>) listener.getData();
		} finally {
			closeReader(reader);
		}
		return rows;
	}

	/**
	 * 读整个工作book，不推荐
	 * 
	 * @return
	 */
	public Map<String, List<String[]>> readAllExcel() {
		Map<String, List<String[]>> allDatas = new HashMap<String, List<String[]>>();
		ExcelReader reader = null;
		try {
			reader = this.readerBuilder.build();
			// Each sheet is read through this one reader, so a stream-backed handle is consumed
			// only once.
			for (ReadSheet sheet : new ArrayList<ReadSheet>(reader.excelExecutor().sheetList())) {
				// An existing listener gets init() before each sheet, while a newly created one
				// starts fresh. Its array data is then stored under that sheet's name.
				if (this.listener != null) {
					this.listener.init();
				} else {
					this.listener = new DefaultMapListener<T>();
				}
				reader.read(EasyExcel.readSheet(sheet.getSheetNo()).registerReadListener(this.listener).build());
				allDatas.put(sheet.getSheetName(), this.listener.getArrayData());
			}
		} finally {
			closeReader(reader);
		}
		return allDatas;
	}

	/**
	 * 读整个工作book，不推荐
	 * 
	 * @return
	 */
	public Map<String, List<Map<String, String>>> readAllExcelToMap() {
		ExcelReader reader = null;
		Map<String, List<Map<String, String>>> allDatas = new HashMap<String, List<Map<String, String>>>();
		try {
			reader = this.readerBuilder.build();
			// Each sheet goes through readExcelToMap, which builds and finishes its own reader,
			// after init() is called on any existing listener.
			getSheetList().forEach(sheet -> {
				if (this.listener != null) {
					this.listener.init();
				}
				allDatas.put(sheet.getSheetName(), readExcelToMap(sheet.getSheetNo()));
			});
		} finally {
			closeReader(reader);
		}
		return allDatas;
	}

	/**
	 * 写数据 默认Excel0 自定义bean类
	 * 
	 * @param dataList
	 * @param head
	 * @throws Exception
	 */
	public void writeExcel(List<T> dataList, Class<T> head) throws Exception {
		writeExcel(dataList, head, DEFAULT_CLEAR_EXISTING);
	}

	/**
	 * 写数据，若Excel中已有的话，覆盖掉，否则就添加进去 默认Excel0 自定义bean类
	 * 
	 * @param dataList 若dataList为空，则表示不更新某一sheet数据
	 * @param head
	 * @param cover    是否在现有Excel0 中更新
	 * @throws Exception
	 */
	public void writeExcel(List<T> dataList, Class<T> head, boolean cover) throws Exception {
		writeExcel(dataList, head, cover, DEFAULT_SHEET_INDEX);
	}

	/**
	 * 写数据，若Excel中已有的话，覆盖掉，否则就添加进去 默认Excel0 自定义bean类
	 * 
	 * @param dataList 若dataList为空，则表示不更新某一sheet数据
	 * @param head
	 * @param cover    是否在现有Excel0 中更新
	 * @param needHead 是否需要标头
	 * @throws Exception
	 */
	public void writeExcel(List<T> dataList, Class<T> head, boolean cover, boolean needHead) throws Exception {
		writeExcel(dataList, head, DEFAULT_SHEET_INDEX, null, needHead, cover);
	}

	/**
	 * 写数据 自定义bean类
	 * 
	 * @param dataList 若dataList为空，则表示不更新某一sheet数据
	 * @param head
	 * @param cover    是否在现有Excel0 中更新
	 * @param sheetNo  sheet号
	 * @throws Exception
	 */
	public void writeExcel(List<T> dataList, Class<T> head, boolean cover, Integer sheetNo) throws Exception {
		writeExcel(dataList, head, sheetNo, null, DEFAULT_NEED_HEAD, cover);
	}

	/**
	 * 
	 * @param dataList   若dataList为空，则表示不更新某一sheet数据
	 * @param head       自定义bean类无head类直接填null
	 * @param cover      是否在现有Excel0 中更新
	 * @param sheetNo    sheet号
	 * @param sheetName  sheet名
	 * @param needHead   是否需要标头
	 * @throws Exception 
	 */
	public void writeExcel(List<T> dataList, Class<T> head, Integer sheetNo, String sheetName, boolean needHead, boolean cover) throws Exception {
		// A null list counts as empty, which lets modifySheetName rename a sheet without adding
		// rows.
		if (dataList == null) {
			dataList = new ArrayList<T>();
		}
		ExcelReader reader = null;
		ExcelWriter writer = null;
		try {
			List<ReadSheet> oldSheetList = new ArrayList<ReadSheet>();
			reader = this.readerBuilder.build();
			oldSheetList.addAll(reader.excelExecutor().sheetList());		
			// A name already used by a different sheet number raises an exception. Keeping the
			// target sheet's own name passes the check.
			if(StringUtil.isNotEmpty(sheetName) && !isSheetNameUnique(sheetNo, sheetName, oldSheetList)) {
				throw new Exception("sheet名不能重复");
			}
			int sheetNums = oldSheetList.size();		
			Map<Integer, List<List<Object>>> oldSheetMap = new HashMap<Integer, List<List<Object>>>();
			// With no name given and an existing target index, the sheet keeps its old name.
			if (StringUtil.isEmpty(sheetName) && sheetNo.intValue() < sheetNums) {
				sheetName = oldSheetList.get(sheetNo.intValue()).getSheetName();
			}
			List<T> nowSheetList = new ArrayList<T>();		
			//先读原来sheet数据，待写重新写进文件，特定sheet数据更新
			for(int i =0; i < sheetNums; i++) {
				if(i == sheetNo.intValue()) {
					// The target sheet is read as beans of head (always with a fresh bean
					// listener); every other sheet is read as raw cell lists.
					registerReadListener(new DefaultBeanListener<T>());
					nowSheetList = readExcel(sheetNo, head);
					continue;
				}
				registerReadListener(new DefaultMapListener<T>());					
				List<List<Object>> oldSheetData = readExcelToList(i);
				// Sheets with no rows are put into the map as empty lists, so only the target
				// sheet is missing from it.
				if(oldSheetData == null || oldSheetData.size() <= 0) {
					oldSheetMap.put(i, new ArrayList<List<Object>>());
				}else {
					oldSheetMap.put(i, oldSheetData);
				}
			}			
			writer = this.writerBuilder.build();
			//先写数据内容，写sheet名
			boolean needWriteSpecialSheet = true;
			for(int i = 0; i < sheetNums; i++) {
				List<List<Object>> oldSheetDataList = oldSheetMap.get(i);
				// Only the target index is absent from the map, so this branch writes the target
				// sheet in its original position.
				if(oldSheetDataList == null) {
					writeSheet(nowSheetList, dataList, sheetNo, sheetName, needHead, cover, head, writer);
					needWriteSpecialSheet = false;
				}else {
					WriteSheet writeSheet = EasyExcel.writerSheet(i, oldSheetList.get(i).getSheetName()).needHead(DEFAULT_NEED_HEAD).build();
					writer.write(oldSheetDataList, writeSheet);
				}
			}		
			// If sheetNo is at or beyond the current sheet count, the loop never reached it. The
			// sheet is then written after the rewritten existing sheets: with 2 sheets and sheetNo
			// 5, sheets 0 and 1 are written, then sheet 5.
			if(needWriteSpecialSheet) {
				writeSheet(nowSheetList, dataList, sheetNo, sheetName, needHead, cover, head, writer);
			}
		} finally {
			closeWriter(writer);
			closeReader(reader);
		}

	}

	/**
	 * 修改特定sheet名
	 * 
	 * @param head
	 * @throws Exception 
	 */
	public void modifySheetName(Class<T> head, int sheetNo, String sheetName) throws Exception {
		// Null data with cover true keeps the sheet's current rows and only changes its name.
		writeExcel(null, head, sheetNo, sheetName, DEFAULT_NEED_HEAD, DEFAULT_CLEAR_EXISTING);
	}

	/**
	 * 删除某一sheet
	 * 
	 * @param sheetNo
	 */
	public void deleteSheet(int sheetNo) {
		ExcelWriter writer = null;
		try {
			registerReadListener(new DefaultMapListener<T>());			
			List<ReadSheet> readSheetList = getSheetList();
			int sheetNums = readSheetList.size();			
			List<List<List<Object>>> datasList = new ArrayList<List<List<Object>>>();
			for(int i = 0; i < sheetNums; i++) {
				List<List<Object>> sheetData = null;
				// The deleted sheet's slot holds null, so list positions still match sheet
				// numbers.
				if(i != sheetNo) {
					sheetData = readExcelToList(i);
				}
				datasList.add(sheetData);
			}					
			writer = this.writerBuilder.build();
			for(int j = 0; j < sheetNums; j++) {
				if(j == sheetNo) {
					continue;
				}
				// The remaining sheets keep their original numbers: deleting sheet 1 of 3 writes
				// sheets 0 and 2.
				WriteSheet writeSheet = EasyExcel.writerSheet(j, readSheetList.get(j).getSheetName()).needHead(DEFAULT_NEED_HEAD).build();
				writer.write(datasList.get(j), writeSheet);
			}
		} finally {
			closeWriter(writer);
		}
	}

	/**
	 * 添加模板
	 * 
	 * @param head
	 * @param template
	 */
	public void save(Class<T> head, File template) {
		writeSave(null, head, template, null);
	}

	/**
	 * 添加模板
	 * 
	 * @param head
	 * @param template
	 * @param sheetNo
	 */
	public void writeSave(List<T> dataList, Class<T> head, File template, Integer sheetNo) {
		// Writes using the given file as a template, with head applied to the writer and no header
		// row. A null sheetNo uses the builder's default sheet.
		ExcelWriterBuilder writeWorkbookBuilder = this.writerBuilder.head(head).withTemplate(template);
		ExcelWriterSheetBuilder build = null;
		if (sheetNo != null) {
			build = writeWorkbookBuilder.sheet(sheetNo);
		} else {
			build = writeWorkbookBuilder.sheet();
		}
		build.needHead(false).doWrite(dataList);
	}
	
	
	/**
	 * 校验sheet名是否能改
	 * @param sheetNo
	 * @param sheetName
	 * @param readSheetList
	 * @return
	 */
	private boolean isSheetNameUnique(int sheetNo, String sheetName, List<ReadSheet> readSheetList) {
		boolean unique = true;
		for(ReadSheet rs : readSheetList) {
			if(sheetName.equals(rs.getSheetName())) {
				// A match on the target sheet's own number does not count as a clash.
				if(sheetNo == rs.getSheetNo()) {
					continue;
				}
				unique = false;
				break;
			}
		}
		return unique;
	}

	/**
	 * sheetlist
	 * 
	 * @return
	 */
	private List<ReadSheet> getSheetList() {
		ExcelReader reader = null;
		List<ReadSheet> sheetList = new ArrayList<ReadSheet>();
		try {
			// Builds and finishes a separate reader just to list the sheets.
			reader = this.readerBuilder.build();
			sheetList = reader.excelExecutor().sheetList();
			return sheetList;
		} finally {
			closeReader(reader);
		}
	}

	/**
	 * 写单sheet
	 * 
	 * @param oldSheetList
	 * @param dataList
	 * @param sheetNo
	 * @param sheetName
	 * @param needHead
	 * @param cover
	 * @param head
	 * @param writer
	 */
	private void writeSheet(List<T> oldSheetList, List<T> dataList, int sheetNo, String sheetName, boolean needHead,
			boolean cover, Class<T> head, ExcelWriter writer) {
		// cover true appends the new rows after the existing ones, and false replaces them. For a
		// sheet with 3 rows and 2 new rows, true writes 5 rows and false writes 2. The default
		// DEFAULT_CLEAR_EXISTING is true, so the default appends.
		if (cover) {
			oldSheetList.addAll(dataList);
		} else {
			oldSheetList.clear();
			oldSheetList.addAll(dataList);
		}
		WriteSheet writeSheet = EasyExcel.writerSheet(sheetNo, sheetName).needHead(needHead).head(head).build();
		writer.write(oldSheetList, writeSheet);
	}

	private void closeReader(ExcelReader reader) {
		// A reader or writer that was never built stays null and is skipped.
		if (reader != null) {
			reader.finish();
		}
	}

	private void closeWriter(ExcelWriter writer) {
		if (writer != null) {
			writer.finish();
		}
	}

}
