/*
 * XSBException for an unsupported application type. The one-argument form uses the reason as both
 * message and sole parameter. The two-string form keeps the reason as the message and the type as
 * the parameter, while the cause form sets no parameter.
 */
package com.seldevel.ecx.api.application.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidApplicationTypeException extends XSBException {

	private static final long serialVersionUID = -4998055412756385208L;

	public InvalidApplicationTypeException(String reason) {
		super(reason);
		this.setParams(new String[]{reason});
	}

	public InvalidApplicationTypeException(String reason, Throwable cause) {
		super(reason, cause);
	}

	
	public InvalidApplicationTypeException(String reason, String applicationType){
		super(reason);
		this.setParams(new String[]{applicationType});
	}

}
