/*
 * Spring MVC endpoints that list, read, create, modify, delete, copy, attach, restore and detach
 * snapshots on the storage system named by the emcvnxId path segment. Each handler first checks
 * permission through the registrar (read for the two GETs, admin for the rest), then gets a client
 * for that id from the session and calls the client's provider. The result is turned into a
 * response by one of three assemblers: single snapshot, snapshot list, or job. Synchronous and
 * asynchronous variants share a URL and method and differ only by an "async" request parameter;
 * the async ones return the provider's job id wrapped as a job resource.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResource;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotResource;
import com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidIdException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXLunNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXStorageResourceNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotAttachParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCopyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotRestoreParam;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class EMCVNXSnapshotController {

	/**
	 * Supplies the per-system client used by every handler; always fetched after the permission
	 * check, so a rejected caller never gets a client.
	 */
	@Autowired
	private EMCVNXSession emcvnxSession;

	@Autowired
	private EMCVNXRegistar emcvnxRegistar;

	/**
	 * Renders arrays of snapshots for both the list endpoint and the copy endpoint.
	 */
	@Autowired
	private SnapshotsResourceAssembler snapshotsResourceAssembler;

	@Autowired
	private SnapshotResourceAssembler snapshotResourceAssembler;

	@Autowired
	private JobResourceAssembler jobResourceAssembler;

	/**
	 * Lists snapshots, optionally narrowed to one storage resource through a lunId or filesystemId
	 * filter. The unnamed Map parameter receives every query parameter, and those are bundled with
	 * the parsed filters, sorters and embed into the options the list assembler uses to shape the
	 * output.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/snapshot", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<String> getSnapshots(
			@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// When neither filter value is present, getStorageId returns null and that null is passed
		// to the provider as the storage id.
		EMCVNXSnapshot[] snapshots = client.getEmcvnxProvider().getSnapshots(
				client, getStorageId(client, filters));
		String resource = snapshotsResourceAssembler.toResource(emcvnxId,
				snapshots, queryOptions);
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Converts a lunId or filesystemId filter into the id of the storage resource behind it,
	 * because the provider works with storage resource ids. lunId is checked first, so with filter
	 * lunId=A and filesystemId=B the result is A's storage resource and B is never looked up.
	 */
	private String getStorageId(EMCVNXClient client, Filters filters) {
		String lunId = EMCVNXProviderHelper.getFilterValueFromQueryOptions(
				"lunId", filters);
		if (lunId != null) {
			EMCVNXLun lun = client.getEmcvnxProvider().getLun(client, lunId);
			// An unknown LUN fails with a not-found error carrying no id, while an unknown file
			// system below fails with an invalid-id error naming the id.
			if (lun == null)
				throw new EMCVNXLunNotFoundException();
			// get the storage resource associated with lun
			return lun.getStorageResource().getId();
		}
		String filesystemId = EMCVNXProviderHelper
				.getFilterValueFromQueryOptions("filesystemId", filters);
		if (filesystemId != null) {
			EMCVNXFileSystem fs = client.getEmcvnxProvider().getFileSystem(
					client, filesystemId);
			if (fs == null)
				throw new EMCVNXInvalidIdException(filesystemId);
			// get the storage resource associated with filesystem
			return fs.getStorageResource().getId();
		}
		// Null means no usable filter was given; the create handlers turn this into a
		// storage-resource-not-found error.
		return null;
	}

	/**
	 * Fetches one snapshot by id; null is passed as the provider's second argument, and a null
	 * result becomes a not-found error.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/snapshot/{snapshotId}", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<String> getSnapshot(@PathVariable String emcvnxId,
			@PathVariable String snapshotId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXSnapshot snap = client.getEmcvnxProvider().getSnapshot(client,
				null, snapshotId);
		if (snap == null) {
			throw new EMCVNXSnapshotNotFoundException();
		}
		String resource = snapshotResourceAssembler.toResourceString(emcvnxId,
				snap);
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Creates a snapshot synchronously and returns it as a SnapshotResource object rather than a
	 * JSON string. A storage resource given in the body wins; the filter is consulted only when
	 * the body has none.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<SnapshotResource> createSnapshot(
			@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestBody @Valid EMCVNXSnapshotCreateParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// This mutates the request parameter object. Example: a body without storageResource plus
		// filter lunId=L gets a new reference whose id is L's storage resource id.
		if (param.getStorageResource() == null) {
			ObjectReferenceWithId sr = new ObjectReferenceWithId();
			sr.setId(getStorageId(client, filters));
			param.setStorageResource(sr);
		}
		// Reached with a null id either when the body sent a storage resource without an id (the
		// filter is then not consulted) or when no lunId or filesystemId filter was supplied.
		if (param.getStorageResource().getId() == null)
			throw new EMCVNXStorageResourceNotFoundException();
		// EMCVNXClient accepts storage resource id rather than lunId or
		// filesystemId.
		EMCVNXSnapshot snapshot = client.getEmcvnxProvider().createSnapshot(
				client, null, param);
		SnapshotResource resource = snapshotResourceAssembler.toResource(
				emcvnxId, snapshot);
		return new ResponseEntity<SnapshotResource>(resource, HttpStatus.OK);
	}

	/**
	 * Selected instead of createSnapshot whenever the request carries an "async" parameter,
	 * whatever its value. Storage resolution matches the synchronous handler, but the provider
	 * returns a job id instead of a snapshot.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot", params = { "async" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<JobResource> createSnapshotAsync(
			@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestBody @Valid EMCVNXSnapshotCreateParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		if (param.getStorageResource() == null) {
			ObjectReferenceWithId sr = new ObjectReferenceWithId();
			sr.setId(getStorageId(client, filters));
			param.setStorageResource(sr);
		}
		if (param.getStorageResource().getId() == null)
			throw new EMCVNXStorageResourceNotFoundException();
		String jobId = client.getEmcvnxProvider().createSnapshotAsync(client,
				null, param);
		// The job resource is built from the client as well as the job id, so it is assembled
		// against the same system the job was started on.
		JobResource resource = jobResourceAssembler.toResource(client, jobId,
				emcvnxId);
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}

	/**
	 * Deletes a snapshot and answers 204 with an empty body; any provider exception propagates to
	 * Spring's error handling.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/snapshot/{snapshotId}", produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteSnapshot(@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		client.getEmcvnxProvider().deleteSnapshot(client, snapshotId);
	}

	/**
	 * Applies the body's changes to a snapshot and returns the updated snapshot the provider hands
	 * back.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/snapshot/{snapshotId}", produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<SnapshotResource> modifySnapshot(
			@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotModifyParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXSnapshot snapshot = client.getEmcvnxProvider().modifySnapshot(
				client, snapshotId, param);
		SnapshotResource resource = snapshotResourceAssembler.toResource(
				emcvnxId, snapshot);
		return new ResponseEntity<SnapshotResource>(resource, HttpStatus.OK);
	}

	/**
	 * Asynchronous form of modifySnapshot, chosen by the "async" parameter; returns the job
	 * started by the provider.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "async" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<JobResource> modifySnapshotAsync(
			@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotModifyParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		String jobId = client.getEmcvnxProvider().modifySnapshotAsync(client,
				snapshotId, param);
		JobResource resource = jobResourceAssembler.toResource(client, jobId,
				emcvnxId);
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}

	/**
	 * Copy action on one snapshot. The provider returns an array of snapshots, so the list
	 * assembler renders it.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "action=copy" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<String> copySnapshot(@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotCopyParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXSnapshot[] snapshots = client.getEmcvnxProvider().copySnapshot(
				client, snapshotId, param);
		// Empty query options are used because the copy request carries no filter, sort or embed
		// values of its own.
		String resource = snapshotsResourceAssembler.toResource(emcvnxId,
				snapshots, new BaseQueryOptions(new HashMap<String, Object>()));
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Matches only when both action=copy and async are present; Spring prefers this mapping over
	 * copySnapshot because its params condition holds more expressions.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot/{snapshotId}", params = {
			"action=copy", "async" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<JobResource> copySnapshotAsync(
			@PathVariable String emcvnxId, @PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotCopyParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String jobId = client.getEmcvnxProvider()
				.copySnapshotAsync(client, snapshotId, param);
		JobResource resource = jobResourceAssembler.toResource(client, jobId,
				emcvnxId);
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}

	/**
	 * Attach action on one snapshot; a null result from the provider becomes a not-found error
	 * naming the snapshot id, and the snapshot is returned as a JSON string.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "action=attach" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<String> attachSnapshot(
			@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotAttachParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXSnapshot snap = client.getEmcvnxProvider().attachSnapshot(client,
				snapshotId, param);
		if (snap == null) {
			throw new EMCVNXSnapshotNotFoundException(snapshotId);
		}
		String resource = snapshotResourceAssembler.toResourceString(emcvnxId,
				snap);
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Asynchronous attach, requiring both action=attach and async; returns the job resource.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "action=attach", "async" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<JobResource> attachSnapshotAsync(
			@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotAttachParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String jobId = client.getEmcvnxProvider().attachSnapshotAsync(client,
				snapshotId, param);

		JobResource resource = jobResourceAssembler.toResource(client, jobId,
				emcvnxId);
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}

	/**
	 * Restore action on one snapshot; like attach, a null provider result becomes a not-found
	 * error that includes the snapshot id.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "action=restore" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<String> restoreSnapshot(
			@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotRestoreParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXSnapshot snap = client.getEmcvnxProvider().restoreSnapshot(
				client, snapshotId, param);
		if (snap == null) {
			throw new EMCVNXSnapshotNotFoundException(snapshotId);
		}
		String resource = snapshotResourceAssembler.toResourceString(emcvnxId,
				snap);
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Asynchronous restore, requiring both action=restore and async; returns the job resource.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "action=restore", "async" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	public HttpEntity<JobResource> restoreSnapshotAsync(
			@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestBody @Valid EMCVNXSnapshotRestoreParam param) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String jobId = client.getEmcvnxProvider().restoreSnapshotAsync(client,
				snapshotId, param);
		JobResource resource = jobResourceAssembler.toResource(client, jobId,
				emcvnxId);
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}

	/**
	 * Detach action on one snapshot; needs no request body and answers 204 with an empty body once
	 * the provider call returns.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "action=detach" }, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void detachSnapshot(@PathVariable String emcvnxId,
			@PathVariable String snapshotId) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		client.getEmcvnxProvider().detachSnapshot(client, snapshotId);
	}

}
