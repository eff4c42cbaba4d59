/*
 * XSBException raised when an application-server lookup finds nothing. The three-argument form
 * records the server id as the single message parameter.
 */
package com.seldevel.ecx.api.application.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerNotExistException extends XSBException {
	private static final long serialVersionUID = 6306139496354313975L;
	
	public ApplicationServerNotExistException(String reason) {
		super(reason);
	}

	public ApplicationServerNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public ApplicationServerNotExistException(String reason, Throwable cause, String appServerId){
		super(reason, cause);
		this.setParams(new String[]{appServerId});
	}
}
