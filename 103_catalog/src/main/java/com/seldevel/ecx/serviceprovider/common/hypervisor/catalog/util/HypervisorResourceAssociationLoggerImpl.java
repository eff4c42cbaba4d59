/*
 * Writes an audit entry recording that storage profiles were applied to a resource. The entry
 * names the resource as "hypervisor name (VM: vm name)" and lists the profile names separated by
 * commas. The resource href is parsed into a hypervisor id and VM key, the client factory supplies
 * the session's hypervisor client, and the VM is found among that server's virtual machines. A
 * malformed href is reported to the application log instead of failing the call.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger.Messages;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HypervisorResourceAssociationLoggerImpl implements HypervisorResourceAssociationLogger {
    private final static Logger OUTPUT_LOGGER = LoggerFactory.getLogger(HypervisorResourceAssociationLoggerImpl.class);

    private final HttpAuditLogger logger;

    private final HypervisorClientFactory clientFactory;

    @Autowired
    public HypervisorResourceAssociationLoggerImpl(HttpAuditLogger logger, HypervisorClientFactory clientFactory) {
        this.logger = Objects.requireNonNull(logger);
        this.clientFactory = Objects.requireNonNull(clientFactory);
    }

    @Override
    public void logApplyStorageProfileToResources(List<AssociableResource> resources, List<AssociableProfile> selectedStorageProfiles) {
        // A malformed href is swallowed per resource, but any other exception from one resource
        // ends the loop and skips the rest.
        for (AssociableResource resource : resources) {
            logApplyStorageProfileToResource(resource, selectedStorageProfiles);
        }
    }

    @Override
    public void logApplyStorageProfileToResource(AssociableResource resource, List<AssociableProfile> selectedStorageProfiles) {
        // A null resource or profile list throws NullPointerException before any lookup.
        Objects.requireNonNull(resource);
        Objects.requireNonNull(selectedStorageProfiles);

        try {
            logger.logByKeyWithParameters(Operation.UPDATE,
                      Messages.Keys.UPDATED_ASSOCIATED_POLICIES_SUCCESS,
                    new Object[] {getResourceName(resource),
                            getStorageProfileListString(selectedStorageProfiles)
                    });

        } catch (MalformedURLException e) {
            // Only MalformedURLException is swallowed here; errors from the client factory, such
            // as InvalidHypervisorId for a non-numeric id, reach the caller.
            OUTPUT_LOGGER.info("Cannot log resource association with malformed URL: " + e.getMessage());
        }
    }

    private String getResourceName(AssociableResource resource) throws MalformedURLException {
        VmIdentifier vmIdentifier = VmIdentifier.fromHref(resource.getHref());
        // Cache mode is off, so a session cache miss goes to the registrar without cache mode.
        HypervisorClient client = clientFactory.getClient(vmIdentifier.getHypervisorId(), false);

        HypervisorVirtualMachine vm = getVm(client, vmIdentifier.getVmKey());
        if (vm == null) {
            // A VM that cannot be found still yields an audit entry, with this placeholder as the
            // resource name.
            return "<unknown>";
        }

        return client.getHypervisor().getName() + " (VM: " + vm.getName() + ")";
    }

    protected static String getStorageProfileListString(List<AssociableProfile> selectedStorageProfiles) {
        List<String> profileNames = new ArrayList<>();
        for (AssociableProfile profile : selectedStorageProfiles) {
            profileNames.add(profile.getName());
        }

        // For profiles named Gold and Silver the result is "Gold, Silver"; an empty list gives an
        // empty string.
        return StringUtils.join(profileNames.iterator(), ", ");
    }

    private static HypervisorVirtualMachine getVm(HypervisorClient client, String vmKey) {
        final Collection<HypervisorVirtualMachine> vms = client.getServer().getVirtualMachines();
        for (HypervisorVirtualMachine vm : vms) {
            // Keys match ignoring case; the first match wins, and null is returned when none
            // match.
            if (vm.getKey().equalsIgnoreCase(vmKey)) {
                return vm;
            }
        }

        return null;
    }
}
