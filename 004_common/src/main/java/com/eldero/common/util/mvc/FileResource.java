/*
 * Narrows ResponseEntity to a byte-array body, built in one step from body, headers and status so
 * a controller can return raw file bytes.
 */
package com.eldero.common.util.mvc;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

/**
 * 文件下载响应
 */
public class FileResource extends ResponseEntity<byte[]> {

	public FileResource(byte[] body, MultiValueMap<String, String> headers, HttpStatus status) {
		super(body, headers, status);
	}
}
