package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Hypervisor host name not found exception
 */
public class HypervisorHostnameNotFoundException extends XSBException {

    private static final long serialVersionUID = 5262162502444615211L;

    public HypervisorHostnameNotFoundException() {
        super();
    }

    /**
     * Creates a new {@linkplain HypervisorHostnameNotFoundException host not found} exception
     * 
     * @param hostname the host name
     * @param port the port for the {@code hostname}
     * @return an exception carrying the host name and port as parameters
     */
    public static HypervisorHostnameNotFoundException forHost(final String hostname, final int port) {
        // Built without a message, so the exception carries no message text; the details live only
        // in its parameters.
        final HypervisorHostnameNotFoundException hnfEx = new HypervisorHostnameNotFoundException();
        // Order matters: index 0 is the host name, index 1 the port boxed to an Integer.
        hnfEx.setParams(new Object[] { hostname, port });
        return hnfEx;
    }

    public HypervisorHostnameNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HypervisorHostnameNotFoundException(final String message) {
        super(message);
    }

}
