/*
 * Gathers static file-system helpers that mostly wrap Apache Commons IO, so failures are logged
 * and reported as false or null instead of thrown. Paired String overloads reject null or empty
 * paths and then delegate to the File overloads, which hold the real logic. listFiles recursively
 * collects, filters, sorts and pages directory entries. Other groups cover jar contents, Java
 * serialization, SM4 encryption through SmCryptoUtil, charset detection with cpdetector, and
 * batched line reading through the LineProcessor callback. The only shared state is the static
 * logger, so the methods need no call order.
 */
package com.eldero.common.util;

import com.eldero.common.cache.MimeTypeCache;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.ArrayUtils;
import org.jsoup.Jsoup;

import zentavio.smcrypto.SmCryptoUtil;

/**
 * Holds only static members and constants; there is no instance state.
 */
public class FileUtil {

	/**
	 * Every caught failure in the wrapping methods ends up here; callers see only false or null,
	 * so this log is where the cause appears.
	 */
	private static Log log = LogFactory.getInstance(FileUtil.class);

	/**
	 * Binary multiples: ONE_MB is 1,048,576 and ONE_GB is 1,073,741,824, kept as long to match
	 * File.length() values.
	 */
	public static final long ONE_KB = 1024;

	public static final long ONE_MB = ONE_KB * ONE_KB;

	public static final long ONE_GB = ONE_MB * ONE_KB;

	/**
	 * Extensions are listed without a leading dot, the form FileUtils.listFiles expects, so they
	 * can be passed straight to filterFiles.
	 */
	public static final String EXCEL_FILE[] = { "xls" };

	public static final String WORD_FILE[] = { "doc" };
	
	/**
	 * getMimeType returns this when the extension is missing or MimeTypeCache has no entry for it.
	 */
	public static final String DEFAULT_MIMETYPE = "application/octet-stream";

	/**
	 * 将原路径复制到目标路径
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean copyFile(String from, String to) {
		// Null or empty paths return false without touching the disk; other failures surface from
		// the File overload.
		if (StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			return copyFile(new File(from), new File(to));
		} else {
			return false;
		}

	}

	/**
	 * 将原文件复制到目标文件
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean copyFile(File from, File to) {
		boolean rs = false;
		try {
			// FileUtils.copyFile creates missing parent directories of the target and overwrites
			// an existing target; any exception becomes false.
			FileUtils.copyFile(from, to);
			rs = true;
		} catch (Exception e) {
			log.error("copyFile error",e);
		}
		return rs;
	}

	/**
	 * 将原文件移动到目标文件
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean moveFile(String from, String to) {
		if (StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			return moveFile(new File(from), new File(to));
		} else {
			return false;
		}
	}

	/**
	 * 将原文件移动到目标文件
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean moveFile(File from, File to) {
		boolean rs = false;
		try {
			// FileUtils.moveFile fails if the target already exists, so a move onto an existing
			// file returns false and leaves the source in place.
			FileUtils.moveFile(from, to);
			rs = true;
		} catch (Exception e) {
			log.error("moveFile error",e);
		}
		return rs;
	}

	/**
	 * 移动原文件到目标目录
	 * 
	 * @param from
	 * @param toDir
	 * @return
	 */
	public static boolean moveFileToDirectory(String from, String toDir) {
		if (StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(toDir)) {
			return moveFileToDirectory(new File(from), new File(toDir));
		} else {
			return false;
		}
	}

	/**
	 * 移动原文件到目标目录，而原文件保持名称
	 * 
	 * @param from
	 * @param toDir
	 * @return
	 */
	public static boolean moveFileToDirectory(File from, File toDir) {
		boolean rs = false;
		try {
			// The true flag lets FileUtils create toDir when it is missing; the file keeps its
			// name inside it.
			FileUtils.moveFileToDirectory(from, toDir, true);
			rs = true;
		} catch (Exception e) {
			log.error("moveFileToDirectory error" + e.getMessage());
		}
		return rs;
	}

	/**
	 * 复制原文件到目标目录
	 * 
	 * @param from
	 * @param toDir
	 * @return
	 */
	public static boolean copyFileToDirectory(String from, String toDir) {
		if (StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(toDir)) {
			return copyFileToDirectory(new File(from), new File(toDir));
		} else {
			return false;
		}
	}

	/**
	 * 复制原文件到目标目录，而原文件保持名称
	 * 
	 * @param from
	 * @param toDir
	 * @return
	 */
	public static boolean copyFileToDirectory(File from, File toDir) {
		boolean rs = false;
		try {
			// Copies into toDir under the same name, creating toDir if needed.
			FileUtils.copyFileToDirectory(from, toDir);
			rs = true;
		} catch (Exception e) {
			log.error("copyFileToDirectory(File, File):" + e.getMessage());
		}
		return rs;
	}

