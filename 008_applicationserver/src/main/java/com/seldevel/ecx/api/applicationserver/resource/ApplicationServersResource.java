/*
 * Application server collection resource built from a generic CollectionResource of server
 * resources. The ECMixIn annotation names the classes used to shape its JSON output.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerInfo;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, ApplicationServersResourceNameMixin.class,
        AppServerInfo.class, DTOProviderBaseIgnoreMixin.class })
public class ApplicationServersResource extends CollectionResource<ApplicationServerResource> {

    // Takes the elements, links, page and total from the given collection, so the result mirrors
    // it one for one.
    public ApplicationServersResource(CollectionResource<ApplicationServerResource> servers) {
        this.setElements(servers.getElements());
        this.setLinks(servers.getLinks());
        this.setPage(servers.getPage());
        this.setTotal(servers.getTotal());
    }

}
