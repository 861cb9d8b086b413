package com.ellaza.filedwork.http.upload;

import java.io.File;

/**
 * One file part of a multipart/form-data upload (FileUtil.post).
 */
public class FormFile {
	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
	/** The file name the server is told. */
	private String fileName;
	private File file;
	/** The form field name; the file name when none is given. */
	private String parameterName;
	private String contentType;

	/**
	 * @param parameterName the form field, or null to send the file under its own file name
	 * @param contentType the part's type, or null for application/octet-stream
	 */
	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName != null ? parameterName : fileName;
		this.contentType = contentType != null ? contentType : DEFAULT_CONTENT_TYPE;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