	/**
	 * 复制原目录到目标目录
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean copyDirectory(String from, String to) {
		if (StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			return copyDirectory(new File(from), new File(to));
		} else {
			return false;
		}
	}

	/**
	 * 复制原目录到目标目录
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean copyDirectory(File from, File to) {
		boolean rs = false;
		try {
			// Merges into the destination: files already there that are not in the source remain.
			FileUtils.copyDirectory(from, to);
			rs = true;
		} catch (Exception e) {
			log.error("copyDirectory error",e);
		}
		return rs;
	}

	/**
	 * 移动原目录变为目标目录,原目录将被删除
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean moveDirectory(String from, String to) {
		if (StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			return moveDirectory(new File(from), new File(to));
		} else {
			return false;
		}
	}

	/**
	 * 移动原目录变为目标目录,原目录将被删除
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static boolean moveDirectory(File from, File to) {
		boolean rs = false;
		try {
			// FileUtils.moveDirectory refuses an existing destination, so that case is done as a
			// merging copy followed by deletion of the source. If the copy fails, the source is
			// kept and false is returned.
			if (to.exists()) {
				if (!copyDirectory(from, to)) {
					return false;
				}
				deleteDirectory(from);
			} else {
				FileUtils.moveDirectory(from, to);
			}
			rs = true;
		} catch (Exception e) {
			log.error("moveDirectory error",e);
		}
		return rs;
	}

	/**
	 * 复制原目录到指定的目标目录
	 * 
	 * @param srcDir
	 * @param destDir
	 * @return
	 */
	public static boolean copyDirectoryToDirectory(String srcDir, String destDir) {
		if (StringUtil.isNotEmpty(srcDir) && StringUtil.isNotEmpty(destDir)) {
			return copyDirectoryToDirectory(new File(srcDir), new File(destDir));
		} else {
			return false;
		}
	}

	/**
	 * 复制原目录到指定的目标目录
	 * 
	 * @param srcDir
	 * @param destDir
	 * @return
	 */
	public static boolean copyDirectoryToDirectory(File srcDir, File destDir) {
		boolean rs = false;
		try {
			// Creates destDir/srcName: srcDir "a/logs" with destDir "b" yields "b/logs".
			FileUtils.copyDirectoryToDirectory(srcDir, destDir);
			rs = true;
		} catch (Exception e) {
			log.error("copyDirectoryToDirectory(File, File)" + e.getMessage());
		}
		return rs;
	}

	/**
	 * 移动原目录到指定的目标目录
	 * 
	 * @param srcDir
	 * @param destDir
	 * @return
	 */
	public static boolean moveDirectoryToDirectory(String srcDir, String destDir) {
		if (StringUtil.isNotEmpty(srcDir) && StringUtil.isNotEmpty(destDir)) {
			return moveDirectoryToDirectory(new File(srcDir), new File(destDir));
		} else {
			return false;
		}
	}

