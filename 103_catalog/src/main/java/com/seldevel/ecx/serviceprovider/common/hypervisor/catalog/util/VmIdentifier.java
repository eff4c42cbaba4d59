/*
 * Parses a VM href into a hypervisor id and a VM key by their positions in the URL path.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import java.net.MalformedURLException;
import java.net.URL;

public class VmIdentifier {
    private static final int HYPERVISOR_ID = 3;
    private static final int VM_KEY = 5;
    private static final int EXPECTED_COMPONENT_COUNT = 6;
    private static final String COMPONENT_DELIMETER = "/";

    private final String hypervisorId;
    private final String vmKey;

    public VmIdentifier(String hypervisorId, String vmKey) {
        this.hypervisorId = hypervisorId;
        this.vmKey = vmKey;
    }

    /**
     * The path is split on "/", so its leading slash yields an empty first element. For example,
     * "/a/b/7/vm/k1" gives ["", "a", "b", "7", "vm", "k1"], with hypervisor id "7" and VM key
     * "k1". Fewer than six elements raises MalformedURLException, as does an href that new URL
     * rejects; extra elements are ignored.
     */
    public static VmIdentifier fromHref(String href) throws MalformedURLException {
        URL url = new URL(href);
        String[] contextPathComponents = url.getPath().split(COMPONENT_DELIMETER);

        if (contextPathComponents.length < EXPECTED_COMPONENT_COUNT) {
            throw new MalformedURLException("Virtual machine ID missing");
        }

        return new VmIdentifier(contextPathComponents[HYPERVISOR_ID], contextPathComponents[VM_KEY]);
    }

    public String getHypervisorId() {
        return hypervisorId;
    }

    public String getVmKey() {
        return vmKey;
    }
}
