/*
 * Wraps an AppServer array; the setter stores and the getter returns the same array reference,
 * uncopied.
 */
package com.seldevel.ecx.container.restclient.api;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;

public class AppServers {
    private AppServer[] appservers;

    public AppServer[] getAppServers() {
        return appservers;
    }

    public void setAppServers(AppServer[] appservers) {
        this.appservers = appservers;
    }
}
