/*
 * Turns a type name into an SshService. The name is parsed as an SshType: SSH_STANDARD builds a
 * new StdSshImpl from the connection arguments, and any unrecognized name is logged and rejected
 * with an exception.
 */
package com.seldevel.ecx.ssh;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is factory class to get the implementation of {@link SshService}
 * interface for specified type.
 * 
 *
 */
public class SshServiceFactory {

	private static final Logger logger = LoggerFactory
			.getLogger(SshServiceFactory.class);

	public enum SshType {
		UNKNOWN, SSH_STANDARD
	}

	public static SshService getSshService(String type, String hostname, int port, String user, String password, Map<String, String> xOpts)
			throws Exception {
		SshService selectedSvc = null;
		SshType sType = null;
		try {
			// Matching is exact and case-sensitive, so "ssh_standard" falls through to UNKNOWN.
			sType = SshType.valueOf(type);
		} catch (IllegalArgumentException e) {
			sType = SshType.UNKNOWN;
		}
		switch (sType) {
		case SSH_STANDARD:
			selectedSvc = new StdSshImpl(hostname, port, user, password, xOpts);
			break;
		case UNKNOWN:
			logger.error("No SshService implementation available for type({})",
					type);
			throw new Exception(
					"No SshService implementation for specified type");
		default:
			break;
		}
		return selectedSvc;

	}

}
