/*
 * Reads and writes .xls workbooks through POI HSSF, converting between one sheet and a String[][].
 * Callers first set the file name, sheet name or index, formula mode, auto-size columns and row
 * height, then call saveExcel or readExcel. The workbook, sheet, row and cell fields are working
 * state filled during one call and cleared at its end, so one instance must not serve two calls at
 * once. Writing either creates a fresh workbook or opens the existing file and appends rows after
 * the last one. Reading sizes the array from the last row index and the first non-null row's cell
 * count.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.LogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * 公用Excel操作方法
 */
@SuppressWarnings("deprecation")
public class ExcelHandle {
    private POIFSFileSystem poifsFileSystem = null; // POI文件系统
    private HSSFWorkbook workbook = null; // 工作簿对象
    private HSSFSheet sheet = null; // 工作表对象
    private HSSFRow row = null; // 行对象
    private HSSFCell cell = null; // 单元格对象
    /**
     * true reads a formula cell's cached result; false reads the formula text.
     */
    private boolean readFormula = true; // 是否读取Excel文件中的公式
    private String fileName = null; // Excel文件名称
    private String sheetName = null; // 工作表名称
    /**
     * Used only when sheetName is null or blank.
     */
    private int sheetIndex = 0; // 工作表索引

    /**
     * Zero-based column indexes that are auto-sized after each write.
     */
    private List<Integer> autoSizeColumns = new ArrayList<Integer>(); //自动调整列宽的列号
    /**
     * In points; 0 or less keeps POI's default height.
     */
    private int rowHeight = 0;// 行高

    /**
     * 保存二维String数组到Excel文件
     *
     * @param stringArray 需要保存的二维数组
     * @param autoDelete  是否覆盖已存在的文件，true=删除，false=追加
     */
    public boolean saveExcel(String[][] stringArray, boolean autoDelete) {
        // Needs a non-blank file name and an array whose [0][0] is non-null; otherwise a message
        // is printed, the file is not touched and false is returned.
        boolean blnRet = false;

        if (this.fileName != null && !this.fileName.trim().equals("")) {
            if (stringArray != null && stringArray.length > 0 && stringArray[0][0] != null) {
                blnRet = writeExcel(stringArray, autoDelete);
            } else {
                System.out.println("类：ExcelHandle；方法：saveExcel;信息：二位数组不能为空！");
            }
        } else {
            System.out.println("类：ExcelHandle；方法：saveExcel;信息：文件名称不能为空！");
        }

        return blnRet;
    }

    /**
     * 将List中存放的二维String数组文件保存
     */
    public boolean saveExcel(List<String[][]> dataList, boolean autoDelete) {
        boolean blnRet = false;
        String[][] stringArray = null;
        boolean written = false;

        if (dataList != null) {
            Iterator<String[][]> iter = dataList.iterator();
            while (iter.hasNext()) {
                stringArray = iter.next();
                // Entries that fail this check are removed from the caller's list through the
                // iterator.
                if (stringArray != null && stringArray.length > 0 && stringArray[0][0] != null) {
                    // Each array is written in turn; after the first successful write the rest are
                    // appended, and the result is true only if every write succeeded.
                    boolean ok = writeExcel(stringArray, autoDelete);
                    // Example: results true, false, true give true, then false, then false,
                    // because once any write fails blnRet stays false.
                    blnRet = ok && (!written || blnRet);
                    written = true;
                    if (ok) {
                        // Overwrite is switched off only after a successful write, so after a
                        // failed first write the next array still overwrites the file.
                        autoDelete = false;
                    }

                    if (!ok) {
                        System.out.println("类：ExcelHandle, 方法：saveExcel(List,boolean);信息：保存Excel发生错误,起始数据:" + stringArray[0][0]);
                    }
                } else {
                    iter.remove();
                }
            }
            stringArray = null;
        } else {
            System.out.println("类：ExcelHandle；方法：saveExcel(List,boolean);信息：List不能为空！");
        }

        // An empty list, or one with no valid arrays, returns false.
        return blnRet;
    }

