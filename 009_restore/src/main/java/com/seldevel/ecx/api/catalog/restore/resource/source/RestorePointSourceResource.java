package com.seldevel.ecx.api.catalog.restore.resource.source;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One restore point source (a storage that holds catalog backups), with its site where it has one.
 */
public class RestorePointSourceResource extends BaseResourceSupport {

    private String id;
    private String name;
    private String type;
    private SiteResource site;

    /** The site of a source: its id and name. */
    public static class SiteResource {

        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SiteResource getSite() {
        return site;
    }

    public void setSite(SiteResource site) {
        this.site = site;
    }
}
