/*
 * Carries a message and optional cause up to XSBException for REST agent failures; the no-argument
 * constructor forwards neither.
 */
package com.seldevel.ecx.remoteexecutor.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class RemoteExecutorRestAgentException extends XSBException {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1994586339887427495L;
	public RemoteExecutorRestAgentException(){
	    
	}

	public RemoteExecutorRestAgentException(String message, Throwable cause){
		super(message, cause);
	}

	public RemoteExecutorRestAgentException(String message){
		super(message);
	}
}
