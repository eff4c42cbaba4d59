package com.seldevel.ecx.api.storage.restplugin.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * API view of one registered REST storage plugin: its id, type, endpoint href and the information
 * the plugin reports about itself.
 */
public class PluginResource extends BaseResourceSupport {
    private long id;
    private String type;
    private String href;
    private PluginInformationResource info;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public PluginInformationResource getInfo() {
        return info;
    }

    public void setInfo(PluginInformationResource info) {
        this.info = info;
    }
}
