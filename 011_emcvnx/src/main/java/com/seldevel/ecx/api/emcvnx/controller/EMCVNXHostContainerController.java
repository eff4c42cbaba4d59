/*
 * Exposes REST endpoints to list, read, create, modify and delete host containers of the system
 * named by emcvnxId in the path, and to run discover, recommend and refresh actions on them. Every
 * handler first checks permission on that system through the registrar: the two GET handlers need
 * read permission, and every other handler needs admin permission. Create, read, modify, delete
 * and list requests go through the resource assemblers, which build the response bodies. The
 * action handlers instead take a client from the session and call its provider directly. The
 * action query parameter chooses among POST handlers that share a path.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.hostContainer.HostContainerResource;
import com.seldevel.ecx.api.emcvnx.resource.hostContainer.HostContainerResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.hostContainer.HostContainersResource;
import com.seldevel.ecx.api.emcvnx.resource.hostContainer.HostContainersResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPotentialHost;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class EMCVNXHostContainerController {

	/**
	 * Used only by the action handlers, to get the client for one system id on each call.
	 */
	@Autowired
	private EMCVNXSession emcvnxSession;
	
	/**
	 * Each handler calls this before any other work, so the permission check always comes before
	 * any lookup or change.
	 */
	@Autowired
	private EMCVNXRegistar emcvnxRegistar;
	
	@Autowired
	private HostContainerResourceAssembler hostContainerResourceAssembler;
	
	@Autowired
	private HostContainersResourceAssembler hostContainersResourceAssembler;
	
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/hostcontainer", produces = "application/json;charset=UTF-8")
	public ResponseEntity<HostContainersResource> getHostContainers(@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams)
	{
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		
		// Because the map parameter has no name, it receives every query parameter, including the
		// raw filter, sort and embed text. The converted objects are bundled with it, and the
		// assembler receives all of them in one options object.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HostContainersResource resource = hostContainersResourceAssembler.toResource(emcvnxId, queryOptions);
		
		// Always answers 200; the assembler decides what the container list holds.
		return new ResponseEntity<HostContainersResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/hostcontainer/{hostContainerId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<HostContainerResource> getHostContainer(@PathVariable String emcvnxId,
			@PathVariable String hostContainerId)
	{
		// Reading a single container needs only read permission, the same as listing.
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		
		HostContainerResource resource = hostContainerResourceAssembler.toResource(emcvnxId, hostContainerId);
		
		return new ResponseEntity<HostContainerResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * This mapping has no action condition, so any POST to the collection path without
	 * action=recommend or action=refresh lands here, including one with an unknown action value.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/hostcontainer", produces = "application/json;charset=UTF-8")
	public ResponseEntity<HostContainerResource> createHostContainer(@PathVariable String emcvnxId,
			@RequestBody EMCVNXHostContainerCreateParam params) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		HostContainerResource resource = hostContainerResourceAssembler.createResource(emcvnxId, params);

		// Answers 201 rather than 200 to signal that a new container was made.
		return new ResponseEntity<HostContainerResource>(resource, HttpStatus.CREATED);
	}
	
	/**
	 * The request body has the same type as for create. The assembler applies it to the container
	 * named in the path.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/hostcontainer/{hostContainerId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<HostContainerResource> modifyHostContainer(@PathVariable String emcvnxId,
			@PathVariable String hostContainerId,
			@RequestBody EMCVNXHostContainerCreateParam params){
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		HostContainerResource resource = hostContainerResourceAssembler.modifyResource(emcvnxId, hostContainerId, params);
		
		return new ResponseEntity<HostContainerResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * On success the response is 204 with no body, because the method returns nothing.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/hostcontainer/{hostContainerId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public void deleteHostContainer(@PathVariable String emcvnxId,
			@PathVariable String hostContainerId){
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		hostContainerResourceAssembler.deleteResource(emcvnxId, hostContainerId);
	}
	
	/**
	 * Discover and refresh share this path and differ only by the action value. A POST here
	 * without either value matches no handler in this class.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/hostcontainer/{hostContainerId}", params = {"action=discover"}, produces = "application/json;charset=UTF-8")
	public ResponseEntity<List<EMCVNXPotentialHost>> discoverVmHost(@PathVariable String emcvnxId,
			@PathVariable String hostContainerId) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// The client is passed back into its own provider, which needs it to reach the system
		// named by emcvnxId.
		List<EMCVNXPotentialHost> hosts = client.getEmcvnxProvider().discoverVmHost(client, hostContainerId);

		return new ResponseEntity<List<EMCVNXPotentialHost>>(hosts, HttpStatus.OK);
	}
	
	/**
	 * This shares the collection path with create. With action=recommend present, Spring picks
	 * this more specific mapping instead of create.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/hostcontainer", params = { "action=recommend" }, produces = "application/json;charset=UTF-8")
	public ResponseEntity<EMCVNXHostContainerRecommendResult> getRecommendHost(@PathVariable String emcvnxId,
			@RequestBody EMCVNXHostContainerRecommendParam param) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// The provider's result goes back unchanged as the body, not wrapped by an assembler.
		EMCVNXHostContainerRecommendResult hosts = client.getEmcvnxProvider().getRecommendHosts(client, param);

		return new ResponseEntity<EMCVNXHostContainerRecommendResult>(hosts, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/hostcontainer/{hostContainerId}", params = {"action=refresh"}, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public void refreshHostContainer(@PathVariable String emcvnxId,
			@PathVariable String hostContainerId,
			@RequestParam(value = "doRescan", required = false) boolean doRescan){
		// Refresh changes state on the system, so it needs admin permission even though nothing is
		// created.
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// doRescan goes to the provider unchanged; this method adds no rescan logic of its own.
		client.getEmcvnxProvider().refreshHostContainer(client, hostContainerId, doRescan);
	}
	
	/**
	 * This is the collection-level counterpart of refreshHostContainer. With no container id, the
	 * provider refreshes all host containers of the system.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/hostcontainer", params = {"action=refresh"}, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public void refreshAllHostContainer(@PathVariable String emcvnxId,
			@RequestParam(value = "doRescan", required = false) boolean doRescan){
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		client.getEmcvnxProvider().refreshAllHostContainer(client, doRescan);
	}
}
