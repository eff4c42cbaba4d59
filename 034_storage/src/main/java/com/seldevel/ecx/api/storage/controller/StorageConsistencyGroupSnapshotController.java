/*
 * Serves REST endpoints for snapshots of one consistency group, nested under the storage system,
 * server and group ids in the path. Every handler gets a StorageSession, resolves the server, then
 * the group, and works from the group's snapshot list or its createSnapshot call. Reading or
 * deleting a single snapshot has no direct lookup: the handler scans the group's snapshot list for
 * a case-insensitive id match. Lookup failures from the storage layer are rethrown as this API's
 * does-not-exist exceptions, and results are shaped into JSON by two assemblers, one for a single
 * snapshot and one for a list.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageCreateConsistencyGroupSnapshotParam;
import com.seldevel.ecx.api.storage.exception.StorageConsistencyGroupDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageSnapshotDoesNotExistException;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotResource;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotsResource;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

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

/**
 * CRUD for storage system plugin's consistency group snapshot api/storage/{storageId}
 */
@Controller
@ExposesResourceFor(StorageConsistencyGroupSnapshot.class)
@RequestMapping(value = "/{storageId}/server/{serverId}/consistencygroup/{groupId}/snapshot",
        produces = "application/json;charset=UTF-8")
public class StorageConsistencyGroupSnapshotController extends StorageControllerBase {

    /**
     * Turns one StorageConsistencyGroupSnapshot into the resource returned by the read and create
     * handlers.
     */
    @Autowired
    private StorageConsistencyGroupSnapshotResourceAssembler storageConsistencyGroupSnapshotResourceAssembler;
    /**
     * Turns a snapshot array plus the storage, server and group ids and query options into the
     * list resource.
     */
    @Autowired
    private StorageConsistencyGroupSnapshotsResourceAssembler storageConsistencyGroupSnapshotsResourceAssembler;

    @RequestMapping(method = RequestMethod.GET, value = "/{snapId}")
    public HttpEntity<StorageConsistencyGroupSnapshotResource> getGroupSnapshot(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @PathVariable String groupId,
            @PathVariable String snapId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        StorageSession storageSession = getStorageSession();
        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);

        // Stays null until the scan below finds a match, which is how a missing snapshot is
        // detected.
        StorageConsistencyGroupSnapshot groupSnap = null;
        try {
            StorageConsistencyGroup storageGroup = storageServer.getConsistencyGroup(groupId);
            List<StorageConsistencyGroupSnapshot> snapList = storageGroup.getSnapshots();
            // Linear scan that stops at the first id equal to snapId ignoring case; for example a
            // path value "SNAP1" matches a snapshot whose id is "snap1".
            for (StorageConsistencyGroupSnapshot snap : snapList) {
                if (snap.getId().equalsIgnoreCase(snapId)) {
                    groupSnap = snap;
                    break;
                }
            }

            // An empty list or no match leaves groupSnap null and ends the request with
            // StorageSnapshotDoesNotExistException.
            if (null == groupSnap)
                throw new StorageSnapshotDoesNotExistException("ConsistencyGroup snapshot " + snapId + " is not exist");
        } catch (StorageConnectionException | StorageConsistencyGroupGetException | StorageSnapshotGetException e) {
            // Connection failures and failed group or snapshot lookups are all reported as the
            // group not existing, keeping the original exception as the cause.
            throw new StorageConsistencyGroupDoesNotExistException(e.getMessage(), e);
        }

