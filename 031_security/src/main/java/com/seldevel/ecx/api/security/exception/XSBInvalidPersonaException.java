/*
 * Empty XSBException subtype marking an invalid persona; it has only the no-argument constructor.
 */
package com.seldevel.ecx.api.security.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBInvalidPersonaException extends XSBException {
	private static final long serialVersionUID = 1L;
}
