/*
 * Exception for failures in application utilization. The three-argument constructor stores the app
 * server id as the only message parameter, which the handler passes to buildErrMsg before
 * answering 500.
 */
package com.seldevel.ecx.api.resourceutilization.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationUtilizationException extends XSBException {
	
	private static final long serialVersionUID = 1L;

	public ApplicationUtilizationException(String reason) {
		super(reason);
	}
	
	public ApplicationUtilizationException(String reason, Throwable cause) {
		super(reason, cause);
	}
	
	public ApplicationUtilizationException(String reason, Throwable cause, String appServerId) {
		super(reason, cause);
		setParams(new String[] {appServerId});
	}
}
