/*
 * Builds zip archives through zip4j from a single file or folder, a list or an array, optionally
 * with standard zip password encryption. It also extracts archives, removes entries from them and
 * reads one entry as text. Each operation opens a zip4j ZipFile, applies the class-wide entry-name
 * charset, and then adds, removes, reads or extracts. Before extracting, it can delete entries
 * that FileTypeChecker rejects from the source archive, and it refuses to extract when any
 * remaining entry would resolve outside the target folder. Zip errors are logged and not rethrown,
 * so callers get no signal that an operation failed.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.LogWriter;
import com.eldero.common.util.security.FileTypeChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * 压缩文件;解压zip, zip4j
 */
public class ZipUtil {
	/**
	 * Charset for entry names in every archive this class opens; it is static, so setEncoding
	 * changes it for all later calls from any thread.
	 */
	private static String encoding = null;

	static {
		// Uses the JVM default file encoding when it is set and non-empty; only when it is empty
		// or absent does GBK apply.
		String fileEncoding = System.getProperty("file.encoding");
		if (StringUtil.isNotEmpty(fileEncoding)) {
			encoding = fileEncoding;
		} else {
			encoding = "GBK";
		}
	}

	/**
	 * Returns silently when source is null or missing; default zip4j parameters keep a folder's
	 * own name as the root of its entries.
	 */
	public static void zip(File source, File target) {
		if (source == null || !source.exists()) {
			return;
		}
		try {
			ZipFile zipFile = new ZipFile(target);
			zipFile.setFileNameCharset(encoding);
			addEntry(source, zipFile,new ZipParameters());
		} catch (ZipException e) {
			LogWriter.error("zip error", e);
		}
	}

	/**
	 * 使用标准zip密码方式加密压缩
	 * @param source
	 * @param target
	 * @param password
	 */
	public static void zipWithPassword(File source, File target, String password) {
		if (source == null || !source.exists()) {
			return;
		}
		try {
			ZipFile zipFile = new ZipFile(target);
			zipFile.setFileNameCharset(encoding);
			ZipParameters zipParameters = new ZipParameters();
			
			// Encryption flag, method, level and password must all sit on the same parameters
			// object passed to addEntry, because zip4j applies them to each entry written with it.
			zipParameters.setEncryptFiles(true);
			zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			
			//标准zip加密
			zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zipParameters.setPassword(password);
			addEntry(source, zipFile,zipParameters);
		} catch (ZipException e) {
			LogWriter.error("zip error", e);
		}
	}

	public static void zipWithPassword(String sourceFile, String targetFile, String password) {
		zipWithPassword(new File(sourceFile), new File(targetFile),password);
	}

	public static void zip(String sourceFile, String targetFile) {
		zip(new File(sourceFile), new File(targetFile));
	}

	public static void zip(File source, File target, String folderPath) {
		if (source == null || !source.exists()) {
			return;
		}
		try {
			ZipFile zipFile = new ZipFile(target);
			zipFile.setFileNameCharset(encoding);
			ZipParameters parameters = new ZipParameters();
			// With the root folder excluded, a directory's contents land at the archive root
			// instead of under the folder's own name; folderPath, when given, is the base that
			// entry names are made relative to.
			parameters.setIncludeRootFolder(false);
			if (folderPath != null) {
				parameters.setDefaultFolderPath(folderPath);
			}
			addEntry(source, zipFile, parameters);
		} catch (ZipException e) {
			LogWriter.error("zip error", e);
		}
	}

	public static void zip(List<File> files, File target) {
		zip(files, target, null);
	}

	public static void zip(List<File> files, File target, String folderPath) {
		if (CollectionUtils.isEmpty(files)) {
			return;
		}
		try {
			ZipFile zipFile = new ZipFile(target);
			zipFile.setFileNameCharset(encoding);
			ZipParameters parameters = new ZipParameters();
			if (folderPath != null) {
				parameters.setDefaultFolderPath(folderPath);
			}
			// Null or missing elements are skipped so one bad element does not abort the rest; a
			// ZipException on any file still stops the loop, and the entries already added stay in
			// the archive.
			for (File file : files) {
				if (file == null || !file.exists()) {
					continue;
				}
				addEntry(file, zipFile, parameters);
			}
		} catch (ZipException e) {
			LogWriter.error("zip error", e);
		}
	}

	public static void zip(File[] files, File target) {
		zip(files, target, null);
	}

	public static void zip(File[] files, File target, String folderPath) {
		if (ArrayUtils.isEmpty(files)) {
			return;
		}
		try {
			ZipFile zipFile = new ZipFile(target);
			zipFile.setFileNameCharset(encoding);
			ZipParameters parameters = new ZipParameters();
			if (folderPath != null) {
				parameters.setDefaultFolderPath(folderPath);
			}
			for (File file : files) {
				if (file == null || !file.exists()) {
					continue;
				}
				addEntry(file, zipFile, parameters);
			}
		} catch (ZipException e) {
			LogWriter.error("zip error", e);
		}
	}

	/**
	 * Branches on type because zip4j adds a directory recursively with addFolder but a single file
	 * with addFile; both use the caller's parameters.
	 */
	private static void addEntry(File file, ZipFile zipFile, ZipParameters parameters)
			throws ZipException {
		if (file.isDirectory()) {
			zipFile.addFolder(file, parameters);
		} else {
			zipFile.addFile(file, parameters);
		}
	}

