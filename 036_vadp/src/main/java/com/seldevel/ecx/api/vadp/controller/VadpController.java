/*
 * Serves the JSON REST API for VADP proxies: listing, registration, lookup, editing, suspend and
 * resume, push update, uninstall, unregistration, proxy configuration and proxy info. Most per-id
 * handlers follow one order: load the Vadp or throw VadpNotFoundException, check the caller's
 * permission through Authorize, check that the Vadp's own Actions permit the operation, call
 * VadpService or the Vadp, then build the response through an assembler. Registration, edit,
 * uninstall and unregistration also keep OssmProxyService in step with the VADP record. Thrown
 * exceptions become HTTP statuses in VadpControllerExceptionHandler.
 */
package com.seldevel.ecx.api.vadp.controller;

import com.seldevel.ecx.api.vadp.exception.ConfigurationFindFailedException;
import com.seldevel.ecx.api.vadp.rbac.Authorize;
import com.seldevel.ecx.api.vadp.resource.ConfigurationResource;
import com.seldevel.ecx.api.vadp.resource.ConfigurationResourceAssembler;
import com.seldevel.ecx.api.vadp.resource.ProxyInfosResource;
import com.seldevel.ecx.api.vadp.resource.ProxyMonitorResourceAssembler;
import com.seldevel.ecx.api.vadp.resource.VadpInstallRequest;
import com.seldevel.ecx.api.vadp.resource.VadpResource;
import com.seldevel.ecx.api.vadp.resource.VadpResourceAssembler;
import com.seldevel.ecx.api.vadp.resource.VadpsResource;
import com.seldevel.ecx.api.vadp.resource.VadpsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.seldevel.ecx.vadp.common.domain.Configuration;
import com.seldevel.ecx.vadp.common.domain.InstallerResult;
import com.seldevel.ecx.vadp.common.domain.RegistrationRequest;
import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.UpdatedRegisteredVadp;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.action.Action;
import com.seldevel.ecx.vadp.common.domain.action.Actions;
import com.seldevel.ecx.vadp.common.domain.action.UnpermittedActionException;
import com.seldevel.ecx.vadp.common.domain.security.Permission;
import com.seldevel.ecx.vadp.common.error.VadpNotFoundException;
import com.seldevel.ecx.vadp.service.VadpService;

import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
public class VadpController {

    @Autowired
    private VadpsResourceAssembler vadpsResourceAssembler;

    @Autowired
    private VadpResourceAssembler vadpResourceAssembler;

    @Autowired
    private ConfigurationResourceAssembler configurationResourceAssembler;

    @Autowired
    private Authorize authorize;

    @Autowired
    private VadpService service;

    @Autowired
    private VadpProxyFactory vadpProxyFactory;

    @Autowired
    private ProxyMonitorResourceAssembler proxyMonitorResourceAssembler;

    @Autowired
    private OssmProxyService ossmProxyService;

    /* Get all Vadps */
    @GetMapping
    public HttpEntity<VadpsResource> findAllVadps(
            @RequestParam(defaultValue = "true") Boolean installerinfo,
            @RequestParam(name = "proxyoptions", defaultValue = "false") Boolean includeProxyOptions,
            @RequestParam(name = "tasksinfo", defaultValue = "false") Boolean includeTasksInfo) {

        // The list is cut down to the VADPs the caller may READ before anything is assembled, so
        // an empty list is a valid 200 answer.
        List<Vadp> vadps = this.authorize.filterRegisteredPermission(Permission.READ,
                this.service.findAll());

        // The proxyoptions and tasksinfo flags only decide which extra sections the assembler
        // includes for each VADP.
        VadpsResource resource = this.vadpsResourceAssembler.toResource(vadps, includeProxyOptions,
                includeTasksInfo);

        return new ResponseEntity<VadpsResource>(resource, HttpStatus.OK);
    }

    /* Register a new Vadp */
    @PostMapping
    public HttpEntity<VadpResource> defaultAction(@RequestBody RegistrationRequest register) {

        // A POST with no action parameter goes through register, so it gets the same permission
        // check and the same 201 response.
        return register(register);
    }