    /**
     * 保存二维数组到Excel文件
     *
     * @param stringArray 需要保存的二维数组
     * @param autoDelete  是否覆盖已存在的文件，true:删除  false:不删除，表示追加
     */
    private boolean writeExcel(String[][] stringArray, boolean autoDelete) {
        boolean retValue = false; // 保存数组值到Excel表中操作执行结果
        FileOutputStream fileOutput = null; // 文件输出流

        int lastRowNum = 0; //Excel 总行数, 0表示无数据
        File xlsFile = new File(this.fileName);

        try {
            // The existing file is reopened only when overwriting is off; otherwise a new workbook
            // replaces it on save.
            if (xlsFile.exists() && xlsFile.isFile() && !autoDelete) { //文件存在并不自动删除，打开指定的Excel
                FileInputStream fis = new FileInputStream(this.fileName);
                this.workbook = new HSSFWorkbook(fis);
                fis.close();

                if (this.sheetName != null && !this.sheetName.trim().equals("")) { //打开指定的Sheet
                    // getSheet returns null for an unknown name, which the null check below
                    // reports.
                    this.sheet = this.workbook.getSheet(this.sheetName);
                } else {
                    // An out-of-range index throws, and the catch turns it into a null sheet.
                    this.sheet = this.workbook.getSheetAt(this.sheetIndex);
                }
            } else { //文件不存在或者删除，创建Excel
                this.workbook = new HSSFWorkbook();
                if (this.sheetName != null && !this.sheetName.trim().equals("")) {
                    this.sheet = this.workbook.createSheet(this.sheetName);
                } else {
                    this.sheet = this.workbook.createSheet();
                }
            }
        } catch (Exception e) {
            System.out.println("类：ExcelHandle " + " 方法：saveExcelFromStringArray; 信息：保存Excel时发生错误," + e);
            this.sheet = null;
        } finally {
            xlsFile = null;
        }

        if (this.sheet != null) {
            lastRowNum = this.sheet.getLastRowNum();
            // getLastRowNum is 0 both for an empty sheet and for one with a single row, so row 0
            // is checked to tell the two apart.
            if (lastRowNum == 0 && this.sheet.getRow(0) == null) { //如果没有数据，从头开始追加数据
                lastRowNum = -1;
            }
            try {
                for (int iRow = 0; iRow < stringArray.length; iRow++) {
                    // Pre-incrementing puts each new row after the last existing one: with rows 0
                    // to 4 present, lastRowNum is 4 and the first new row is 5; on an empty sheet,
                    // -1 becomes 0.
                    this.row = this.sheet.createRow(++lastRowNum);//创建行
                    if (this.rowHeight > 0)
                        this.row.setHeight(new Short(this.rowHeight * 20 + ""));
                    // Every row is written with as many cells as row 0 has.
                    for (int iCol = 0; iCol < stringArray[0].length; iCol++) {
                        this.cell = this.row.createCell(iCol);
                        this.cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
                        String value = StringUtil.getString(stringArray[iRow][iCol]);
                        this.cell.setCellValue(value);
                    }
                }
                // Auto-sizing runs after all rows exist, so widths fit the new data.
                if (CollectionUtils.isNotEmpty(autoSizeColumns)) {
                    for (Integer column : autoSizeColumns) {
                        this.sheet.autoSizeColumn(column);
                    }
                }
                // The whole workbook, old and appended rows alike, is written back over fileName.
                fileOutput = new FileOutputStream(this.fileName);

                this.workbook.write(fileOutput);
                fileOutput.close();

                // true only after the workbook is written and the stream closed without error.
                retValue = true;
            } catch (Exception e) {
                System.out.println("类：ExcelHandle 方法：saveExcelFromStringArray;信息：保存Excel时发生错误," + e);
            } finally {
                try {
                    if (fileOutput != null) {
                        fileOutput.close();
                    }
                } catch (Exception ex) {
                    LogWriter.error("saveExcelFromStringArray Error:", ex);
                }
                fileOutput = null;
            }
        } else {
            System.out.println("类：ExcelHandle；方法：saveExcelFromStringArray;信息：获得Sheet时为空,"
                    + "路径：" + this.fileName + ";是否覆盖：" + autoDelete +
                    ";SheetName:" + this.sheetName);
        }

        // Working state is cleared so the next call opens the workbook afresh.
        this.cell = null;
        this.row = null;
        this.sheet = null;
        this.workbook = null;
        this.workbook = null;
        stringArray = null;

        return retValue;
    }

