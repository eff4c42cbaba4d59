/*
 * Holds VADP proxy helpers: a preference service factory that is either autowired or set by hand,
 * an optional hot-add-only flag read from preferences by `init`, and a check that tells whether a
 * VM's transport mode is exactly "hotadd".
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl;

import com.seldevel.ecx.serviceprovider.vadpproxy.type.VmInfo;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Collection of miscellaneous VADP proxy utility functions
 *
 */
public class VadpProxyUtils {
    private static final Logger logger = LoggerFactory.getLogger(VadpProxyUtils.class);
    
    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    /**
     * Sets the preference service factory.
     */
    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * Stays null unless `init` runs and finds the preference set.
     */
    private Boolean prefVadpproxyTransportHotaddOnly = null;
    
    private void init() {
        logger.info("PostConstruct VADPPROXYUTILS preferenceServiceFactory: " + preferenceServiceFactory);
        Object prefHotAddOnly = preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.vadpproxy.transport.hotaddonly");
        if (prefHotAddOnly != null) {
            // The stored value is cast directly, so a non-Boolean preference value throws
            // `ClassCastException`.
            prefVadpproxyTransportHotaddOnly = (Boolean) prefHotAddOnly;
            if (Boolean.valueOf(prefVadpproxyTransportHotaddOnly)) {
                logger.info("PostConstruct VADPPROXYUTILS prefVadpproxyTransportHotaddOnly is set to TRUE");
            }
        } 
    }


    /**
     * Utility function to determine whether a VM's transport mode is hot add only
     * @return true if transport mode is "hotadd", else false
     */
    public boolean isHotaddonly(VmInfo vmInfo) {
        // A null VM counts as not hot-add only.
        if (vmInfo == null) return false;

        // Exact, case-sensitive comparison: only "hotadd" returns true, while "HOTADD",
        // "hotadd,nbd" or a null mode return false.
        if (vmInfo.getTransportmodes() != null && vmInfo.getTransportmodes().equals("hotadd")) {
            return true;
        } else {
            return false;
        }
    }
}