    @PostMapping(params = { "action=register" })
    public HttpEntity<VadpResource> register(@RequestBody RegistrationRequest request) {
        // The check is not tied to a VADP, because none exists until the service registers one.
        this.authorize.assertPermission(Permission.REGISTER);
        Vadp vadp = this.service.register(request);
        // Ownership can only be granted after registration, because that is when the id exists.
        this.authorize.giveOwnershipPermissions(vadp.getId());
        VadpResource resource = this.vadpResourceAssembler.toResource(vadp);
        // The OSSM proxy service is told about the VADP after the response resource is built and
        // before the 201 is returned.
        this.ossmProxyService.registerVadpProxy(vadp);
        return new ResponseEntity<VadpResource>(resource, HttpStatus.CREATED);
    }

    /* Get Vadp by ID */
    @GetMapping(value = "/{id}")
    public HttpEntity<VadpResource> findById(
            @PathVariable long id,
            @RequestParam(name = "proxyoptions", defaultValue = "false") Boolean includeProxyOptions,
            @RequestParam(name = "tasksinfo", defaultValue = "false") Boolean includeTasksInfo) {

        // The lookup runs first, so an unknown id yields 404 before any permission check.
        Vadp existing = findByIdIfExists(id);

        this.authorize.assertPermission(Permission.READ, existing);

        // Each optional section needs its own action to be permitted; for example,
        // proxyoptions=true on a VADP whose proxy-options action is unpermitted ends in
        // UnpermittedActionException, which maps to 405.
        if (includeProxyOptions) {
            assertActionPermitted(existing, Actions::retrieveProxyOptions);
        }

        if (includeTasksInfo) {
            assertActionPermitted(existing, Actions::retrieveTasksInformation);
        }

        VadpResource resource = this.vadpResourceAssembler.toResource(existing,
                includeProxyOptions, includeTasksInfo);

        return new ResponseEntity<VadpResource>(resource, HttpStatus.OK);
    }

    /**
     * Converts an empty lookup into VadpNotFoundException, which maps to 404.
     */
    private Vadp findByIdIfExists(long id) {
        return this.service.findById(id).orElseThrow(VadpNotFoundException::new);
    }

    /**
     * The op picks one Action from the VADP's Actions, for example Actions::suspend; an
     * unpermitted action throws with that action's rationale as the message.
     */
    private static void assertActionPermitted(Vadp vadp, Function<Actions, Action> op) {
        Action action = op.apply(vadp.getActions());

        if (action.isUnpermitted()) {
            throw new UnpermittedActionException(action.getRationale());
        }
    }

    /* Update the exisitng Vadp */
    @PutMapping(value = "/{id}")
    public HttpEntity<VadpResource> edit(@PathVariable long id, @RequestBody UpdateRequest update) {

        Vadp vadp = findByIdIfExists(id);

        this.authorize.assertPermission(Permission.UPDATE, vadp);
        assertActionPermitted(vadp, Actions::edit);

        // The update goes through the service by id, and the result may carry a new configuration
        // alongside the VADP.
        UpdatedRegisteredVadp updatedVadp = this.service.updateConfiguration(id, update);

        VadpResource resource = this.vadpResourceAssembler.toResource(updatedVadp.getVadp());

        // Proxy options are only added to the response when the update returned a configuration.
        if (updatedVadp.getConfiguration() != null) {
            resource.setProxyOptions(
                    this.configurationResourceAssembler.toResource(updatedVadp.getConfiguration()));
        }

        // OSSM is updated with the VADP returned by the service, not with the copy loaded before
        // the edit.
        this.ossmProxyService.updateVadpProxy(updatedVadp.getVadp());

        return new ResponseEntity<VadpResource>(resource, HttpStatus.OK);
    }

    /* Suspend a Vadp */
    @PostMapping(value = "/{id}", params = { "action=suspend" })
    public HttpEntity<VadpResource> suspend(@PathVariable long id) {

        Vadp vadp = findByIdIfExists(id);

        // Suspend checks the UPDATE permission before the action; resume below checks them in the
        // opposite order.
        this.authorize.assertPermission(Permission.UPDATE, vadp);

        assertActionPermitted(vadp, Actions::suspend);

        Vadp updatedVadp = this.service.suspend(vadp);

        VadpResource resource = this.vadpResourceAssembler.toResource(updatedVadp);

        return new ResponseEntity<VadpResource>(resource, HttpStatus.OK);
    }

    /* Resume a Vadp */
    @PostMapping(value = "/{id}", params = { "action=resume" })
    public HttpEntity<VadpResource> resume(@PathVariable long id) {

        Vadp vadp = findByIdIfExists(id);

        // Because the action is checked first here, a caller lacking UPDATE on a VADP whose resume
        // is unpermitted gets 405 rather than the permission error.
        assertActionPermitted(vadp, Actions::resume);

        this.authorize.assertPermission(Permission.UPDATE, vadp);

        Vadp updatedVadp = this.service.resume(vadp);

        VadpResource resource = this.vadpResourceAssembler.toResource(updatedVadp);

        return new ResponseEntity<VadpResource>(resource, HttpStatus.OK);
    }

