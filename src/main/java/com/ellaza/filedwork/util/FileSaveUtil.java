package com.ellaza.filedwork.util;

import android.content.Context;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The behaviour log: one line per user action or error in files/log/behavior.log, and the upload of
 * the log folder, zipped, to the feedback FTP server.
 */
public class FileSaveUtil {
	private static final String LOG_FOLDER = "log";
	private static final String BEHAVIOR_FILE = "behavior.log";
	private static final int FTP_TIMEOUT_MILLIS = 30000;
	private static FileSaveUtil instance;
	private File logDir;

	private FileSaveUtil() {
	}

	public static synchronized FileSaveUtil getInstance() {
		if (instance == null) {
			instance = new FileSaveUtil();
		}
		return instance;
	}

	/**
	 * Points the log at the app's files/log folder.
	 */
	public FileSaveUtil init(Context context) {
		logDir = new File(context.getFilesDir(), LOG_FOLDER);
		return this;
	}

	/**
	 * Appends "yyyy-MM-dd HH:mm:ss text" as one line to the behaviour log.
	 */
	public synchronized void saveBehavior(String behavior) {
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(new File(logDir, BEHAVIOR_FILE), true), "UTF-8");
			writer.write(time + " " + behavior + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Zips the log files in localPath into localPath/fileName, then stores that archive as fileName
	 * in remotePath (created when missing) on the FTP server, in binary passive mode.
	 *
	 * @return whether the server took the whole file
	 */
	public boolean ftpUpload(String host, String port, String userName, String password, String remotePath,
			String localPath, String fileName) throws IOException {
		File zipFile = new File(localPath, fileName);
		zip(new File(localPath), zipFile);
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(FTP_TIMEOUT_MILLIS);
		ftp.setDefaultTimeout(FTP_TIMEOUT_MILLIS);
		try {
			ftp.connect(host, Integer.parseInt(port));
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				return false;
			}
			if (!ftp.login(userName, password)) {
				return false;
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (!changeToDirectory(ftp, remotePath)) {
				return false;
			}
			InputStream in = new FileInputStream(zipFile);
			boolean stored;
			try {
				stored = ftp.storeFile(fileName, in);
			} finally {
				in.close();
			}
			ftp.logout();
			return stored;
		} finally {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
	}

	/**
	 * Goes into the remote folder, making each missing level of the path.
	 */
	private boolean changeToDirectory(FTPClient ftp, String path) throws IOException {
		if (path.startsWith("/")) {
			ftp.changeWorkingDirectory("/");
		}
		for (String part : path.split("/")) {
			if (part.length() == 0) {
				continue;
			}
			if (!ftp.changeWorkingDirectory(part)) {
				if (!ftp.makeDirectory(part) || !ftp.changeWorkingDirectory(part)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Writes every file of the folder but the archive itself and other archives into the zip.
	 */
	private void zip(File folder, File zipFile) throws IOException {
		folder.mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			byte[] buffer = new byte[4096];
			for (File file : files) {
				if (!file.isFile() || file.getName().endsWith(".zip")) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
