/*
 * Signals a host that is already registered; one constructor also records the host type and reason
 * as parameters.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerDuplicateHostException extends XSBException {

	private static final long serialVersionUID = 5581169046365061780L;

	public ApplicationServerDuplicateHostException(String message){
		super(message);
	}
	
	public ApplicationServerDuplicateHostException(String type , String reason){
		// The reason is used twice: as the message and as the second parameter, after the type.
		super(reason);
		setParams(new String[] { type, reason });
	}

	public ApplicationServerDuplicateHostException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