    /* Push upgrade to Vadp */
    @PostMapping(value = "/{id}", params = { "action=pushupdate" })
    public HttpEntity<InstallerResult> pushUpdate(@PathVariable long id,
            @RequestBody VadpInstallRequest endpoint) {
        Vadp vadp = findByIdIfExists(id);

        this.authorize.assertPermission(Permission.UPDATE, vadp);

        assertActionPermitted(vadp, Actions::update);

        // Only the identity id from the request body is passed to the service.
        InstallerResult resource = this.service.update(vadp, endpoint.getIdentityId());

        return new ResponseEntity<InstallerResult>(resource, HttpStatus.OK);
    }

    /* Push uninstallation to the Vadp */
    @PostMapping(value = "/{id}", params = { "action=uninstall" })
    public HttpEntity<InstallerResult> uninstall(@PathVariable long id) {

        Vadp vadp = findByIdIfExists(id);

        this.authorize.assertPermission(Permission.UPDATE, vadp);

        assertActionPermitted(vadp, Actions::uninstall);

        InstallerResult resource = this.service.uninstall(vadp);

        // OSSM is unregistered only after the uninstall call returns without throwing.
        this.ossmProxyService.unregisterVadp(vadp);

        return new ResponseEntity<InstallerResult>(resource, HttpStatus.OK);
    }

    /* Unregister an Vadp */
    @DeleteMapping(value = "/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void unregister(@PathVariable long id) {

        // DEREGISTER is checked without a VADP, so a caller without it is refused even for an id
        // that does not exist.
        this.authorize.assertPermission(Permission.DEREGISTER);

        Vadp vadp = findByIdIfExists(id);

        assertActionPermitted(vadp, Actions::unregister);

        // The OSSM registration is removed before the service unregisters the VADP.
        this.ossmProxyService.unregisterVadp(vadp);

        this.service.unregister(vadp);
    }

    @PostMapping(value = "/{id}", params = { "action=unregister" })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void unregisterByAction(@PathVariable long id) {
        // POST form of the DELETE mapping above
        unregister(id);
    }

    /* Get proxy config */
    @GetMapping(value = "/{id}/config")
    public HttpEntity<ConfigurationResource> getConfiguration(@PathVariable long id) {

        Vadp vadp = findByIdIfExists(id);

        this.authorize.assertPermission(Permission.READ, vadp);
        assertActionPermitted(vadp, Actions::retrieveConfiguration);

        // When the VADP yields no configuration, ConfigurationFindFailedException maps to 500.
        Configuration config = vadp.findConfiguration()
                .orElseThrow(ConfigurationFindFailedException::new);

        ConfigurationResource resource = this.configurationResourceAssembler.toResource(config);

        return new ResponseEntity<ConfigurationResource>(resource, HttpStatus.OK);
    }

    /* Update proxy config */
    @PostMapping(value = "/{id}/config")
    public HttpEntity<ConfigurationResource> updateConfiguration(@PathVariable long id,
            @RequestBody Configuration update) {

        Vadp vadp = findByIdIfExists(id);

        this.authorize.assertPermission(Permission.UPDATE, vadp);
        assertActionPermitted(vadp, Actions::updateConfiguration);

        // The configuration is updated through the Vadp object itself rather than VadpService, and
        // an empty result maps to 500.
        Configuration config = vadp.updateConfiguration(update)
                .orElseThrow(ConfigurationFindFailedException::new);

        ConfigurationResource resource = this.configurationResourceAssembler.toResource(config);

        return new ResponseEntity<ConfigurationResource>(resource, HttpStatus.OK);
    }

    /* Get proxy info */
    @GetMapping(value = "/proxyinfo")
    public HttpEntity<ProxyInfosResource> getProxyInfo() {

        // This endpoint takes no id; the proxy info comes from whatever VadpProxy the factory
        // currently supplies.
        VadpProxy vadpProxyService = this.vadpProxyFactory.getService();

        ProxyInfosResource resource = this.proxyMonitorResourceAssembler
                .getProxyInfos(vadpProxyService);

        return new ResponseEntity<ProxyInfosResource>(resource, HttpStatus.OK);
    }
}
