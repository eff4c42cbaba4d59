/*
 * Spring MVC controller under the "volume" path that lists volumes, returns one volume, and lists
 * a volume's versions or its latest version. The list and single-volume handlers match only when a
 * "from" parameter is present. They call ApplicationUtil.isFromRecovery on the raw query map: when
 * it returns true they answer from the volume info assemblers, and otherwise they return whatever
 * the injected VolumeController produces. The two version handlers always go straight to
 * ApplicationVolumeInfoResourceAssembler. No handler holds state of its own.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.query.ApplicationResourceQuery;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfoResource;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfoResourceAssembler;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfosResource;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfosResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopysResourceAssembler;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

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

/**
 * Every handler path below is relative to "volume", and the handlers with an empty path value
 * answer the bare prefix itself.
 */
@ApiIgnore
@Controller
@RequestMapping("volume")
public class VolumeCatalogController {

	/**
	 * Reached only from the isFromRecovery branch of getVolumes.
	 */
	@Autowired
	private ApplicationVolumeInfosResourceAssembler applicationVolumeInfosResourceAssembler;
	/**
	 * Serves the isFromRecovery branch of getVolume and both version endpoints.
	 */
	@Autowired
	private ApplicationVolumeInfoResourceAssembler applicationVolumeInfoResourceAssembler;
	
	@Autowired
	ApplicationResourceQuery applicationResourceQuery;

	@Autowired
	VersionCopyResourceAssembler versionCopyResourceAssembler;

	@Autowired
	VersionCopysResourceAssembler versionCopysResourceAssembler;
	
	/**
	 * Receives each "from" request that isFromRecovery rejects.
	 */
	@Autowired
	private VolumeController volumeController;

	/**
	 * Only requests that carry a "from" query parameter match this mapping.
	 */
	@RequestMapping(method = RequestMethod.GET, value="", params="from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVolumeInfosResource> getVolumes(
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){

		// The branch is chosen from the raw parameter map alone. The filter, sort and embed
		// arguments become a BaseQueryOptions only on this branch; otherwise they are handed to
		// VolumeController unchanged.
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
			ApplicationVolumeInfosResource resource = applicationVolumeInfosResourceAssembler.toVersionResource(queryOptions);
			return new ResponseEntity<>(resource, HttpStatus.OK);
		}
		// Below call is from Volumes, not Catalog
		return volumeController.getVolumesFromHlo(filters, sorters, embed, requestParams);
	}
	
	/**
	 * Like getVolumes, this needs a "from" parameter and splits on isFromRecovery.
	 */
	@RequestMapping(method = RequestMethod.GET, value="{volumeId}", params="from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVolumeInfoResource> getVolume(@PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams){

		if (ApplicationUtil.isFromRecovery(requestParams)) {
			// On this branch only the volume id reaches the assembler, and the query map is not
			// forwarded.
			ApplicationVolumeInfoResource resource = applicationVolumeInfoResourceAssembler.toCatalogResource(volumeId);
			return new ResponseEntity<>(resource, HttpStatus.OK);
		}
		// Below call is from Volumes, not Catalog
		return volumeController.getVolumeFromHlo(volumeId, requestParams);
	}
	
	/**
	 * No "from" parameter is needed here, and no isFromRecovery check is made, so versions always
	 * come from the catalog assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value="{volumeId}/version", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVersionsResource> getVolumeVersions(@PathVariable String volumeId,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		ApplicationVersionsResource resource = applicationVolumeInfoResourceAssembler.toVersionsResource(volumeId, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Only the filter parameter is bound and passed on. Sort, embed and other query parameters are
	 * not read by this handler.
	 */
	@RequestMapping(method = RequestMethod.GET, value="{volumeId}/version/latest", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVolumeInfoResource> getVolumeLatestVersion(@PathVariable String volumeId,
			@RequestParam(value="filter", required=false) Filters filters) {
		ApplicationVolumeInfoResource resource = applicationVolumeInfoResourceAssembler.toLatestVersionResource(volumeId, filters);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
}