	/**
	 * 移动原目录到指定的目标目录
	 * 
	 * @param srcDir
	 * @param destDir
	 * @return
	 */
	public static boolean moveDirectoryToDirectory(File srcDir, File destDir) {
		boolean rs = false;
		try {
			// The true flag creates destDir when it is missing.
			FileUtils.moveDirectoryToDirectory(srcDir, destDir, true);
			rs = true;
		} catch (Exception e) {
			log.error("moveDirectoryToDirectory(File, File)" + e.getMessage());
		}
		return rs;
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(String path) {
		if (StringUtil.isNotEmpty(path)) {
			return deleteFile(new File(path));
		} else {
			return false;
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param delFile
	 * @return
	 */
	public static boolean deleteFile(File delFile) {
		int i = 0;
		// Returns File.delete's result directly, with nothing logged: false for a missing file or
		// a non-empty directory.
		return delFile.delete();
	}

	public static FileInputStream openInputStream(File file) {
		FileInputStream fis = null;
		try {
			// Returns null instead of throwing when the file is missing, is a directory or cannot
			// be read, so callers must null-check the result and close the stream.
			fis = FileUtils.openInputStream(file);
		} catch (Exception e) {
			log.error("获得FileInputStream失败");
		}
		return fis;
	}

	public static FileOutputStream openOutputStream(File file) {
		FileOutputStream fos = null;
		try {
			// FileUtils.openOutputStream creates missing parent directories; on failure null is
			// returned, and the caller must check for it.
			fos = FileUtils.openOutputStream(file);
		} catch (Exception e) {
			log.error("获得FileOutputStream失败");
		}
		return fos;
	}

	/**
	 * 删除多个文件
	 * 
	 * @param files
	 * @return
	 */
	public static boolean deleteFiles(Collection<File> files) {
		// Individual delete results are ignored, so true is returned even when some files remain.
		for (File f : files) {
			f.delete();
		}
		return true;
	}

	/**
	 * 删除目录及子目录的所有文件
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean deleteDirectory(File dir) {
		boolean rs = false;
		try {
			// Removes dir and everything below it; FileUtils.deleteDirectory treats a missing dir
			// as nothing to do.
			FileUtils.deleteDirectory(dir);
			rs = true;
		} catch (Exception e) {
			log.error("deleteDir(File)" + e.getMessage());
		}
		return rs;
	}

	/**
	 * 清空目录,删除目录及子目录,但不删除此目录
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean cleanDirectory(File dir) {
		boolean rs = false;
		try {
			// Keeps dir itself; a missing or non-directory argument throws inside and becomes
			// false.
			FileUtils.cleanDirectory(dir);
			rs = true;
		} catch (Exception e) {
			log.error("cleanDirectory(File)" + e.getMessage());
		}
		return rs;
	}

	/**
	 * 计算目录的大小
	 * 
	 * @param dir
	 * @return
	 */
	public static long sizeOfDirectory(File dir) {
		// Sums file lengths recursively; unlike the wrappers, this lets exceptions such as one for
		// a missing directory propagate.
		return FileUtils.sizeOfDirectory(dir);
	}

	/**
	 * 将字符串写入文本文件
	 * 
	 * @param file
	 * @param data
	 * @param encoding
	 * @return
	 */
	public static boolean writeStringToFile(File file, String data, String encoding) {
		// Overwrites rather than appends.
		return writeStringToFile(file, data, encoding, false);
	}

	public static boolean writeStringToFile(File file, String data, String encoding, boolean append) {
		boolean rs = false;
		try {
			// 文件名含空字符时不写入
			if(file.getName().contains("\0")) {
				return false;
			}
			// A null or blank encoding falls back to UTF-8, so the two-argument overloads write
			// UTF-8.
			if (encoding == null || encoding.trim().length() == 0) {
				encoding = "utf-8";
			}
			log.debug("writeStringToFile:" + file.getPath());
			// Parent directories are created as needed; a null file or a write error is caught and
			// reported as false.
			FileUtils.writeStringToFile(file, data, encoding, append);
			rs = true;
		} catch (Exception e) {
			log.error("writeStringToFile(File,String,String,boolean)" + e.getMessage());
		}
		return rs;
	}

	/**
	 * 将字符串写入文本文件
	 * 
	 * @param file
	 * @param data
	 * @return
	 */
	public static boolean writeStringToFile(String file, String data) {
		boolean rs = false;
		if (StringUtil.isNotEmpty(file)) {
			// A null or empty path returns false without writing.
			rs = writeStringToFile(new File(file), data, null);
		}
		return rs;
	}

	/**
	 * 将字符串写入文本文件
	 * 
	 * @param file
	 * @param data
	 * @return
	 */
	public static boolean writeStringToFile(File file, String data) {
		return writeStringToFile(file, data, null);
	}

	public static boolean writeInputStreamToFile(File file, InputStream input) {
		boolean flag = false;
		FileOutputStream fos = null;
		try {
			// 文件名含空字符时不写入
			if(file.getName().contains("\0")) {
				return false;
			}
			// The target is opened, and so truncated, before the input is read, so a failure while
			// reading leaves it empty.
			fos = new FileOutputStream(file);
			// The whole stream is buffered in memory before writing, so memory use grows with the
			// input size.
			byte[] data = IOUtils.toByteArray(input);
			IOUtils.write(data, fos);
			flag = true;
			return true;
		} catch (Exception e) {
			log.error("writeInputStreamToFile error",e);
			return flag;
		} finally {
			IOUtils.closeQuietly(fos);
			// The caller's stream is closed here as well, so it must not be reused after this
			// call.
			IOUtils.closeQuietly(input);
		}
	}

	public static List<String> readLines(File file, String encoding) {
		try {
			if (encoding == null || encoding.trim().length() == 0) {
				// Null is returned on failure, which callers can tell apart from the empty list an
				// empty file gives.
				return FileUtils.readLines(file, "utf-8");
			} else {
				return FileUtils.readLines(file, encoding);
			}
		} catch (Exception e) {
			log.error("readLines(File,String)" + e.getMessage());
		}
		return null;
	}

	public static List<String> readLines(File file) {
		return readLines(file, null);
	}

	public static String readResource(String resource, String encoding) {
		String content = null;
		try {
			// Class.getResourceAsStream resolves a name without a leading slash relative to this
			// class's package. A missing resource gives a null stream, the read then fails and
			// null is returned.
			content = IOUtils.toString(FileUtil.class.getResourceAsStream(resource), encoding);
		} catch (Exception e) {
			log.error("readResource error",e);
		}
		return content;
	}

	public static String readResource(String resource) {
		return readResource(resource, "utf-8");
	}

	public static String readFileToString(File file, String encoding) {
		try {
			if (encoding == null || encoding.trim().length() == 0) {
				// Same UTF-8 fallback as readLines; a missing or unreadable file gives null.
				return FileUtils.readFileToString(file, "utf-8");
			} else {
				return FileUtils.readFileToString(file, encoding);
			}
		} catch (Exception e) {
			log.error("readLines(File,String)" + e.getMessage());
		}
		return null;
	}

	public static String readFileToString(File file) {
		return readFileToString(file, null);
	}

	/**
	 * 读取文本文件
	 * 
	 * @param filename
	 * @return 字符串
	 */
	public static String readFileToString(String filename) {
		if (StringUtil.isNotEmpty(filename)) {
			// Null or empty names give null without touching the disk.
			return readFileToString(new File(filename), null);
		}
		return null;
	}

	/**
	 * 读取文本文件
	 * 
	 * @param filename
	 * @param encoding
	 * @return
	 */
	public static String readFileToString(String filename, String encoding) {
		if (StringUtil.isNotEmpty(filename)) {
			return readFileToString(new File(filename), encoding);
		}
		return null;
	}

	/**
	 * 过滤文件
	 * 
	 * @param dir
	 * @param extensions
	 * @param includeSubDirectoryFile
	 * @return
	 */
	public static List<File> filterFiles(File dir, String[] extensions, boolean includeSubDirectoryFile) {
		// Extensions are given without dots and matched case-sensitively by FileUtils; null
		// extensions list every file. Directories themselves are not returned.
		return (List<File>) FileUtils.listFiles(dir, extensions, includeSubDirectoryFile);
	}

	/**
	 * 获取文件list
	 *
	 * @param dirPath              目录路径
	 * @param name                 名称过滤(包含匹配,为空时不过滤)
	 * @param includeSubDirectory 是否包含子目录
	 * @param pageNo               页码
	 * @param pageSize             页面显示条数
	 * @param sortMode             排序方式
	 * @param sortModel            排序规则.转换自boolean
	 * @param maxSubDirectoryCount 最大子目录层数
	 * @return 如果不需要分页就pageNo和pageSize传null
	 */
	public static List<File> listFiles(String dirPath, final String name, final boolean includeSubDirectory, final Integer pageNo, final Integer pageSize, Integer sortMode, final boolean sortModel, int maxSubDirectoryCount) {
		// Sorting is always requested at the top level; only the depth limit is left to the
		// caller.
		return listFiles(dirPath, name, includeSubDirectory, pageNo, pageSize, sortMode, sortModel, true, maxSubDirectoryCount);
	}

	/**
	 * 获取文件list
	 *
	 * @param dirPath              目录路径
	 * @param name                 名称过滤(包含匹配,为空时不过滤)
	 * @param includeSubDirectory 是否包含子目录
	 * @param pageNo               页码
	 * @param pageSize             页面显示条数
	 * @param sortMode             排序方式
	 * @param sortModel            排序规则.转换自boolean
	 * @return 如果不需要分页就pageNo和pageSize传null
	 */
	public static List<File> listFiles(String dirPath, final String name, final boolean includeSubDirectory, final Integer pageNo, final Integer pageSize, Integer sortMode, final boolean sortModel) {
		// Caps recursion with a budget of 5, so the root plus up to four nested directory levels
		// are listed.
		return listFiles(dirPath, name, includeSubDirectory, pageNo, pageSize, sortMode, sortModel, true, 5);
	}

	/**
	 * 获取文件list
	 *
	 * @param dirPath              目录路径
	 * @param name                 名称过滤(包含匹配,为空时不过滤)
	 * @param includeSubDirectory 是否包含子目录
	 * @param pageNo               页码
	 * @param pageSize             页面显示条数
	 * @param sortMode             排序方式
	 * @param sortModel            排序规则
	 * @param needSort             是否需要排序
	 * @return 如果不需要分页就pageNo和pageSize传null
	 */
	public static List<File> listFiles(String dirPath, final String name, final boolean includeSubDirectory, final Integer pageNo, final Integer pageSize, Integer sortMode, final boolean sortModel, boolean needSort, int maxSubDirectoryCount) {
		File rootDir = new File(dirPath);
		List<File> files = null;
		//目录没找到或者子目录达到指定层数时就返回
		if(!rootDir.isDirectory() || maxSubDirectoryCount == 0){
			return files;
		}
		// A non-positive page number or size yields null before any listing is done; null for both
		// means no paging.
		if (pageNo != null && pageNo <= 0) {
			return files;
		}
		if (pageSize != null && pageSize <= 0) {
			return files;
		}
		File[] fileArr = null;
		if (StringUtil.isEmpty(name)) {
			// Lists direct children only; directories are kept in the result alongside files.
			fileArr = rootDir.listFiles();
		} else {
			final String lowerName = name.toLowerCase();
			// The name filter is a case-insensitive substring match applied at every level, so a
			// subdirectory is only descended into when its own name also matches.
			fileArr = rootDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File file, String s) {
					if (s.toLowerCase().contains(lowerName)){
						return true;
					}
					return false;
				}
			});
		}

		if (ArrayUtils.isNotEmpty(fileArr)) {
			files = new ArrayList<File>(Arrays.asList(fileArr));
			if (includeSubDirectory) {
				// The budget drops by one per level. With 5 at the root, children are listed with
				// 4 and so on until a call receives 0 and returns null, giving five levels of
				// listing.
				maxSubDirectoryCount--;
				for (File file : fileArr) {
					// Recursive calls pass needSort false, so sorting and paging happen once, over
					// the combined list at the top. Calls on plain files return null because they
					// are not directories.
					List<File> tempFiles = listFiles(file.getAbsolutePath(), name, includeSubDirectory, pageNo, pageSize, sortMode, sortModel, false, maxSubDirectoryCount);
					if (CollectionUtils.isNotEmpty(tempFiles)) {
						files.addAll(tempFiles);
					}
				}
			}
			//需要排序
			if (needSort) {
//                排序方式
				final int rightSortMode = NumberUtil.getInt(sortMode, 1);
				// Mode 1 orders by path, 2 by last-modified time and 3 by length; any other mode
				// makes every pair equal, leaving the list in its stable original order. sortMode
				// is read through NumberUtil.getInt with 1 as the default.
				Collections.sort(files, new Comparator<File>() {
					private int compareFiles(File f1, File f2) {
						int result = 0;
						switch (rightSortMode) {
//                            默认是文件名排序
							case 1: {
								//目录在文件前边
								if(f1.isDirectory() && f2.isFile()){
									result = -1;
								}else if(f1.isFile() && f2.isDirectory()){
									result = 1;
								}else {
									// File.compareTo compares whole pathnames lexicographically,
									// so entries gathered from subdirectories sort by full path
									// rather than bare name; case handling follows the platform.
									result = f1.compareTo(f2);
								}
								break;
							}
//                            按文件修改时间排序
							case 2: {
								//目录在文件前边
								if(f1.isDirectory() && f2.isFile()){
									result = -1;
								}else if(f1.isFile() && f2.isDirectory()){
									result = 1;
								}else {
									// The difference is mapped to -1, 0 or 1 rather than cast to
									// int, so large millisecond gaps cannot overflow the int
									// result.
									long k = f1.lastModified() - f2.lastModified();
									if (k > 0) {
										result = 1;
									} else if (k == 0) {
										result = 0;
									} else {
										result = -1;
									}
								}

								break;
							}
//                            按文件大小排序
							case 3: {
//								目录在文件前边
								if(f1.isDirectory() && f2.isFile()){
									result = -1;
								}else if(f1.isFile() && f2.isDirectory()){
									result = 1;
								}else if(f1.isDirectory() && f2.isDirectory()){
									// Two directories fall back to path order rather than length.
									result = f1.compareTo(f2);
								}else {
									long k = f1.length() - f2.length();
									if (k > 0) {
										result = 1;
									} else if (k == 0) {
										result = 0;
									} else {
										result = -1;
									}
								}
								break;
							}
							default: {
								break;
							}
						}
						// Reversal also flips the directories-first rule, so in descending order
						// directories come after files.
						if (sortModel) {
							result = result * -1;
						}
						return result;
					}

					@Override
					public int compare(File o1, File o2) {
						return compareFiles(o1, o2);
					}
				});
				// Paging applies only inside the needSort branch, so recursive calls never cut
				// their partial results.
				if (!(pageNo == null || pageSize == null)) {
					if (pageNo <= 0 || pageSize <= 0) {
						return null;
					}
					// Example: with 25 entries and pageSize 10, pages 1 to 3 cover indexes 0-10,
					// 10-20 and 20-25. Page 4 starts at 30, beyond the last index 24, so null is
					// returned.
					int fromIndex = (pageNo - 1) * pageSize;
					if (fromIndex > files.size() - 1) {
						return null;
					}
					int toIndex = fromIndex + pageSize;
					if (files.size() < toIndex) {
						toIndex = files.size();
					}
					// subList returns a view backed by the full list, not a copy.
					files = files.subList(fromIndex, toIndex);
				}
			}
		}
		// Null is returned both for a missing directory and for a directory with no matching
		// entries.
		return files;
	}

