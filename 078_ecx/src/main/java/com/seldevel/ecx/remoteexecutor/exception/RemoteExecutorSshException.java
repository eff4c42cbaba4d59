/*
 * Carries a message and optional cause up to XSBException for SSH failures; the no-argument
 * constructor forwards neither.
 */
package com.seldevel.ecx.remoteexecutor.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class RemoteExecutorSshException extends XSBException {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1994586339887427494L;
	public RemoteExecutorSshException(){
	    
	}

	public RemoteExecutorSshException(String message, Throwable cause){
		super(message, cause);
	}

	public RemoteExecutorSshException(String message){
		super(message);
	}
}
