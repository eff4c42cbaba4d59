/*
 * Exception with no constructors of its own, so only the implicit no-argument one exists.
 */
package com.seldevel.ecx.purestorageprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureObjectNotFoundException extends XSBException {

	private static final long serialVersionUID = 2210998660994765139L;

}
