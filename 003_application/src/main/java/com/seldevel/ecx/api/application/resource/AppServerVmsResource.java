/*
 * Wraps a page of app server VM resources for the API, copying elements, links, page and total
 * from a CollectionResource into this class and its inherited paging fields.
 */
package com.seldevel.ecx.api.application.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.ArrayList;
import java.util.List;

public class AppServerVmsResource extends BaseResourcesSupport {
    private List<AppServerVmResource> appservervms;

    /**
     * The vms argument must be non-null, because its getters are called directly.
     */
    public AppServerVmsResource(CollectionResource<AppServerVmResource> vms) {
        super();
        setAppservervms(vms.getElements());
        setLinks(vms.getLinks());
        setPage(vms.getPage());
        setTotal(vms.getTotal());
    }

    /**
     * Starts with an empty list so the getter returns a list, not null, until a setter replaces
     * it.
     */
    public AppServerVmsResource() {
        appservervms = new ArrayList<AppServerVmResource>();
    }

    public List<AppServerVmResource> getAppservervms() {
        return appservervms;
    }

    /**
     * Stores the given list reference as is, so passing null makes the getter return null.
     */
    public void setAppservervms(List<AppServerVmResource> appservervms) {
        this.appservervms = appservervms;
    }
}
