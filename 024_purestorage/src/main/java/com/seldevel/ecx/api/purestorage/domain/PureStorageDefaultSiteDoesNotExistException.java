/*
 * Marker exception for a missing default site, with only the implicit constructor.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageDefaultSiteDoesNotExistException extends XSBException {
	private static final long	serialVersionUID	= -509880052134818290L;

}
