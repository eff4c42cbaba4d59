/*
 * Exposes REST endpoints for listing, reading, creating, modifying and deleting LUNs on one
 * registered array, addressed by the emcvnxId path segment. Each handler runs the same sequence:
 * check read or admin permission through the registrar, fetch the array's client from the session,
 * then either hand the client to a resource assembler (reads) or call the client's provider
 * (writes) and assemble the outcome. Request-parameter conditions on the mappings split one URL
 * and verb into several handlers, for example summary, async and action variants. Synchronous
 * writes answer with the LUN resource; async variants answer with a job resource built from the
 * job id the provider returns.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResource;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunResource;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunsSummaryResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmwareLunCreateAndModifyParam;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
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

/**
 * Spring picks, among mappings that match a request, the one with the most specific params
 * condition, so a request carrying async or action=... reaches the variant that names those
 * parameters rather than the plain one.
 */
@Controller
public class EMCVNXLunController {
	/**
	 * Supplies the per-array client each handler needs; every handler asks it for a client only
	 * after the permission check has passed.
	 */
	@Autowired
	private EMCVNXSession emcvnxSession;

	/**
	 * Guards every handler: GET handlers call verifyReadPermission, while POST, PUT and DELETE
	 * handlers call verifyAdminPermission.
	 */
	@Autowired
	private EMCVNXRegistar emcvnxRegistar;

	@Autowired
	private LunsResourceAssembler lunsResourceAssembler;

	@Autowired
	private LunsSummaryResourceAssembler lunsSummaryResourceAssembler;

	@Autowired
	private LunResourceAssembler lunResourceAssembler;

	@Autowired
	private JobResourceAssembler jobResourceAssembler;

