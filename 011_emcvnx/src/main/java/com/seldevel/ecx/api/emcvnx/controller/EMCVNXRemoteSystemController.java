/*
 * Exposes the HTTP endpoints for remote systems under one storage id: list, read, create, modify,
 * delete and verify. Each handler first checks a permission through the registrar and only then
 * fetches that id's client from the session, so a refused caller never gets a client. Reads go to
 * the resource assemblers, and changes go to the provider reached through the client. Synchronous
 * variants return the resulting remote system. Variants selected by an "async" request parameter
 * instead return a job resource built from the job id the provider hands back.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResource;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.remotesystem.RemoteSystemResource;
import com.seldevel.ecx.api.emcvnx.resource.remotesystem.RemoteSystemResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.remotesystem.RemoteSystemsResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemModifyParam;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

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

@Controller
public class EMCVNXRemoteSystemController {

    /**
     * Supplies the client bound to a given emcvnxId; every handler looks its client up here per
     * request rather than keeping one.
     */
    @Autowired
    private EMCVNXSession emcvnxSession;

    /**
     * Holds the permission checks: reads use verifyReadPermission, and every change or verify uses
     * verifyAdminPermission.
     */
    @Autowired
    private EMCVNXRegistar emcvnxRegistar;

    @Autowired
    private RemoteSystemResourceAssembler remoteSystemResourceAssembler;

    /**
     * Builds the list response as a ready-made String rather than a typed resource.
     */
    @Autowired
    private RemoteSystemsResourceAssembler remoteSystemsResourceAssembler;

    /**
     * Turns a job id returned by the async provider calls into a JobResource for the response
     * body.
     */
    @Autowired
    private JobResourceAssembler jobResourceAssembler;

    /**
     * Spring binds every query parameter into the untyped map as well, so filter, sort and embed
     * appear both as typed arguments and inside requestParams.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/remotesystem", produces = "application/json;charset=UTF-8")
    public ResponseEntity<String> getRemoteSystems(
            @PathVariable String emcvnxId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        emcvnxRegistar.verifyReadPermission(emcvnxId);
        // Bundles the raw parameters with the parsed filter, sorter and embed options; any of
        // these may be null when omitted, and the assembler applies them to the listing.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        // The body is the assembler's already-serialized text, returned as is with the JSON
        // content type.
        String resource = remoteSystemsResourceAssembler.toResource(client, emcvnxId, queryOptions);

        return new ResponseEntity<String>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/remotesystem/{remotesystemId}", produces = "application/json;charset=UTF-8")
    public ResponseEntity<RemoteSystemResource> getRemoteSystem(@PathVariable String emcvnxId,
            @PathVariable String remotesystemId) {

        emcvnxRegistar.verifyReadPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        // This overload takes remotesystemId before emcvnxId, unlike the list assembler, which
        // takes the emcvnxId and then the query options.
        RemoteSystemResource resource = remoteSystemResourceAssembler
                .toResource(client, remotesystemId, emcvnxId);

        return new ResponseEntity<RemoteSystemResource>(resource, HttpStatus.OK);
    }

    /**
     * Handles POST without an "async" parameter; for example POST /x/remotesystem goes here, while
     * POST /x/remotesystem?async goes to the async variant, whose mapping is more specific.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/remotesystem", produces = "application/json;charset=UTF-8")
    public ResponseEntity<RemoteSystemResource> createRemoteSystem(@PathVariable String emcvnxId,
            @RequestBody(required = true) EMCVNXRemoteSystemCreateParam requestParams) {

        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        // The provider is reached through the client, and the same client is passed back in so the
        // call runs against that storage id.
        EMCVNXRemoteSystem remoteSystem = client.getEmcvnxProvider()
                .createRemoteSystem(client, requestParams);
        RemoteSystemResource resource = remoteSystemResourceAssembler.toResource(remoteSystem,
                emcvnxId);

        // Created resources answer 201, while a successful modify below answers 200.
        return new ResponseEntity<RemoteSystemResource>(resource, HttpStatus.CREATED);
    }

    /**
     * The presence of "async" selects this mapping whatever its value; the provider returns only a
     * job id, not the created system.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/remotesystem", params = "async", produces = "application/json;charset=UTF-8")
    public ResponseEntity<JobResource> createRemoteSystemAsync(@PathVariable String emcvnxId,
            @RequestBody(required = true) EMCVNXRemoteSystemCreateParam requestParams) {

        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        String jobId = client.getEmcvnxProvider()
                .createRemoteSystemAsync(client, requestParams);
        JobResource resource = jobResourceAssembler.toResource(client, jobId, emcvnxId);

        // The job is reported with 201 here, whereas the async modify reports its job with 200.
        return new ResponseEntity<JobResource>(resource, HttpStatus.CREATED);
    }

    /**
     * The remote system to change is named by the path; the body carries only the changes to
     * apply.
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/remotesystem/{remotesystemId}", produces = "application/json;charset=UTF-8")
    public ResponseEntity<RemoteSystemResource> modifyRemoteSystem(@PathVariable String emcvnxId,
            @PathVariable String remotesystemId,
            @RequestBody EMCVNXRemoteSystemModifyParam requestParams) {

        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        EMCVNXRemoteSystem remoteSystem = client.getEmcvnxProvider()
                .modifyRemoteSystem(client, remotesystemId, requestParams);
        RemoteSystemResource resource = remoteSystemResourceAssembler.toResource(remoteSystem,
                emcvnxId);

        return new ResponseEntity<RemoteSystemResource>(resource, HttpStatus.OK);
    }

    /**
     * Same path and verb as the synchronous modify; the "async" parameter alone routes the request
     * here.
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}/remotesystem/{remotesystemId}", params = "async", produces = "application/json;charset=UTF-8")
    public ResponseEntity<JobResource> modifyRemoteSystemAsync(@PathVariable String emcvnxId,
            @PathVariable String remotesystemId,
            @RequestBody EMCVNXRemoteSystemModifyParam requestParams) {

        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        String jobId = client.getEmcvnxProvider()
                .modifyRemoteSystemAsync(client, remotesystemId, requestParams);
        JobResource resource = jobResourceAssembler.toResource(client, jobId, emcvnxId);

        return new ResponseEntity<JobResource>(resource, HttpStatus.OK);

    }

    /**
     * Returns no body; the 204 status comes from the annotation once the provider call completes
     * without throwing.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/remotesystem/{remotesystemId}", produces = "application/json;charset=UTF-8")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteRemoteSystem(@PathVariable String emcvnxId,
            @PathVariable String remotesystemId) {

        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        client.getEmcvnxProvider().deleteRemoteSystem(client, remotesystemId);
    }

    /**
     * Requires action=verify, so a plain POST to a single remote system's path matches none of
     * these verify mappings.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/remotesystem/{remotesystemId}", params = "action=verify", produces = "application/json;charset=UTF-8")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void verifyRemoteSystem(@PathVariable String emcvnxId,
            @PathVariable String remotesystemId) {

        // Verifying needs admin rights even though it only checks the remote system.
        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        client.getEmcvnxProvider().verifyRemoteSystem(client, remotesystemId);
    }

    /**
     * Matches only when both action=verify and async are present, for example POST
     * /x/remotesystem/r1?action=verify&async; without async the request goes to the synchronous
     * verify above.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/remotesystem/{remotesystemId}", params = { "action=verify",
            "async" }, produces = "application/json;charset=UTF-8")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public ResponseEntity<JobResource> verifyRemoteSystemAsync(@PathVariable String emcvnxId,
            @PathVariable String remotesystemId) {

        emcvnxRegistar.verifyAdminPermission(emcvnxId);
        EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
        // The provider starts the verification and returns its job id, which the assembler then
        // turns into a job resource for the same client and storage id.
        String jobId = client.getEmcvnxProvider().verifyRemoteSystemAsync(client, remotesystemId);
        JobResource resource = jobResourceAssembler.toResource(client, jobId, emcvnxId);

        return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
    }
}
