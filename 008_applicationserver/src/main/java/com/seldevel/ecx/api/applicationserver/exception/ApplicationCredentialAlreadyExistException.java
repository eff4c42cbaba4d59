/*
 * Signals that a credential for the given instance name already exists.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationCredentialAlreadyExistException extends XSBException {

	private static final long serialVersionUID = 5459272640282364521L;
	
	public ApplicationCredentialAlreadyExistException (String instanceName) {
		// No super constructor is named, so XSBException's no-argument one runs and the name is
		// set only as a parameter, not as the message.
		super.setParams(new String[] { instanceName });
  }

}
