/*
 * Carries out the IFileUtil operations on the local filesystem, mostly by wrapping Commons IO
 * FileUtils and java.io calls. Each String-path overload that checks its path with
 * StringUtil.isNotEmpty builds a File and hands off to a File overload, so an empty path yields
 * false or null without touching disk. Failures are usually caught, logged and turned into false
 * or null rather than thrown, so callers must check return values. Moves go through doCopy, which
 * copies and then deletes the source. The only field is the logger, so calls keep no state between
 * them and need no set order.
 */
package com.eldero.common.util.file;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.mvc.FileResource;
import com.eldero.common.util.mvc.MultipartFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.multipart.MultipartFile;

public class LocalFileUtil implements IFileUtil {

	private final Log log = LogFactory.getLog(LocalFileUtil.class);

	public void test() {
	}

	/**
	 * Looks up the Spring bean registered under the name "LocalFileUtil"; the cast assumes that
	 * bean is this class.
	 */
	public static LocalFileUtil getInstance() {
		return (LocalFileUtil) SpringUtil.getBean("LocalFileUtil", LocalFileUtil.class);
	}

	/**
	 * 复制文件
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目的文件
	 * @return true成功，false失败
	 */
	public boolean copyFile(String from, String to) {
		boolean result = false;
		// An empty source or target returns false before any File is built.
		if(StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			File f = new File(from);
			File t = new File(to);

			result = doCopy(f, t, false);
		}
		return result;
	}
	
	/**
	 * 复制文件
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目的文件
	 * @return true成功，false失败
	 */
	public boolean copyFile(String from, File to) {
		boolean result = false;
		// Only the source path is checked here; the target File goes to doCopy as given.
		if(StringUtil.isNotEmpty(from)) {
			File f = new File(from);
			result = doCopy(f, to, false);
		}
		return result;
	}

	/**
	 * 复制文件
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目的文件
	 * @return true成功，false失败
	 */
	public boolean copyFile(File from, File to) {
		return doCopy(from, to, false);
	}

	/**
	 * 移动文件
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目标文件
	 * @return true成功，false失败
	 */
	public boolean moveFile(String from, String to) {
		boolean result = false;
		if(StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			File f = new File(from);

			// The target is checked again inside moveFile(File, String), so both overloads agree
			// on empty input.
			result = moveFile(f, to);
		}
		return result;
	}
	
	/**
	 * 移动文件
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目标文件
	 * @return true成功，false失败
	 */
	public boolean moveFile(File from, String to) {
		boolean result = false;
		if(StringUtil.isNotEmpty(to)) {
			File t = new File(to);
			
			result = doCopy(from, t, true);
		}
		return result;
	}

	/**
	 * 移动文件
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目标文件
	 * @return true成功，false失败
	 */
	public boolean moveFile(File from, File to) {
		return doCopy(from, to, true);
	}

	/**
	 * 复制文件
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目的文件
	 * @param isDelete
	 *            是否是剪切
	 * @return true成功，false失败
	 */
	private boolean doCopy(File from, File to, boolean isDelete) {
		// A move is a copy followed by a delete of the source, done only once the copy has not
		// thrown. The returned flag reflects the copy alone; the outcome of from.delete() does not
		// change it.
		boolean result = false;

		try {
			// FileUtils.copyFile overwrites an existing target and creates its missing parent
			// directories.
			FileUtils.copyFile(from, to);
			if (isDelete) {
				from.delete();
			}
			result = true;
		} catch (IOException e) {
			log.error("copyFile(File, File, boolean)", e);
		}

		return result;
	}

	/**
	 * 复制文件到指定目录
	 * 
	 * @param srcFile
	 *            源文件
	 * @param destDir
	 *            目标目录
	 * @return true成功，false失败
	 */
	public boolean copyFileToDirectory(File srcFile, File destDir) {
		boolean result = false;

		try {
			// The copy keeps the source's name inside destDir: copying /a/x.txt into /b gives
			// /b/x.txt.
			FileUtils.copyFileToDirectory(srcFile, destDir);
			result = true;
		} catch (IOException e) {
			log.error("copyFileToDirectory(File, File)", e);
		}

		return result;
	}

