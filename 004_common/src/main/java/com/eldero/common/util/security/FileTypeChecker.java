/*
 * Loads the permitted and forbidden upload extensions once, when the class is first used, by
 * reading an encrypted config file under BaseInfo's real path, DES-decrypting it and parsing it as
 * XML. Both sets are static and filled only by the static initializer. valid then checks a
 * filename's lower-cased extension against them.
 */
package com.eldero.common.util.security;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

/**
 * 文件后缀检查类
 */
public class FileTypeChecker {
	
	/**
	 * 允许的文件类型
	 */
	private static Set<String> whiteList = new HashSet<String>();
	/**
	 * 禁止的文件类型
	 */
	private static Set<String> blackList = new HashSet<String>();
	
	static {
		loadConfig();
	}
	
	private static void loadConfig() {
		String filepath = new StringBuilder(String.valueOf(BaseInfo.getRealPath())).append("/WEB-INF/config/security/upload.bin").toString();
		String configs = FileUtil.readFileToString(filepath);
		configs = SecurityUtil.DESDecode(configs, "_fileuploadfileter");
		LogWriter.debug(new StringBuilder("fileupload white list config:").append(configs).toString());
		// If the file is missing or decrypts to nothing, both sets stay empty, so valid rejects
		// every filename.
		if (StringUtil.isNotEmpty(configs)) {
			Document document = Jsoup.parse(configs, "", Parser.xmlParser());
			String white_list = document.select("upload>white_list").text();
			String black_list = document.select("upload>black_list").text();
			addEntries(whiteList, white_list);
			addEntries(blackList, black_list);
		}
	}
	
	private static void addEntries(Set<String> set, String string) {
		if (StringUtil.isNotEmpty(string)) {
			for (String extension : StringUtil.split(string, ",")) {
				// Entries are trimmed and lower-cased, so "PNG , jpg" yields png and jpg, the same
				// form valid builds.
				extension = StringUtil.getString(extension).trim().toLowerCase();
				if (StringUtil.isNotEmpty(extension)) {
					set.add(extension);
				}
			}
		}
	}
	
	public static boolean valid(String filename) {
		String extension = StringUtil.getString(FileUtil.getExtension(filename)).trim().toLowerCase();
		// An extension must be white-listed and not black-listed: "Report.PDF" becomes "pdf" and
		// passes only if pdf is in whiteList but not in blackList.
		if (blackList.contains(extension) || !whiteList.contains(extension)) {
			return false;
		}
		return true;
	}

}
