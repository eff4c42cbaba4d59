/*
 * Serves REST endpoints to create, list, read and delete consistency groups on one server of a
 * storage system, addressed by storageId and serverId in the path. Every handler first obtains a
 * StorageSession from the base class, resolves the StorageServer from both ids, then works on the
 * consistency group objects it returns. Single groups are turned into JSON resources by one
 * assembler and group arrays by another; create and reads answer 200 OK and delete answers 204
 * with no body. Exceptions from the session, server or group calls are not caught here and
 * propagate to Spring's handling.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageCreateConsisencyGroupParam;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupResource;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupsResource;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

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
 * CRUD for storage system plugin's consistency group api/storage/{storageId}
 */
@Controller
@ExposesResourceFor(StorageConsistencyGroup.class)
@RequestMapping(value = "/{storageId}/server/{serverId}/consistencygroup",
        produces = "application/json;charset=UTF-8")
public class StorageConsistencyGroupController extends StorageControllerBase {

    /**
     * Converts one StorageConsistencyGroup into the resource returned by createGroup and getGroup.
     */
    @Autowired
    private StorageConsistencyGroupResourceAssembler storageConsistencyGroupResourceAssembler;

    /**
     * Converts a group array plus ids and query options into the list resource returned by
     * getGroups.
     */
    @Autowired
    private StorageConsistencyGroupsResourceAssembler storageConsistencyGroupsResourceAssembler;

    @RequestMapping(method = RequestMethod.POST)
    public HttpEntity<StorageConsistencyGroupResource> createGroup(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @RequestBody @Valid StorageCreateConsisencyGroupParam reqParams)
            throws StorageConsistencyGroupCreateException {

        // The server must be resolved from both path ids before the group can be created on it;
        // the name and pool come from the validated request body.
        StorageSession storageSession = getStorageSession();
        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);
        StorageConsistencyGroup storageGroup = storageServer.createConsistencyGroup(reqParams.getName(),
                reqParams.getPoolName());

        StorageConsistencyGroupResource resp = storageConsistencyGroupResourceAssembler.toResource(storageGroup);
        // Replies 200 OK with the new group rather than 201 Created.
        return new ResponseEntity<>(resp, HttpStatus.OK);
    }

    /**
     * @param storageId Concrete storage
     * @return HttpEntity
     */
    @RequestMapping(method = RequestMethod.GET)
    public HttpEntity<StorageConsistencyGroupsResource> getGroups(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // Collects filter, sort and embed settings along with the raw request parameters, so the
        // list assembler receives them together with the fetched groups.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

        StorageSession storageSession = getStorageSession();
        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);
        // Fetches the groups from the server with the flag set to true; the whole array goes to
        // the assembler.
        StorageConsistencyGroup[] groups = storageServer.getConsistencyGroups(true);

        // The server id passed on is the one the resolved server reports, not the raw path text.
        StorageConsistencyGroupsResource resp = storageConsistencyGroupsResourceAssembler.toResource(storageId,
                storageServer.getStorageServerId(), groups, queryOptions);
        return new ResponseEntity<>(resp, HttpStatus.OK);

    }

    @RequestMapping(method = RequestMethod.GET, value = "/{groupId}")
    public HttpEntity<StorageConsistencyGroupResource> getGroup(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @PathVariable String groupId,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        StorageSession storageSession = getStorageSession();

        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);
        // Looks the group up on the resolved server by groupId exactly as given in the path.
        StorageConsistencyGroup storageGroup = storageServer.getConsistencyGroup(groupId);

        StorageConsistencyGroupResource resp = storageConsistencyGroupResourceAssembler.toResource(storageGroup);
        return new ResponseEntity<>(resp, HttpStatus.OK);

    }

    /**
     * @param storageId Concrete storage
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{groupId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteGroup(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @PathVariable String groupId,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        StorageSession storageSession = getStorageSession();
        StorageServer storageServer = storageSession.getStorageServer(storageId, serverId);
        StorageConsistencyGroup storageGroup = storageServer.getConsistencyGroup(groupId);
        // Deletion goes through the group object fetched just above rather than by id; on success
        // the method returns nothing and Spring sends 204 No Content.
        storageGroup.delete();
    }
}