	/**
	 * 复制文件夹
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目标文件夹
	 * @return true成功，false失败
	 */
	public boolean copyDirectory(String from, String to) {
		boolean result = false;
		if(StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			File f = new File(from);
			File t = new File(to);
			result = copyDirectory(f, t);
		}
		return result;
	}
	
	/**
	 * 复制文件夹
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            目标文件夹
	 * @return true成功，false失败
	 */
	public boolean copyDirectory(File from, File to) {
		boolean result = false;
		try {
			// An IOException here only turns the result into false; unlike the sibling methods it
			// is not logged.
			FileUtils.copyDirectory(from, to);
			result = true;
		} catch (IOException e) {
		}
		return result;
	}
	
	public boolean copyDirectoryToDirectory(String from, String to) {
		boolean result = false;
		if(StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
			File f = new File(from);
			File t = new File(to);
			result = copyDirectoryToDirectory(f, t);
		}
		return result;
	}

	/**
	 * 复制文件夹
	 * 
	 * @param srcDir
	 *            源文件
	 * @param destDir
	 *            目标文件夹
	 * @return true成功，false失败
	 */
	public boolean copyDirectoryToDirectory(File srcDir, File destDir) {
		boolean result = false;

		try {
			// The source directory itself becomes a child of destDir: /a/src into /b gives /b/src,
			// whereas copyDirectory puts the contents of /a/src straight into the target.
			FileUtils.copyDirectoryToDirectory(srcDir, destDir);
			result = true;
		} catch (IOException e) {
			log.error("copyDirectoryToDirectory(File, File)", e);
		}

		return result;
	}

	/**
	 * 删除一个文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return true成功，false失败
	 */
	public boolean deleteFile(String filePath) {
		boolean result = false;
		if(StringUtil.isNotEmpty(filePath)) {
			File file = new File(filePath);
			result = deleteFile(file);
		}
		return result;
	}
	
	/**
	 * 删除一个文件
	 * 
	 * @param file
	 *            文件
	 */
	public boolean deleteFile(File file) {
		int i = 0;
		// File.delete returns false when the file is missing or is a non-empty directory, and
		// throws nothing in those cases.
		return file.delete();
	}