	/**
	 * Returns a pre-rendered JSON string rather than a resource object, so the assembler controls
	 * the whole body. The pool parameter is optional and reaches the assembler as null when
	 * absent; requestParams also holds filter, sort, embed and pool themselves, since an unnamed
	 * map binding takes every query parameter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/lun", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getLuns(@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "pool", required = false) String poolId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Runs before the client lookup, so a caller without read rights never causes a client to
		// be obtained.
		emcvnxRegistar.verifyReadPermission(emcvnxId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		String resource = lunsResourceAssembler.toResource(emcvnxClient, emcvnxId, poolId, queryOptions);

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Shares URL and verb with getLuns; only summary=true selects this handler, while
	 * summary=false or no summary parameter falls back to getLuns.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/lun", params = ("summary=true"), produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getLunsSummary(@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "pool", required = false) String poolId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		emcvnxRegistar.verifyReadPermission(emcvnxId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		String resource = lunsSummaryResourceAssembler.toResource(emcvnxClient, emcvnxId, poolId, queryOptions);

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Passes the client and the raw lunId, so the assembler itself fetches the LUN; the write
	 * handlers instead pass an already returned LUN to a different toResource overload.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/lun/{lunId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<LunResource> getLun(@PathVariable String emcvnxId, @PathVariable String lunId) {

		emcvnxRegistar.verifyReadPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		LunResource lunResource = lunResourceAssembler.toResource(emcvnxClient, lunId, emcvnxId);

		return new ResponseEntity<LunResource>(lunResource, HttpStatus.OK);
	}

	/**
	 * Returns 200 with the created LUN, not 201, and only after the provider call has finished.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/lun", produces = "application/json;charset=UTF-8")
	public HttpEntity<LunResource> createLun(@PathVariable String emcvnxId,
			@RequestBody @Valid EMCVNXLunCreateParam emcvnxLunCreateParam) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		// The provider is reached through the client and also receives that same client as its
		// first argument.
		EMCVNXLun lun = emcvnxClient.getEmcvnxProvider().createLun(emcvnxClient, emcvnxLunCreateParam);

		LunResource lunResource = lunResourceAssembler.toResource(lun, emcvnxId);

		return new ResponseEntity<LunResource>(lunResource, HttpStatus.OK);
	}

	/**
	 * Any async parameter selects this handler whatever its value, so both ?async and ?async=false
	 * are asynchronous.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/lun", params = ("async"), produces = "application/json;charset=UTF-8")
	public HttpEntity<JobResource> createLunAsync(@PathVariable String emcvnxId,
			@RequestBody @Valid EMCVNXLunCreateParam emcvnxLunCreateParam) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		String jobId = emcvnxClient.getEmcvnxProvider().createLunAsync(emcvnxClient, emcvnxLunCreateParam);

		// The assembler receives the client along with the job id, so the job's state can be
		// looked up at response time instead of only echoing the id.
		JobResource jobResource = jobResourceAssembler.toResource(emcvnxClient, jobId, emcvnxId);

		return new ResponseEntity<JobResource>(jobResource, HttpStatus.OK);
	}

	/**
	 * The lunId from the path, not the body, identifies the LUN to change.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/lun/{lunId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<LunResource> modifyLun(@PathVariable String emcvnxId, @PathVariable String lunId,
			@RequestBody @Valid EMCVNXLunModifyParam emcvnxLunModifyParam) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXLun modifiedLun = emcvnxClient.getEmcvnxProvider().modifyLun(emcvnxClient, lunId, emcvnxLunModifyParam);

		LunResource lunResource = lunResourceAssembler.toResource(modifiedLun, emcvnxId);

		return new ResponseEntity<LunResource>(lunResource, HttpStatus.OK);

	}

	/**
	 * Same URL as modifyLun; the bare presence of async routes here and yields a job resource
	 * instead of the modified LUN.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/lun/{lunId}", params = ("async"), produces = "application/json;charset=UTF-8")
	public HttpEntity<JobResource> modifyLunAsync(@PathVariable String emcvnxId, @PathVariable String lunId,
			@RequestBody @Valid EMCVNXLunModifyParam emcvnxLunModifyParam) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		String jobId = emcvnxClient.getEmcvnxProvider().modifyLunAsync(emcvnxClient, lunId, emcvnxLunModifyParam);

		JobResource jobResource = jobResourceAssembler.toResource(emcvnxClient, jobId, emcvnxId);

		return new ResponseEntity<JobResource>(jobResource, HttpStatus.OK);

	}

	/**
	 * Replies 204 with no body; any provider exception propagates instead of a response.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/lun/{lunId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteLun(@PathVariable String emcvnxId, @PathVariable String lunId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXLunDeleteParam deleteParam = new EMCVNXLunDeleteParam();

		// If force=true, then force delete Snapshot of the Lun.
		Object isForceSpecified = requestParams.get("force");

		// Only the exact string "true" turns forced snapshot deletion on; "TRUE", "1" or an empty
		// value leave the flag unset.
		if (isForceSpecified != null && isForceSpecified.equals("true"))
			deleteParam.setForceSnapDeletion(Boolean.TRUE);

		emcvnxClient.getEmcvnxProvider().deleteLun(emcvnxClient, lunId, deleteParam);

	}

	/**
	 * Needs action=createVmwareLun; since that condition is more specific than the plain POST,
	 * such requests never reach createLun.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/lun", params = "action=createVmwareLun", produces = "application/json;charset=UTF-8")
	public HttpEntity<LunResource> createVmwareLun(@PathVariable String emcvnxId,
			@RequestBody @Valid EMCVNXVmwareLunCreateAndModifyParam emcvnxLunCreateAndModifyParam) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXLun lun = emcvnxClient.getEmcvnxProvider().createVmwareLun(emcvnxClient, emcvnxLunCreateAndModifyParam);

		LunResource lunResource = lunResourceAssembler.toResource(lun, emcvnxId);

		return new ResponseEntity<LunResource>(lunResource, HttpStatus.OK);
	}

	/**
	 * Both conditions must hold; a request with async and action=createVmwareLun matches two
	 * parameters, which outranks createLunAsync and createVmwareLun that each match one.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/lun", params = { "action=createVmwareLun",
			"async" }, produces = "application/json;charset=UTF-8")
	public HttpEntity<JobResource> createVmwareLunAsync(@PathVariable String emcvnxId,
			@RequestBody @Valid EMCVNXVmwareLunCreateAndModifyParam emcvnxLunCreateAndModifyParam) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		String jobId = emcvnxClient.getEmcvnxProvider().createVmwareLunAsync(emcvnxClient,
				emcvnxLunCreateAndModifyParam);

		JobResource jobResource = jobResourceAssembler.toResource(emcvnxClient, jobId, emcvnxId);

		return new ResponseEntity<JobResource>(jobResource, HttpStatus.OK);
	}

	/**
	 * The VMware create handlers use the same body type as this one.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/lun/{lunId}", params = {
			"action=modifyVmwareLun" }, produces = "application/json;charset=UTF-8")
	public HttpEntity<LunResource> modifyVmwareLun(@PathVariable String emcvnxId, @PathVariable String lunId,
			@RequestBody @Valid EMCVNXVmwareLunCreateAndModifyParam emcvnxLunCreateAndModifyParam) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXLun lun = emcvnxClient.getEmcvnxProvider().modifyVmwareLun(emcvnxClient, lunId,
				emcvnxLunCreateAndModifyParam);

		LunResource lunResource = lunResourceAssembler.toResource(lun, emcvnxId);

		return new ResponseEntity<LunResource>(lunResource, HttpStatus.OK);

	}

	/**
	 * Chosen over modifyLunAsync and modifyVmwareLun whenever both async and
	 * action=modifyVmwareLun are present.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/lun/{lunId}", params = { "action=modifyVmwareLun",
			"async" }, produces = "application/json;charset=UTF-8")
	public HttpEntity<JobResource> modifyVmwareLunAsync(@PathVariable String emcvnxId, @PathVariable String lunId,
			@RequestBody @Valid EMCVNXVmwareLunCreateAndModifyParam emcvnxLunCreateAndModifyParam) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		String jobId = emcvnxClient.getEmcvnxProvider().modifyVmwareLunAsync(emcvnxClient, lunId,
				emcvnxLunCreateAndModifyParam);

		JobResource jobResource = jobResourceAssembler.toResource(emcvnxClient, jobId, emcvnxId);

		return new ResponseEntity<JobResource>(jobResource, HttpStatus.OK);
	}

}