    /**
     * 读取Excel文件内容到二维数组
     */
    public String[][] readExcel() {
        // Returns null for a blank name, a missing path, a directory, a bad suffix or any read
        // error.
        String[][] retValue = null;
        File xlsFile = null;

        if (this.fileName != null && !this.fileName.trim().equals("")) {
            xlsFile = new File(this.fileName);
            if (xlsFile.exists()) { //检查文件是否存在

                if (xlsFile.isFile()) { //检查文件是否是标准文件(非目录)

                    // The name must contain ".xls" after its first character, so "a.xlsx" also
                    // passes and ".xls" alone fails.
                    if (xlsFile.getName().toLowerCase().indexOf(".xls") > 0) { //检查文件后缀
                        retValue = readExcelFile();
                    } else {
                        System.out.println("类：ExcelHandle,方法：readExcel;信息：非法的Excel文件，路径：" + this.fileName);
                    }

                } else {
                    System.out.println("类：ExcelHandle,方法：readExcel;信息：不是文件，路径：" + this.fileName);
                }
            } else {
                System.out.println("类：ExcelHandle；方法：readExcel;信息：文件不存在,路径：" + this.fileName);
            }
            xlsFile = null;
        } else {
            System.out.println("类：ExcelHandle 方法：readExcel; 信息：文件名称不能为空！");
        }

        return (retValue);
    }

    /**
     * 读取指定文件名称的Excel文件
     */
    private String[][] readExcelFile() {
        // 打开指定位置的Excel文件,支持相对路径
        String[][] retValue = null;
        int lastRowNum = 0; //Excel总行数, 0表示无数据
        short lastColNum = 0; //Excel总列数

        try {
            FileInputStream fileInput = new FileInputStream(this.fileName);
            // POIFSFileSystem reads the whole stream into memory, so the input can be closed
            // before the workbook is built.
            this.poifsFileSystem = new POIFSFileSystem(fileInput);
            fileInput.close();

            this.workbook = new HSSFWorkbook(this.poifsFileSystem);
            if (this.sheetName != null && !this.sheetName.trim().equals("")) { //打开指定的Sheet
                this.sheet = this.workbook.getSheet(this.sheetName);
            } else {
                this.sheet = this.workbook.getSheetAt(this.sheetIndex);
            }
        } catch (Exception e) {
            System.out.println("类：ExcelHandle；方法：readExcel;信息：读取Excel文件发生错误，路径：" + this.fileName + "," + e);
            this.sheet = null;
        }

        if (this.sheet != null) {
            // This is the last row index, not a count; three rows give 2.
            lastRowNum = this.sheet.getLastRowNum();

            //找一个行不为空的列数,用于创建数组
            for (int iRow = 0; iRow <= lastRowNum; iRow++) {
                this.row = this.sheet.getRow(iRow);
                if (this.row != null) {
                    // getLastCellNum is the last cell index plus one, so cells A to C give 3; a
                    // row with no cells gives -1, which fails the check below.
                    lastColNum = this.row.getLastCellNum(); //最后一列+1，即总列数
                    break;
                }
            }

            // A sheet with only one row gives lastRowNum 0; lastColNum tells whether any row exists.
            if (lastRowNum >= 0 && lastColNum > 0) {
                //创建String数组
                String[][] dataArray = new String[lastRowNum + 1][lastColNum];

                // Width comes from the first non-null row: later wider rows are cut to that width,
                // and narrower ones are padded with "".
                retValue = readCells(lastRowNum, lastColNum, dataArray); //将Excel数据读取到二维数组dataArray中,并返回dataArray
            } else {
                System.out.println("类：ExcelHandle；方法：readExcel;信息：指定名称的Sheet不存在，路径：" + this.fileName + ";没有数据");
            }
        }

        // Working state is cleared so the next call opens the file again.
        this.cell = null;
        this.row = null;
        this.sheet = null;
        this.workbook = null;

        return retValue;
    }

