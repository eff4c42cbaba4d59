/*
 * An XSBException subtype. The constructors that take a message also pass it to setParams as a
 * one-element array, while the no-argument constructor sets no params.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class OssmProxyRegistrationException extends XSBException 
{
	private static final long serialVersionUID = 7512641921293318040L;

	public OssmProxyRegistrationException(){
		super();
	}
	
	public OssmProxyRegistrationException(String msg){
		super(msg);
		setParams(new String[]{msg});
	}
	
	public OssmProxyRegistrationException(String msg, Throwable e){
		super(msg,e);
		setParams(new String[]{msg});
	}

}
