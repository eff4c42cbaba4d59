/*
 * Exception for an unreachable host; the message is also stored as its single message parameter.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageConnectionException extends XSBException {
	private static final long serialVersionUID = 1499695411874191320L;

	public PureStorageConnectionException(String message, Throwable cause) {
		super(message, cause);
		setParams( new String[] { message } );
	}
}
