/*
 * Exception type with no members beyond its serial version, so only the default constructor
 * exists.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageProfileNameNotAllowedException extends XSBException {
	private static final long serialVersionUID = -5389934254588360596L;

}
