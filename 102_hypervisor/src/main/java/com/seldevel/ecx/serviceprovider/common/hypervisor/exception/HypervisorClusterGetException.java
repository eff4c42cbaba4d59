/*
 * Exception for cluster retrieval failures that adds nothing of its own; the server, message and
 * cause go straight to HypervisorException, which derives the stored server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorClusterGetException extends HypervisorException {

    private static final long serialVersionUID = -1132518857589466537L;

    public HypervisorClusterGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
