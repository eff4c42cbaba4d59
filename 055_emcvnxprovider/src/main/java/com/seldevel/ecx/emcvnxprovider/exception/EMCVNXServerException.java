/*
 * Wraps an EMCVNXError. The only constructor requires one, so getError never returns null here.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXServerException extends EMCVNXException {

	private static final long serialVersionUID = 1605013397612317825L;

	public EMCVNXServerException(EMCVNXError error) {
		super(error);
	}

}
