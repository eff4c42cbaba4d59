/*
 * Exception whose only constructor forwards a single message string to XSBException, with no
 * cause.
 */
package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VsnapInValidParamException extends XSBException {

	private static final long serialVersionUID = -448735983437239965L;

	public VsnapInValidParamException(String string) {
		super(string);
	}
}
