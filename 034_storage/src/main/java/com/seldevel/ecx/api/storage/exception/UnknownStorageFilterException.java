/*
 * Raised for a JSON filter that cannot be mapped to a storage filter; its message embeds the
 * filter's toString text.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBException;

public class UnknownStorageFilterException extends XSBException {

	private static final long serialVersionUID = 7085094500858108529L;

	public UnknownStorageFilterException(JsonFilterWithOp filter) {
		super("Unknown filter: " + filter.toString());
	}

}
