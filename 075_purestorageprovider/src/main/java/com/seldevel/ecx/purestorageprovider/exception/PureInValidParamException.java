/*
 * Exception built from one message, which it passes to the superclass and, as a one-element array,
 * to setParams.
 */
package com.seldevel.ecx.purestorageprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureInValidParamException extends XSBException {

	private static final long serialVersionUID = -7815002259012108357L;

	public PureInValidParamException(String message) {
		super(message);
		super.setParams(new String[] { message });
	}

}
