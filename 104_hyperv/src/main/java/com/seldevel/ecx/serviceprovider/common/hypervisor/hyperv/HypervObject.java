/*
 * Base for the Hyper-V model objects: each subclass supplies getParent, and the server, client and
 * message source are found by walking parents up to the HypervManagementServer at the root. The
 * management server must have its message source set explicitly, while every other object copies
 * it from the server on first use and keeps it.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorObjectImpl;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

public abstract class HypervObject extends HypervisorObjectImpl {
    protected EnumMessageSource messageSource;

    public HypervObject(String key, String name) {
        super(key, name, "hyperv");
    }

    abstract HypervObject getParent();

    @Override
    public EnumMessageSource getMessageSource() {
        // The root has no parent to ask, so a missing source there is an error rather than a
        // lookup.
        if (this instanceof HypervManagementServer) {
            if (this.messageSource == null) {
                throw new HypervisorException("MessageSource not set for HypervManagementServer");
            }
        } else {
            if (this.messageSource == null) {
                this.messageSource = getServer().getMessageSource();
            }
        }

        return this.messageSource;
    }

    public void setMessageSource(EnumMessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public HypervManagementServer getServer() {
        if (this instanceof HypervManagementServer)
            return (HypervManagementServer) this;

        // Recurses up the parent chain until an object that is the management server answers.
        return getParent().getServer();
    }

    public HyperVClient getClient() {
        if (this instanceof HypervManagementServer)
            return ((HypervManagementServer) this).getClient();

        // Hosts also stop the walk, so objects under a host use that host's client rather than the
        // server's.
        if (this instanceof HypervHost)
            return ((HypervHost) this).getClient();

        return getParent().getClient();
    }

    public HypervisorManagementServer getManagementServer() {
        return getServer();
    }

    public String getNativeKey() {
        return null;
    }

    @Override
    public String getCloudType() {
        return null;
    }
}
