/*
 * Exposes REST operations on the volumes of one storage server, addressed by storageId and
 * serverId in the base path: create, list, read one, update, delete and change the share. Each
 * handler opens a StorageSession with the inherited getStorageSession in try-with-resources. It
 * then resolves the server through getStorageServer(storageId, serverId) and runs the volume
 * operation on it. Results pass through one of the two assemblers into a resource before the
 * session closes. Selected provider lookup exceptions become StorageVolumeDoesNotExistException or
 * StoragePoolDoesNotExistException; every other exception leaves the handler unchanged.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageCreateVolumeRequest;
import com.seldevel.ecx.api.storage.domain.StorageUpdateShareRequest;
import com.seldevel.ecx.api.storage.exception.StoragePoolDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageVolumeDoesNotExistException;
import com.seldevel.ecx.api.storage.resource.StorageVolumeResource;
import com.seldevel.ecx.api.storage.resource.StorageVolumeResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageVolumesResource;
import com.seldevel.ecx.api.storage.resource.StorageVolumesResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.ExposesResourceFor;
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

@Controller
@ExposesResourceFor(StorageVolume.class)
@RequestMapping(value = "/{storageId}/server/{serverId}/volume", produces = "application/json;charset=UTF-8")
public class StorageVolumeController extends StorageControllerBase {

    private static final Logger logger = LoggerFactory.getLogger(StorageVolumeController.class);

    /**
     * Builds the resource for a single volume from the serverId and the volume; the create, get
     * and update handlers share it.
     */
    @Autowired
    private StorageVolumeResourceAssembler volumeResourceAssembler;
    /**
     * Builds the collection resource from storageId, serverId, the volume array and the query
     * options.
     */
    @Autowired
    private StorageVolumesResourceAssembler volumesResourceAssembler;

    
    /****************************************************************
     * Volume Create API method definition                           *
     *****************************************************************/

    @RequestMapping(method = RequestMethod.POST)
    public HttpEntity<StorageVolumeResource> createVolume(@PathVariable String storageId,
            @PathVariable String serverId, @RequestBody @Valid StorageCreateVolumeRequest request)
            throws StorageVolumeCreateException {
        // The resource is assembled inside the block, so it is built while the session is still
        // open.
        try (StorageSession session = getStorageSession()) {
            StorageServer server = session.getStorageServer(storageId, serverId);
            StorageVolume volume =
                    server.createVolume(request.getName(), request.getSize(), request.getStoragePoolIds());
            StorageVolumeResource resource = volumeResourceAssembler.toResource(serverId, volume);
            return new ResponseEntity<>(resource, HttpStatus.OK);
        } catch (StoragePoolGetException e) {
            throw new StoragePoolDoesNotExistException(e.getMessage(), e);
        }
    }

    /****************************************************************
     * GET all Volumes API method definition                           *
     *****************************************************************/

    @RequestMapping(method = RequestMethod.GET)
    public HttpEntity<StorageVolumesResource> getVolumes(@PathVariable String storageId,
            @PathVariable String serverId, @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        try (StorageSession session = getStorageSession()) {
            // Options are built from the raw parameter map plus the parsed filter, sort and embed
            // values, and they reach only the assembler.
            BaseQueryOptions options = new BaseQueryOptions(requestParams, filters, sorters, embed);
            StorageVolume[] volumes =
                    session.getStorageServer(storageId, serverId).getVolumes(null);
            StorageVolumesResource resource =
                    volumesResourceAssembler.toResource(storageId, serverId, volumes, options);
            return new ResponseEntity<>(resource, HttpStatus.OK);
        } catch (StorageNotFoundException | StorageVolumeGetException e) {
            throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
        }
    }

    /****************************************************************
     * GET distinct Volume API method definition                           *
     *****************************************************************/

    @RequestMapping(method = RequestMethod.GET, value = "/{volumeId}")
    public HttpEntity<StorageVolumeResource> getVolume(@PathVariable String storageId,
            @PathVariable String serverId, @PathVariable String volumeId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        try (StorageSession session = getStorageSession()) {
            StorageVolume storageVolume =
                    session.getStorageServer(storageId, serverId).getVolume(volumeId, null);
            StorageVolumeResource resource =
                    volumeResourceAssembler.toResource(serverId, storageVolume);
            return new ResponseEntity<>(resource, HttpStatus.OK);
        } catch (StorageConnectionException | StorageVolumeGetException
                | StorageVolumeNotFoundException e) {
            throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
        }
    }

    /****************************************************************
     * Update Volume API method definition                             *
     *****************************************************************/

    @RequestMapping(method = RequestMethod.PUT, value = "/{volumeId}")
    public HttpEntity<StorageVolumeResource> updateVolume(@PathVariable String storageId,
            @PathVariable String serverId, @PathVariable String volumeId,
            @RequestParam(required = false) Map<String, Object> requestParams,
            @RequestBody Map<String, Object> updateParams) {

        // Nothing here catches exceptions, so any exception from the server lookup or the update
        // reaches the caller unchanged.
        try (StorageSession session = getStorageSession()) {
            StorageServer server = session.getStorageServer(storageId, serverId);
            // The request body map goes to the server as it is, with no checks in this method.
            StorageVolume volume = server.updateVolume(volumeId, updateParams);
            StorageVolumeResource resource = volumeResourceAssembler.toResource(serverId, volume);

            return new ResponseEntity<>(resource, HttpStatus.OK);
        }
    }

    /**
     * Deletes the specified volume
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{volumeId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteVolume(@PathVariable String storageId, @PathVariable String serverId,
            @PathVariable String volumeId,
            @RequestParam(required = false) Map<String, Object> requestParams,
            @RequestParam(value = "force", required = false) Boolean force)
            throws StorageVolumeDestroyException {

        // Turns the optional Boolean into a primitive: no force parameter gives false, and
        // force=true gives true, so a null is never unboxed.
        boolean bForceFlag = (force != null) ? force : false;

        logger.info("Delete volume :" + volumeId + "  value of force flag " + bForceFlag);

        try (StorageSession session = getStorageSession()) {
            StorageServer server = session.getStorageServer(storageId, serverId);
            // The volume is fetched before it is destroyed, so an unknown volume id turns into a
            // does-not-exist error rather than a destroy failure.
            StorageVolume volume = server.getVolume(volumeId, null);
            // The single force flag is passed as both arguments of destroy.
            volume.destroy(bForceFlag, bForceFlag);
        } catch (StorageConnectionException | StorageVolumeGetException
                | StorageVolumeNotFoundException e) {
            // StorageVolumeDestroyException is not caught here, so a failed destroy passes to the
            // caller as declared.
            throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
        }

    }

    /**
     * Replaces the host access list of a volume share; on success it answers 204 with no body.
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{volumeId}/share")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void updateShare(@PathVariable String storageId, @PathVariable String serverId,
            @PathVariable String volumeId,
            @RequestBody(required = true) @Valid StorageUpdateShareRequest requestBody) {

        logger.info("Update share on volume:" + volumeId);

        try (StorageSession session = getStorageSession()) {
            StorageServer server = session.getStorageServer(storageId, serverId);
            StorageVolume volume = server.getVolume(volumeId, null);
            StorageVolumeMounter mounter =
                    volume.getVolumeMounter(volume, requestBody.getShareType());
            // Only the allowed hosts come from the request, and the other two arguments are null.
            mounter.updateShare(requestBody.getAllowedHosts(), null, null);
        }
    }
}
