package com.seldevel.ecx.serviceprovider.recovery.common;

/**
 * The site a recovery reads its copies from: the catalog site's href, name and id. Kept on the
 * job context through {@link SiteRepository}.
 */
public class Site {

    private final String uri;
    private String name;
    private String id;

    public Site(String uri) {
        this.uri = uri;
    }

    public Site(Catalog.Site site) {
        this(site.getLinks() != null ? site.getLinks().getSelf() : null);
        this.name = site.getName();
        this.id = site.getId();
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
