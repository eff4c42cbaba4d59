/*
 * Carries the outcome of one file upload back to the caller: the stored name, a message, the
 * file's type and its size, all set together by the constructor.
 */
package com.seldevel.ecx.api.fileops.payload;

public class UploadFileResponse {
	private String fileName;
	private String message;
	private String fileType;
	/**
	 * A primitive long, so the size is never null; it holds whatever the constructor or setSize
	 * was given.
	 */
	private long size;

	public UploadFileResponse(String fileName, String message, String fileType, long size) {
		this.fileName = fileName;
		this.message = message;
		this.fileType = fileType;
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