	/**
	 * 批量删除文件
	 * 
	 * @param files
	 *            文件列表
	 * @return true成功，false失败
	 */
	public boolean deleteFiles(Collection<File> files) {
		// Returns false when any delete fails, and a null collection throws
		// NullPointerException.
		boolean result = true;

		// The loop carries on after a failed delete, so every file in the collection is attempted.
		for (File file : files) {
			if (!file.delete()) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * 删除目录，包括子目录和子文件
	 * 
	 * @param dir
	 *            目录
	 * @return true成功，false失败
	 */
	public boolean deleteDirectory(File dir) {
		boolean result = false;

		try {
			// Removes the directory together with everything under it.
			FileUtils.deleteDirectory(dir);
			result = true;
		} catch (IOException e) {
			log.error("deleteDirectory(File)", e);
		}

		return result;
	}

	/**
	 * 清空目录
	 * 
	 * @param dir
	 *            目录
	 * @return true成功，false失败
	 */
	public boolean cleanDirectory(File dir) {
		boolean result = false;

		try {
			// Removes everything inside the directory but keeps the directory itself.
			FileUtils.cleanDirectory(dir);
			result = true;
		} catch (IOException e) {
			log.error("cleanDirectory(File)", e);
		}

		return result;
	}

	/**
	 * 清空目录
	 * 
	 * @param path
	 *            目录路径
	 * @return true成功，false失败
	 */
	public boolean cleanDirectory(String path) {
		// There is no emptiness check here; a null path makes the File constructor throw
		// NullPointerException.
		return cleanDirectory(new File(path));
	}

	/**
	 * 返回目录的大小
	 * 
	 * @param dir
	 *            目录
	 * @return 返回大小
	 */
	public long sizeOfDirectory(File dir) {
		// Any runtime exception from FileUtils.sizeOfDirectory is not caught here and reaches the
		// caller.
		return FileUtils.sizeOfDirectory(dir);
	}

	/**
	 * 将一个字符串写入文件
	 * 
	 * @param file
	 *            文件
	 * @param content
	 *            内容
	 * @param encode
	 *            编码
	 * @return true成功，false失败
	 */
	public boolean writeStringToFile(File file, String content, String encode) {
		boolean result = false;

		try {
			// A null or blank encoding falls back to utf-8, so "  " and null both write UTF-8.
			if (encode == null || encode.trim().length() == 0) {
				encode = "utf-8";
			}

			log.debug("writeStringToFile(File, String, String):" + file.getPath());
			// The file's previous content is replaced rather than appended to, and missing parent
			// directories are created.
			FileUtils.writeStringToFile(file, content, encode);
			result = true;
		} catch (IOException e) {
			log.error("writeStringToFile(File, String, String)", e);
		}

		return result;
	}
	
	/**
	 * 将一个字符串写入文件
	 * 
	 * @param file
	 *            文件
	 * @param content
	 *            内容
	 */
	public boolean writeStringToFile(String file, String content) {
		// Passing null selects the utf-8 default inside the File overload.
		return writeStringToFile(file, content, null);
	}

	/**
	 * 将一个字符串写入文件
	 * 
	 * @param file
	 *            文件
	 * @param content
	 *            内容
	 * @param encode
	 *            编码
	 * @return true成功，false失败
	 */
	public boolean writeStringToFile(String file, String content, String encode) {
		boolean result = false;
		if(StringUtil.isNotEmpty(file)) {
			File f = new File(file);
			result = writeStringToFile(f, content, encode);
		}
		return result;
	}

	/**
	 * 将一个字符串写入文件
	 * 
	 * @param file
	 *            文件
	 * @param content
	 *            内容
	 * @return true成功，false失败
	 */
	public boolean writeStringToFile(File file, String content) {
		return writeStringToFile(file, content, null);
	}

	/**
	 * 将一个输入流写入文件
	 * 
	 * @param file
	 *            文件
	 * @param stream
	 *            输入流
	 * @return true成功，false失败
	 */
	public boolean writeInputStreamToFile(File file, InputStream stream) {
		boolean result = false;
		FileOutputStream fos = null;
		try {
			// The output file is opened before the stream is read, so a read failure can leave it
			// truncated or empty.
			fos = new FileOutputStream(file);
			// The whole input is buffered in memory before anything is written.
			byte[] values = IOUtils.toByteArray(stream);
			IOUtils.write(values, fos);
			result = true;
		} catch (Exception e) {
			log.error("writeInputStreamToFile(File, InpuStream)", e);
		} finally {
			// Both streams are closed in every case, including the caller's input stream.
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(stream);
		}

		return result;
	}

	/**
	 * 读取文件里的各行数据
	 * 
	 * @param file
	 *            文件
	 * @param encode
	 *            编码
	 * @return 各行数据
	 */
	public List<String> readLines(File file, String encode) {
		List<String> list = null;

		try {
			// Same encoding rule as writeStringToFile: null or blank means utf-8.
			if (encode == null || encode.trim().length() == 0) {
				list = FileUtils.readLines(file, "utf-8");
			} else {
				list = FileUtils.readLines(file, encode);
			}
		} catch (IOException e) {
			log.error("readLines(File, String)", e);
		}

		// Returns null, not an empty list, when reading fails.
		return list;
	}
	
	/**
	 * 读取文件里的各行数据
	 * 
	 * @param file
	 *            文件
	 * @return 各行数据
	 */
	public List<String> readLines(File file) {
		return readLines(file, null);
	}

	/**
	 * 读取文件,并将内容返回
	 * 
	 * @param file
	 *            文件
	 * @param encode
	 *            编码
	 * @return 内容
	 */
	public String readFileToString(File file, String encode) {
		String content = null;

		try {
			if (encode == null || encode.trim().length() == 0) {
				content = FileUtils.readFileToString(file, "utf-8");
			} else {
				content = FileUtils.readFileToString(file, encode);
			}
		} catch (IOException e) {
			log.error("readFileToString(File, String)", e);
		}

		return content;
	}

	/**
	 * 读取文件,并将内容返回
	 * 
	 * @param file
	 *            文件
	 * @return 内容
	 */
	public String readFileToString(File file) {
		return readFileToString(file, null);
	}

	/**
	 * 读取文件,并将内容返回
	 * 
	 * @param file
	 *            文件
	 * @return 内容
	 */
	public String readFileToString(String file) {
		String content = null;
		if(StringUtil.isNotEmpty(file)) {
			File f = new File(file);
			// Unlike the two-argument String overload, this goes to the static
			// FileUtil.readFileToString rather than to this instance's File overload.
			content = FileUtil.readFileToString(f, null);
		}
		return content;
	}

	/**
	 * 读取文件,并将内容返回
	 * 
	 * @param file
	 *            文件
	 * @param encode
	 *            编码
	 * @return 内容
	 */
	public String readFileToString(String file, String encode) {
		String content = null;
		if(StringUtil.isNotEmpty(file)) {
			File f = new File(file);
			content = readFileToString(f, encode);
		}
		return content;
	}

	/**
	 * 按照类型列出文件
	 * 
	 * @param dir
	 *            目录
	 * @param ext
	 *            类型
	 * @param recursive
	 *            是否递归
	 * @return 文件列表
	 */
	public List<File> filterFiles(File dir, String[] ext, boolean recursive) {
		// Extensions are given without the dot, such as {"txt"}; a null array lists every file.
		// With recursive true, subdirectories are searched too.
		return (List<File>) FileUtils.listFiles(dir, ext, recursive);
	}

	public byte[] readFileToByteArray(String file) {
		byte[] barr = null;
		try {
			// An empty path skips the read and returns null.
			if(StringUtil.isNotEmpty(file)) {
				barr = FileUtils.readFileToByteArray(new File(file));
			}
		} catch (IOException e) {
			log.error("readFileToByteArray(String)", e);
		}
		return barr;
	}
	
	/**
	 * 读取文件必须转换成byte数组
	 * 
	 * @param file
	 *            需要读的文件
	 * @return 返回内容
	 */
	public byte[] readFileToByteArray(File file) {
		byte[] barr = null;
		try {
			barr = FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			log.error("readFileToByteArray(File)", e);
		}

		return barr;
	}

	public void writeByteArrayToFile(String file, byte[] arr) {
		// An empty path does nothing; any write failure is only logged, since the method returns
		// nothing.
		if(StringUtil.isNotEmpty(file)) {
			File f = new File(file);
			writeByteArrayToFile(f, arr);
		}
	}
	
	/**
	 * 将byte写入文件里
	 * 
	 * @param file
	 *            文件
	 * @param barr
	 *            写入的byte数组
	 */
	public void writeByteArrayToFile(File file, byte[] barr) {
		try {
			FileUtils.writeByteArrayToFile(file, barr);
		} catch (IOException e) {
			log.error("writeByteArrayToFile(File, byte[])", e);
		}
	}

	/**
	 * 判断一个目录是否存在
	 * 
	 * @param file
	 *            文件
	 * @param isCreate
	 *            不存在是否创建
	 * @return true成功，false失败
	 */
	public boolean isDirExsit(File file, boolean isCreate) {
		boolean result = false;
		// True only when the directory already existed. With isCreate true a missing directory is
		// created, yet the call still returns false: the first call on a new path yields false,
		// the next yields true.
		if (file.isDirectory() && file.exists()) {
			result = true;
		} else {
			if (isCreate) {
				// mkdirs also creates missing parents; its own result is not checked.
				file.mkdirs();
			}
		}

		return result;
	}

	/**
	 * 创建一个文件
	 * 
	 * @param file
	 *            文件
	 */
	public void createFile(File file) {
		// An existing file is left as it is, so its timestamp is not changed; FileUtils.touch
		// creates an empty file and any missing parents.
		if (file != null && !file.exists()) {
			try {
				FileUtils.touch(file);
			} catch (Exception e) {
				log.error("createFile(File)", e);
			}
		}
	}
	
	public void createDir(String path) {
		if(StringUtil.isNotEmpty(path)) {
			File dir = new File(path);
			if(!dir.exists()) {
				dir.mkdirs();
			}
		}
	}
	
	public boolean exists(String path) {
		// A null path makes the File constructor throw NullPointerException.
		return new File(path).exists();
	}
	
	public boolean writeInputStreamToFile(String filePath, InputStream is) {
		FileOutputStream writer = null;
		
		try {
			// The bytes are copied as they are, so binary content is written unchanged.
			writer = new FileOutputStream(filePath);
			// Copies the stream in chunks, so unlike the File overload the content is never held
			// in memory as a whole.
			IOUtils.copy(is, writer);
		} catch (IOException e) {
			log.error(e);
			// The finally block still runs after this return, so both streams are closed on
			// failure too.
			return false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				is.close();
			} catch (IOException e) {
				log.error(e);
			}
		}
		
		return true;
	}
	
	public boolean writeMultipartFileToFile(String filePath, MultipartFile file) {
		boolean result = false;
		try {
			// A null or empty upload returns false and writes nothing.
			if (file != null && !file.isEmpty()) {
				String fileType = MultipartFileInfo.getInstance(file).getFileType();
				//黑名单文件，不保存
				if(ArrayUtils.contains(FileConstant.STOPTYPE, fileType)) {
					// A blocked file type returns false and writes nothing, just like an empty
					// upload.
					return result;
				}
				// transferTo writes the uploaded content to the given path.
				file.transferTo(new File(filePath));
				result = true;
			}
		} catch (Exception e) {
			log.error("writeMultipartFileToFile(String, MultipartFile)", e);
		}
		return result;
	}
	
	public FileResource getFileResource(String filePath, String fileName) {
		// Needs a current HTTP request from SpringUtil; the agent is lowercased before the feature
		// match below.
		String userAgent = SpringUtil.getRequest().getHeader("user-agent");
		if(StringUtil.isNotEmpty(userAgent)) {
			userAgent = userAgent.toLowerCase();
		}
		boolean isIe = false;
		
		// Stops at the first matching feature.
		for(String feature : FileConstant.ieFeatures) {
			if(StringUtil.contains(userAgent, feature)) {
				isIe = true;
				break;
			}
		}
		
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(new MediaType("application", "octet-stream"));
		try {
			if(isIe) {
				// IE-like agents receive a URL-encoded name: "a b.txt" becomes "a+b.txt".
				fileName = URLEncoder.encode(fileName, "UTF-8");
			}else {
				// Other agents receive the UTF-8 bytes reread as ISO-8859-1, so each byte of the
				// name maps to one header character.
				fileName = new String(fileName.getBytes("UTF-8"), "iso-8859-1");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Spring writes this as form-data; name="attachment"; filename="...".
		headers.setContentDispositionFormData("attachment", fileName);
		
		// The whole file is read into memory; if the read fails or the path is empty the body is
		// null, while the status is still OK.
		byte[] barr = readFileToByteArray(filePath);
		
		return new FileResource(barr, headers, HttpStatus.OK);
	}
	
	public long getDirectorySize(String path) {
		// No emptiness check: a null path throws NullPointerException, and FileUtils errors reach
		// the caller.
		return FileUtils.sizeOfDirectory(new File(path));
	}
	
	public boolean deleteDirectory(String path) {
		return deleteDirectory(new File(path));
	}
	
	public long getFileSize(String path) {
		// For a directory, FileUtils.sizeOf adds up its contents recursively.
		return FileUtils.sizeOf(new File(path));
	}
	
	/**
	 * 读取jar包里的内容
	 * 
	 * @param file
	 *            文件
	 * @return 文件列表
	 */
	public Map<String, byte[]> readContentFromJar(File file) {
		Map<String, byte[]> contents = null;
		JarFile jar = null;
		InputStream is = null;
		try {
			// The map exists before the jar is opened, so a failure returns an empty or partly
			// filled map rather than null.
			contents = new HashMap<String, byte[]>(0);
			jar = new JarFile(file);
			Enumeration<JarEntry> entries = jar.entries();
			JarEntry entry = null;
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				is = jar.getInputStream(entry);
				contents.put(entry.getName(), IOUtils.toByteArray(is));
				// Each entry's stream is closed after reading; the close in finally covers the
				// stream left open when an exception stops the loop.
				IOUtils.closeQuietly(is);
			}
		} catch (IOException e) {
			log.error("读取jar包错误", e);
		} finally {
			IOUtils.closeQuietly(is);
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException e) {
					log.warn("关闭jar读取错误了。");
				}
			}
		}

		return contents;
	}

