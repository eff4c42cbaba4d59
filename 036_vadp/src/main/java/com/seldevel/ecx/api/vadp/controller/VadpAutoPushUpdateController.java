/*
 * Starts automatic push updates of VADP proxies, either all of them or one by id. Authorization is
 * not checked here; the injected Authorize is handed to VadpService. The single-id form returns
 * that proxy's update result and yields VadpNotFoundException when the service finds no such
 * proxy.
 */
package com.seldevel.ecx.api.vadp.controller;

import com.seldevel.ecx.api.vadp.rbac.Authorize;
import com.seldevel.ecx.api.vadp.resource.AutoUpdateResultResource;
import com.seldevel.ecx.vadp.common.domain.AutoUpdateResults;
import com.seldevel.ecx.vadp.common.error.VadpNotFoundException;
import com.seldevel.ecx.vadp.service.VadpService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class VadpAutoPushUpdateController {

    @Autowired
    private VadpService vadpService;

    @Autowired
    private Authorize authorizer;

    @PostMapping(params = { "action=autopushupdate" })
    @ResponseStatus(HttpStatus.OK)
    public void autoPushUpdateAll() {
        // Runs the update for every proxy in the service and returns 200 with no body.
        this.vadpService.autoUpdateAll(this.authorizer);
    }

    @PostMapping(value = "/{id}", params = { "action=autopushupdate" })
    public HttpEntity<AutoUpdateResultResource> autoPushUpdateById(@PathVariable long id) {

        // An empty Optional from the service becomes VadpNotFoundException, which
        // VadpControllerExceptionHandler maps to 404.
        return this.vadpService.autoUpdateById(id, this.authorizer)
                .map(this::toResponseEntity)
                .orElseThrow(VadpNotFoundException::new);
    }

    /**
     * Wraps one update result in its API resource and sends it with status 200.
     */
    private ResponseEntity<AutoUpdateResultResource> toResponseEntity(AutoUpdateResults.AutoUpdateResult result) {
        AutoUpdateResultResource resource = new AutoUpdateResultResource(result);
        return new ResponseEntity<AutoUpdateResultResource>(resource, HttpStatus.OK);
    }
}
