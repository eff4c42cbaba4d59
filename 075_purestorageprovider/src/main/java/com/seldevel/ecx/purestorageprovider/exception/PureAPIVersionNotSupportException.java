/*
 * Exception with no members beyond serialVersionUID, built only through the implicit no-argument
 * constructor.
 */
package com.seldevel.ecx.purestorageprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureAPIVersionNotSupportException extends XSBException {

	private static final long serialVersionUID = -1112814718388493861L;

}
