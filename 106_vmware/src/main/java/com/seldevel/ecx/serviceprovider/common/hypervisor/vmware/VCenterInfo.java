/*
 * Reads the vCenter about info and advanced settings once at construction and answers name,
 * identity and version questions from that snapshot. Later setting changes on the server are not
 * seen by an existing instance.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.mo.OptionManager;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.util.MorUtil;

public class VCenterInfo {
    private final AboutInfo aboutInfo;
    private final OptionValue[] settings;

    public VCenterInfo(ServiceInstance si) {
        ServiceContent sc = si.getServiceContent();
        aboutInfo = sc.getAbout();
        // The setting reference from the service content is turned into an OptionManager so its
        // option list can be read.
        OptionManager vpxSettings = (OptionManager) MorUtil.createExactManagedObject(si.getServerConnection(), sc.getSetting());
        settings = vpxSettings.getSetting();
    }

    public String getInstanceUuid() {
        return aboutInfo.getInstanceUuid();
    }

    public String getName() {
        // Prefers the config.vpxd.instanceName setting and falls back to
        // VirtualCenter.InstanceName; null when neither is found.
        String name =
                VMwareUtil.getString(settings, "config.vpxd.instanceName");
        if (name == null) {
            name = VMwareUtil.getString(settings, "VirtualCenter.InstanceName");
        }
        return name;
    }

    public boolean isVersionGreaterOrEqual(int major, int minor) {
        Integer apiMajor = null;
        Integer apiMinor = null;

        String version = aboutInfo.getApiVersion();
        if (version != null) {
            // Only the first two dot-separated parts are used, e.g. "6.7.3" gives 6 and 7, while
            // "6" or a non-numeric part leaves both unknown (null) for VMwareUtil to handle.
            String[] versions = version.split("\\.");
            if (versions.length >= 2) {
                try {
                    apiMajor = Integer.parseInt(versions[0]);
                    apiMinor = Integer.parseInt(versions[1]);
                } catch (NumberFormatException e) {
                    // leave the API version unknown
                }
            }
        }

        return VMwareUtil.isVersionGreaterOrEqual(apiMajor, apiMinor, major, minor);
    }

    public String getVersion() {
        return aboutInfo.getVersion();
    }

    public String getBuild() {
        return aboutInfo.getBuild();
    }

    public String getApiVersion() {
        return aboutInfo.getApiVersion();
    }
}
