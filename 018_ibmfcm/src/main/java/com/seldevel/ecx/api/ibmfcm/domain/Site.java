/*
 * Immutable site description holding id, name, description, default flag and rbac path, all set
 * once in the constructor; SiteListResponseExtractor builds these from the JSON site list.
 */
package com.seldevel.ecx.api.ibmfcm.domain;

public class Site {
    private final String id;
    private final String name;
    private final String description;
    private final Boolean defaultSite;
    private final String rbacPath;

    public Site(String id, String name, String description, Boolean defaultSite, String rbacPath) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.defaultSite = defaultSite;
        this.rbacPath = rbacPath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getDefaultSite() {
        return defaultSite;
    }

    public String getRbacPath() {
        return rbacPath;
    }
}