	/**
	 * 读取文件内容字节
	 * 
	 * @param filename
	 * @return 字节数组
	 */
	public static byte[] readFileToByteArray(String filename) {
		// Unlike most String overloads there is no empty check; an empty name gives a File that
		// fails to read, so null is returned.
		return readFileToByteArray(new File(filename));
	}

	public static byte[] readFileToByteArray(File f) {
		byte[] b = null;
		try {
			// Reads the whole file into memory; a missing file or read error is logged and null
			// returned.
			b = FileUtils.readFileToByteArray(f);
		} catch (Exception e) {
			log.error("文件未找到" + e.getMessage());
		}
		return b;
	}

	public static void writeByteArrayToFile(String filename, byte[] data) {
		if (StringUtil.isNotEmpty(filename)) {
			// 文件名含空字符时不写入
			if(filename.contains("\0")) {
				return;
			}
			writeByteArrayToFile(new File(filename), data);
		}
	}

	public static void writeByteArrayToFile(File file, byte[] data) {
		try {
			// 文件名含空字符时不写入
			if(file.getName().contains("\0")) {
				return;
			}
			// Creates missing parent directories and overwrites the file; errors are only logged,
			// and the caller gets no result.
			FileUtils.writeByteArrayToFile(file, data);
		} catch (Exception e) {
			log.error("写入文件为成功" + e.getMessage());
		}
	}

