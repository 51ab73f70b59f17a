/*
 * Summarizes an uploaded multipart file as its size, original name, name without extension and
 * lowercased extension, and offers null-safe emptiness and validity checks. The static checks look
 * only at the file passed in, while getInstance builds a read-only snapshot through the private
 * constructor.
 */
package com.eldero.common.util.mvc;

import com.eldero.common.util.FileUtil;
import com.eldero.common.util.StringUtil;

import org.springframework.web.multipart.MultipartFile;

public class MultipartFileInfo{

	private long size;
	
	private String fileFullName;
	
	private String fileName;
	
	private String fileType;
	
	public static boolean isEmpty(MultipartFile file){
		if(file == null || file.isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * Empty or null files are invalid, an UploadFile reports its own flag, and any other non-empty
	 * file counts as valid.
	 */
	public static boolean isValid(MultipartFile file){
		if(isEmpty(file)){
			return false;
		} else if(file instanceof UploadFile){
			return ((UploadFile)file).isValid();
		}
		return true;
	}
	
	public static boolean isNotEmpty(MultipartFile file){
		return !isEmpty(file);
	}
	
	public static MultipartFileInfo getInstance(MultipartFile file){
		return new MultipartFileInfo(file);
	}

	/**
	 * For a null or empty file every field keeps its default: size 0 and null names and type.
	 */
	private MultipartFileInfo(MultipartFile file){
		if(file == null || file.isEmpty()){
			return;
		}
		this.size = file.getSize();
		this.fileFullName = file.getOriginalFilename();
		this.fileName = file.getOriginalFilename();
		// Without a dot, fileType stays null and fileName keeps the full original name.
		if(fileName.contains(".")){
			this.fileType =StringUtil.getString(FileUtil.getExtension(fileName)).toLowerCase();
			this.fileName = FileUtil.getSimpleName(fileName);
		}
	}
	

	public String getFileFullName() {
		return fileFullName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}


	public long getSize() {
		return size;
	}


}
