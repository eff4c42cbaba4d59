/*
 * Exposes a REST API over one storage array's file objects, with every URL rooted at the array id:
 * NAS servers, storage processors, CIFS and NFS servers, IP ports, file interfaces, filesystems,
 * and CIFS and NFS shares. Each handler first runs a permission check on that id through
 * emcvnxRegistar, using the read check for GET and the admin check for POST, PUT and DELETE. It
 * then hands the work to a resource assembler or, for deletes and the CIFS ACE lookup, gets a
 * client from emcvnxSession and calls its provider directly. List handlers pack filter, sort,
 * embed and the raw query map into a BaseQueryOptions. Sub-objects of a NAS server are created by
 * POSTing to that server's URL with an action query parameter, and the server id from the path is
 * copied into the request body.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.CommonListResource;
import com.seldevel.ecx.api.emcvnx.resource.CommonResource;
import com.seldevel.ecx.api.emcvnx.resource.cifsShare.CifsShareResource;
import com.seldevel.ecx.api.emcvnx.resource.cifsShare.CifsShareResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.cifsShare.CifsSharesResource;
import com.seldevel.ecx.api.emcvnx.resource.cifsShare.CifsSharesResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemResource;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemsResource;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.nasServer.NasServerRelResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.nasServer.NasServerResource;
import com.seldevel.ecx.api.emcvnx.resource.nasServer.NasServerResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.nasServer.NasServersResource;
import com.seldevel.ecx.api.emcvnx.resource.nasServer.NasServersResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.nfsShare.NfsShareResource;
import com.seldevel.ecx.api.emcvnx.resource.nfsShare.NfsShareResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.nfsShare.NfsSharesResource;
import com.seldevel.ecx.api.emcvnx.resource.nfsShare.NfsSharesResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareACE;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterfaceCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServerCreateParams;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmareNfsCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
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
 * Holds no per-request state, only injected beans, so the single instance Spring creates can serve
 * concurrent requests. Every mapping produces only application/json;charset=UTF-8, so Spring turns
 * away a request whose Accept header rules JSON out before any handler runs.
 */
@Controller
public class EMCVNXFileShareController {
    private static final String SUMMARY = "summary";
    /**
     * Used only where a handler needs the raw client: the delete handlers and the CIFS share ACE
     * lookup. Each of them fetches the client for the path's array id on every call, with no
     * assembler in between.
     */
    @Autowired
    private EMCVNXSession emcvnxSession;
    /**
     * Called first in every handler, with the array id from the path. Because it runs before any
     * assembler or client call, an exception from it ends the request before the array is
     * contacted.
     */
    @Autowired
    private EMCVNXRegistar emcvnxRegistar;
    /**
     * Builds single NAS server resources for get, create, modify and delete. The NAS server list
     * goes through nasServersResourceAssembler instead.
     */
    @Autowired
    private NasServerResourceAssembler nasServerResourceAssembler;
    @Autowired
    private NasServersResourceAssembler nasServersResourceAssembler;
    /**
     * One assembler serves several kinds of object tied to NAS servers: storage processors, CIFS
     * servers, IP ports, file interfaces and NFS servers. All of them come back as the generic
     * CommonResource or CommonListResource rather than as dedicated resource types.
     */
    @Autowired
    private NasServerRelResourceAssembler nasServerRelResourceAssembler;
    //filesystem
    @Autowired
    private FilesystemResourceAssembler filesystemResourceAssembler;
    /**
     * Builds the filesystem list responses, both across the array and scoped to one NAS server,
     * and it is the only assembler here that takes the summary flag.
     */
    @Autowired
    private FilesystemsResourceAssembler filesystemsResourceAssembler;
    //share
    @Autowired
    private CifsShareResourceAssembler cifsShareResourceAssembler;
    /**
     * Share assemblers come in pairs: the singular one handles one share by id plus create and
     * modify, and the plural one builds list responses. The NFS pair below follows the same split.
     */
    @Autowired
    private CifsSharesResourceAssembler cifsSharesResourceAssembler;
    @Autowired
    private NfsShareResourceAssembler nfsShareResourceAssembler;
    @Autowired
    private NfsSharesResourceAssembler nfsSharesResourceAssembler;

