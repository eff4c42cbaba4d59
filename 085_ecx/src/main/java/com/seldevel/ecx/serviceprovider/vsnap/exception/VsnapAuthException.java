package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception associated with invalid credentials used to log into the appliance.
 *
 */

public class VsnapAuthException extends XSBException{

	/**
	 * Declares no constructors, so only the implicit no-argument one exists and no message is
	 * carried.
	 */
	private static final long serialVersionUID = -1883493517538856639L;

}
