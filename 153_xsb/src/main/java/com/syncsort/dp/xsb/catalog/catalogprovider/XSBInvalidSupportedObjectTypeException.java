package com.syncsort.dp.xsb.catalog.catalogprovider;

import com.syncsort.dp.xsb.commons.XSBException;

/** A catalog was asked for an object type it does not support. */
public class XSBInvalidSupportedObjectTypeException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBInvalidSupportedObjectTypeException(String message) {
		super(message);
	}
}
