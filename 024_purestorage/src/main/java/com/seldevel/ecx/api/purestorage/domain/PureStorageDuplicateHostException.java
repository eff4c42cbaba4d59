/*
 * Marker exception with only the implicit constructor, carrying no message or parameters.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageDuplicateHostException extends XSBException {
	private static final long serialVersionUID = -7800622705332894610L;
}
