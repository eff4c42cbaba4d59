/*
 * Declares the contract for a remote file-transfer session: querying and changing a current remote
 * directory, listing entries as RemoteFile objects or bare names, moving files between local and
 * remote paths in a chosen TransferMode, and closing. Every operation except close declares
 * Exception, so callers must handle failure on each call.
 */
package com.seldevel.ecx.ftp;

import java.util.List;

public interface FtpService {

	public enum TransferMode {
		ASCII,
		BINARY,
	}

	public static final int DEFAULT_FTP_PORT = 21;
	public static final int DEFAULT_SFTP_PORT = 22;
	public static final int DEFAULT_FTPS_PORT = 990;

	public static final int DEFAULT_FTP_DATA_PORT = 20;
	public static final int DEFAULT_FTPS_DATA_PORT = 989;

	public static final String FTPS_PROTOCOL_SSL = "SSL";
	public static final String FTPS_PROTOCOL_TLS = "TLS";

	public static final String ANONYMOUS_UID = "anonymous";
	/**
	 * Filled by String.format with two arguments in order, e.g. "a" and "b" give "a@b".
	 */
	public static final String FMT_ANONYMOUS_PWD = "%s@%s"; // user@host

	public String getCurrentDir() throws Exception;

	public void changeCurrentDir(String path) throws Exception;

	public List<RemoteFile> listDirectories(String path) throws Exception;

	public List<RemoteFile> listFiles(String path) throws Exception;

	public List<String> listNames(String path) throws Exception;

	public void downloadFile(String remotePath, String localPath, TransferMode mode) throws Exception;

	public void uploadFile(String localPath, String remotePath, TransferMode mode) throws Exception;

	public void close();
}