	/**
	 * 判断目录是否存在
	 * 
	 * @param dir
	 * @param flag
	 *            ,标志是否创建目录
	 * @return
	 */
	public static boolean isDirExsit(File dir, boolean flag) {
		boolean rs = false;
		// Returns true only when dir already was a directory. When flag is true it creates the
		// directory but still returns false, so a caller must check again to know the creation
		// worked.
		if (dir.isDirectory() && dir.exists()) {
			rs = true;
		} else {
			if (flag) {
				dir.mkdirs();
			}
		}
		return rs;
	}

	public static void createFile(File file) {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			try {
				// touch creates missing parent directories and an empty file; an existing file is
				// skipped by the exists check.
				FileUtils.touch(file);
			} catch (Exception e) {
				log.error("createFile error",e);
			}
		}
	}

	public static void createDir(String dir) {
		if (StringUtil.isNotEmpty(dir)) {
			File f = new File(dir);
			if (!f.exists()) {
				// The result of mkdirs is not checked here.
				f.mkdirs();
			}
		}
	}

	public static String getType(String path) {
		String type = null;
		// Anything after the first question mark is dropped first: "img/a.PNG?v=1.2" becomes
		// "img/a.PNG" and yields "png". A path with no dot returns null, and a null path throws.
		int typeIndex = path.indexOf("?");
		String fileString = path;
		if (typeIndex > -1) {
			fileString = fileString.substring(0, typeIndex);
		}
		typeIndex = fileString.lastIndexOf(".");
		if (typeIndex > -1) {
			type = fileString.substring(typeIndex + 1, fileString.length()).toLowerCase();
		}
		return type;
	}

	public static Map<String, byte[]> readContentFromJar(File file) {
		Map<String, byte[]> map = null;
		JarFile jarFile = null;
		InputStream in = null;
		try {
			// The map is created before the jar is opened, so a missing or corrupt jar yields an
			// empty or partly filled map rather than null.
			map = new HashMap<String, byte[]>(0);
			jarFile = new JarFile(file);
			Enumeration<JarEntry> enumeration = jarFile.entries();
			JarEntry jarEntry = null;
			while (enumeration.hasMoreElements()) {
				jarEntry = (JarEntry) enumeration.nextElement();
				in = jarFile.getInputStream(jarEntry);
				// Every entry, directory entries included, is read fully into memory and keyed by
				// its name.
				map.put(jarEntry.getName(), IOUtils.toByteArray(in));
				IOUtils.closeQuietly(in);
			}
		} catch (Exception e) {
			log.error("读取jar包错误",e);
		} finally {
			// Closes the last stream when an exception cut the loop short before the in-loop
			// close.
			IOUtils.closeQuietly(in);
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (Exception e) {
					log.warn("关闭jar读取错误了。");
				}
			}
		}
		return map;
	}

	// 向jar写入新的内容
	public static boolean writeContentToJar(File file, Map<String, byte[]> content) {
		boolean rs = false;
		JarOutputStream jarOut = null;
		try {
			// Overwrites the target file; no manifest is written unless the map holds one under
			// its entry name.
			jarOut = new JarOutputStream(new FileOutputStream(file));
			Set<String> keys = (Set<String>) content.keySet();
			JarEntry jarEntry = null;
			String key = null;
			// Entries are written in the map's own iteration order.
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				key = iterator.next();
				jarEntry = new JarEntry(key);
				// putNextEntry closes the previous entry, so no explicit closeEntry is needed
				// between iterations.
				jarOut.putNextEntry(jarEntry);
				jarOut.write(content.get(key));
			}
			// The close in finally finishes the archive's central directory; flush alone does not
			// complete the jar.
			jarOut.flush();
			rs = true;
		} catch (FileNotFoundException e) {
			log.error("文件没找到", e);
		} catch (Exception e) {
			log.error("JarOutputStream读取异常",e);
		} finally {
			if (jarOut != null) {
				try {
					jarOut.close();
				} catch (Exception e) {
					log.warn("关闭JarOutputStream错误了。");
				}
			}
		}
		return rs;
	}

	public static void writeObject(Object doc, String path) {
		FileOutputStream out = null;
		ObjectOutputStream oos = null;
		try {
			out = new FileOutputStream(path);
			oos = new ObjectOutputStream(out);
			// Uses Java serialization, so doc and everything it references must be Serializable.
			// Otherwise the failure is logged and the file may be left empty or partial.
			oos.writeObject(doc);
		} catch (Exception ex) {
			log.error("storeObject error",ex);
		} finally {
			if (oos != null) {
				try {
					// Closing the ObjectOutputStream also closes out, so the second close has no
					// further effect.
					oos.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T readObject(String path) {
		T doc = null;
		FileInputStream in = null;
		ObjectInputStream inStr = null;
		try {
			in = new FileInputStream(path);
			inStr = new ObjectInputStream(in);
			Object obj = inStr.readObject();
			// The cast is unchecked, so a type mismatch appears as a ClassCastException at the
			// caller's assignment, not here; any read failure gives null.
			doc = (T) obj;
		} catch (Exception ex) {
			log.error("readToDocument error",ex);
		} finally {
			if (inStr != null) {
				try {
					inStr.close();
				} catch (Exception e) {
				}
			}
			if (in != null){
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return doc;
	}

	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	public static String getExtension(String filename) {
		String ext = null;
		if (StringUtil.isNotEmpty(filename)) {
			if (filename.contains("?")) {
				// Drops a query string before extracting: "report.PDF?id=3" becomes "pdf".
				String str[] = filename.split("\\?");
				if (str.length > 0) {
					filename = str[0];
				}
			}
			// FilenameUtils returns an empty string for names without a dot, so this method
			// returns "" in that case, and null only for null or empty input.
			ext = FilenameUtils.getExtension(filename);
			// 对扩展名的大小写做统一处理,全部转小写
			if (StringUtil.isNotEmpty(ext)) {
				ext = ext.toLowerCase();
			}
		}
		return ext;
	}

	public static String getName(File file) {
		return getName(file.getName());
	}

	public static String getName(String filename) {
		String name = null;
		if (StringUtil.isNotEmpty(filename)) {
			// Strips any directory part, for both slash styles.
			name = FilenameUtils.getName(filename);
		}
		return name;
	}

	public static String getSimpleName(File file) {
		return getSimpleName(file.getName());
	}

	public static String getSimpleName(String filename) {
		String simpleName = null;
		if (StringUtil.isNotEmpty(filename)) {
			// Only the last extension is removed: "dir/archive.tar.gz" gives "archive.tar".
			simpleName = FilenameUtils.getBaseName(filename);
		}
		return simpleName;
	}

	public static String getMimeType(String filename) {
		String ctype = null;
		if (StringUtil.isNotEmpty(filename)) {
			String ext = getExtension(filename);
			if (StringUtil.isNotEmpty(ext)) {
				// The lookup uses the lowercased extension, so "JPG" and "jpg" map the same way.
				ctype = MimeTypeCache.getMimeType(ext);
			}
			if (StringUtil.isEmpty(ctype)) {
				// Any non-empty name gets at least DEFAULT_MIMETYPE; only null or empty input
				// returns null.
				ctype = DEFAULT_MIMETYPE;
			}
		}
		return ctype;

	}

	public static String getMimeType(File file) {
		String ctype = null;
		if (file != null) {
			// The absolute path is passed, but only its extension affects the lookup.
			ctype = getMimeType(file.getAbsolutePath());
		}
		return ctype;
	}

	/**
	 * 获取文件md5
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileMd5(File file) {
		String md5 = null;
		if (file != null && file.exists()) {
			try {
				// Reads the whole file into memory before hashing and returns 32 lowercase hex
				// characters, or null for a missing file or read error.
				md5 = DigestUtils.md5Hex(FileUtils.readFileToByteArray(file));
			} catch (Exception e) {
				log.error("getFileMd5 error",e);
			}

		}
		return md5;
	}

	/**
	 * 获取文件md5
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileMd5(String filePath) {
		// A null path makes the File constructor throw.
		return getFileMd5(new File(filePath));
	}

	/**
	 * 加密
	 * 
	 * @param inputFile
	 * @param key
	 * @return
	 */
	public static byte[] encrypt(File inputFile, String key) {
		// If the file cannot be read, null is passed on to the cipher call.
		return encrypt(readFileToByteArray(inputFile), key);
	}

	/**
	 * 解密
	 * 
	 * @param inputFile
	 * @param key
	 * @return
	 */
	public static byte[] decrypt(File inputFile, String key) {
		return decrypt(readFileToByteArray(inputFile), key);
	}

	/**
	 * 加密
	 * 
	 * @param input
	 * @param key
	 * @return
	 */
	public static byte[] encrypt(byte[] input, String key) {
		// Delegates to SmCryptoUtil's SM4 routine in ECB mode; the key must be in whatever form
		// that routine accepts.
		return SmCryptoUtil.sm4Encode_ECB(input, key);
	}

	/**
	 * 解密
	 * 
	 * @param input
	 * @param key
	 * @return
	 */
	public static byte[] decrypt(byte[] input, String key) {
		// Needs the same key that was used to encrypt.
		return SmCryptoUtil.sm4Decode_ECB(input, key);
	}

	/**
	 * 加密
	 * 
	 * @param inputFile
	 * @param key
	 * @param outputFile
	 */
	public static void encrypt(File inputFile, String key, File outputFile) {
		byte[] data = encrypt(readFileToByteArray(inputFile), key);
		// The output goes through writeByteArrayToFile, so failures are only logged and nothing is
		// returned.
		writeByteArrayToFile(outputFile, data);
	}

	/**
	 * 解密
	 * 
	 * @param inputFile
	 * @param key
	 * @param outputFile
	 */
	public static void decrypt(File inputFile, String key, File outputFile) {
		byte[] data = decrypt(readFileToByteArray(inputFile), key);
		writeByteArrayToFile(outputFile, data);
	}

	/**
	 * 获得URL内容的字符编码,us-ascii按iso-8859-1返回
	 * 
	 * @param url
	 * @return
	 */
	public static String getCharset(URL url) throws Exception {
		String charset = null;
		// Detectors are added in order: meta-tag parsing, Unicode byte-order marks, jchardet
		// statistics, then ASCII as the last resort. The proxy uses the first one that reports a
		// charset.
		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		detector.add(new ParsingDetector(false));
		detector.add(UnicodeDetector.getInstance());
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
		Charset code = null;
		try {
			code = detector.detectCodepage(url);
			if (code != null) {
				// Pure-ASCII content is reported as ISO-8859-1, a superset of it. Null is returned
				// when no detector decides or detection fails.
				if (code.name().toLowerCase().equals("us-ascii")) {
					charset = "iso-8859-1";
				} else {
					charset = code.name();
				}
			}
		} catch (Exception e) {
			log.error("getCharset error",e);
		}
		return charset;
	}

	/**
	 * 获得字符编码
	 * 
	 * @param file
	 * @return
	 */
	public static String getCharset(File file) throws Exception {
		// Detection reads the file through its file: URL.
		return getCharset(file.toURI().toURL());
	}

	/**
	 * 写入行,默认字符集和平台有关
	 * 
	 * @param file
	 * @param lineData
	 * @return
	 */
	public static boolean writeLine(File file, Collection<String> lineData) {
		return writeLine(file, lineData, false);
	}

	/**
	 * 写入行
	 * 
	 * @param file
	 * @param lineData
	 * @param append
	 * @return
	 */
	public static boolean writeLine(File file, Collection<String> lineData, boolean append) {
		boolean flag = false;
		try {
			// Without an encoding argument, FileUtils writes with the platform default charset and
			// line separator, so the bytes written vary between systems.
			FileUtils.writeLines(file, lineData, append);
			flag = true;
		} catch (Exception e) {
			log.error("writeLine error",e);
		}
		return flag;
	}

	/**
	 * 统一路径格式
	 * 
	 * @param path
	 * @return
	 */
	private static String normalizePath(String path) {
		// 将路径分隔符转换为系统可识别的路径分隔符,这时路径中仍然有可能出现连续的.
		path = StringUtil.convertPath(StringUtil.getString(path), false);
		// 采用正则表达式替换连续的.
		return path.replaceAll("\\.+", ".");
	}

	public static File safeInstance(String path) {
		// After separators are converted, runs of dots collapse to one: "a/../b" becomes "a/./b"
		// and "x...txt" becomes "x.txt".
		return new File(normalizePath(path));
	}

	public static File safeInstance(String parent, String child) {
		return new File(normalizePath(parent), normalizePath(child));
	}

	public static File safeInstance(File parent, String child) {
		// Only the child is normalized; parent is used as given.
		return new File(parent, normalizePath(child));
	}

	public static FileOutputStream safeInstanceOutputStream(String path) throws FileNotFoundException {
		// Applies the same normalization before opening; a missing parent directory makes this
		// throw.
		return new FileOutputStream(normalizePath(path));
	}

	public static FileOutputStream safeInstanceOutputStream(String path, boolean append) throws FileNotFoundException {
		return new FileOutputStream(normalizePath(path), append);
	}

	public static FileInputStream safeInstanceInputStream(String path) throws FileNotFoundException {
		return new FileInputStream(normalizePath(path));
	}

	/**
	 * 逐行读取文本,提供批量读取接口
	 * 
	 * @param filePath
	 * @param batchSize
	 * @param lineProcessor
	 */
	public static void lineIterator(String filePath, int batchSize, LineProcessor lineProcessor) {
		// Decodes with the platform default charset, as the File overload does.
		File file = new File(filePath);
		lineIterator(file, batchSize, lineProcessor);
	}

	/**
	 * 逐行读取文本,提供批量读取接口
	 * 
	 * @param file
	 * @param batchSize
	 * @param lineProcessor
	 */
	public static void lineIterator(File file, int batchSize, LineProcessor lineProcessor) {
		List<String> lines = new ArrayList<String>(1);
		LineIterator li = null;
		try {
			// FileUtils.lineIterator without an encoding decodes with the platform default
			// charset.
			li = FileUtils.lineIterator(file);
			processLines(li, batchSize, lineProcessor);
		} catch (Exception e) {
			log.error("lineIterator error",e);
		} finally {
			try {
				// Closing here releases the file handle even after the processor threw.
				li.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 逐行读取文本,提供批量读取接口,UTF-8编码
	 * 
	 * @param resource
	 * @param batchSize
	 * @param lineProcessor
	 */
	public static void lineIterator(InputStream resource, int batchSize, LineProcessor lineProcessor) {
		// Neither this method nor processLines closes the stream, so the caller owns it.
		LineIterator li = IOUtils.lineIterator(resource, "utf-8");
		processLines(li, batchSize, lineProcessor);
	}

	private static void processLines(LineIterator li, int batchSize, LineProcessor lineProcessor) {
		// One list is reused for all batches and cleared after each callback, so a processor that
		// keeps lines must copy them.
		List<String> lines = new ArrayList<String>(1);
		while (li.hasNext()) {
			lines.add(li.next());
			// Example: a batchSize of 3 over 7 lines calls the processor with 3, 3 and then 1
			// line; a batchSize of 0 or below flushes after every line.
			if (lines.size() >= batchSize) {
				lineProcessor.readLines(lines);
				lines.clear();
			}
		}
		// The final partial batch is delivered here; an empty input produces no callback.
		if (CollectionUtil.isNotEmpty(lines)) {
			lineProcessor.readLines(lines);
			lines.clear();
		}
	}

	/**
	 * Receives each batch; the list it gets is only valid during the call.
	 */
	public static interface LineProcessor {
		public void readLines(List<String> list);
	}

	public static void main(String[] args) throws Exception{
		// Header names are supplied explicitly, so the file's first line is parsed as a record
		// too; the loop starting at index 1 skips it.
		CSVFormat format = CSVFormat.DEFAULT.withHeader("错别字","应修改为","地址","是否忽视","所在段落","是否附件","错别字编码");
		CSVParser parser = format.parse(new FileReader(new File("/home/demo/桌面/示例单位.csv")));
		List<CSVRecord> records = parser.getRecords();
		for (int i = 1; i < records.size(); i++) {
			CSVRecord record = records.get(i);
			String 错别字= record.get("错别字");
			String 应修改为 = record.get("应修改为");
			String 地址 = record.get("地址");
			String 是否忽视 = record.get("是否忽视");
			String 错别字编码 = record.get("错别字编码");
			String 所在段落 = record.get("所在段落");
			// Rows whose ignore column equals "2" are skipped.
			if(StringUtil.equals(是否忽视,"2")){
				continue;
			}else{
				// Fetches the page at the address column with a 30-second timeout and prints its
				// body text.
				String text = Jsoup.parse(new URL(地址), 30000).body().text();
				System.out.println(text);
				int indexOf = text.indexOf(所在段落);
				System.out.println(错别字+"\t"+应修改为);
				System.out.println(text.substring(indexOf,indexOf+所在段落.length()));
				// Stops after the first row that is not skipped.
				break;
			}
		}
	}

}
