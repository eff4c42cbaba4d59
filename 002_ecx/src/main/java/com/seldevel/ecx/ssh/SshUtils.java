package com.seldevel.ecx.ssh;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshUtils {
	
	private static final int DEFAULT_SSH_PORT = 22;
	private static final String CONFIG_STRICT_CHECKING = "StrictHostKeyChecking";
	
	private static final Logger logger = LoggerFactory.getLogger(SshUtils.class);
	
	/**
	 * This Bean class contains SSH Host key attributes i.e. key, keyFingerprint and type.
	 */
	public static class ServerHostKey {
		private String key;
		private String keyFingerprint;
		private String type;
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getKeyFingerprint() {
			return keyFingerprint;
		}
		public void setKeyFingerprint(String keyFingerprint) {
			this.keyFingerprint = keyFingerprint;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}

	/**
	 * Dummy repository to hold the hostKey.
	 */
	static class DummyRepository implements HostKeyRepository {

		/**
		 * Holds only the last key passed to add(); stays null if the key exchange never gets that
		 * far.
		 */
		private HostKey hostKey;
		
		public int check(String host, byte[] key) {
			// Report every key as unknown so that JSch hands it to add()
			return HostKeyRepository.NOT_INCLUDED;
		}

		public void add(HostKey hostkey, UserInfo ui) {
			hostKey=hostkey;
		}

		public void remove(String host, String type) {
		}

		public void remove(String host, String type, byte[] key) {
		}

		public String getKnownHostsRepositoryID() {
			return null;
		}

		public HostKey[] getHostKey() {
			return null;
		}

		public HostKey[] getHostKey(String host, String type) {
			
			return null;
		}
		
		public HostKey getSingleHostKey() {
			
			return hostKey;
		}
	}

	/**
	 * Gets the host key from a remote server by opening a connection to the
	 * server and rejecting the authentication.
	 *
	 * @param address
	 * @param port
	 * @return the server host key, or null if none was received
	 */
	public static ServerHostKey getKey(final String address, int port) {
		// Zero or negative ports fall back to 22.
		if (port <=0)
			port=DEFAULT_SSH_PORT;
		// setLogger is static, so this logger applies to every JSch instance in the process.
		JSch.setLogger(new JschLogger());
		JSch sshP=new JSch();
		DummyRepository t = new DummyRepository();
		sshP.setHostKeyRepository(t);
		try {
			Properties sessionConfig= new Properties();
			Session sshS = sshP.getSession("testuser",address, port);
			// Since the repository reports every key as not included, "no" makes JSch add the key
			// instead of failing or asking.
			sessionConfig.put(CONFIG_STRICT_CHECKING,"no");
			sshS.setConfig(sessionConfig);
			// Authentication is meant to fail; the host key has already been captured during key
			// exchange.
			sshS.setPassword("please reject this");
			logger.info("Connecting to ["+ address+"] to get host key");
			// Timeout in milliseconds: 20000 is 20 seconds.
			sshS.connect(20000);
			sshS.disconnect();
		} catch (JSchException j) {
			// The expected authentication failure lands here too, so an exception does not mean no
			// key was received.
			logger.info("reason " + j);
		}
		HostKey hk =t.getSingleHostKey();
		if(hk == null) { return null; }
		ServerHostKey shk = new ServerHostKey();
		shk.setKey(hk.getKey());
	    shk.setKeyFingerprint(hk.getFingerPrint(sshP));
	    shk.setType(hk.getType());
	    return shk;
	}
}
