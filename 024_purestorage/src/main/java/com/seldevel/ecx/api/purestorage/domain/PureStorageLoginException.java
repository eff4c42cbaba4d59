/*
 * Thrown when an array login fails; the registrar attaches the host address as a parameter.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageLoginException extends XSBException {
	private static final long serialVersionUID = -3213497719383570552L;
}
