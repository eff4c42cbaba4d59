/*
 * Implements the FTP service over SFTP using JSch: the constructor copies the options, connects an
 * SSH session, then opens one SFTP channel on it. It throws if either step fails, and disconnects
 * the session first if only the channel failed. The host key is checked either against a
 * known-hosts file, against a single public key given in the options, or not at all. Every public
 * operation goes through the shared channel ftpC. Listings turn LsEntry objects into RemoteFile
 * values through getRemoteFile. close() tears down the channel before the session that carries it.
 */
package com.seldevel.ecx.ftp;

import com.seldevel.ecx.deploy.messages.LogMessages;
import com.seldevel.ecx.ssh.JschLogger;
import com.seldevel.ecx.ssh.StdSshImpl;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshFtpImpl implements FtpService {
	// Set up a logger for this class
	private static final Logger logger = LoggerFactory.getLogger(SshFtpImpl.class);

	// x-opts constants which may be provided by the caller
	public static final String XOPT_KNOWN_HOSTS_FILE = "KNOWN_HOSTS_FILE";
	/**
	 * Read once in the constructor: a known-hosts path turns on strict host key checking in
	 * connect(), and a private key path is used instead of the password.
	 */
	public static final String XOPT_PRIVATE_KEY_FILE = "PRIVATE_KEY_FILE";
	
	public static final String CHANNEL_SFTP = "sftp";
	
	private static final String 		CONFIG_STRICT_CHECKING = "StrictHostKeyChecking";
	
	private String						host;
	private int							port;
	private String						uid;
	private String						pwd;
	/**
	 * A private copy of the caller's map, so entries added to it later do not change the options
	 * this instance already read.
	 */
	private Map<String,String>			xOpts;

	// Optional parameters which may be provided in xOpts (or may be null)
	String 								knownHostsFile 	= null;
	String 								privateKeyFile 	= null;

	/**
	 * True only after connect() succeeded; disconnect() checks it so sshS is disconnected only
	 * when a session was actually established.
	 */
	private boolean						connected;

	/**
	 * sshP must exist before connect() runs, sshS is created inside connect(), and ftpC is opened
	 * on sshS afterwards and set to null by close().
	 */
	JSch								sshP;
	Session								sshS;
	ChannelSftp							ftpC;
	
	public SshFtpImpl(String hostname, int port, String user, String password,
						Map<String,String> xOpts) throws Exception {
		this.host 	= hostname;
		this.port 	= port;
		this.uid 	= user;
		this.pwd 	= password;
		// A null options map becomes an empty one, so the later get() calls on it always return
		// null instead of failing.
		if (xOpts == null) this.xOpts = new HashMap<String,String>();
		else this.xOpts = new HashMap<String,String>(xOpts);
		
		// Check if there are optional parameters pre-defined
		String k = XOPT_KNOWN_HOSTS_FILE;
		this.knownHostsFile = this.xOpts.get(k);

		k = XOPT_PRIVATE_KEY_FILE;
		this.privateKeyFile = this.xOpts.get(k);
		
		// Check if the port value is present... if not use the default port
		if (this.port <= 0) this.port = DEFAULT_SFTP_PORT;
		
		// Connect to the ftp server
		JSch.setLogger(new JschLogger());
		// Created before connect(), which sets known hosts and identities on this instance.
		sshP = new JSch();
		connected = this.connect();
		
		// Connection successful?
		if (!connected) {
			// throw new exception
			throw new Exception("Could not connect to FTP server");
		}
		
		// Create a channel to the SFTP protocol
		ftpC = (ChannelSftp) this.createChannel(CHANNEL_SFTP);
		if (ftpC == null) {
			// The SSH session is already open at this point, so it is closed before throwing
			// rather than left running.
			disconnect();
			// throw new exception
			throw new Exception("Could not create channel to FTP server");
		}
		
		logger.debug("Using SFTP protocol version: {}", ftpC.version());
	}
	
	
	// private methods
	private boolean connect() {
		logger.debug("Attempting connection to SSH server on host({}) at port({}) as user({})", host, port, uid);
		try {
			Properties sessionConfig = new Properties();
			/*
			 * To verify the *REMOTE* server's hostkey the known hosts file
			 * or the server's public key (as StdSshImpl takes it) is needed...
			 * if neither is given skip the verification
			 * by setting StrictHostKeyChecking to 'no' (set to 'yes' otherwise)
			 */
			String publicKey = xOpts.get(StdSshImpl.XOPT_PUBLIC_KEY), publicKeyType = xOpts.get(StdSshImpl.XOPT_PUBLIC_KEY_TYPE);
			// A known-hosts file takes precedence, and the key options are ignored when it is set.
			// Without one, a key and type build a single known-hosts line, for example host "h",
			// type "ssh-rsa" and key "K" give "h ssh-rsa K". With neither, checking is switched
			// off.
			if (knownHostsFile == null && publicKey != null && publicKeyType != null) {
				sessionConfig.put(CONFIG_STRICT_CHECKING, "yes");
				sshP.setKnownHosts(new ByteArrayInputStream((host + " " + publicKeyType + " " + publicKey).getBytes()));
			} else if (knownHostsFile == null) {
				sessionConfig.put(CONFIG_STRICT_CHECKING, "no");
			} else {
				sessionConfig.put(CONFIG_STRICT_CHECKING, "yes");
				sshP.setKnownHosts(knownHostsFile);
			}
			
			sshS = sshP.getSession(uid, host, port);
			// The config must be set on the session before connect() so the host key setting
			// applies to the handshake.
			sshS.setConfig(sessionConfig);
			
			// Authenticate with the private key if one is given, otherwise with the password
			if (privateKeyFile != null) {
				// The identity is added to the JSch instance rather than the session, and the
				// password is then never set, so only key authentication is offered.
				sshP.addIdentity(privateKeyFile);
			} 
			else {
				sshS.setPassword(pwd);
			}
			
			// Performs the handshake, the host key check and authentication; any failure surfaces
			// as JSchException.
			sshS.connect();
			logger.debug("Connected to SSH server on host({}) at port({})", host, port);
			return true;
		} catch (JSchException e) {
		    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.COULD_ESTABLISH_SSH_SESSION_SERVER.toString(),
		    		new Object[] { host, port, e.getMessage() });
			// An "Auth fail" message escapes the constructor as XSBAuthenticationException. Every
			// other failure returns false, which the constructor turns into a generic Exception.
			if ("Auth fail".equals(e.getMessage())){
				throw new XSBAuthenticationException(
						LogUtil.getMessage(null, LogMessages.COULD_ESTABLISH_SSH_SESSION_SERVER.toString(),
									new Object[] { host, port, e.getMessage() }));
			}
			return false;
		}
	}

	private void disconnect() {
		logger.trace("disconnect() called...");
		if (connected) {
			sshS.disconnect();
			logger.debug("Terminated connection to FTP server on host({})", host);
		}
		connected = false;
	}
	
	@SuppressWarnings("unchecked")
	private <C extends Channel> C createChannel(String type) {
		// The cast to C is unchecked; the caller's assignment picks the type, and here it is only
		// called with "sftp".
		logger.debug("Creating {} channel for FTP server on host({})", type.toUpperCase(), host);
		try {
			Channel channel = sshS.openChannel(type);
			channel.connect();
			logger.debug("Created channel({}) for FTP server on host({})", channel.getId(), host);
			return (C) channel;
		} catch (JSchException e) {
			 Throwable cause = e.getCause();
			 String message;
			 // An IOException cause selects the password-expired message, and anything else the
			 // SFTP-disabled one. Returning null lets the constructor disconnect and throw.
			 if(cause != null && cause instanceof IOException){
				 message = LogUtil.getMessage(null,LogMessages.CHANNEL_CREATION_FAILED_SSH_SERVER_PASSWORD_EXPIRE);
			 }else{
				 message = LogUtil.getMessage(null,LogMessages.CHANNEL_CREATION_FAILED_SSH_SERVER_SFTP_DISABLED);
			 }
			 LogUtil.jobLogError(logger, LogMessages.CHANNEL_CREATION_FAILED_SSH_SERVER, new Object[]{type, host, message});
			logger.info(e.getLocalizedMessage(),e);
			return null;
		}
	}
	
	private void destroyChannel(Channel c) {
		logger.trace("destroyChannel() called...");
		// Destroy only if we have a non-null and connected channel
		if (c != null) {
			// Only a connected channel is disconnected, so passing null or an already closed
			// channel does nothing.
			if (c.isConnected()) {
				int cID = c.getId();
				c.disconnect();
				logger.debug("Destroyed channel({}) for FTP server on host({})", cID, host);
			}
		}
	}
	
	// public methods
	@Override
	public String getCurrentDir() throws Exception {
		String wd = null;
		
		logger.debug("Getting current working directory for FTP server on host({})", host);
		try {
			wd = ftpC.pwd();
			logger.debug("Current working directory: {}", wd);
			return wd;
		} catch (SftpException e) {
			logger.error("Failed to get current working directory for FTP server on host({}). Error({})", host, e);
			throw e;
		}
	}


	@Override
	public void changeCurrentDir(String path) throws Exception {
		logger.debug("Changing current working directory to directory({}) for FTP server on host({})", path, host);
		try {
			ftpC.cd(path);
			logger.debug("Current working directory changed to: {}", path);
		} catch (SftpException e) {
			logger.error("Failed to change current working directory for FTP server on host({}). Error({})", host, e);
			throw e;
		}
	}

	@Override
	public List<RemoteFile> listDirectories(String path) throws Exception {
		logger.debug("Listing directories for path({}) on host({})", path, host);
		try {
			Vector zList;
			// A null path lists "." , the channel's current working directory.
			if (path == null) {
				zList = ftpC.ls(".");
			} else {
				zList = ftpC.ls(path);
			}
			
			int count = zList != null ? zList.size() : 0;
			logger.debug("Directory list for path({}) returned {} entries", path, count);

			List<RemoteFile> xList = new ArrayList<RemoteFile>();
			int skipCount = 0;
			for (Object z : zList) {
				if (!(z instanceof ChannelSftp.LsEntry)) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SKIPPING_NON_LSENTRY_OBJECT_RESPONSE_LIST.toString());
					skipCount++;
					continue;
				}
				
				ChannelSftp.LsEntry f = (ChannelSftp.LsEntry) z;
				// Only entries whose attributes say directory are kept; listFiles below has no
				// such filter, so directories appear there too.
				if (!f.getAttrs().isDir()) {
					// Only directory entries are kept
					logger.trace("Skipping non DIR LsEntry object in ls() response list");
					skipCount++;
					continue;
				}
				logger.debug("..LsEntry: {}", f.toString());

				RemoteFile x = getRemoteFile(f);
				logger.debug("..RemoteFile: {}", x);
				xList.add(x);
			}
			logger.debug("Total entries({}), skipped({})", count, skipCount);
			
			return xList;
		} catch (SftpException e) {
			logger.error("Directory listing failed on host({}). Error({})", host, e);
			throw e;
		}		
	}

	@Override
	public List<RemoteFile> listFiles(String path) throws Exception {
		logger.debug("Listing files for path({}) on host({})", path, host);
		try {
			Vector zList;
			if (path == null) {
				zList = ftpC.ls(".");
			} else {
				zList = ftpC.ls(path);
			}
			
			int count = zList != null ? zList.size() : 0;
			logger.debug("File list for path({}) returned {} entries", path, count);

			List<RemoteFile> xList = new ArrayList<RemoteFile>();
			int skipCount = 0;
			// Unlike listDirectories, every LsEntry is kept whatever its type.
			for (Object z : zList) {				
				if (!(z instanceof ChannelSftp.LsEntry)) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SKIPPING_NON_LSENTRY_OBJECT_RESPONSE_LIST.toString());
					skipCount++;
					continue;
				}
				
				ChannelSftp.LsEntry f = (ChannelSftp.LsEntry) z;
				logger.debug("..LsEntry: {}", f.toString());
				
				RemoteFile x = getRemoteFile(f);
				logger.debug("..RemoteFile: {}", x);
				xList.add(x);
			}
			logger.debug("Total entries({}), skipped({})", count, skipCount);
			
			return xList;
		} catch (SftpException e) {
			logger.error("File listing failed on host({}). Error({})", host, e);
			throw e;
		}		
	}

	@Override
	public List<String> listNames(String path) throws Exception {
		logger.debug("Listing file names for path({}) on host({})", path, host);
		try {
			Vector zList;
			if (path == null) {
				zList = ftpC.ls(".");
			} else {
				zList = ftpC.ls(path);
			}
			
			int count = zList != null ? zList.size() : 0;
			logger.debug("File names for path({}) returned {} entries", path, count);

			List<String> xList = new ArrayList<String>();
			int skipCount = 0;
			for (Object z : zList) {
				if (!(z instanceof ChannelSftp.LsEntry)) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SKIPPING_NON_LSENTRY_OBJECT_RESPONSE_LIST.toString());
					skipCount++;
					continue;
				}
				
				ChannelSftp.LsEntry f = (ChannelSftp.LsEntry) z;
				logger.debug("..LsEntry: {}", f.toString());

				// Only the bare file name is returned, without attributes.
				String x = f.getFilename();
				logger.debug("..Name: {}", x);
				xList.add(x);
			}
			logger.debug("Total entries({}), skipped({})", count, skipCount);
			
			return xList;
		} catch (SftpException e) {
			logger.error("File name listing failed on host({}). Error({})", host, e);
			throw e;
		}		
	}

	@Override
	public void downloadFile(String remotePath, String localPath, TransferMode mode)
			throws Exception {
		// The mode argument is not used; the log always reports BINARY.
		logger.debug("Downloading remote file({}) from FTP server on host({}) using mode({})", remotePath, host, "BINARY");
		try {
			// Opening the stream creates or truncates the local file before the transfer starts.
			// Try-with-resources closes it whether or not get() succeeds.
			try(FileOutputStream oS = new FileOutputStream(localPath)) {
				// > SFTP only supports binary transfer. Ignore transfer mode.
				ftpC.get(remotePath, oS);
				
				File f = new File(localPath);
				logger.debug("File download successful. Local file({}) created with size({})", f.getPath(), f.length());
			}
		} catch (SftpException e) {
			// Only SftpException is logged here; errors opening the local file propagate unlogged
			// through the throws clause.
			logger.info("File download [{}] failed on host({}). Error({})", remotePath, host, e.getMessage());
			throw e;
		}
	}

	@Override
	public void uploadFile(String localPath, String remotePath, TransferMode mode)
			throws Exception {
		File f = new File(localPath);
		logger.debug("Uploading local file({}) with size({}) to FTP server on host({}) using mode({})", f.getPath(), f.length(), host, "BINARY");
		try {
			// Only IOException is caught and logged; an SftpException from put() propagates
			// without this log line.
			try(FileInputStream	iS = new FileInputStream(localPath)) {
				// > SFTP only supports binary transfer. Ignore transfer mode.
				ftpC.put(iS, remotePath);
			
				logger.debug("File upload successful. Remote file({}) created", remotePath);
			}
		} catch (IOException e) {
			logger.error("File upload failed on host({}). Error({})", host, e);
			throw e;
		}		
	}
		
	@Override
	public void close() {
		// The channel is closed before the session, and ftpC is cleared so destroyChannel is not
		// repeated on the same object.
		destroyChannel(ftpC);
		ftpC = null;
		
		disconnect();
	}
	
	
	// Static helper methods
	private static RemoteFile getRemoteFile(ChannelSftp.LsEntry f) {
		// Maps the SFTP attributes onto a RemoteFile; user and group are the numeric ids as
		// strings, not names.
		SftpATTRS attrs = f.getAttrs();
		
		RemoteFile x = new RemoteFile();
		x.setName(f.getFilename());
		x.setType(getFileType(attrs));
		x.setSize(attrs.getSize());
		x.setaTime(attrs.getATime());
		x.setmTime(attrs.getMTime());
		x.setUser(Integer.toString(attrs.getUId()));
		x.setGroup(Integer.toString(attrs.getGId()));
		
		int perms = attrs.getPermissions();
		// Each mask keeps one octal digit of the mode. For example, 0755 gives user (0755 & 0700)
		// >> 6 = 7, group (0755 & 0070) >> 3 = 5, world 0755 & 0007 = 5.
		x.setUserPermissions((perms & 0700) >> 6);
		x.setGroupPermissions((perms & 0070) >> 3);
		x.setWorldPermissions(perms & 0007);

		return x;
	}

	private static RemoteFile.FileType getFileType(SftpATTRS attrs) {
		// The checks run in a fixed order and the first match wins; attributes matching none of
		// them stay UNKNOWN.
		RemoteFile.FileType x = RemoteFile.FileType.UNKNOWN;
		if (attrs.isReg()) x = RemoteFile.FileType.FILE;
		else if (attrs.isDir()) x = RemoteFile.FileType.DIRECTORY;
		else if (attrs.isLink()) x = RemoteFile.FileType.SYMLINK;
		else if (attrs.isChr()) x = RemoteFile.FileType.CHAR;
		else if (attrs.isBlk()) x = RemoteFile.FileType.BLOCK;
		else if (attrs.isFifo()) x = RemoteFile.FileType.FIFO;
		else if (attrs.isSock()) x = RemoteFile.FileType.SOCKET;
		
		return x;
	}
	
}
