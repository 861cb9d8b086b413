/*
 * Tracks one file download: its name, whether it is downloading, whether it has finished, its
 * total size, the amount done so far and a percentage kept as text.
 */
package com.ellaza.filedwork.model.bean.parser;

public class DownLoadFileBean {
	private String fileName;
	/**
	 * Stored as a string and set on its own; nothing here derives it from completeSize and
	 * fileSize, so callers must keep the three in step.
	 */
	private String percenage;// 文件已下载的百分比
	private boolean isDownload;
	private boolean isFinish;//是否全部下载完毕
	private int fileSize;
	private int completeSize;
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPercenage() {
		return percenage;
	}
	public void setPercenage(String percenage) {
		this.percenage = percenage;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	public boolean isFinish() {
		return isFinish;
	}
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getCompleteSize() {
		return completeSize;
	}
	public void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}
	
}