        StorageConsistencyGroupSnapshotResource resp = storageConsistencyGroupSnapshotResourceAssembler
                .toResource(groupSnap);
        return new ResponseEntity<>(resp, HttpStatus.OK);
    }

    /**
     * @param storageId Concrete storage
     * @param serverId Storage server id
     * @param groupId ConsistencyGroup id
     * @return HttpEntity
     */
    @RequestMapping(method = RequestMethod.GET)
    public HttpEntity<StorageConsistencyGroupSnapshotsResource> getGroupSnapshots(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @PathVariable String groupId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

        StorageSession storageSession = getStorageSession();
        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);

        // Assigned inside the try; every catch below rethrows, so the assembler call is only
        // reached after getSnapshots has returned.
        List<StorageConsistencyGroupSnapshot> snapList = null;
        try {
            StorageConsistencyGroup storageGroup = storageServer.getConsistencyGroup(groupId);
            snapList = storageGroup.getSnapshots();
        } catch (StorageConsistencyGroupGetException e) {
            // Unlike the single-snapshot read, a failed group lookup and a failed snapshot lookup
            // map to two different exceptions here.
            throw new StorageConsistencyGroupDoesNotExistException(e.getMessage(), e);
        } catch (StorageSnapshotGetException e) {
            throw new StorageSnapshotDoesNotExistException(e.getMessage(), e);
        }

        // The list is copied into an array because the assembler takes one; passing a zero-length
        // array lets toArray size the result itself. The server id again comes from the resolved
        // server.
        StorageConsistencyGroupSnapshotsResource resp = storageConsistencyGroupSnapshotsResourceAssembler.toResource(
                storageId, storageServer.getStorageServerId(), groupId, snapList.toArray(new StorageConsistencyGroupSnapshot[0]), queryOptions);
        return new ResponseEntity<>(resp, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.POST)
    public HttpEntity<StorageConsistencyGroupSnapshotResource> createGroupSnapshot(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @PathVariable String groupId,
            @RequestBody @Valid StorageCreateConsistencyGroupSnapshotParam reqParams)
            throws StorageSnapshotCreateException {

        StorageSession storageSession = getStorageSession();
        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);
        // The group is fetched outside any try block, so its lookup exceptions propagate as thrown
        // rather than being rewrapped.
        StorageConsistencyGroup storageGroup = storageServer.getConsistencyGroup(groupId);
        // Prefix, replicate and auto-delete settings come from the validated body; the fourth
        // argument is always passed as null.
        StorageConsistencyGroupSnapshot snap = storageGroup.createSnapshot(reqParams.getPrefix(),
                reqParams.getReplicate(),
                reqParams.getAutoDelete(),
                null);

        StorageConsistencyGroupSnapshotResource resp = storageConsistencyGroupSnapshotResourceAssembler.toResource(snap);
        // Replies 200 OK with the snapshot that createSnapshot returned.
        return new ResponseEntity<>(resp, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "/{snapId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteGroupSnapshot(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @PathVariable String groupId,
            @PathVariable String snapId,
            @RequestParam(required = false) Map<String, Object> requestParams) throws StorageSnapshotDestroyException {
        StorageSession storageSession = getStorageSession();

        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);

        try {
            // Same lookup as getGroupSnapshot: fetch the group, scan its snapshots for a
            // case-insensitive id match, and stop at the first one.
            StorageConsistencyGroupSnapshot groupSnap = null;
            StorageConsistencyGroup storageGroup = storageServer.getConsistencyGroup(groupId);
            List<StorageConsistencyGroupSnapshot> snapList = storageGroup.getSnapshots();
            for (StorageConsistencyGroupSnapshot snap : snapList) {
                if (snap.getId().equalsIgnoreCase(snapId)) {
                    groupSnap = snap;
                    break;
                }
            }

            if (null == groupSnap)
                throw new StorageSnapshotDoesNotExistException("ConsistencyGroup snapshot " + snapId + " is not exist");

            // Destroy is only reached for a matched snapshot; a StorageSnapshotDestroyException
            // from it is declared by this method, and on success Spring sends 204 No Content.
            groupSnap.destroy();
        } catch (StorageConnectionException | StorageConsistencyGroupGetException | StorageSnapshotGetException e) {
            // As in the single read, these three failures are reported as the group not existing,
            // with the cause kept.
            throw new StorageConsistencyGroupDoesNotExistException(e.getMessage(), e);
        }

    }
}
