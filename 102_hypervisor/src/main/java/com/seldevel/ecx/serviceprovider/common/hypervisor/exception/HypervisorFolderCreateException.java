/*
 * Exception for folder creation failures; it passes server, message and cause straight to
 * HypervisorException, which derives the stored server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorFolderCreateException extends HypervisorException {

    private static final long serialVersionUID = 4109866324738976157L;

    public HypervisorFolderCreateException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}
