/*
 * An XSBException subtype whose three constructors pass nothing, a message, or a message and cause
 * straight to the matching XSBException constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class OssmAssignmentException extends XSBException {

	private static final long serialVersionUID = -3992633652369580181L;


	public OssmAssignmentException(){
		super();
	}
	
	public OssmAssignmentException(String msg){
		super(msg);
	}
	
	public OssmAssignmentException(String msg, Throwable e){
		super(msg,e);
	}
}
