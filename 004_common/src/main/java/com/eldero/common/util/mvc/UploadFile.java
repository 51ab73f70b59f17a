/*
 * A Commons-backed multipart file with a validity flag, true by default, that
 * MultipartFileInfo.isValid consults for non-empty uploads.
 */
package com.eldero.common.util.mvc;

import org.apache.commons.fileupload.FileItem;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class UploadFile extends CommonsMultipartFile{

	private boolean valid = true;
	
	public UploadFile(FileItem fileItem) {
		super(fileItem);
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

}
