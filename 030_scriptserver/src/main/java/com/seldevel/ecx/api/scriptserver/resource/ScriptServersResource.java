/*
 * Collection response for script servers, built by copying the elements, links, page and total of
 * an already assembled CollectionResource.
 */
package com.seldevel.ecx.api.scriptserver.resource;

import com.seldevel.ecx.api.scriptserver.domain.ScriptServer;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class,
                     ScriptServersResourceNameMixin.class,
                     ScriptServer.class,
                     DTOProviderBaseIgnoreMixin.class
                     })
public class ScriptServersResource extends CollectionResource<ScriptServerResource> {

	public ScriptServersResource(CollectionResource<ScriptServerResource> servers) {
		setElements(servers.getElements());
		setLinks(servers.getLinks());
		setPage(servers.getPage());
		setTotal(servers.getTotal());
	}

}
