/*
 * Exposes read-only GET endpoints for the servers of one storage, at /{storageId}/server and
 * /{storageId}/server/{serverId}. Each handler wraps its query parameters in BaseQueryOptions,
 * asks the storage session from the base class for the data and hands it to a resource assembler.
 * The result is returned with status 200. The list handler also passes storageId to its assembler,
 * while the single-server assembler gets only the server and the options.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.resource.StorageServerResource;
import com.seldevel.ecx.api.storage.resource.StorageServerResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageServersResource;
import com.seldevel.ecx.api.storage.resource.StorageServersResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.ExposesResourceFor;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@ExposesResourceFor(StorageServer.class)
@RequestMapping(value = "/{storageId}/server", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
public class StorageServerController extends StorageControllerBase {

    @Autowired
    private StorageServerResourceAssembler serverResourceAssembler;

    @Autowired
    private StorageServersResourceAssembler serversResourceAssembler;

    @RequestMapping(method = RequestMethod.GET)
    public HttpEntity<StorageServersResource> getServers(
            @PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        BaseQueryOptions options = new BaseQueryOptions(requestParams, filters, sorters, embed);
        List<StorageServer> servers = getStorageSession().getStorageServers(storageId);

        StorageServersResource resource = serversResourceAssembler.toResource(storageId, servers, options);
        return new ResponseEntity<StorageServersResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{serverId}")
    public HttpEntity<StorageServerResource> getServer(
            @PathVariable String storageId,
            @PathVariable String serverId,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // Only the raw query map is used here; no filter, sort or embed is parsed for a single
        // server.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        // Nothing here catches or maps lookup failures, so an unknown storage or server id is
        // reported however the session reports it.
        StorageServer storageServer = getStorageSession().getStorageServer(storageId, serverId);

        StorageServerResource resource = serverResourceAssembler.toResource(storageServer, queryOptions);
        return new ResponseEntity<StorageServerResource>(resource, HttpStatus.OK);
    }
}
