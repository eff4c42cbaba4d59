/*
 * Mutable holder for two application-server address strings and a list of Volume entries. The
 * setters store references as given, and the getters return them, so any change to the list is
 * seen by every holder of it.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import java.util.List;

public class ApplicationServerVolumes {
    private String appServerUrl;
    private String appServerVmUrl;
    /**
     * Stays null until setVolumes is called, because no empty list is created by default.
     */
    private List<Volume> volumes;

    public String getAppServerUrl() {
        return appServerUrl;
    }

    public void setAppServerUrl(String appServerUrl) {
        this.appServerUrl = appServerUrl;
    }

    public String getAppServerVmUrl() {
        return appServerVmUrl;
    }

    public void setAppServerVmUrl(String appServerVmUrl) {
        this.appServerVmUrl = appServerVmUrl;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }
}
