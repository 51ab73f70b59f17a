/*
 * Declares file operations addressed by path strings: copying, moving, deleting, reading, writing,
 * sizing and listing files and directories, plus turning paths into absolute filesystem paths or
 * web URLs and building download responses. LocalFileUtil, the implementation shown, does this on
 * the local disk. Callers that hold only the interface can ask getImplClazz which class serves
 * them.
 */
package com.eldero.common.util.file;

import com.eldero.common.util.mvc.FileResource;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface IFileUtil {
	
	public void test();

	public boolean copyFile(String from, String to);
	
	public boolean copyFile(String from, File to);
	
	public boolean moveFile(String from, String to);
	
	public boolean moveFile(File from, String to);

	public boolean copyDirectory(String from, String to);
	
	public boolean copyDirectoryToDirectory(String from, String to);

	public boolean deleteFile(String file);

	public boolean writeStringToFile(String file, String content);

	public boolean writeStringToFile(String file, String content, String encode);

	public String readFileToString(String file);
	
	public String readFileToString(String file, String encode);
	
	public byte[] readFileToByteArray(String file);

	public void writeByteArrayToFile(String file, byte[] arr);

	public void createDir(String path);
	
	public boolean exists(String path);
	
	public boolean writeInputStreamToFile(String filePath, InputStream is);
	
	public boolean writeMultipartFileToFile(String filePath, MultipartFile file);
	
	/**
	 * Takes the stored file's path and, separately, the name offered to the client, so the
	 * download name can differ from the name on disk.
	 */
	public FileResource getFileResource(String filePath, String fileName);
	
	public long getDirectorySize(String path);
	
	public boolean deleteDirectory(String path);
	
	public long getFileSize(String path);
	
	public InputStream readFileToInputSteam(String path);
	
	public String getAbsolutePath(String path);
	
	public boolean moveDirectory(String from, String to);
	
	public boolean moveDirectoryToDirectory(String from, String to);
	
	public List<String> getFileNames(String path);
	
	public List<String> getDirectoryNames(String path);
	
	/**
	 * Returns the runtime class of the implementing object.
	 */
	public Class<?> getImplClazz();
	
	/**
	 * 将路径转成URL
	 * @param path	目录或文件路径
	 * @return web资源路径
	 */
	public String getURL(String path);
	
	public boolean upload(File from, String to);
	
	public void down(String from, File to);
	
	public void downDir(String from, String to);
}
