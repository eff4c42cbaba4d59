/*
 * Has only the implicit no-argument constructor, so instances carry no message or cause.
 */
package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBFCMVersionException extends XSBException {

	private static final long serialVersionUID = -3438292029368883605L;

}
