/*
 * Writes spreadsheets into a temporary folder with several Excel helpers and reads them back: a
 * .xls writer with append, a POI .xls handle, an office helper for .xls and .xlsx with merged
 * cells, and an EasyExcel handle for beans and maps. The first written row serves as the header,
 * and map reads key each later row by those header names. No application start is needed, and the
 * TemporaryFolder rule deletes each test's files afterwards.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.excel.annotation.ExcelProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 写表再读回：004 ExcelUtil(jxl, POI追加)、004 ExcelHandle(POI .xls)、009 office.ExcelUtil(.xls/.xlsx, 合并单元格)、
 * 009 office.ExcelHandle(EasyExcel)
 */
public class ExcelReadWriteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each array is wrapped in a mutable ArrayList, so callers can add rows afterwards.
	 */
	private static List<List<String>> rows(String[]... rows) {
		List<List<String>> list = new ArrayList<List<String>>();
		for (String[] row : rows) {
			list.add(new ArrayList<String>(Arrays.asList(row)));
		}
		return list;
	}

	@Test
	public void jxlWriteAndPoiAppendXls() throws Exception {
		String path = new File(tmp.getRoot(), "a.xls").getPath();
		// The first write gets an unmodifiable list, so writeExcel must leave its input unchanged;
		// the call with true appends a row.
		ExcelUtil.writeExcel(path, Collections.unmodifiableList(rows(new String[] { "名称", "数量" }, new String[] { "苹果", "3" })));
		ExcelUtil.writeExcel(path, rows(new String[] { "梨", "5" }), true);
		List<Map<String, String>> read = ExcelUtil.readExcel(path);
		// The header row is not returned: two data rows remain, keyed by 名称 and 数量.
		assertEquals(2, read.size());
		assertEquals("梨", read.get(1).get("名称"));
		assertEquals("5", read.get(1).get("数量"));

		// appending below row 32767
		List<List<String>> big = rows(new String[] { "n" });
		// 32768 rows plus the header put the append past row 32767, the largest signed 16-bit
		// value.
		for (int i = 0; i < 32768; i++) {
			big.add(Collections.singletonList("r"));
		}
		String bigPath = new File(tmp.getRoot(), "big.xls").getPath();
		ExcelUtil.writeExcel(bigPath, big);
		ExcelUtil.writeExcel(bigPath, rows(new String[] { "last" }), true);
		read = ExcelUtil.readExcel(bigPath);
		assertEquals("last", read.get(read.size() - 1).get("n"));
	}

	@Test
	public void poiHandleSavesAndReadsXls() {
		ExcelHandle handle = new ExcelHandle();
		handle.setFileName(new File(tmp.getRoot(), "h.xls").getPath());
		handle.setSheetName("数据");
		String[][] data = { { "a", "b" }, { "1", "2" } };
		// saveExcel with true writes the whole sheet; readExcel returns every row, the header
		// included, as a string grid.
		assertEquals(true, handle.saveExcel(data, true));
		assertArrayEquals(data, handle.readExcel());
		// 只有一行的sheet照常读出，追加时这一行不被覆盖
		handle.saveExcel(new String[][] { { "h1", "h2" } }, true);
		assertArrayEquals(new String[][] { { "h1", "h2" } }, handle.readExcel());
		// false appends after the existing rows, so the single-row sheet gains x,y as its second
		// row.
		handle.saveExcel(new String[][] { { "x", "y" } }, false);
		assertArrayEquals(new String[][] { { "h1", "h2" }, { "x", "y" } }, handle.readExcel());
	}

	@Test
	public void officeUtilBothFormatsWithMergedRegion() throws Exception {
		String xlsx = new File(tmp.getRoot(), "o.xlsx").getPath();
		// The merged region spans row 1 across columns 0 and 1, and the read finds 合并 under v as
		// well.
		com.eldero.common.util.office.ExcelUtil.writeExcel(xlsx, rows(new String[] { "k", "v" }, new String[] { "合并", "" }),
				Collections.singletonList(new CellRangeAddress(1, 1, 0, 1)));
		List<Map<String, String>> read = com.eldero.common.util.office.ExcelUtil.readExcel(xlsx);
		assertEquals("合并", read.get(0).get("v"));
		// a data row longer than the header keeps its named cells
		com.eldero.common.util.office.ExcelUtil.writeExcel(xlsx, rows(new String[] { "k", "v" }, new String[] { "a", "1", "x" }));
		assertEquals("1", com.eldero.common.util.office.ExcelUtil.readExcel(xlsx).get(0).get("v"));

		// .xls 由 004 ExcelHandle(HSSF) 生成，再由 office.ExcelUtil 追加并读回
		ExcelHandle handle = new ExcelHandle();
		String xls = new File(tmp.getRoot(), "o.xls").getPath();
		handle.setFileName(xls);
		handle.saveExcel(new String[][] { { "k", "v" }, { "x", "1" } }, true);
		com.eldero.common.util.office.ExcelUtil.writeExcel(xls, rows(new String[] { "y", "2" }), true);
		Map<String, List<String[]>> all = com.eldero.common.util.office.ExcelUtil.readAllExcel(xls);
		// Index 2 is the appended row, after the header and x,1 in the first sheet.
		assertArrayEquals(new String[] { "y", "2" }, all.values().iterator().next().get(2));
	}

	/**
	 * EasyExcel bean: index fixes each column and value names its header; the public no-argument
	 * constructor lets the reader build rows.
	 */
	public static class Fruit {
		@ExcelProperty(value = "名称", index = 0)
		private String name;
		@ExcelProperty(value = "数量", index = 1)
		private Integer count;

		public Fruit() {
		}

		Fruit(String name, Integer count) {
			this.name = name;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}
	}

	@Test
	public void easyExcelHandleBeansAndMaps() throws Exception {
		File file = new File(tmp.getRoot(), "e.xlsx");
		com.eldero.common.util.office.ExcelUtil.writeExcel(file.getPath(), rows(new String[] { "k", "v" }, new String[] { "a", "1" }));
		// 把对象写到新的第二个sheet，第一个sheet原样保留
		com.eldero.common.util.office.ExcelHandle.<Fruit>getInstance(file).writeExcel(
				Arrays.asList(new Fruit("苹果", 3), new Fruit("梨", 5)), Fruit.class, false, 1);

		// Sheet 1 reads back as beans, the header skipped, in written order.
		List<Fruit> fruits = com.eldero.common.util.office.ExcelHandle.<Fruit>getInstance(file).readExcel(1, Fruit.class);
		assertEquals(2, fruits.size());
		assertEquals("梨", fruits.get(1).getName());
		assertEquals(Integer.valueOf(5), fruits.get(1).getCount());
		// 更新第二个sheet：追加一行，第一个sheet仍在
		com.eldero.common.util.office.ExcelHandle.<Fruit>getInstance(file).writeExcel(Arrays.asList(new Fruit("桃", 7)), Fruit.class, true, 1);
		fruits = com.eldero.common.util.office.ExcelHandle.<Fruit>getInstance(file).readExcel(1, Fruit.class);
		assertEquals(3, fruits.size());
		assertEquals("桃", fruits.get(2).getName());

		com.eldero.common.util.office.ExcelHandle<Object> handle = com.eldero.common.util.office.ExcelHandle.getInstance(file);
		// Sheet 0 still holds the rows written by office.ExcelUtil; its first data row has 1 under
		// v.
		assertEquals("1", handle.readExcelToMap(0).get(0).get("v"));
		Map<String, List<String[]>> all = com.eldero.common.util.office.ExcelHandle.getInstance(file).readAllExcel();
		// Sheets are keyed by name; the second is named 1, and its first row is the bean header.
		assertEquals(2, all.size());
		assertArrayEquals(new String[] { "名称", "数量" }, all.get("1").get(0));
		// 不带sheet名重写第一个sheet：原sheet名保留
		com.eldero.common.util.office.ExcelHandle.<Fruit>getInstance(file).writeExcel(Arrays.asList(new Fruit("李", 1)), Fruit.class, false, 0);
		assertEquals(all.keySet(), com.eldero.common.util.office.ExcelHandle.getInstance(file).readAllExcel().keySet());
	}
}