	/**
	 * 往一个JAR文件添加内容
	 * 
	 * @param file
	 *            JAR文件
	 * @param contents
	 *            内容
	 * @return true成功，false失败
	 */
	public boolean writeContentToJar(File file, Map<String, byte[]> contents) {
		boolean result = false;

		JarOutputStream jos = null;
		try {
			// A new FileOutputStream replaces the file, so the jar ends up holding only the
			// entries in contents; earlier entries are not kept.
			jos = new JarOutputStream(new FileOutputStream(file));
			Iterator<String> itr = contents.keySet().iterator();
			String key = null;
			while (itr.hasNext()) {
				key = itr.next();
				// Entries are written in the map's iteration order, which for a HashMap is
				// unspecified.
				jos.putNextEntry(new JarEntry(key));
				jos.write(contents.get(key));
			}
			jos.flush();
			result = true;
		} catch (FileNotFoundException e) {
			log.error("文件没找到", e);
		} catch (IOException e) {
			log.error("JarOutputStream读取异常", e);
		} finally {
			if (jos != null) {
				try {
					// Closing the JarOutputStream is the step that finishes the archive; a failure
					// there is only logged and does not change the result.
					jos.close();
				} catch (IOException e) {
					log.warn("关闭JarOutputStream错误了。");
				}
			}
		}

		return result;
	}
	
