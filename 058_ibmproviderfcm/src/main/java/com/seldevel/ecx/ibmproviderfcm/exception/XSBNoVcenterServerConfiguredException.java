/*
 * Only the implicit no-argument constructor exists, so it is raised without a message.
 */
package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBNoVcenterServerConfiguredException extends XSBException {

	private static final long serialVersionUID = 6076003325487558262L;

}
