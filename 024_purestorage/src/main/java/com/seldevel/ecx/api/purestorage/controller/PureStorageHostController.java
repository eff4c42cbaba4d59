/*
 * Exposes REST endpoints for the hosts and host groups of one Pure storage system, named by the
 * pureId path segment, and for the volumes connected to each host or host group. Every handler
 * hands the real read, create, modify or delete to the matching resource assembler. It then looks
 * up the storage system through pureStorageResourceAssembler to get its name, writes an audit
 * entry carrying the caller's session id, and returns the result. Reads and updates answer 200,
 * creates 201 and deletes 204 with no body. Delete handlers read and audit before removing
 * anything; all other handlers do their work first and audit afterwards.
 */
package com.seldevel.ecx.api.purestorage.controller;

import com.seldevel.ecx.api.purestorage.resource.CommonListResource;
import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.api.purestorage.resource.PureStorageResource;
import com.seldevel.ecx.api.purestorage.resource.PureStorageResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostGroupResource;
import com.seldevel.ecx.api.purestorage.resource.host.HostGroupResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostGroupVolumeResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostGroupVolumesResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostGroupsResource;
import com.seldevel.ecx.api.purestorage.resource.host.HostGroupsResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostResource;
import com.seldevel.ecx.api.purestorage.resource.host.HostResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostVolumeResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostVolumesResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.host.HostsResource;
import com.seldevel.ecx.api.purestorage.resource.host.HostsResourceAssembler;
import com.seldevel.ecx.purestorageprovider.type.PureHostCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostModifyParam;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class PureStorageHostController {

	/**
	 * Builds the host list of a storage system from the query options; only getHosts uses it.
	 */
	@Autowired
	private HostsResourceAssembler hostsResourceAssembler;

	/**
	 * Serves single-host reads, creates, modifies and deletes. The host-volume handlers also call
	 * it, but only to fetch the host's name for their audit messages.
	 */
	@Autowired
	private HostResourceAssembler hostResourceAssembler;

	/**
	 * Lists the volumes connected to one host; only getHostVolumes uses it.
	 */
	@Autowired
	private HostVolumesResourceAssembler hostVolumesResourceAssembler;

	/**
	 * Connects a volume to a host, or removes that connection.
	 */
	@Autowired
	private HostVolumeResourceAssembler hostVolumeResourceAssembler;

	/**
	 * The four host-group assemblers mirror the four host assemblers above: the group list, a
	 * single group, a group's volume list, and one volume connection of a group.
	 */
	@Autowired
	private HostGroupsResourceAssembler hostGroupsResourceAssembler;

	@Autowired
	private HostGroupResourceAssembler hostGroupResourceAssembler;

	@Autowired
	private HostGroupVolumesResourceAssembler hostGroupVolumesResourceAssembler;

	@Autowired
	private HostGroupVolumeResourceAssembler hostGroupVolumeResourceAssembler;

	/**
	 * Receives one audit entry per request: the HTTP verb, a readable message naming the objects
	 * involved, and the caller's session id.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;

	/**
	 * Supplies the current session id that goes into each audit entry.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Every handler calls this only to get the storage system's name for the audit text, so each
	 * request reads the storage system once on top of its main work.
	 */
	@Autowired
	private PureStorageResourceAssembler pureStorageResourceAssembler;

	private OperationMessages om = new OperationMessages();

	private static final Logger logger = LoggerFactory.getLogger(PureStorageHostController.class);

	/**
	 * Lists the hosts of storage system pureId; filter, sort and embed are optional, and each may
	 * arrive as null.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/host", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostsResource> getHosts(@PathVariable String pureId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The Map parameter has no name, so Spring binds every query parameter into it, including
		// filter, sort and embed as raw strings. For example, ?sort=name&pageSize=10 gives a map
		// holding both sort and pageSize, next to the separately bound sorters.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		HostsResource resource = hostsResourceAssembler.toResource(pureId, queryOptions);
		// Fetched after the list only for the storage system's name; if this lookup throws, no
		// audit is written and the list that was already built is not returned.
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved all pure storage hosts for pure storage " + pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<HostsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns one host; that same resource supplies the host name for the audit text, so no second
	 * host lookup is needed.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/host/{hostId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostResource> getHost(@PathVariable String pureId, @PathVariable String hostId) {
		HostResource resource = hostResourceAssembler.toResource(pureId, hostId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved pure storage host " + resource.getHost().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<HostResource>(resource, HttpStatus.OK);
	}

	/**
	 * Creates a host from the JSON body and answers 201 with the new host.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{pureId}/host", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostResource> createHost(@PathVariable String pureId,
			@RequestBody PureHostCreateParam param) {

		// The host is created before anything is audited, so a creation that throws leaves no
		// audit entry. The audited name comes from the returned resource, not from the request
		// body.
		HostResource resource = hostResourceAssembler.createResource(pureId, param);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("POST",
				"Created pure storage host " + resource.getHost().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<HostResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * Applies the JSON body to host hostId; the audit uses the name as the assembler returns it
	 * after the change.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{pureId}/host/{hostId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostResource> modifyHost(@PathVariable String pureId, @PathVariable String hostId,
			@RequestBody PureHostModifyParam param) {

		HostResource resource = hostResourceAssembler.modifyResource(pureId, hostId, param);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("PUT",
				"Updated pure storage host " + resource.getHost().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<HostResource>(resource, HttpStatus.OK);
	}

	/**
	 * Deletes host hostId; with a void return and the NO_CONTENT status, Spring answers 204 with
	 * an empty body.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{pureId}/host/{hostId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteHost(@PathVariable String pureId, @PathVariable String hostId) {

		// The host is read before deletion so its name can go into the audit message.
		HostResource resource = hostResourceAssembler.toResource(pureId, hostId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		// The audit entry is written before deleteResource runs, so it is recorded even when the
		// deletion then throws.
		httpAuditLogger.logAuditMessage("DELETE",
				"Deleted pure storage host " + resource.getHost().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		hostResourceAssembler.deleteResource(pureId, hostId);

		return;
	}

	/**
	 * Lists the volumes connected to host hostId; the query parameters bind as in getHosts.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/host/{hostId}/volume", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<CommonListResource> getHostVolumes(@PathVariable String pureId, @PathVariable String hostId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		CommonListResource resource = hostVolumesResourceAssembler.toResource(pureId, hostId, queryOptions);
		// The host and storage system are fetched after the list only for their names in the audit
		// text.
		HostResource host = hostResourceAssembler.toResource(pureId, hostId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved all volumes for pure storage host " + host.getHost().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}

	/**
	 * Connects volume volId to host hostId; lun is optional and is passed on as null when the
	 * query leaves it out.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{pureId}/host/{hostId}/volume/{volId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<CommonResource> createHostVolume(@PathVariable String pureId, @PathVariable String hostId,
			@PathVariable String volId, @RequestParam(required = false) Integer lun) {

		CommonResource resource = hostVolumeResourceAssembler.createResource(pureId, hostId, volId, lun);
		HostResource host = hostResourceAssembler.toResource(pureId, hostId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		// The audit names the volume by its path id, because no volume name is read here.
		httpAuditLogger.logAuditMessage("POST",
				"Created volume with ID " + volId + " for pure storage host " + host.getHost().getName()
						+ " for pure storage " + pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<CommonResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * Removes the connection between volume volId and host hostId and answers 204.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{pureId}/host/{hostId}/volume/{volId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteHostVolume(@PathVariable String pureId, @PathVariable String hostId, @PathVariable String volId,
			@RequestParam(required = false) Integer lun) {

		// The host and storage system are read, and the audit written, before the connection is
		// removed, so the entry exists even if the removal fails.
		HostResource host = hostResourceAssembler.toResource(pureId, hostId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("DELETE",
				"DELETED volume with ID " + volId + " for pure storage host " + host.getHost().getName()
						+ " for pure storage " + pure.getPure().getName(),
				securityHelper.getSessionId());
		hostVolumeResourceAssembler.deleteResource(pureId, hostId, volId);

		return;
	}

	/**
	 * Lists the host groups of storage system pureId, with the same optional query binding as
	 * getHosts.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/hgroup", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostGroupsResource> getHostGroups(@PathVariable String pureId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		HostGroupsResource resource = hostGroupsResourceAssembler.toResource(pureId, queryOptions);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved all host groups for pure storage " + pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<HostGroupsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns one host group; its own resource supplies the group name for the audit text.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/hgroup/{hgId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostGroupResource> getHostGroup(@PathVariable String pureId, @PathVariable String hgId) {
		HostGroupResource resource = hostGroupResourceAssembler.toResource(pureId, hgId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved pure storage host group " + resource.getHostGroup().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());

		return new ResponseEntity<HostGroupResource>(resource, HttpStatus.OK);
	}

	/**
	 * Creates a host group from the JSON body. As with createHost, the audit follows only a
	 * successful creation and uses the returned name.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{pureId}/hgroup", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostGroupResource> createHostGroup(@PathVariable String pureId,
			@RequestBody PureHostGroupCreateParam param) {

		HostGroupResource resource = hostGroupResourceAssembler.createResource(pureId, param);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("POST",
				"Created pure storage host group " + resource.getHostGroup().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<HostGroupResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * Applies the JSON body to host group hgId and audits with the name returned after the change.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{pureId}/hgroup/{hgId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<HostGroupResource> modifyHostGroup(@PathVariable String pureId, @PathVariable String hgId,
			@RequestBody PureHostGroupModifyParam param) {

		HostGroupResource resource = hostGroupResourceAssembler.modifyResource(pureId, hgId, param);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("PUT",
				"Updated pure storage host group " + resource.getHostGroup().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<HostGroupResource>(resource, HttpStatus.OK);
	}

	/**
	 * Deletes host group hgId with a 204 reply. The group is read first so its name can go into
	 * the audit entry, which is written before the deletion.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{pureId}/hgroup/{hgId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteHostGroup(@PathVariable String pureId, @PathVariable String hgId) {

		HostGroupResource resource = hostGroupResourceAssembler.toResource(pureId, hgId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("DELETE",
				"DELETED pure storage host group " + resource.getHostGroup().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());

		hostGroupResourceAssembler.deleteResource(pureId, hgId);

		return;
	}

	/**
	 * Lists the volumes connected to host group hgId; the group and storage system are fetched
	 * afterwards only for the audit names.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/hgroup/{hgId}/volume", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<CommonListResource> getHostGroupVolumes(@PathVariable String pureId, @PathVariable String hgId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		CommonListResource resource = hostGroupVolumesResourceAssembler.toResource(pureId, hgId, queryOptions);

		HostGroupResource hg = hostGroupResourceAssembler.toResource(pureId, hgId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved all volumes for pure storage host group " + hg.getHostGroup().getName() + " for pure storage "
						+ pure.getPure().getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}

	/**
	 * Connects volume volId to host group hgId, passing the optional lun through unchanged,
	 * possibly as null.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{pureId}/hgroup/{hgId}/volume/{volId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<CommonResource> createHostGroupVolume(@PathVariable String pureId, @PathVariable String hgId,
			@PathVariable String volId, @RequestParam(required = false) Integer lun) {

		CommonResource resource = hostGroupVolumeResourceAssembler.createResource(pureId, hgId, volId, lun);
		HostGroupResource hg = hostGroupResourceAssembler.toResource(pureId, hgId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("POST",
				"Created volume with id " + volId + " for pure storage host group " + hg.getHostGroup().getName()
						+ " for pure storage " + pure.getPure().getName(),
				securityHelper.getSessionId());

		return new ResponseEntity<CommonResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * Removes volume volId from host group hgId; as in deleteHostVolume, the audit comes before
	 * the removal.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{pureId}/hgroup/{hgId}/volume/{volId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteHostGroupVolume(@PathVariable String pureId, @PathVariable String hgId,
			@PathVariable String volId, @RequestParam(required = false) Integer lun) {

		HostGroupResource hg = hostGroupResourceAssembler.toResource(pureId, hgId);
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("DELETE",
				"DELETED volume with id " + volId + " for pure storage host group " + hg.getHostGroup().getName()
						+ " for pure storage " + pure.getPure().getName(),
				securityHelper.getSessionId());

		hostGroupVolumeResourceAssembler.deleteResource(pureId, hgId, volId);

		return;
	}
}
