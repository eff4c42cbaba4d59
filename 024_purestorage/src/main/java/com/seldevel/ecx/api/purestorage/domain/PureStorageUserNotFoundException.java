/*
 * Subclass of XSBException that adds no state or behaviour.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageUserNotFoundException extends XSBException {

	private static final long serialVersionUID = 8624114530988835045L;

}
