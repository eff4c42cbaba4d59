/*
 * Signals that no default site was found; it offers only the empty and message constructors, with
 * no form that takes a cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class DefaultSiteNotFoundException extends XSBException {

	private static final long serialVersionUID = 3730446894723857157L;

	public DefaultSiteNotFoundException() {
		super();
	}

	public DefaultSiteNotFoundException(final String message) {
		super(message);
	}
}
