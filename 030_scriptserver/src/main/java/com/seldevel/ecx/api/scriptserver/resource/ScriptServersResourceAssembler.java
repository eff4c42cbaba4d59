/*
 * Builds the paged collection response for a list of script servers. Each server is converted
 * through the single-item assembler, and the sorter properties in the query options are prefixed
 * to match the resource layout. Collection links are then built, and ResourceUtility assembles the
 * result, which is copied into a ScriptServersResource.
 */
package com.seldevel.ecx.api.scriptserver.resource;

import com.seldevel.ecx.api.scriptserver.controller.ScriptServerController;
import com.seldevel.ecx.api.scriptserver.domain.ScriptServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class ScriptServersResourceAssembler {

	@Autowired
	ScriptServerResourceAssembler scriptServerResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * Initializes the ObjectMapper and adds the necessary Mixin.. 
	 */
	@PostConstruct
	private void init() {
		// Run by Spring after injection; it registers the mix-in that names the element list
		// appservers in JSON.
		this.mapper = new ObjectMapper();
		mapper.addMixInAnnotations(CollectionResource.class, ScriptServersResourceNameMixin.class);
	}

	/**
	 * Wraps the list of <code>ScriptServer</code> objects in a <code>ScriptServersResource</code> object.
	 * Also prefixes the sorter property names in the passed {@link BaseQueryOptions} object
	 * with "server.".
	 */
	public ScriptServersResource toResource(List<ScriptServer> scriptServers, BaseQueryOptions queryOptions) {
		List<ScriptServerResource> resources = new ArrayList<ScriptServerResource>();
		for (ScriptServer server : scriptServers) {
			// Any exception while converting one server drops that server without notice, so the
			// result can hold fewer elements than the input.
			try {
				ScriptServerResource resource = scriptServerResourceAssembler.toResource(server);
				resources.add(resource);
			} catch (Exception ex) {
				// skip to the next
			}
		}
		
		// Changes the caller's query options in place. For example, a sorter on name becomes
		// server.name, matching the server field that ScriptServerResource unwraps.
		Sorters sorters = queryOptions.getSorters();
		if(sorters != null){
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("server." + sorter.getProperty());
			}
		}
		
		ScriptServersResourceLinks links = new ScriptServersResourceLinks();
		links.buildLinks();

		CollectionResource<ScriptServerResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ScriptServerController.class);
		ScriptServersResource res = new ScriptServersResource(cRes);

		return res;
	}
}
