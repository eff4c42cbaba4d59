/*
 * Resolves a message writer for an application type from a fixed, shared registry, falling back to
 * the generic writer.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.messageutils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ApplicationMessageUtilsFactoryImpl implements ApplicationMessageUtilsFactory {

    /**
     * This map is static and filled once by the static block, so every factory instance returns
     * the same writer objects.
     */
    private static Map<String, ApplicationMessageUtils> applicationMessageUtils = new HashMap<>();

    static {
        applicationMessageUtils.put("openshift", new ApplicationMessageUtilsImplOpenShift());
        applicationMessageUtils.put("k8s", new ApplicationMessageUtilsImplK8s());
        applicationMessageUtils.put("office365", new ApplicationMessageUtilsImplOffice365());
        applicationMessageUtils.put("file", new ApplicationMessageUtilsImplFileSystem());
        applicationMessageUtils.put("generic", new ApplicationMessageUtilsImplGeneric());
    }

    @Override
    public ApplicationMessageUtils getApplicationMessageUtils(String appType) {

        // The lookup is exact and case-sensitive, so "K8s" or an unknown type misses, and
        // HashMap.get(null) also misses here.
        ApplicationMessageUtils utils = this.applicationMessageUtils.get(appType);

        // On any miss the generic writer is returned, so this method never returns null.
        if (utils == null) {
            utils = applicationMessageUtils.get("generic");
        }
        return utils;
    }

}
