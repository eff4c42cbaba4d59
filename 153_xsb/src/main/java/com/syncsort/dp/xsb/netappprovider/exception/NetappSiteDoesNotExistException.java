package com.syncsort.dp.xsb.netappprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** The site a NetApp storage system is registered in does not exist (parameter: the site id). */
public class NetappSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public NetappSiteDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
