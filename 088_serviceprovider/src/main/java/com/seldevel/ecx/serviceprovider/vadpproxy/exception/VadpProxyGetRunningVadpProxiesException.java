/*
 * XSBException subtype with only the default constructor, so it carries no message text or cause.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VadpProxyGetRunningVadpProxiesException extends XSBException {

    private static final long serialVersionUID = 5527553310902247245L;

}