    /**
     * List handler pattern, repeated for every collection below. The named parameters filter, sort
     * and embed bind to typed objects and are null when absent. The unnamed Map parameter receives
     * every query parameter, those three included, so BaseQueryOptions gets both the parsed and
     * the raw form.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NasServersResource> getNasServers(@PathVariable final String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        // Packing the inputs into one object keeps the assembler signature the same whatever mix
        // of filter, sort and embed the caller sent.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        NasServersResource resource = nasServersResourceAssembler.toResource(emcvnxId, queryOptions);
        return new ResponseEntity<NasServersResource>(resource, HttpStatus.OK);
    }

    /**
     * Single NAS server by id. The id is passed to the assembler unchanged, so any not-found
     * handling happens there.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NasServerResource> getNasServer(@PathVariable final String emcvnxId,
            @PathVariable final String nasServerId)
    {

        emcvnxRegistar.verifyReadPermission(emcvnxId);
        NasServerResource resource = nasServerResourceAssembler.toResource(emcvnxId, nasServerId);
        return new ResponseEntity<NasServerResource>(resource, HttpStatus.OK);
    }

    /**
     * A plain POST to the collection creates a NAS server. POSTs to an individual server's URL
     * carrying an action parameter are separate mappings that create CIFS servers, NFS servers or
     * file interfaces under that server.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NasServerResource> crateNasServer(@PathVariable final String emcvnxId,
            @RequestBody EMCVNXNasServerCreateParams params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        NasServerResource resource = nasServerResourceAssembler.createResource(emcvnxId, params);
        // Answers 201 Created with the new server's resource as the body.
        return new ResponseEntity<NasServerResource>(resource, HttpStatus.CREATED);
    }

    /**
     * The modify body reuses EMCVNXNasServerCreateParams, and the server to change is chosen by
     * the path id rather than by anything in the body.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}", method = RequestMethod.PUT, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NasServerResource> modifyNasServer(@PathVariable final String emcvnxId,
            @PathVariable final String nasServerId, @RequestBody EMCVNXNasServerCreateParams params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        NasServerResource resource = nasServerResourceAssembler.modifyResource(emcvnxId, nasServerId, params);
        return new ResponseEntity<NasServerResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}", method = RequestMethod.DELETE, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteNasServer(@PathVariable final String emcvnxId, @PathVariable final String nasServerId) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        nasServerResourceAssembler.deleteResource(emcvnxId, nasServerId);
    }

    // storageprocessor
    @RequestMapping(value = "/{emcvnxId}/storageprocessor", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonListResource> getSPs(@PathVariable final String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {

        // Storage processors are only read in this controller. The list and the single get both go
        // through overloads of toSPResource, picked by whether a BaseQueryOptions or an id string
        // is passed.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        CommonListResource resource = nasServerRelResourceAssembler.toSPResource(emcvnxId, queryOptions);
        return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);

    }

    @RequestMapping(value = "/{emcvnxId}/storageprocessor/{spId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> getSP(@PathVariable final String emcvnxId, @PathVariable final String spId)
    {

        // Same permission-then-assembler order as the list, but no query options: a single object
        // is looked up only by spId.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.toSPResource(emcvnxId, spId);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    // cifsserver
    @RequestMapping(value = "/{emcvnxId}/cifsserver", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonListResource> getCifsServers(@PathVariable final String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {

        // CIFS servers have list, get, get by NAS server, create, modify and delete handlers here.
        // Creation is the odd one out, because it is mapped under the NAS server's URL.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        CommonListResource resource = nasServerRelResourceAssembler.toCifsServerResource(emcvnxId, queryOptions);
        return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);

    }

    @RequestMapping(value = "/{emcvnxId}/cifsserver/{serverId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> getCifsServer(@PathVariable final String emcvnxId,
            @PathVariable final String serverId)
    {

        // Direct lookup by the CIFS server's own id, without naming the NAS server it belongs to.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.toCifsServerResource(emcvnxId, serverId);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    /**
     * Reaches the CIFS server through its NAS server id. The response is a single CommonResource
     * rather than a list, so one NAS server id yields one object.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}/cifsserver", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> getCifsServerByNasServer(@PathVariable final String emcvnxId,
            @PathVariable final String nasServerId)
    {

        emcvnxRegistar.verifyReadPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.toCifsServerResourceByNasServer(emcvnxId, nasServerId);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    /**
     * Unlike the other deletes, this one takes an optional body. With required=false a missing
     * body binds as null, and that null is passed straight to the provider's deleteCifsServer.
     */
    @RequestMapping(value = "/{emcvnxId}/cifsserver/{serverId}", method = RequestMethod.DELETE, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteCifsServer(@PathVariable final String emcvnxId, @PathVariable final String serverId,
            @RequestBody(required = false) EMCVNXCifsServerDeleteParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        // The client is fetched per call and handed back into its own provider's method, so the
        // provider acts on this array's client. No resource is built because the response is
        // empty.
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        client.getEmcvnxProvider().deleteCifsServer(client, serverId, params);
    }

    /**
     * Shares its URL and method with createFileInterface and createNfsServer. Spring picks among
     * them by the value of the action query parameter, so POST
     * /{emcvnxId}/nasserver/{id}?action=createCifsServer lands here.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}", method = RequestMethod.POST, params = {
            "action=createCifsServer" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> createCifsServer(@PathVariable String emcvnxId,
            @PathVariable String nasServerId, @RequestBody EMCVNXCifsServerCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        // A NAS server reference is built from the path id and set on the body with setNasServer,
        // so the assembler gets the server named in the URL. The body is never null here, because
        // @RequestBody is required by default and Spring rejects an empty body first.
        ObjectReferenceWithId nasServer = new ObjectReferenceWithId();
        nasServer.setId(nasServerId);
        params.setNasServer(nasServer);
        CommonResource resource = nasServerRelResourceAssembler.createCifsServerResource(emcvnxId, params);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.CREATED);
    }

    /**
     * Modified by the CIFS server's own id, not through its NAS server. The body is forwarded
     * unchanged with no NAS server reference filled in.
     */
    @RequestMapping(value = "/{emcvnxId}/cifsserver/{serverId}", method = RequestMethod.PUT, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> modifyCifsServer(@PathVariable String emcvnxId,
            @PathVariable String serverId, @RequestBody EMCVNXCifsServerModifyParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.modifyCifsServerResource(emcvnxId, serverId, params);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    // ipport
    @RequestMapping(value = "/{emcvnxId}/ipport", method = RequestMethod.GET, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<CommonListResource> getIpPorts(@PathVariable final String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {

        // IP ports are only read in this controller. The list and the single get use overloads of
        // toIpPortResource, picked by argument type.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        CommonListResource resource = nasServerRelResourceAssembler.toIpPortResource(emcvnxId, queryOptions);
        return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);

    }

    @RequestMapping(value = "/{emcvnxId}/ipport/{portId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> getIpPort(@PathVariable final String emcvnxId,
            @PathVariable final String portId)
    {

        // Single port by portId, with no query options.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.toIpPortResource(emcvnxId, portId);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    // fileInterface
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}/fileinterface", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonListResource> getFileInterfaces(@PathVariable final String emcvnxId,
            @PathVariable final String nasServerId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {

        // Scoped listing: the NAS server id from the path becomes the second argument of
        // toFileInterfaceResource, which the unscoped handler below also calls.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        CommonListResource resource = nasServerRelResourceAssembler.toFileInterfaceResource(emcvnxId, nasServerId,
                queryOptions);
        return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);

    }

    /**
     * Has the same Java name as the scoped handler; the two are legal overloads because their
     * parameter lists differ. Spring routes between them by URL template, not by the method
     * signature.
     */
    @RequestMapping(value = "/{emcvnxId}/fileinterface", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonListResource> getFileInterfaces(@PathVariable final String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {

        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Passes null where the scoped overload passes the path's NAS server id, so both list
        // routes share one three-argument assembler method.
        CommonListResource resource = nasServerRelResourceAssembler.toFileInterfaceResource(emcvnxId, null,
                queryOptions);
        return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);

    }

    @RequestMapping(value = "/{emcvnxId}/fileinterface/{interfaceId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> getFileInterface(@PathVariable final String emcvnxId,
            @PathVariable final String interfaceId)
    {

        // Looked up by interface id under the array directly, even though listing can be nested
        // under a NAS server.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.toFileInterfaceResource(emcvnxId, interfaceId);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    /**
     * Selected by action=createFileInterface on the NAS server URL. As in createCifsServer, the
     * path's server id is written into the body before the assembler sees it.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}", method = RequestMethod.POST, params = {
            "action=createFileInterface" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> createFileInterface(@PathVariable String emcvnxId,
            @PathVariable String nasServerId, @RequestBody EMCVNXFileInterfaceCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        ObjectReferenceWithId nasServer = new ObjectReferenceWithId();
        nasServer.setId(nasServerId);
        params.setNasServer(nasServer);
        CommonResource resource = nasServerRelResourceAssembler.createFileInterfaceResource(emcvnxId, params);
        // Answers 201 Created with the new interface's resource.
        return new ResponseEntity<CommonResource>(resource, HttpStatus.CREATED);
    }

    /**
     * The modify body reuses EMCVNXFileInterfaceCreateParam, but unlike create no NAS server
     * reference is set from a path, so the params reach the assembler exactly as sent.
     */
    @RequestMapping(value = "/{emcvnxId}/fileinterface/{interfaceId}", method = RequestMethod.PUT, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> modifyFileInterface(@PathVariable String emcvnxId,
            @PathVariable String interfaceId, @RequestBody EMCVNXFileInterfaceCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.modifyFileInterfaceResource(emcvnxId, interfaceId,
                params);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "/{emcvnxId}/fileinterface/{interfaceId}", method = RequestMethod.DELETE, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteFileInterface(@PathVariable final String emcvnxId, @PathVariable final String interfaceId) {
        // The admin check precedes the client lookup, so a request that fails it never obtains a
        // client.
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        // Calls the provider directly and produces no body, so the 204 from @ResponseStatus is
        // sent once this returns without an exception.
        client.getEmcvnxProvider().deleteFileInterface(client, interfaceId);
    }

    // nfsserver
    @RequestMapping(value = "/{emcvnxId}/nfsserver", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonListResource> getNfsServers(@PathVariable final String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {

        // NFS servers mirror the CIFS server set of handlers: list, get, get by NAS server, create
        // via action, modify and delete.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        CommonListResource resource = nasServerRelResourceAssembler.toNfsServerResource(emcvnxId, queryOptions);
        return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);

    }

    @RequestMapping(value = "/{emcvnxId}/nfsserver/{serverId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> getNfsServer(@PathVariable final String emcvnxId,
            @PathVariable final String serverId)
    {

        // Single NFS server by its own id through the id-string overload of toNfsServerResource.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.toNfsServerResource(emcvnxId, serverId);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "/{emcvnxId}/nfsserver/{serverId}", method = RequestMethod.DELETE, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteNfsServer(@PathVariable final String emcvnxId, @PathVariable final String serverId) {
        // No request body here, unlike deleteCifsServer; only the path's server id reaches the
        // provider.
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        client.getEmcvnxProvider().deleteNfsServer(client, serverId);
    }

    /**
     * Resolves one NFS server from a NAS server id, returned as a single CommonResource.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}/nfsserver", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> getNfsServerByNasServer(@PathVariable final String emcvnxId,
            @PathVariable final String nasServerId)
    {

        emcvnxRegistar.verifyReadPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.toNfsServerResourceByNasServer(emcvnxId, nasServerId);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    /**
     * Selected by action=createNfsServer on the NAS server URL. The NAS server reference comes
     * from the path, and the response is 201 Created.
     */
    @RequestMapping(value = "/{emcvnxId}/nasserver/{nasServerId}", method = RequestMethod.POST, params = {
            "action=createNfsServer" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> createNfsServer(@PathVariable String emcvnxId,
            @PathVariable String nasServerId, @RequestBody EMCVNXNfsServerCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        ObjectReferenceWithId nasServer = new ObjectReferenceWithId();
        nasServer.setId(nasServerId);
        params.setNasServer(nasServer);
        CommonResource resource = nasServerRelResourceAssembler.createNfsServerResource(emcvnxId, params);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.CREATED);
    }

    /**
     * The modify body reuses EMCVNXNfsServerCreateParam and is passed on unchanged, with the
     * target chosen by serverId.
     */
    @RequestMapping(value = "/{emcvnxId}/nfsserver/{serverId}", method = RequestMethod.PUT, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CommonResource> modifyNfsServer(@PathVariable String emcvnxId,
            @PathVariable String serverId, @RequestBody EMCVNXNfsServerCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        CommonResource resource = nasServerRelResourceAssembler.modifyNfsServerResource(emcvnxId, serverId, params);
        return new ResponseEntity<CommonResource>(resource, HttpStatus.OK);
    }

    // filesystem
    @RequestMapping(value = "{emcvnxId}/filesystem", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<FilesystemsResource> getFilesystems(@PathVariable String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(value = "summary", required = false) boolean summary,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {
        // Array-wide filesystem list. The summary query parameter is bound on its own and also
        // appears in the raw requestParams map, then goes to the assembler as a third argument
        // next to the query options.
        emcvnxRegistar.verifyReadPermission(emcvnxId);

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Calls the three-argument toResource. The NAS-server-scoped handler below calls a
        // four-argument overload with the server id second.
        FilesystemsResource resource = filesystemsResourceAssembler.toResource(emcvnxId, queryOptions, summary);
        return new ResponseEntity<FilesystemsResource>(resource, HttpStatus.OK);
    }

    /**
     * Same Java name as the array-wide list; Spring tells the two apart by URL. The nasServerId
     * path variable narrows the list through the assembler.
     */
    @RequestMapping(value = "{emcvnxId}/nasserver/{nasServerId}/filesystem", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<FilesystemsResource> getFilesystems(@PathVariable String emcvnxId,
            @PathVariable String nasServerId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(value = "summary", required = false) boolean summary,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        FilesystemsResource resource = filesystemsResourceAssembler.toResource(emcvnxId, nasServerId, queryOptions,
                summary);
        return new ResponseEntity<FilesystemsResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "{emcvnxId}/filesystem/{fsId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<FilesystemResource> getFilesystem(@PathVariable String emcvnxId,
            @PathVariable String fsId)
    {
        // Single filesystem by fsId through filesystemResourceAssembler, not the list assembler.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        FilesystemResource resource = filesystemResourceAssembler.toResource(emcvnxId, fsId);
        return new ResponseEntity<FilesystemResource>(resource, HttpStatus.OK);
    }

    /**
     * Handles a POST to the collection when no createVmwareNfs parameter is present, since Spring
     * prefers the more specific mapping with a params condition. Answers 200 OK with the created
     * resource.
     */
    @RequestMapping(value = "{emcvnxId}/filesystem", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<FilesystemResource> createFilesystem(@PathVariable String emcvnxId,
            @RequestBody EMCVNXFileSystemCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        FilesystemResource resource = filesystemResourceAssembler.createResource(emcvnxId, params);
        return new ResponseEntity<FilesystemResource>(resource, HttpStatus.OK);
    }

    /**
     * Handles a PUT on one filesystem unless the request carries modifyVmwareNfs, which sends it
     * to modifyVmwareNfs instead.
     */
    @RequestMapping(value = "{emcvnxId}/filesystem/{fsId}", method = RequestMethod.PUT, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<FilesystemResource> modifyFilesystem(@PathVariable String emcvnxId,
            @PathVariable String fsId, @RequestBody EMCVNXFileSystemModifyParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        FilesystemResource resource = filesystemResourceAssembler.modifyResource(emcvnxId, fsId, params);
        return new ResponseEntity<FilesystemResource>(resource, HttpStatus.OK);
    }

    /**
     * forceSnapDeletion is a boxed Boolean, so an absent parameter is null rather than false. The
     * value goes unchanged to deleteFileSystem with the filesystem id.
     */
    @RequestMapping(value = "/{emcvnxId}/filesystem/{fsId}", method = RequestMethod.DELETE, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteFilesystem(@PathVariable final String emcvnxId, @PathVariable final String fsId,
            @RequestParam(value = "forceSnapDeletion", required = false) Boolean forceSnapDeletion) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        client.getEmcvnxProvider().deleteFileSystem(client, fsId, forceSnapDeletion);
    }

    /**
     * The params condition names only the parameter, so it matches when createVmwareNfs is present
     * with any value, even an empty one, as in POST /{id}/filesystem?createVmwareNfs. Responds 201
     * Created.
     */
    @RequestMapping(value = "{emcvnxId}/filesystem", method = RequestMethod.POST, params = {
            "createVmwareNfs" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<FilesystemResource> createVmwareNfs(@PathVariable String emcvnxId,
            @RequestBody EMCVNXVmareNfsCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        FilesystemResource resource = filesystemResourceAssembler.createVmwareResource(emcvnxId, params);
        return new ResponseEntity<FilesystemResource>(resource, HttpStatus.CREATED);
    }

    /**
     * Chosen over modifyFilesystem when the modifyVmwareNfs parameter is present. It uses the same
     * EMCVNXVmareNfsCreateParam body as the create handler.
     */
    @RequestMapping(value = "{emcvnxId}/filesystem/{fsId}", method = RequestMethod.PUT, params = {
            "modifyVmwareNfs" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<FilesystemResource> modifyVmwareNfs(@PathVariable String emcvnxId,
            @PathVariable String fsId, @RequestBody EMCVNXVmareNfsCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        FilesystemResource resource = filesystemResourceAssembler.modifyVmwareResource(emcvnxId, fsId, params);
        return new ResponseEntity<FilesystemResource>(resource, HttpStatus.OK);
    }

    // cifs share
    @RequestMapping(value = "{emcvnxId}/cifsshare", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CifsSharesResource> getCifsShares(@PathVariable String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {
        // Array-wide CIFS share list. The filesystem-scoped overload below adds fsId as the second
        // assembler argument.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        CifsSharesResource resource = cifsSharesResourceAssembler.toResource(emcvnxId, queryOptions);
        return new ResponseEntity<CifsSharesResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "{emcvnxId}/filesystem/{fsId}/cifsshare", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CifsSharesResource> getCifsShares(@PathVariable String emcvnxId,
            @PathVariable String fsId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {
        // Filesystem-scoped CIFS share list; fsId is the only difference from the array-wide call.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        CifsSharesResource resource = cifsSharesResourceAssembler.toResource(emcvnxId, fsId, queryOptions);
        return new ResponseEntity<CifsSharesResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "{emcvnxId}/cifsshare/{shareId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CifsShareResource> getCifsShare(@PathVariable String emcvnxId,
            @PathVariable String shareId)
    {
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        // Single share by shareId, built by the singular assembler.
        CifsShareResource resource = cifsShareResourceAssembler.toResource(emcvnxId, shareId);
        return new ResponseEntity<CifsShareResource>(resource, HttpStatus.OK);
    }

    /**
     * Only the array id comes from the path, so everything else about the new share, including
     * where it lives, must come from the body. Responds 201 Created.
     */
    @RequestMapping(value = "{emcvnxId}/cifsshare", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CifsShareResource> createCifsShare(@PathVariable String emcvnxId,
            @RequestBody EMCVNXCifsShareCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        CifsShareResource resource = cifsShareResourceAssembler.createResource(emcvnxId, params);
        return new ResponseEntity<CifsShareResource>(resource, HttpStatus.CREATED);
    }

    /**
     * The modify body reuses the create type EMCVNXCifsShareCreateParam; the share to change is
     * chosen by shareId.
     */
    @RequestMapping(value = "{emcvnxId}/cifsshare/{shareId}", method = RequestMethod.PUT, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<CifsShareResource> modifyCifsShare(@PathVariable String emcvnxId,
            @PathVariable String shareId, @RequestBody EMCVNXCifsShareCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        CifsShareResource resource = cifsShareResourceAssembler.modifyResource(emcvnxId, shareId, params);
        return new ResponseEntity<CifsShareResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "/{emcvnxId}/cifsshare/{shareId}", method = RequestMethod.DELETE, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteCifsShare(@PathVariable final String emcvnxId, @PathVariable final String shareId) {
        // Provider call with no assembler; returns 204 with no body on success.
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        client.getEmcvnxProvider().deleteCifsShare(client, shareId);
    }

    /**
     * Needs only read permission. The provider's ACE list is returned as the JSON body as is, with
     * no resource wrapper, so the response is a bare array with 200 OK.
     */
    @RequestMapping(value = "{emcvnxId}/cifsshare/{shareId}/ace", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<List<EMCVNXCifsShareACE>> getCifsShareACEs(
            @PathVariable String emcvnxId,
            @PathVariable String shareId)
    {
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        // The share id goes straight to the provider, so unlike the other reads this lookup
        // bypasses the share assembler.
        List<EMCVNXCifsShareACE> aces = client.getEmcvnxProvider().getCifsShareACEs(client, shareId);
        return new ResponseEntity<List<EMCVNXCifsShareACE>>(aces, HttpStatus.OK);
    }

    // nfsshare
    @RequestMapping(value = "{emcvnxId}/nfsshare", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NfsSharesResource> getNfsShares(@PathVariable String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {
        // Array-wide NFS share list, built the same way as the CIFS share list.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        NfsSharesResource resource = nfsSharesResourceAssembler.toResource(emcvnxId, queryOptions);
        return new ResponseEntity<NfsSharesResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "{emcvnxId}/filesystem/{fsId}/nfsshare", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NfsSharesResource> getNfsShares(@PathVariable String emcvnxId,
            @PathVariable String fsId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams)
    {
        // Filesystem-scoped NFS share list; fsId becomes the assembler's second argument.
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        NfsSharesResource resource = nfsSharesResourceAssembler.toResource(emcvnxId, fsId, queryOptions);
        return new ResponseEntity<NfsSharesResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "{emcvnxId}/nfsshare/{shareId}", method = RequestMethod.GET, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NfsShareResource> getNfsShare(@PathVariable String emcvnxId,
            @PathVariable String shareId)
    {
        emcvnxRegistar.verifyReadPermission(emcvnxId);
        // Single NFS share by shareId through the singular assembler.
        NfsShareResource resource = nfsShareResourceAssembler.toResource(emcvnxId, shareId);
        return new ResponseEntity<NfsShareResource>(resource, HttpStatus.OK);
    }

    /**
     * This overload of createCifsShare takes an NFS body and is mapped on the NFS share
     * collection. Spring dispatches by URL and method, so the Java name plays no part in routing.
     * Responds 201 Created.
     */
    @RequestMapping(value = "{emcvnxId}/nfsshare", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NfsShareResource> createCifsShare(@PathVariable String emcvnxId,
            @RequestBody EMCVNXNfsShareCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        NfsShareResource resource = nfsShareResourceAssembler.createResource(emcvnxId, params);
        return new ResponseEntity<NfsShareResource>(resource, HttpStatus.CREATED);
    }

    /**
     * The modify body reuses EMCVNXNfsShareCreateParam; the share is chosen by shareId.
     */
    @RequestMapping(value = "{emcvnxId}/nfsshare/{shareId}", method = RequestMethod.PUT, produces = {
            "application/json;charset=UTF-8" })
    public ResponseEntity<NfsShareResource> modifyNfsShare(@PathVariable String emcvnxId,
            @PathVariable String shareId, @RequestBody EMCVNXNfsShareCreateParam params) {
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        NfsShareResource resource = nfsShareResourceAssembler.modifyResource(emcvnxId, shareId, params);
        return new ResponseEntity<NfsShareResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(value = "/{emcvnxId}/nfsshare/{shareId}", method = RequestMethod.DELETE, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteNfsShare(@PathVariable final String emcvnxId, @PathVariable final String shareId) {
        // Same delete order as the other share: admin check, client lookup, provider call, then
        // 204 from @ResponseStatus.
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        client.getEmcvnxProvider().deleteNfsShare(client, shareId);
    }
}
