/*
 * No declared constructor, so callers cannot attach a message or cause.
 */
package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBNodeAlreadyExistsException extends XSBException{

	private static final long serialVersionUID = 8124334794470236378L;
	
}
