/*
 * An XSBException subtype with no-argument, message, and message-plus-cause constructors, each
 * handing its arguments directly to XSBException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class OssmProxyLogDownloadException extends XSBException {


	private static final long serialVersionUID = 5275589879695784825L;
	
	public OssmProxyLogDownloadException(){
		super();
	}
	
	public OssmProxyLogDownloadException(String msg){
		super(msg);
	}
	
	public OssmProxyLogDownloadException(String msg, Throwable e){
		super(msg,e);
	}

}
