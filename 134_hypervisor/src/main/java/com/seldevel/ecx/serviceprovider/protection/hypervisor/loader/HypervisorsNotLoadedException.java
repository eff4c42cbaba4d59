/*
 * Unchecked XSBException signalling that no hypervisor client is cached for a job session or
 * server id; carries only a message.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorsNotLoadedException extends XSBException {

	private static final long serialVersionUID = 7962939278037048418L;

	public HypervisorsNotLoadedException(String message) {
		super(message);

	}

}