	public InputStream readFileToInputSteam(String filePath) {
		File file = new File(filePath);
		FileInputStream fis = null;
		try {
			// Returns null when opening fails; otherwise the caller owns the stream and must close
			// it.
			fis = FileUtils.openInputStream(file);
		} catch (IOException e) {
			log.error(e);
		}
		return fis;
	}
	
	@Override
	public String getAbsolutePath(String path) {
		// Joins with "/" without normalizing: a real path of /srv/app and "img/a.png" give
		// /srv/app/img/a.png.
		return BaseInfo.getRealPath() + "/" + path;
	}

	@Override
	public boolean moveDirectory(String from, String to) {
		boolean result = false;
		File fromDir = new File(from);
		File toDir = new File(to);
		try {
			// FileUtils.moveDirectory throws, and so false is returned, when the target already
			// exists.
			FileUtils.moveDirectory(fromDir, toDir);
			result = true;
		} catch (IOException e) {
			log.error(e);
		}
		return result;
	}

	@Override
	public boolean moveDirectoryToDirectory(String from, String to) {
		boolean result = false;
		File fromDir = new File(from);
		File toDir = new File(to);
		try {
			// The true flag creates the target directory when it is missing; the source ends up as
			// a child of it.
			FileUtils.moveDirectoryToDirectory(fromDir, toDir, true);
			result = true;
		} catch (IOException e) {
			log.error(e);
		}
		return result;
	}

