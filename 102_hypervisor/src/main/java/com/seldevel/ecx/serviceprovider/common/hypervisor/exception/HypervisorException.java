/*
 * Base exception for hypervisor errors that carries a server name alongside the message and cause
 * held by XSBException. The server-based constructor picks the first non-null value among the
 * server's name, connection name and connection host. The other constructors leave the name at its
 * empty default, and setServerName can overwrite it afterwards.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Class HypervisorException. 
 * 
 * Base exception for hypervisor errors; keeps the name of the server
 * the error relates to
 * 
 */
public class HypervisorException extends XSBException {

    private static final long serialVersionUID = 2261517302610393119L;
    
    /**
     * Starts empty, and keeps that value when no server is given or hvServer is null.
     */
    private String serverName = "";
    
    public HypervisorException() {
        super();
    }
    
    /**
     * Constructor
     * 
     * @param msg
     */
    public HypervisorException(String msg) {
        super(msg);
    }
    
    /**
     * Constructor
     * 
     * @param msg
     * @param e
     */
    public HypervisorException(String msg, Throwable e) {
        super(msg, e);
    }
    
    public HypervisorException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(msg, e);
        
        if (hvServer != null)
        {
            this.serverName = hvServer.getName();
            
            // Fallback example: if getName returns null and getConnectionName returns a name, the
            // connection name is stored. If all three getters return null, serverName ends up
            // null.
            if (this.serverName == null)
            {
                this.serverName = hvServer.getConnectionName();
            }
            
            if (this.serverName == null)
            {
                this.serverName = hvServer.getConnectionHost();
            } 
        }
    }

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
