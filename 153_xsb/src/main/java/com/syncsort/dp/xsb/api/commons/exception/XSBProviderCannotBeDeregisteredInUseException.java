/*
 * Reports a provider unregistration that was refused; the params constructor builds its message
 * from the first param and hands all params to the parent, while the others take a fixed or given
 * text.
 */
package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** A provider cannot be unregistered while it is in use; the params name the provider. */
public class XSBProviderCannotBeDeregisteredInUseException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBProviderCannotBeDeregisteredInUseException(String[] params) {
		// Null or empty params give the generic text; e.g. {"nas1"} gives "Provider nas1 is in
		// use".
		super(params != null && params.length > 0 ? "Provider " + params[0] + " is in use" : "Provider is in use");
		setParams(params);
	}

	public XSBProviderCannotBeDeregisteredInUseException() {
		super("Provider is in use");
	}

	public XSBProviderCannotBeDeregisteredInUseException(String reason) {
		super(reason);
	}

	public XSBProviderCannotBeDeregisteredInUseException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
