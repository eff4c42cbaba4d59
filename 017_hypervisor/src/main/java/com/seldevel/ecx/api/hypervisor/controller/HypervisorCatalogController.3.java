package com.seldevel.ecx.api.hypervisor.controller;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointsResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VmResidencyResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicsResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResource;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentsResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.fasterxml.jackson.databind.JsonNode;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Handlers that expose hypervisor catalog data (snapshots, disks, attachments, NICs,
 * volumes, recovery points, versions and VM residency) over HTTP.
 */
@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {

    /**
     * Single source for every catalog read below. Assemblers only shape what this returns.
     */
    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    @Autowired
    private HypervisorSnapshotResourceAssembler hypervisorSnapshotResourceAssembler;

    @Autowired
    private HypervisorVDisksResourceAssembler hypervisorVDisksResourceAssembler;

    @Autowired
    private HypervisorVDiskResourceAssembler hypervisorVDiskResourceAssembler;

    @Autowired
    private HypervisorAttachmentsResourceAssembler hypervisorAttachmentsResourceAssembler;

    @Autowired
    private HypervisorAttachmentResourceAssembler hypervisorAttachmentResourceAssembler;

    @Autowired
    private HypervisorVNicsResourceAssembler hypervisorVNicsResourceAssembler;

    @Autowired
    private HypervisorVNicResourceAssembler hypervisorVNicResourceAssembler;

    @Autowired
    private HypervisorVolumesResourceAssembler hypervisorVolumesResourceAssembler;

    @Autowired
    private HypervisorVolumeResourceAssembler hypervisorVolumeResourceAssembler;

    @Autowired
    private RecoverypointsResourceAssembler recoverypointsResourceAssembler;

    @Autowired
    private RecoverypointResourceAssembler recoverypointResourceAssembler;

    @Autowired
    private VersionsResourceAssembler versionsResourceAssembler;

    @Autowired
    private VmResidencyResourceAssembler vmResidencyResourceAssembler;

    /**
     * params={"from"} means Spring maps a request here only when it carries a "from" query
     * parameter, even an empty one. Without it no handler matches. The catch-all requestParams map
     * receives every query parameter, "from" included, and both isFromHLO and getFromParam read
     * from that map.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/snapshot/{snapshotId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorSnapshotResource> getSnapshot(
            @PathVariable String hypervisorId, @PathVariable String snapshotId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        // Every handler with a hypervisor path variable calls this first, before any catalog or
        // assembler work.
        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineSnapshotDTO snapshot = hypervisorProviderCatalog
                .getSnapshot(hypervisorId, snapshotId, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorSnapshotResource resource = hypervisorSnapshotResourceAssembler
                .toResource(hypervisorId, null, snapshot, HypervisorHelper
                                .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorSnapshotResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vm/{vmId}/vdisk"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVDisksResource> getVDisks(
            @PathVariable String hypervisorId,
            @PathVariable String vmId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        // queryOptions is built before the catalog call. The filters go to the catalog directly
        // and also reach the assembler inside queryOptions, where sort and embed apply.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorVirtualDiskDTO> vdisks = hypervisorProviderCatalog
                .getVirtualDisks(hypervisorId, vmId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorVDisksResource rootResource = hypervisorVDisksResourceAssembler
                .toResource(hypervisorId, vmId, vdisks, queryOptions);
        return new ResponseEntity<HypervisorVDisksResource>(rootResource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vdisk/{vdiskId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVDiskResource> getVDisk(
            @PathVariable String hypervisorId, @PathVariable String vdiskId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorVirtualDiskDTO vdisk = hypervisorProviderCatalog.getVirtualDisk(
                hypervisorId, vdiskId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVDiskResource resource = hypervisorVDiskResourceAssembler
                .toResource(hypervisorId, null, vdisk, HypervisorHelper
                                .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorVDiskResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vdisk/{vdiskId}/options"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getVDiskOptions(
            HttpServletRequest request,
            @PathVariable String hypervisorId, @PathVariable String vdiskId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        // The disk is loaded with the same HLO flag as the plain vdisk handler, so the options
        // describe the same disk view that a GET on the disk would return.
        HypervisorVirtualDiskDTO vdisk = hypervisorProviderCatalog.getVirtualDisk(
                hypervisorId, vdiskId, HypervisorHelper.isFromHLO(requestParams));

        // For hypervisor "hv1" and vdisk "d7" this list is ["hv1", "vdisk", "d7"]. The fixed-size
        // list keeps this order: hypervisor id, resource kind, resource id.
        List<String> pathObjects = Arrays.asList(hypervisorId, "vdisk", vdiskId);
        AssociatedOptionsResource resource = getAssociatedOptions(vdisk, pathObjects,
                request, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<AssociatedOptionsResource>(resource,
                HttpStatus.OK);
    }

    /**
     * The X-Endeavour-Sessionid header is required by default. A request without it is rejected
     * before checkHypervisorId runs.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vm/{vmId}/attachment"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorAttachmentsResource> getAttachment(
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
            @PathVariable String hypervisorId,
            @PathVariable String vmId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorAttachmentDTO> attachments = hypervisorProviderCatalog
                .getAttachments(hypervisorId, vmId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorAttachmentsResource rootResource = hypervisorAttachmentsResourceAssembler
                .toResource(sessionId, hypervisorId, vmId, attachments, queryOptions);
        return new ResponseEntity<HypervisorAttachmentsResource>(rootResource, HttpStatus.OK);
    }

    /**
     * vmId is a required query parameter, so a request without it is rejected before this method
     * runs. The catalog lookup needs vmId together with attachmentId.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/attachment/{attachmentId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorAttachmentResource> getattachment(
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
            @PathVariable String hypervisorId,
            @PathVariable String attachmentId,
            @RequestParam(required = true) String vmId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorAttachmentDTO attachment = hypervisorProviderCatalog.getAttachment(
                hypervisorId, vmId, attachmentId, HypervisorHelper.isFromHLO(requestParams));
        // The session id goes first here, as in the attachment list handler, because the
        // attachment assemblers take it while the disk, NIC and snapshot assemblers do not.
        HypervisorAttachmentResource resource = hypervisorAttachmentResourceAssembler
                .toResource(sessionId, hypervisorId, null, attachment, HypervisorHelper
                        .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorAttachmentResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vm/{vmId}/vnic"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVNicsResource> getVNics(
            @PathVariable String hypervisorId,
            @PathVariable String vmId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorVirtualNicDTO> vnics = hypervisorProviderCatalog
                .getVirtualNics(hypervisorId, vmId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorVNicsResource rootResource = hypervisorVNicsResourceAssembler
                .toResource(hypervisorId, vmId, vnics, queryOptions);
        return new ResponseEntity<HypervisorVNicsResource>(rootResource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vnic/{vnicId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVNicResource> getVNic(
            @PathVariable String hypervisorId, @PathVariable String vnicId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        // The variable name says vdisk, but it holds the NIC returned by getVirtualNic.
        HypervisorVirtualNicDTO vdisk = hypervisorProviderCatalog.getVirtualNic(
                hypervisorId, vnicId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVNicResource resource = hypervisorVNicResourceAssembler
                .toResource(hypervisorId, null, vdisk, HypervisorHelper
                                .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorVNicResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/volume"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVolumesResource> getVolumes(
            @PathVariable String hypervisorId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
                filters, sorters, embed);

		// The catalog must not receive "unprotected" as an ordinary filter, so its value is read
		// here and the filter is stripped from what the catalog gets. The queryOptions built above
		// keep a reference to the filters object as it was before this local reassignment.
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
        filters = HypervisorHelper.removeFilter(filters, "unprotected");

		Collection<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog
                .getVolumes(hypervisorId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        // Only the exact string "true" turns the flag on. "TRUE", "1", an empty value or no
        // unprotected filter at all all give false.
        HypervisorVolumesResource rootResource = hypervisorVolumesResourceAssembler
                .toResource(hypervisorId, volumes, queryOptions,
                		("true".equals(unprotected)) ? true : false);
        return new ResponseEntity<HypervisorVolumesResource>(rootResource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/volume/{volumeId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVolumeResource> getVolume(
			@PathVariable String hypervisorId, @PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
		HypervisorVolumeDTO volume = hypervisorProviderCatalog.getVolume(hypervisorId,
				volumeId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorVolumeResource resource = hypervisorVolumeResourceAssembler
                .toResource(hypervisorId, volume, HypervisorHelper
                        .getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorVolumeResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/volume/{volumeId}/options"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getHypervisorVolumeOptions(
			HttpServletRequest request, @PathVariable String hypervisorId,
			@PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
		HypervisorVolumeDTO volume = hypervisorProviderCatalog.getVolume(hypervisorId,
				volumeId, HypervisorHelper.isFromHLO(requestParams));

		// Same shape as the vdisk options path. For hypervisor "hv1" and volume "v3" the list is
		// ["hv1", "volume", "v3"].
		List<String> pathObjects = Arrays.asList(hypervisorId, "volume", volumeId);
		AssociatedOptionsResource resource = getAssociatedOptions(volume, pathObjects,
				request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource,
                HttpStatus.OK);
    }

    /**
     * resourceType is a free path segment, so this pattern also matches paths such as
     * "/{hypervisorId}/vm/{id}/recoverypoint". The value goes to the catalog unchanged.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/{resourceType}/{id}/recoverypoint"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<RecoverypointsResource> getRecoverypoints(
            @PathVariable String hypervisorId, @PathVariable String resourceType,
            @PathVariable String id,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Unlike the vdisk, vnic and attachment lists, the catalog call here gets no filters and
        // no isFromHLO flag. Filtering, sorting and embedding reach only the assembler, through
        // queryOptions.
        List<HypervisorRecoveryPoint> recoverypoints = hypervisorProviderCatalog
                .getRecoveryPoints(hypervisorId, resourceType, id);
        RecoverypointsResource rootResource = recoverypointsResourceAssembler
                .toResource(hypervisorId, recoverypoints, id, resourceType, queryOptions);
        return new ResponseEntity<RecoverypointsResource>(rootResource, HttpStatus.OK);
    }

    /**
     * This is one of two handlers without params={"from"}, so it matches with or without a "from"
     * parameter. When "from" is absent, whatever getFromParam returns for a map without that key
     * reaches the assembler.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/recoverypoint/{recoverypointId}"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<RecoverypointResource> getRecoverypoint(
            @PathVariable String hypervisorId, @PathVariable String recoverypointId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorRecoveryPoint recoverypoint = hypervisorProviderCatalog
                .getRecoveryPoint(hypervisorId, recoverypointId);
        RecoverypointResource resource = recoverypointResourceAssembler.toResource(
                recoverypoint, hypervisorId, null, HypervisorHelper
                        .getFromParam(requestParams));
        return new ResponseEntity<RecoverypointResource>(resource, HttpStatus.OK);
    }

    /**
     * embedCopies and omitIfNoCopies are primitive booleans marked optional. When they are absent,
     * Spring binds false rather than null. vmId is optional here and may reach the assembler as
     * null.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/{resourceType}/{id}/version"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<JsonNode> getVersions(
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
            @PathVariable String hypervisorId,
            @PathVariable String resourceType,
            @PathVariable String id,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) String vmId,
            @RequestParam(required = false) boolean embedCopies,
            @RequestParam(required = false) boolean omitIfNoCopies,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        // Location parameters come from queryOptions, so they are derived from the same request
        // parameters, filters, sort and embed that the assembler also receives.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
        String fromParam = HypervisorHelper.getFromParam(requestParams);
        JsonNode resource = versionsResourceAssembler.toResource(sessionId, hypervisorId, vmId, id,
        		resourceType, queryOptions, locationParams, embedCopies, omitIfNoCopies, fromParam);
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
    }

    /**
     * No "from" parameter, path hypervisor id or checkHypervisorId call applies here. hvId and
     * vmId are both optional and go to the assembler as given, including null. The
     * X-Endeavour-Sessionid header is still required, and its absence fails the request before
     * this method runs.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/vmresidency"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmResidency(
			@RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) String vmId,
			@RequestParam(required = false) String hvId) {
		JsonNode rootResource = vmResidencyResourceAssembler.toResource(sessionId, hvId, vmId);
		return new ResponseEntity<JsonNode>(rootResource, HttpStatus.OK);
	}
}