	public static void unzip(String sourceFile, String targetFile, boolean filter, String password) {
		unzip(new File(sourceFile), new File(targetFile), filter,password);
	}

	public static void unzip(String sourceFile, String targetFile, String password) {
		unzip(sourceFile, targetFile, true,password);
	}

	public static void unzip(File source, File target) {
		unzip(source, target, true);
	}

	public static void unzip(File source, File target, boolean filter) {
		unzip(source, target, filter,null);
	}
	/**
	 * Other unzip overloads end here; those without a filter flag pass true and those without a
	 * password pass null. Returns silently when either file is null, or when the source is missing
	 * or is a directory.
	 */
	public static void unzip(File source, File target, boolean filter,String password) {
		if (source == null || target == null || !source.exists() || source.isDirectory()) {
			return;
		}
		// 创建zip解压目标文件夹；允许多级
		if (!target.exists()) {
			// The target folder is created before the archive is checked, so it remains even when
			// the zip is invalid or nothing is extracted.
			target.mkdirs();
		}
		try {
			ZipFile zipFile = new ZipFile(source);
			zipFile.setFileNameCharset(encoding);
			if(zipFile.isEncrypted()){
				zipFile.setPassword(password);
			}
			// An archive that zip4j does not accept as a valid zip is skipped with nothing logged.
			if (zipFile.isValidZipFile()) {
				if (filter) {
					// Rejected names are collected first and removed after the loop, so the header
					// list is not changed while it is iterated; removeFile rewrites the source
					// archive, so those entries are gone from the original file too.
					List<?> fileHeaderList = zipFile.getFileHeaders();
					List<String> deleteList = new ArrayList<String>(0);
					if (CollectionUtils.isNotEmpty(fileHeaderList)) {
						FileHeader headElement = null;
						for (Iterator<?> iter = fileHeaderList.iterator(); iter.hasNext();) {
							headElement = (FileHeader) iter.next();
							String entryName = headElement.getFileName();
							if (!FileTypeChecker.valid(entryName)) {
								deleteList.add(entryName);
							}
						}
					}
					for (String eleDelete : deleteList) {
						zipFile.removeFile(eleDelete);
					}
				}
				// Headers are read again after filtering so the check covers only the entries
				// still present; one escaping entry aborts the whole extraction before any file is
				// written.
				List<?> headers = zipFile.getFileHeaders();
				if (headers != null) {
					for (Object header : headers) {
						String entryName = ((FileHeader) header).getFileName();
						if (!isWithinDirectory(target, entryName)) {
							throw new ZipException("entry is outside of the target dir: " + entryName);
						}
					}
				}
				zipFile.extractAll(target.getAbsolutePath());
			}
		} catch (ZipException e) {
			LogWriter.error("unzip error", e);
		}
	}

	/**
	 * Compares canonical paths, which resolves "..". Example: target /data/out and entry
	 * "../x.txt" give /data/x.txt, which fails the check. The trailing separator on the prefix
	 * stops a sibling such as /data/out2/a from matching /data/out. An IOException counts as
	 * outside.
	 */
	private static boolean isWithinDirectory(File directory, String entryName) {
		try {
			String base = directory.getCanonicalPath();
			String path = new File(directory, entryName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public static void unzip(String sourceFile, String targetFile) {
		unzip(sourceFile, targetFile, true);
	}

	public static void unzip(String sourceFile, String targetFile, boolean filter) {
		unzip(new File(sourceFile), new File(targetFile), filter);
	}

	/**
	 * remove file from zip source file;only delete file not move folder
	 * 
	 * @param source
	 * @param removeFilePath
	 */
	public static void removeFile(File source, String removeFilePath) {
		try {
			ZipFile zipFile = new ZipFile(source);
			zipFile.setFileNameCharset(encoding);// setting encoding
			zipFile.removeFile(removeFilePath);
		} catch (ZipException e) {
			LogWriter.error("removeFile error", e);
		}
	}

	/**
	 * Entry content is decoded as UTF-8, separately from the charset used for entry names.
	 */
	public static String getFileContent(File source, String zipPath) {
		return getFileContent(source, zipPath, "utf-8");
	}

	/**
	 * Returns null when the entry is not found or when any exception occurs; the entry stream is
	 * closed in finally even if decoding fails.
	 */
	public static String getFileContent(File source, String zipPath, String enc) {
		String content = null;
		try {
			ZipFile zipFile = new ZipFile(source);
			zipFile.setFileNameCharset(encoding);// setting encoding
			FileHeader fileHeader = zipFile.getFileHeader(zipPath);
			if(fileHeader !=null){
				InputStream in = zipFile.getInputStream(fileHeader);
				try {
					content = IOUtils.toString(in,enc);
				} finally {
					IOUtils.closeQuietly(in);
				}
			}
		}catch(Exception e){
			LogWriter.error("getFileContent error", e);
		}
		return content;
	}
	public static String getEncoding() {
		return encoding;
	}

	public static void setEncoding(String encoding) {
		ZipUtil.encoding = encoding;
	}


}
