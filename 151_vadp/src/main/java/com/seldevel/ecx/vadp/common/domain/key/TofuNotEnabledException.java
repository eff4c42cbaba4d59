package com.seldevel.ecx.vadp.common.domain.key;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Thrown when trust on first use is not enabled for the client side.
 * 
 *
 */
public class TofuNotEnabledException extends XSBException {

	private static final long serialVersionUID = 1L;

	public TofuNotEnabledException() {
		super();
	}

	public TofuNotEnabledException(String message, Throwable cause) {
		super(message, cause);
	}

	public TofuNotEnabledException(String message) {
		super(message);
	}
	
	/**
	 * No message is passed; the display name is stored as the sole parameter. A null vadp throws
	 * NullPointerException.
	 */
	public TofuNotEnabledException(Vadp vadp) {
		
		setParams(new Object[] { vadp.getDisplayName() });
	}
}
