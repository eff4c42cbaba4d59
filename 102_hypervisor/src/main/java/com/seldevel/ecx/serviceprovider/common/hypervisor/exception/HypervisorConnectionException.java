/*
 * Connection-failure exception that stores a two-element parameter array, a target identifier
 * followed by the message, on top of the message and cause. The server-based constructors take the
 * identifier from the server's connection host and also let HypervisorException resolve a server
 * name. The string-based constructors use a caller-supplied client name and skip that lookup.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Class HypervisorConnectionException. 
 * 
 * The hypervisor exception would be thrown in case of an error communicating
 * with the hypervisor server
 * 
 */
public class HypervisorConnectionException extends HypervisorException {

    private static final long serialVersionUID = -2889470203758463861L;
 
    public HypervisorConnectionException(HypervisorManagementServer hvServer, String msg) {
        super(hvServer, msg, null);
        // hvServer must be non-null: getConnectionHost is called on it here, although the parent
        // constructor accepts a null server.
        super.setParams(new String []{hvServer.getConnectionHost(), msg});
    }
    
    public HypervisorConnectionException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
        super.setParams(new String []{hvServer.getConnectionHost(), msg});
    }
    
    public HypervisorConnectionException(String httpClientName, String msg, Throwable e) {
        super(msg, e);
        // No server object is involved, so serverName keeps the default set in
        // HypervisorException.
        super.setParams(new String []{httpClientName, msg});
    }
    
    /**
     * 
     * @param httpClientName
     * @param msg
     */
    public HypervisorConnectionException(String httpClientName, String msg) {
        super(msg);
        super.setParams(new String []{httpClientName, msg});
    }
}
