/*
 * Describes a hypervisor for audit logging by its type and host address. from() builds one from a
 * HypervisorCommon, and getDisplayName() turns the two stored strings into readable text.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.AuditResource;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.UnknownAuditResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;

/**
 * An {@link AuditResource} for a hypervisor.
 * 
 */
public class HypervisorAuditResource implements AuditResource {

    private final String type;
    private final String hostAddress;

    public HypervisorAuditResource(final String type, final String hostAddress) {
        this.type = type;
        this.hostAddress = hostAddress;
    }

    /**
     * A null input gives UnknownAuditResource.ofType("hypervisor") instead of a
     * NullPointerException, so audit logging still gets a resource.
     */
    public static AuditResource from(final HypervisorCommon from) {
        if (from == null) return UnknownAuditResource.ofType("hypervisor");
        return new HypervisorAuditResource(from.getType(), from.getHostAddress());
    }

    @Override
    public String getDisplayName() {
        // For example, type "hv" and address "host1" give "hv hypervisor with host address host1";
        // a null field prints as "null".
        return type + " hypervisor with host address " + hostAddress;
    }

}
