/*
 * Response body for the root endpoint. createDefault fills links with a LifecycleResourceLinks.
 * Because links is typed Object, any serializable links holder can be set in its place.
 */
package com.seldevel.ecx.api.lifecycle.resources;

import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class LifecycleResource {
    @ECJsonIgnoreNullValue
    private Object links;

    public static LifecycleResource createDefault(){
        LifecycleResource resource = new LifecycleResource();
        resource.setLinks(new LifecycleResourceLinks());
        return resource;
    }

    public Object getLinks() {
        return links;
    }

    public void setLinks(Object links) {
        this.links = links;
    }
}
