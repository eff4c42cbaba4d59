/*
 * Spring MVC controller that answers GET requests about one version, named by the versionId path
 * segment. Most handlers wrap the filter, sort and embed parameters and the full query map into a
 * BaseQueryOptions and pass it, with the id, to one injected resource assembler, then return the
 * result with 200 OK. The copy, single-copy and site handlers add one step: they open a session
 * through authService.loginAsNativeAdminUser, pass its ID to the assembler, and delete the session
 * in a finally block. The handlers keep no state of their own beyond the injected beans, so calls
 * need no ordering.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.query.ApplicationResourceQuery;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.AppServerVmsResourceAssembler;
import com.seldevel.ecx.api.application.resource.VersionResourceAssembler;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDisksResourceAssembler;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfoResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySitesResource;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySitesResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopysResourceAssembler;
import com.fasterxml.jackson.databind.JsonNode;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@ApiIgnore
@Controller
@RequestMapping("version")
public class VersionCatalogController {
	/**
	 * Used only by getVersionDisks.
	 */
	@Autowired
	private ApplicationDisksResourceAssembler applicationDisksResourceAssembler;

	/**
	 * Used only by getVersionVolumes.
	 */
	@Autowired
	private ApplicationVolumeInfoResourceAssembler applicationVolumeInfoResourceAssembler;

	/**
	 * Builds the plain version view, the database view and the folder view.
	 */
	@Autowired
	private VersionResourceAssembler versionResourceAssembler;

	@Autowired
	ApplicationResourceQuery applicationResourceQuery;

	/**
	 * Used by getVersionCopy. Like the other copy assemblers, it takes a session id string as its
	 * first argument, which the handler creates for each request.
	 */
	@Autowired
	VersionCopyResourceAssembler versionCopyResourceAssembler;

	/**
	 * Builds the copy list for getVersionCopies as a raw JsonNode rather than a typed resource.
	 */
	@Autowired
	VersionCopysResourceAssembler versionCopysResourceAssembler;
	
	@Autowired
	private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler;

	/**
	 * Opens and deletes the per-request sessions used by the copy and site handlers.
	 */
	@Autowired
	private AuthService authService;
	
	/**
	 * Used only by getVersionAppServerVms.
	 */
	@Autowired
	private AppServerVmsResourceAssembler appServerVmsResourceAssembler;

	@RequestMapping(method = RequestMethod.GET, value="{versionId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getObjectVersion(@PathVariable String versionId,
			@RequestParam(required = false) boolean embedCopies,
			@RequestParam(required = false) boolean omitIfNoCopies,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The version is read with Permission.READ. The first argument is passed as null and the
		// embedCopies flag is forwarded.
		BaseResourceSupport resource = versionResourceAssembler.toResource(null, versionId, Permission.READ, embedCopies, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Unlike getObjectVersion, this handler forwards both embedCopies and omitIfNoCopies to the
	 * assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value="{versionId}/database", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getVersionDatabases(@PathVariable String versionId,
			@RequestParam(required = false) boolean embedCopies,
			@RequestParam(required = false) boolean omitIfNoCopies,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		BaseResourceSupport resource = versionResourceAssembler.toDatabaseResource(versionId, embedCopies, omitIfNoCopies, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * The folder view takes no copy flags, only the id and the query options.
	 */
	@RequestMapping(method = RequestMethod.GET, value="{versionId}/folder", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getVersionFolders(@PathVariable String versionId,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		BaseResourceSupport resource = versionResourceAssembler.toFolderResource(versionId, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value="{versionId}/appservervm", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getVersionAppServerVms(@PathVariable String versionId,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The assembler returns the narrower AppServerVmsResource type. It still fits the
		// BaseResourceSupport entity because the method's return type fixes the diamond's type
		// argument.
		AppServerVmsResource resource = appServerVmsResourceAssembler.toVersionResource(versionId, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value="{versionId}/disk", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getVersionDisks(@PathVariable String versionId,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		BaseResourceSupport resource = applicationDisksResourceAssembler.toVersionResource(versionId, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value="{versionId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getVersionVolumes(@PathVariable String versionId,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		BaseResourceSupport resource = applicationVolumeInfoResourceAssembler.toVersionRelatedResource(versionId, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * params="from" makes this mapping match only when a "from" query parameter is present.
	 * Without it, the request never reaches this handler.
	 */
	@RequestMapping(method=RequestMethod.GET, value="{versionId}/copy", params="from", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVersionCopies(@PathVariable String versionId,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The session must exist before the assembler call, because the assembler receives its ID.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		try {
			// The resource is fully built here, before the finally block deletes the session.
			JsonNode resource = versionCopysResourceAssembler.toResource(sessionId.getID(), versionId, queryOptions);
			return new ResponseEntity<>(resource, HttpStatus.OK);
		} finally {
			// Runs whether the assembler returns or throws, so each request deletes the session it
			// opened.
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Also requires a "from" parameter. The filter, sort and embed arguments are passed as null,
	 * so only the raw query map reaches the assembler.
	 */
	@RequestMapping(method=RequestMethod.GET, value="{versionId}/copy/{copyId}", params="from", produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopyResource> getVersionCopy(@PathVariable String versionId,
			@PathVariable String copyId, @RequestParam(required=false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		try {
			VersionCopyResource resource = versionCopyResourceAssembler.toResource(sessionId.getID(), versionId, copyId, queryOptions);
			return new ResponseEntity<>(resource, HttpStatus.OK);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * The sites view does not require "from". It follows the same open, use and delete session
	 * pattern as the copy handlers.
	 */
	@RequestMapping(method = RequestMethod.GET, value="{versionId}/site", produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopySitesResource> getVersionCopySites(@PathVariable String versionId,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		try {
			VersionCopySitesResource resource = versionCopySitesResourceAssembler.toResource(sessionId.getID(), versionId, queryOptions);
			return new ResponseEntity<>(resource, HttpStatus.OK);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

}
