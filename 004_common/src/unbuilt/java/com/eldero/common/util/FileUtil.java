/*
 * Static helpers around Apache Commons IO and java.io that report failure through a false or null
 * result plus a log entry, instead of throwing. Many operations come in pairs: a String-path
 * overload returns false or null when StringUtil.isNotEmpty rejects the path, and otherwise
 * delegates to a File overload that does the work. Besides copying, moving and deleting files and
 * directories, the class reads and writes text, bytes, jar contents and serialized objects,
 * derives extensions and base names, looks up MIME types through MimeTypeCache and computes MD5
 * hashes. The class holds no state, so each call stands alone.
 */
package com.eldero.common.util;

import com.eldero.common.cache.MimeTypeCache;
import com.eldero.common.util.log.LogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileUtil {

	public static final long ONE_KB = 1024;
	public static final long ONE_MB = ONE_KB * ONE_KB;
	/**
	 * Computed in long arithmetic: 1024 * 1024 * 1024 = 1073741824.
	 */
	public static final long ONE_GB = ONE_KB * ONE_MB;

	/**
	 * Extensions carry no leading dot, which is the form filterFiles passes on to
	 * FileUtils.listFiles.
	 */
	public static final String[] EXCEL_FILE = { "xls" };
	public static final String[] WORD_FILE = { "doc" };

	public static boolean copyFile(String source, String target) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(target))
			return copyFile(new File(source), new File(target));
		else return false;

	}

	public static boolean copyFile(File srcFile, File destFile) {

		boolean flag = false;
		try {
			// Any exception, such as a missing source, is logged and turns into false.
			FileUtils.copyFile(srcFile, destFile);
			flag = true;
		}
		catch (Exception e) {

			LogWriter.error("copyFile error", e);
		}

		return flag;
	}

	public static boolean moveFile(String source, String target) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(target))
			return moveFile(new File(source), new File(target));
		else return false;
	}

	public static boolean moveFile(File source, File target) {
		boolean flag = false;
		try {
			// FileUtils.moveFile refuses an existing target, so that case also ends as false.
			FileUtils.moveFile(source, target);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("moveFile error", e);
		}
		return flag;
	}

	public static boolean moveFileToDirectory(String source, String targetDir) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(targetDir))
			return moveFileToDirectory(new File(source), new File(targetDir));
		else return false;
	}

	public static boolean moveFileToDirectory(File source, File targetDir) {
		boolean flag = false;
		try {
			// The true flag makes Commons IO create targetDir when it is missing.
			FileUtils.moveFileToDirectory(source, targetDir, true);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("moveFileToDirectory error" + e.getMessage());
		}
		return flag;
	}

	public static boolean copyFileToDirectory(String source, String targetDir) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(targetDir))
			return copyFileToDirectory(new File(source), new File(targetDir));
		else return false;
	}

	public static boolean copyFileToDirectory(File source, File targetDir) {
		boolean flag = false;
		try {
			FileUtils.copyFileToDirectory(source, targetDir);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("copyFileToDirectory(File, File):" + e.getMessage());
		}
		return flag;
	}

	public static boolean copyDirectory(String source, String target) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(target))
			return copyDirectory(new File(source), new File(target));
		else return false;
	}

	public static boolean copyDirectory(File srcDir, File destDir) {

		boolean flag = false;
		try {
			// True only when the whole copy completes; moveDirectory checks this result before it
			// deletes the source.
			FileUtils.copyDirectory(srcDir, destDir);
			flag = true;
		}
		catch (Exception e) {

		}
		return flag;
	}

	public static boolean moveDirectory(String source, String target) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(target))
			return moveDirectory(new File(source), new File(target));
		else return false;
	}

	public static boolean moveDirectory(File srcDir, File destDir) {
		boolean flag = false;
		try {
			if (destDir.exists()) { // destDir存在时要用拷贝，然后把文件夹删除
				// A failed copy returns false and keeps the source; the delete result is ignored,
				// so this branch returns true even if the delete fails.
				if (!copyDirectory(srcDir, destDir)) {
					return false;
				}
				deleteDirectory(srcDir);
			} else {
				// Reached only when destDir does not exist, because FileUtils.moveDirectory
				// rejects an existing destination.
				FileUtils.moveDirectory(srcDir, destDir);
			}
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("moveDirectory error", e);
		}
		return flag;
	}

	public static boolean copyDirectoryToDirectory(String source, String targetDir) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(targetDir))
			return copyDirectoryToDirectory(new File(source), new File(targetDir));
		else return false;
	}

	public static boolean copyDirectoryToDirectory(File sourceDir, File destinationDir) {
		boolean flag = false;
		try {
			// Copies the folder as a child of destinationDir, e.g. /a/logs into /b yields /b/logs.
			FileUtils.copyDirectoryToDirectory(sourceDir, destinationDir);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("copyDirectoryToDirectory(File, File)" + e.getMessage());
		}
		return flag;
	}

	public static boolean moveDirectoryToDirectory(String source, String targetDir) {
		if (StringUtil.isNotEmpty(source) && StringUtil.isNotEmpty(targetDir))
			return moveDirectoryToDirectory(new File(source), new File(targetDir));
		else return false;
	}

	public static boolean moveDirectoryToDirectory(File sourceDir, File destinationDir) {
		boolean flag = false;
		try {
			// The result is destinationDir/sourceName, and true creates destinationDir first if it
			// is missing.
			FileUtils.moveDirectoryToDirectory(sourceDir, destinationDir, true);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("moveDirectoryToDirectory(File, File)" + e.getMessage());
		}
		return flag;
	}

	public static boolean deleteFile(String filepath) {
		if (StringUtil.isNotEmpty(filepath))
			return deleteFile(new File(filepath));
		else return false;
	}

	public static boolean deleteFile(File file) {
		boolean flag = false;
		// File.delete throws nothing; it returns false for a missing file or a non-empty
		// directory.
		flag = file.delete();
		return flag;
	}

	/**
	 * Returns null when the file cannot be opened, so callers must check for null and close the
	 * stream themselves.
	 */
	public static FileInputStream openInputStream(File file) {
		FileInputStream fis = null;
		try {
			fis = FileUtils.openInputStream(file);
		}
		catch (Exception e) {
			LogWriter.error("获得FileInputStream失败");
		}
		return fis;
	}

	public static FileOutputStream openOutputStream(File file) {
		FileOutputStream fos = null;

		try {
			fos = FileUtils.openOutputStream(file);
		}
		catch (Exception e) {
			LogWriter.error("获得FileOutputStream失败");
		}
		return fos;
	}

	public static boolean deleteFiles(Collection<File> files) {
		boolean flag = false;
		for (File file : files) {
			file.delete();
		}
		return flag;
	}

	/**
	 * Removes the directory and everything under it; moveDirectory uses this after a successful
	 * copy.
	 */
	public static boolean deleteDirectory(File directory) {
		boolean flag = false;
		try {
			FileUtils.deleteDirectory(directory);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("deleteDir(File)" + e.getMessage());
		}
		return flag;
	}

	/**
	 * Deletes the contents but keeps the directory itself.
	 */
	public static boolean cleanDirectory(File directory) {
		boolean flag = false;
		try {
			FileUtils.cleanDirectory(directory);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("cleanDirectory(File)" + e.getMessage());
		}
		return flag;
	}

	/**
	 * Unlike the other helpers, this passes Commons IO exceptions straight to the caller.
	 */
	public static long sizeOfDirectory(File directory) {
		return FileUtils.sizeOfDirectory(directory);
	}

	public static boolean writeStringToFile(File file, String data, String encoding) {
		return writeStringToFile(file, data, encoding, false);
	}

	public static boolean writeStringToFile(File file, String data, String encoding, boolean append) {
		boolean flag = false;
		try {
			// A name containing a NUL character is rejected before anything is written.
			if(file.getName().contains("\0")){
				return false;
			}			
			// A null or blank encoding falls back to utf-8, so the overloads that pass null always
			// write utf-8.
			if (encoding == null || encoding.trim().length() == 0){
				encoding = "utf-8";
			}
			LogWriter.debug("writeStringToFile:" + file.getPath());
			FileUtils.writeStringToFile(file, data, encoding, append);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("writeStringToFile(File,String,String,boolean)" + e.getMessage());
		}
		return flag;
	}

	public static boolean writeStringToFile(String file, String data) {
		boolean flag = false;
		if (StringUtil.isNotEmpty(file)) {
			flag = writeStringToFile(new File(file), data, null);
		}
		return flag;

	}

	public static boolean writeStringToFile(File file, String data) {
		return writeStringToFile(file, data, null);
	}

	/**
	 * Loads the whole stream into memory before writing. The finally block always closes in, even
	 * on the NUL-name early return, so callers must not reuse it.
	 */
	public static boolean writeInputStreamToFile(File file, InputStream in) {
		OutputStream os = null;
		boolean flag = false;
		try {
			if(file.getName().contains("\0")){
				return false;
			}						
			os = new FileOutputStream(file);
			IOUtils.write(IOUtils.toByteArray(in), os);
			flag = true;
		}
		catch (Exception e) {
			LogWriter.error("writeInputStreamToFile error", e);
		}
		finally {
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(in);
		}
		return flag;
	}

	/**
	 * Returns null rather than an empty list when reading fails; a blank encoding means utf-8.
	 */
	public static List<String> readLines(File file, String encoding) {
		List<String> lines = null;
		try {
			if (encoding == null || encoding.trim().length() == 0)
				lines = FileUtils.readLines(file, "utf-8");
			else
				lines = FileUtils.readLines(file, encoding);

		}
		catch (Exception e) {
			LogWriter.error("readLines(File,String)" + e.getMessage());
		}
		return lines;
	}

	public static List<String> readLines(File file) {
		return readLines(file, null);
	}

	public static String readResource(String resource, String encoding) {
		String content = null;
		try {
			// Class.getResourceAsStream resolves the name relative to this class's package unless
			// it starts with "/".
			InputStream is = FileUtil.class.getResourceAsStream(resource);
			content = IOUtils.toString(is, encoding);

		}
		catch (Exception e) {

			LogWriter.error("readResource error", e);
		}

		return content;
	}

	public static String readResource(String resource) {
		return readResource(resource, "utf-8");
	}

	/**
	 * A blank encoding means utf-8, and any read failure returns null.
	 */
	public static String readFileToString(File file, String encoding) {
		String content = null;
		try {
			if (encoding == null || encoding.trim().length() == 0)
				content = FileUtils.readFileToString(file, "utf-8");
			else
				content = FileUtils.readFileToString(file, encoding);

			return content;
		}
		catch (Exception e) {
			LogWriter.error("readLines(File,String)" + e.getMessage());
			return null;
		}
	}

	public static String readFileToString(File file) {
		return readFileToString(file, null);
	}

	public static String readFileToString(String filepath) {
		if (StringUtil.isNotEmpty(filepath))
			return readFileToString(new File(filepath), null);
		else return null;
	}

	public static String readFileToString(String filepath, String encoding) {
		if (StringUtil.isNotEmpty(filepath))
			return readFileToString(new File(filepath), encoding);
		else return null;
	}

	public static List<File> filterFiles(File directory, String[] extensions, boolean recursive) {
		// Passing null extensions lists every file, and recursive controls whether subfolders are
		// searched.
		return (List<File>) FileUtils.listFiles(directory, extensions, recursive);
	}

	public static byte[] readFileToByteArray(String filepath) {
		return readFileToByteArray(new File(filepath));
	}

	public static byte[] readFileToByteArray(File file) {
		byte[] b = null;
		try {
			b = FileUtils.readFileToByteArray(file);
		}
		catch (Exception e) {
			LogWriter.error("文件未找到" + e.getMessage());
		}
		return b;
	}

	public static void writeByteArrayToFile(String filepath, byte[] iData) {
		if (StringUtil.isNotEmpty(filepath)) {
			if(filepath.contains("\0")){
				return;
			}
			writeByteArrayToFile(new File(filepath), iData);
		}
	}

	public static void writeByteArrayToFile(File file, byte[] data) {
		try {
			if(file.getName().contains("\0")){
				return;
			}				
			FileUtils.writeByteArrayToFile(file, data);
		}
		catch (Exception e) {
			LogWriter.error("写入文件为成功" + e.getMessage());
		}
	}

	/**
	 * Returns true only when the directory already existed. With forceCreate the folder is made
	 * but the result stays false, e.g. a missing dir with forceCreate true is created and false is
	 * returned.
	 */
	public static boolean isDirExsit(File file, boolean forceCreate) {
		boolean flag = false;
		if (file.isDirectory() && file.exists()) {
			flag = true;
		}
		else {
			if (forceCreate) {
				file.mkdirs();
			}
		}
		return flag;
	}

	public static void createFile(File file) {
		if (file != null && !file.exists()) {
			try {
				// Touch creates an empty file along with any missing parent folders; existing
				// files are left alone because of the exists check.
				FileUtils.touch(file);
			}
			catch (Exception e) {
				LogWriter.error("createFile error", e);
			}
		}
	}

	public static void createDir(String dirpath) {
		if (StringUtil.isNotEmpty(dirpath)) {
			File file = new File(dirpath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	/**
	 * Strips everything from the first '?' and lowercases the text after the last dot, e.g.
	 * "img/a.PNG?v=2" gives "png"; a path with no dot gives null.
	 */
	public static String getType(String pathname) {
		String type = null;
		int pos = pathname.indexOf("?");
		if (pos > -1) {
			pathname = pathname.substring(0, pos);
		}
		int dotpos = pathname.lastIndexOf(".");
		if (dotpos > -1) {
			type = pathname.substring(dotpos + 1, pathname.length()).toLowerCase();
		}
		return type;
	}

	/**
	 * The map is created before the jar is opened, so a read error returns the entries read so far
	 * rather than null. Every entry, directories included, is loaded fully into memory under its
	 * entry name.
	 */
	public static Map<String, byte[]> readContentFromJar(File jarFile) {
		JarFile jar = null;
		InputStream jis = null;
		Map<String, byte[]> dataMap = null;
		try {
			dataMap = new HashMap<String, byte[]>(0);
			jar = new JarFile(jarFile);
			Enumeration<JarEntry> enums = jar.entries();
			JarEntry entry = null;
			// 将Jar文件中的资源复制到Map中
			while (enums.hasMoreElements()) {
				entry = (JarEntry) enums.nextElement();
				jis = jar.getInputStream(entry);
				dataMap.put(entry.getName(), IOUtils.toByteArray(jis));
				// Each entry stream is closed after it is read; the finally block only covers the
				// one still open when an exception hits.
				IOUtils.closeQuietly(jis);
			}
		}
		catch (Exception ex) {
			LogWriter.error("读取jar包错误", ex);
		}
		finally {
			IOUtils.closeQuietly(jis);
			if (jar != null) {
				try {
					jar.close();
				}
				catch (Exception e) {
					LogWriter.warn("关闭jar读取错误了。");
				}
			}
		}
		return dataMap;
	}

	/**
	 * Replaces the file with one jar entry per map key, written in the HashMap's iteration order.
	 */
	public static boolean writeContentToJar(File file, Map<String, byte[]> dataMap) {
		boolean flag = false;
		JarOutputStream jos = null;

		try {
			jos = new JarOutputStream(new FileOutputStream(file));
			JarEntry entry = null;
			byte[] content = null;
			for (String key : dataMap.keySet()) {
				entry = new JarEntry(key);
				jos.putNextEntry(entry);
				content = dataMap.get(key);
				jos.write(content);

			}
			// The archive's central directory is written only by the close in finally, not by this
			// flush.
			jos.flush();

			flag = true;
		}
		catch (FileNotFoundException e) {

			LogWriter.error("文件没找到", e);
		}
		catch (Exception ex) {
			LogWriter.error("JarOutputStream读取异常", ex);
		}
		finally {
			if (jos != null) {
				try {
					jos.close();
				}
				catch (Exception e) {
					LogWriter.warn("关闭JarOutputStream错误了。");
				}
			}
		}
		return flag;

	}

	/**
	 * Writes with Java serialization, so the object graph must be Serializable, otherwise the
	 * error is logged and nothing useful is stored.
	 */
	public static void writeObject(Object object, String filepath) {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			fos = new FileOutputStream(filepath);
			os = new ObjectOutputStream(fos);
			os.writeObject(object);

		}
		catch (Exception e) {
			LogWriter.error("storeObject error", e);
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (Exception e) {

				}
			}
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {

				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T readObject(String filepath) {
		FileInputStream fis = null;
		ObjectInputStream is = null;
		Object obj = null;
		try {
			fis = new FileInputStream(filepath);
			is = new ObjectInputStream(fis);
			obj = is.readObject();

		}
		catch (Exception e) {
			LogWriter.error("readToDocument error", e);
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (Exception e) {

				}
			}
			if (fis != null) {
				try {
					fis.close();
				}
				catch (Exception e) {

				}
			}
		}
		return (T) obj;
	}

	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	public static String getExtension(String filename) {
		String ext = null;
		if (StringUtil.isNotEmpty(filename)) {
			// Cuts the name at the first '?', then lowercases the Commons IO extension, e.g.
			// "Report.XLSX?dl=1" gives "xlsx".
			if( filename != null && filename.contains("?")){
				String[] fns = filename.split("\\?");
				if( fns.length > 0 ){
					filename = fns[0];
				}
			}
			ext = FilenameUtils.getExtension(filename);
			if (StringUtil.isNotEmpty(ext)) {
				ext = ext.toLowerCase();
			}
		}
		return ext;
	}

	public static String getSimpleName(File file) {
		return getSimpleName(file.getName());
	}

	public static String getSimpleName(String filename) {
		String name = null;
		if (StringUtil.isNotEmpty(filename)) {
			// Drops both the folder and the last extension, e.g. "/a/b/report.tar.gz" gives
			// "report.tar".
			name = FilenameUtils.getBaseName(filename);
		}
		return name;
	}

	/**
	 * The MIME type comes from the extension alone; the file is never opened and need not exist.
	 */
	public static String getMimeType(String filepath) {
		String mimeType = null;
		if (StringUtil.isNotEmpty(filepath)) {
			String ext = getExtension(filepath);
			if (StringUtil.isNotEmpty(ext)) {
				mimeType = MimeTypeCache.getMimeType(ext);
			}
		}
		return mimeType;
	}

	public static String getMimeType(File file) {
		String str = null;
		if (file != null) {
			str = getMimeType(file.getAbsolutePath());
		}

		return str;
	}

	public static String getFileMd5(File file) {
		String md5 = null;
		if (file != null && file.exists()) {
			try {
				// Reads the whole file into memory and returns 32 lowercase hex characters, or
				// null if the file is missing or the read fails.
				md5 = DigestUtils.md5Hex(FileUtils.readFileToByteArray(file));
			}
			catch (Exception e) {
				LogWriter.error("getFileMd5 error", e);
			}
		}
		return md5;
	}

	public static String getFileMd5(String filepath) {
		return getFileMd5(new File(filepath));
	}

}