    /**
     * 将第0行到指定行的列数据转换到二维数组
     */
    private String[][] readCells(int iRow, int lastCellNum, String[][] dataArray) {
        try {
            // iRow is the last row index, so the loop is inclusive.
            for (int i = 0; i <= iRow; i++) {
                this.row = this.sheet.getRow(i);//得到当前行对象
                if (this.row == null) {
                    // A missing row inside the range is read as empty cells.
                    for (int j = 0; j < lastCellNum; j++) {
                        dataArray[i][j] = "";
                    }
                    continue;
                }

                for (short j = 0; j < lastCellNum; j++) { //读取当前行的每一个列
                    this.cell = this.row.getCell(j);
                    if (this.cell != null) {
                        switch (this.cell.getCellType()) {
                            case NUMERIC: // 数字
                                // Numbers are stored as doubles, so 42 reads as "42.0", and date
                                // cells read as their serial number.
                                dataArray[i][j] = String.valueOf(this.cell.getNumericCellValue());
                                break;
                            case STRING: // 字符串
                                dataArray[i][j] = this.cell.getStringCellValue();
                                break;
                            case FORMULA: // 公式
                                if (this.readFormula) {
                                    // With readFormula true the cached result is read, as text or
                                    // as a number.
                                    if (this.cell.getCachedFormulaResultType() == CellType.STRING) {
                                        dataArray[i][j] = this.cell.getStringCellValue();
                                    } else {
                                        dataArray[i][j] = String.valueOf(this.cell.getNumericCellValue());
                                    }
                                } else {
                                    // getCellFormula returns the expression without its leading
                                    // "=".
                                    dataArray[i][j] = this.cell.getCellFormula();
                                }
                                break;
                            case BLANK: // 空值
                                dataArray[i][j] = "";
                                break;
                            case BOOLEAN: // 布尔值
                                dataArray[i][j] = String.valueOf(this.cell.getBooleanCellValue());
                                break;
                            case ERROR: // 错误值
                                // The error code is written as its numeric byte value.
                                dataArray[i][j] = String.valueOf(this.cell.getErrorCellValue());
                                break;
                            default:
                                dataArray[i][j] = "N/A";
                        }
                    } else {
                        dataArray[i][j] = "";
                    }
                }
            }
        } catch (Exception e) {
            LogWriter.error("readData", e);
            // Any exception discards all rows read so far and makes the whole result null.
            return null;
        }

        return dataArray;
    }

    /**
     * @return 当读取Excel文件时,是否读取Excel文件中的公式
     */
    public final boolean isReadFORMULAContent() {
        return readFormula;
    }

    /**
     * @param value 当读取Excel文件时,是否读取Excel文件中的公式
     */
    public final void setReadFORMULAContent(boolean value) {
        this.readFormula = value;
    }

    /**
     * @return 工作表名称
     */
    public final String getSheetName() {
        return sheetName;
    }

    /**
     * @param value 工作表名称
     */
    public final void setSheetName(String value) {
        this.sheetName = value;
    }

    /**
     * @return Excel文件名
     */
    public final String getFileName() {
        return fileName;
    }

    /**
     * @param value Excel文件名
     */
    public final void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * @return 工作表索引
     */
    public final int getSheetIndex() {
        return sheetIndex;
    }

    /**
     * @param value 工作表索引
     */
    public final void setSheetIndex(int value) {
        // A negative index is coerced to 0, the first sheet.
        if (value < 0) {
            value = 0; // 默认取第一个Sheet
        }
        this.sheetIndex = value;
    }

    /**
     * 自动调整列宽
     *
     * @param column 要自动调整列宽的列
     */
    public void addAutoSizeColumn(int column) {
        // Duplicates are kept, so a column added twice is auto-sized twice.
        autoSizeColumns.add(column);
    }


    /**
     * 得到当前行行高
     *
     * @return 行高
     */
    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * 设置当前行行高
     *
     * @param rowHeight 行高
     */
    public void setRowHeight(int rowHeight) {
        // Not validated; a value of 0 or less leaves rows at the default height.
        this.rowHeight = rowHeight;
    }
}
