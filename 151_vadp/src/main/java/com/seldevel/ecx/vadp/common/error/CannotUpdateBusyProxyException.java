package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception indicating a proxy could not be updated due to having a non-zero task count.
 * 
 */
public class CannotUpdateBusyProxyException extends XSBException {
	private static final long serialVersionUID = -2189864654634198364L;
	
	/**
	 * Name of the busy server.
	 */
	final private String serverName;
	
	/**
	 * The name goes both into the message and into a field, so callers can read it without
	 * parsing, e.g. "Proxy has non-zero task count (name=p1)".
	 */
	public CannotUpdateBusyProxyException(final String serverName) {
		super(String.format(
				"Proxy has non-zero task count (name=%s)",
				serverName));
		this.serverName = serverName;
	}
	
	public String getServerName() {
		return serverName;
	}
}