	@Override
	public List<String> getFileNames(String path) {
		// listFiles is null when the path is not a readable directory, and an empty list is
		// returned then.
		File[] files = new File(path).listFiles();
		List<String> list = new ArrayList<String>();
		if (files == null) {
			return list;
		}
		for(File file : files) {
			// Only regular files are kept; subdirectories are skipped, and the order is whatever
			// listFiles returns.
			if(file.isFile()) {
				list.add(file.getName());
			}
		}
		return list;
	}
	
	/**
	 * 将路径转成URL
	 * @param path	目录或文件路径
	 * @return 以应用上下文路径开头的web资源路径
	 */
	@Override
	public String getURL(String path) {
		// Prefixes the application's context path, so "img/a.png" becomes the context path
		// followed by "/img/a.png".
		return BaseInfo.getContextPath() + "/" + path;
	}

	@Override
	public Class<?> getImplClazz() {
		// Reports the runtime class, so a subclass instance reports the subclass.
		return this.getClass();
	}

	@Override
	public List<String> getDirectoryNames(String path) {
		// A missing or unreadable directory gives a null array and so an empty list.
		File[] files = new File(path).listFiles();
		List<String> list = new ArrayList<String>();
		if (files == null) {
			return list;
		}
		for(File file : files) {
			// Only directories are kept, the mirror of getFileNames.
			if(file.isDirectory()) {
				list.add(file.getName());
			}
		}
		return list;
	}

	@Override
	public boolean upload(File from, String to) {
		return false;
	}

	@Override
	public void down(String from, File to) {
		
	}

	@Override
	public void downDir(String from, String to) {
		
	}
}
