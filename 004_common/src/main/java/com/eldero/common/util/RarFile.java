/*
 * Extracts the files of a RAR archive into a directory, optionally skipping files that
 * FileTypeChecker rejects. unRar makes sure the target directory ends in a separator, accepts only
 * the rar extension and calls extractArchive. extractArchive walks the file headers in order,
 * builds each output path, skips entries that resolve outside the target directory, creates parent
 * folders and streams each entry to disk. Any failure shows up as a false return from unRar.
 */
package com.eldero.common.util;

import com.eldero.common.util.security.FileTypeChecker;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RarFile {
	// 内部方法
	private static void extractArchive(String filename, String distDir, boolean checkValid) throws Exception {
		// Both resources stay non-null only while open, so the finally block can tell what still
		// needs closing after an exception; the null assignments after each normal close stop a
		// second close.
		Archive archive = null;
		FileOutputStream fileOut = null;
		try {
			archive = new Archive(new File(filename));
			String fileNameString = "";
			FileHeader head = archive.nextFileHeader();
			while (head != null) {
				if (!head.isDirectory()) {
					// The wide-character header name is used when it holds a character in U+4E00
					// to U+9FA5; otherwise the plain header name is taken.
					fileNameString = head.getFileNameW().trim();
					if (!existZH(fileNameString)) {
						fileNameString = head.getFileNameString().trim();
					}
					String fullFileName = "";
					String fullFilePath = "";
					// Separators in the entry name become the platform's; e.g. with '/' as
					// separator, distDir /out/ and entry a\b.txt give fullFileName /out/a/b.txt
					// and fullFilePath /out/a.
					if (File.separator.equals("/")) {
						fullFileName = distDir + fileNameString.replaceAll("\\\\", "/");
						fullFilePath = fullFileName.substring(0, fullFileName.lastIndexOf("/"));
					} else {
						fullFileName = distDir + fileNameString.replaceAll("/", "\\\\");
						fullFilePath = fullFileName.substring(0, fullFileName.lastIndexOf("\\"));
					}
					// Entries whose canonical path falls outside distDir, such as names with ..
					// segments, are skipped; head must advance before continue or the same entry
					// would loop forever.
					if (!isInsideDir(distDir, fullFileName)) {
						// 跳过解压目录之外的文件,继续处理下一项
						head = archive.nextFileHeader();
						continue;
					}
					// Parent folders are created before the type check, so they exist even for
					// files that check then skips.
					File ff = new File(fullFilePath);
					if (!ff.exists() || !ff.isDirectory()) {
						ff.mkdirs();
					}
					if(checkValid && !FileTypeChecker.valid(fullFileName)){
						// 跳过不合法的文件,继续处理下一项
						head = archive.nextFileHeader();
						continue;
					}
					fileOut = new FileOutputStream(new File(fullFileName));
					archive.extractFile(head, fileOut);
					fileOut.close();
					fileOut = null;
				}
				head = archive.nextFileHeader();
			}
			archive.close();
			archive = null;
		}catch (Exception e) {
			throw e;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
					fileOut = null;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (archive != null) {
				try {
					archive.close();
					archive = null;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * The trailing separator stops a sibling such as /out2 from matching the base /out.
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return target.startsWith(base);
	}

	public static boolean existZH(String str) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 文件解压缩;支持rar格式的压缩文件
	 * 
	 * @param filename
	 *            压缩文件全路径名
	 * @param distDir
	 *            解压文件存放路径(*注意分隔符:/)
	 * @return boolean true:解压成功；false:解压失败
	 */
	public static boolean unRar(String filename, String distDir,boolean checkValid) {
		// distDir must be non-empty: charAt runs outside the try, so an empty string throws
		// instead of returning false.
		if (distDir.charAt(distDir.length() - 1) != '/' && distDir.charAt(distDir.length() - 1) != '\\')
			distDir += File.separator;
		// Only an exact lowercase rar extension passes; e.g. a.RAR yields RAR and is rejected.
		String extName = filename.substring(filename.lastIndexOf(".") + 1);
		try {
			if(extName.equals("rar")){//解压rar格式的压缩文件
				extractArchive(filename, distDir,checkValid);
				
			}else{
				throw new Exception("只支持rar格式的压缩包！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean unRar(String filename, String distDir) {
		return unRar(filename, distDir,true);
	}
	
	public static void main(String[] args) {
		try {
			RarFile.unRar("c:/softdown_xunlei.rar", "c:/test");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
