/*
 * Declares no constructors, so only the implicit no-argument one builds it.
 */
package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VsnapSshKeysNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;
	
}
