/*
 * Exception whose no-argument form uses its own class name as the message and whose other form
 * reuses a cause's message.
 */
package com.seldevel.ecx.purestorageprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureAPINotFoundException extends XSBException {

	private static final long serialVersionUID = 7797895205692581283L;

	public PureAPINotFoundException() {
		super(PureAPINotFoundException.class.getName());
	}

	public PureAPINotFoundException(Throwable cause) {
		// A null cause throws NullPointerException when getMessage is called.
		super(cause.getMessage(), cause);
	}
}
