/*
 * Serves REST endpoints for the hosts on one storage array, named by emcvnxId in every path, along
 * with their initiators, IP ports and LUNs. Each handler first asks the registrar to verify read
 * permission for GET requests, or admin permission for create, modify, delete and refresh, and
 * only then does any work. Reads, creates and updates go through resource assemblers that build
 * the response bodies. Deletes, refresh and the single host LUN read instead fetch the array's
 * client from the session and call its provider directly. List endpoints fold the filter, sort and
 * embed parameters and the raw parameter map into a BaseQueryOptions passed to the assembler.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.CommonListResource;
import com.seldevel.ecx.api.emcvnx.resource.CommonResource;
import com.seldevel.ecx.api.emcvnx.resource.host.HostIPPortResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.host.HostInitiatorResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.host.HostLunResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.host.HostResource;
import com.seldevel.ecx.api.emcvnx.resource.host.HostResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.host.HostsResource;
import com.seldevel.ecx.api.emcvnx.resource.host.HostsResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPortCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostLUN;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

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
public class EMCVNXHostController {
	/**
	 * Maps an emcvnxId to the EMCVNXClient used for direct provider calls; only the handlers that
	 * bypass the assemblers use it.
	 */
	@Autowired
	private EMCVNXSession emcvnxSession;
	
	/**
	 * Permission gate called first in every handler; the read variant is used for GET requests and
	 * the admin variant for any request that changes the array.
	 */
	@Autowired
	private EMCVNXRegistar emcvnxRegistar;
	
	/**
	 * The assemblers below build the response bodies, and each one is handed the emcvnxId taken
	 * from the path.
	 */
	@Autowired
	private HostResourceAssembler hostResourceAssembler;
	
	@Autowired
	private HostsResourceAssembler hostsResourceAssembler;
	
	@Autowired
	private HostInitiatorResourceAssembler hostInitiatorResourceAssembler;
	
	@Autowired
	private HostIPPortResourceAssembler hostIPPortResourceAssembler;
	
	@Autowired 
	private HostLunResourceAssembler hostLunResourceAssembler;
	
	// retrieve list of hosts
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/host", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<HostsResource> getHosts(@PathVariable String emcvnxId, @RequestParam(value = "filter", required = false) Filters filters,
	                                                               @RequestParam(value = "sort", required = false) Sorters sorters,
	                                                               @RequestParam(value = "embed", required = false) Embed embed,
	                                                               @RequestParam(required = false) Map<String, Object> requestParams) {
		// The check runs before the query options are built, so nothing is read from the array
		// unless it returns normally.
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		// The unnamed Map parameter receives every request parameter, filter, sort and embed
		// included, so the query options hold both the parsed forms and the raw map.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		
		HostsResource resource = hostsResourceAssembler.toResource(emcvnxId, queryOptions);
		
		return new ResponseEntity<HostsResource>(resource, HttpStatus.OK);
	}
	
	// get a host by Id
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/host/{hostId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<HostResource> getHost(@PathVariable String emcvnxId, @PathVariable String hostId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		// Single-host lookup takes only the two ids; no filter, sort or embed options apply to a
		// single resource.
		HostResource resource = hostResourceAssembler.toResource(emcvnxId, hostId);
		return new ResponseEntity<HostResource>(resource, HttpStatus.OK);
	}
	
	// Create a host
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/host", produces = "application/json;charset=UTF-8")
	public ResponseEntity<HostResource> createHost(@PathVariable String emcvnxId,
			                                                         @RequestBody(required = true) EMCVNXHostCreateParam requestParams) {
		// Creating a host needs admin rather than read permission, and because the body is
		// required, Spring rejects a request with no body before this line runs.
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		HostResource resource = hostResourceAssembler.createResource(emcvnxId, requestParams);
		
		// Answers 201 Created rather than 200, since a new host now exists.
		return new ResponseEntity<HostResource>(resource, HttpStatus.CREATED);
	}
	
	// Modify a host
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/host/{hostId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<HostResource> modifyHost(@PathVariable String emcvnxId, @PathVariable String hostId, @RequestBody EMCVNXHostCreateParam requestParams) {
		// The body has no explicit required flag, but @RequestBody defaults to required, so a
		// missing body is rejected here as well.
		emcvnxRegistar.verifyAdminPermission(emcvnxId);	
		// The host id comes from the path, and the same create-param type carries the new field
		// values.
		HostResource resource = hostResourceAssembler.modifyResource(emcvnxId, hostId, requestParams);
		
		return new ResponseEntity<HostResource>(resource, HttpStatus.OK);
	}
	
	// decommission a Host
	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/host/{hostId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteHost(@PathVariable String emcvnxId, @PathVariable String hostId) {
		// Deletion skips the assemblers: the client is resolved from the session and its provider
		// is called with both the client and the host id.
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
	    // The provider call returns nothing, so the @ResponseStatus annotation alone produces the
	    // 204 reply with an empty body once the call completes without throwing.
	    emcvnxClient.getEmcvnxProvider().deleteHost(emcvnxClient, hostId);
	}
	
	// refresh a Host
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/host/{hostId}", params = "action=refresh", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void refreshHost(@PathVariable String emcvnxId, @PathVariable String hostId, 
			                                             @RequestParam(value = "doRescan", required = false) boolean doRescan) {
		// Shares the POST path /{emcvnxId}/host/{hostId} with the initiator and IP-port creation
		// handlers; Spring picks among them by the action query parameter, here action=refresh.
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
	    // doRescan is passed straight to the provider's refreshHost along with the client and host
	    // id.
	    emcvnxClient.getEmcvnxProvider().refreshHost(emcvnxClient, hostId, doRescan);
	}
	
	// Add host initiator to a host
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/host/{hostId}", params = "action=createHostInitiator",produces = "application/json;charset=UTF-8")
	public ResponseEntity<CommonResource> createHostInitiator(@PathVariable String emcvnxId, @PathVariable String hostId, @RequestBody EMCVNXHostInitiatorCreateParam param) {
		// Reached only when the POST to the host path carries action=createHostInitiator.
		emcvnxRegistar.verifyAdminPermission(emcvnxId);	
		// set the path variables
		ObjectReferenceWithId host = new ObjectReferenceWithId();
		// A fresh reference holding just the path's hostId is set on the body, so the assembler
		// receives a param that already names the host taken from the URL.
		host.setId(hostId);
		param.setHost(host);
		// The resource for the new initiator is returned with 201 Created.
		CommonResource resource = hostInitiatorResourceAssembler.createResource(emcvnxId, param);
		return new ResponseEntity<CommonResource>(resource, HttpStatus.CREATED);
	}
	
	// Retrieve list of all host initiators
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/hostinitiator", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonListResource> getHostInitiators(@PathVariable String emcvnxId, @RequestParam(value = "filter", required = false) Filters filters,
			                                                                                           @RequestParam(value = "sort", required = false) Sorters sorters,
			                                                                                           @RequestParam(value = "embed", required = false) Embed embed,
			                                                                                           @RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		
		// The per-host FC and iSCSI lists below call this same method; here a null host id and a
		// null initiator type widen the query to every host and every type.
		CommonListResource resource = hostInitiatorResourceAssembler.toResource(emcvnxId, null, null, queryOptions); // retrieve all host initiators
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	// Retrieve list of FC host initiators for a host
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/host/{hostId}/fchostinitiator", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonListResource> getFcHostInitiators(@PathVariable String emcvnxId, @PathVariable String hostId, @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		
		// The type is fixed to FC, so the only difference from the iSCSI handler below is this
		// enum value.
		CommonListResource resource = hostInitiatorResourceAssembler.toResource(emcvnxId, hostId, EMCVNXHostInitiator.HostInitiatorTypeEnum.FC, queryOptions); 
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	// Retrieve list of iSCSI host initiators for a host
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/host/{hostId}/iscsihostinitiator", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonListResource> getIscsiHostFcInitiators(@PathVariable String emcvnxId, @PathVariable String hostId, @RequestParam(value = "filter", required = false) Filters filters,
			                                                                                           @RequestParam(value = "sort", required = false) Sorters sorters,
			                                                                                           @RequestParam(value = "embed", required = false) Embed embed,
			                                                                                           @RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		
		// Same call as the FC handler, with the type set to ISCSI.
		CommonListResource resource = hostInitiatorResourceAssembler.toResource(emcvnxId, hostId, EMCVNXHostInitiator.HostInitiatorTypeEnum.ISCSI, queryOptions); 
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	// retrieve details of a host initiator
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/hostinitiator/{hostInitiatorId}", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonResource> getHostInitiator(@PathVariable String emcvnxId, @PathVariable String hostInitiatorId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		// One initiator is looked up by its own id under /hostinitiator, so no host id is
		// involved.
		CommonResource resource = hostInitiatorResourceAssembler.toResource(emcvnxId, hostInitiatorId);
		
		return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);	
	}
	
	// update a host initiator
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/hostinitiator/{hostInitiatorId}", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonResource> modifyHostInitiator(@PathVariable String emcvnxId, @PathVariable String hostInitiatorId, @RequestBody EMCVNXHostInitiatorCreateParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		// Update reuses the create-param type, but unlike creation no host reference is set from
		// the path; the body is passed on as sent.
		CommonResource resource = hostInitiatorResourceAssembler.modifyResource(emcvnxId, hostInitiatorId, param);
		
		return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);	
	}

	
	// retrieve a list of host IP Ports
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/hostipport", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonListResource> getHostIPPorts(@PathVariable String emcvnxId, @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		// This overload and the per-host one below differ only by hostId: Java tells them apart by
		// the extra argument and Spring by the path.
		CommonListResource resource = hostIPPortResourceAssembler.toResource(emcvnxId, null, queryOptions); // get all host ip ports 
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	// retrieve a list of host IP Ports for a host
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/host/{hostId}/hostipport", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonListResource> getHostIPPorts(@PathVariable String emcvnxId, @PathVariable String hostId, @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		// The path's hostId takes the place of the null used above, narrowing the list to one
		// host's ports.
		CommonListResource resource = hostIPPortResourceAssembler.toResource(emcvnxId, hostId, queryOptions); // get host ip ports of a host
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	// read a host IP Port 
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/hostipport/{hostIPPortId}", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonResource> getHostIPPort(@PathVariable String emcvnxId, @PathVariable String hostIPPortId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		CommonResource resource = hostIPPortResourceAssembler.toResource(emcvnxId, hostIPPortId);
		
		return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);	
	}

	// create a host IP Port 
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/host/{hostId}", params = "action=createHostIPPort",produces = "application/json;charset=UTF-8")
	public ResponseEntity<CommonResource> createHostIPPort(@PathVariable String emcvnxId, @PathVariable String hostId, @RequestBody EMCVNXHostIPPortCreateParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);	
		// set the path variables
		ObjectReferenceWithId host = new ObjectReferenceWithId();
		host.setId(hostId);
		// As with initiators, the path's hostId is set on the body before the assembler creates
		// the port, and 201 Created is returned.
		param.setHost(host);
		CommonResource resource = hostIPPortResourceAssembler.createResource(emcvnxId, param);
		return new ResponseEntity<CommonResource>(resource, HttpStatus.CREATED);
	}
	
	// Delete a host IP Port
	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/hostipport/{hostIPPortId}", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteHostIPPort(@PathVariable String emcvnxId, @PathVariable String hostIPPortId) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
		// Like deleteHost, this calls the provider directly with the client from the session and
		// replies 204 with no body.
		emcvnxClient.getEmcvnxProvider().deleteHostIPPort(emcvnxClient,hostIPPortId);
	}
	
	// modify a Host IP port
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/hostipport/{hostIPPortId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<CommonResource> modifyHostIPPort(@PathVariable String emcvnxId, @PathVariable String hostIPPortId, @RequestBody EMCVNXHostIPPortCreateParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);	
		
		// The port id comes only from the path; the body supplies the new values, and no host
		// reference is attached here.
		CommonResource resource = hostIPPortResourceAssembler.modifyResource(emcvnxId, hostIPPortId, param);
		return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
	}
	
	// Retrieve List of host lun for all hosts
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/hostlun", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonListResource> getHostLUNs(@PathVariable String emcvnxId, @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		// Follows the same convention as the IP port lists: a null hostId asks the LUN assembler
		// for the LUNs of every host.
		CommonListResource resource = hostLunResourceAssembler.toResource(emcvnxId, null, queryOptions); // retrieve all host lun
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	// Retrieve List of host lun for a host
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/host/{hostId}/hostlun", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<CommonListResource> getHostLUNs(@PathVariable String emcvnxId, @PathVariable String hostId, @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		CommonListResource resource = hostLunResourceAssembler.toResource(emcvnxId, hostId, queryOptions); // retrieve host lun of a host
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	// retrieve a host lun
    @RequestMapping(method = RequestMethod.GET, value ="/{emcvnxId}/hostlun/{hostLUNId}", produces = "application/json;charset=UTF-8")
    public ResponseEntity<EMCVNXHostLUN> getHostLUN(@PathVariable String emcvnxId, @PathVariable String hostLUNId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);	    
	    EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
	    // Unlike the other single reads, no assembler is used; the provider's EMCVNXHostLUN object
	    // becomes the response body unchanged, so its own fields form the JSON.
	    EMCVNXHostLUN hostLun = emcvnxClient.getEmcvnxProvider().getHostLUN(emcvnxClient, hostLUNId);
	    
	    return new ResponseEntity<EMCVNXHostLUN>(hostLun,HttpStatus.OK);

    }
    
	
	
}
