/*
 * Exception for rejected username or password credentials. It derives directly from XSBException
 * and carries either no message or the given one.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IncorrectUsernameOrPasswordException extends XSBException {

	private static final long serialVersionUID = 5275297576600100480L;
	
	public IncorrectUsernameOrPasswordException() {
        super();
    }

    public IncorrectUsernameOrPasswordException(String message) {
        super(message);
    }

}
