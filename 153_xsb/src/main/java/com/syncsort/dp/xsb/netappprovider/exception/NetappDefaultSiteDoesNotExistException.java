package com.syncsort.dp.xsb.netappprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** A NetApp storage system is registered without a site and no site is marked as the default. */
public class NetappDefaultSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public NetappDefaultSiteDoesNotExistException(String message) {
		super(message);
	}
}
