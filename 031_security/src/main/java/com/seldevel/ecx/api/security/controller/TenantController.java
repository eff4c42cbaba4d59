/*
 * Exposes tenant create, read, update and delete over REST, passing storage and rules to
 * TenantService and turning each returned TenantDTO into a TenantResource through the assembler,
 * which is handed the current request. The list endpoint also gives the collected resources and
 * TenantRbac to TenantsResource. Creation answers 201 with a Location header for the new tenant,
 * update answers 200 with the updated resource, and deletion answers 204 with no body.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.Tenant;
import com.seldevel.ecx.api.security.resource.TenantResource;
import com.seldevel.ecx.api.security.resource.TenantResourceAssembler;
import com.seldevel.ecx.api.security.resource.TenantsResource;
import com.seldevel.ecx.api.security.service.TenantRbac;
import com.seldevel.ecx.api.security.service.TenantService;
import com.syncsort.dp.xsb.persistence.dto.TenantDTO;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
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
public class TenantController {

    @Autowired
    private TenantService tenantService;
    @Autowired
    private TenantRbac rbac;

    @Autowired
    private TenantResourceAssembler tenantResourceAssembler;

    @RequestMapping(method=RequestMethod.GET, value="/tenant")
    public HttpEntity<TenantsResource> getTenants(final HttpServletRequest request) {
        // Resources are built one at a time in the order the service lists tenants; an empty list
        // yields an empty collection resource, not an error.
        List<TenantResource> tenantResources = new ArrayList<TenantResource>();
        for (TenantDTO tenant : tenantService.list()) {
            tenantResources.add(tenantResourceAssembler.toResource(request, tenant));
        }

        final TenantsResource resource = TenantsResource.toResource(tenantResources, rbac);

        return new ResponseEntity<TenantsResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method=RequestMethod.GET, value="/tenant/{tenantId}")
    public HttpEntity<TenantResource> getTenant(final HttpServletRequest request, @PathVariable final Long tenantId) {
        final TenantDTO tenant = tenantService.get(tenantId);
        final TenantResource resource = tenantResourceAssembler.toResource(request, tenant);
        return new ResponseEntity<TenantResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method=RequestMethod.POST, value="/tenant")
    public ResponseEntity<TenantResource> createTenant(final HttpServletRequest request, @Valid @RequestBody final Tenant tenant) {
        // Trimming runs first so that validateForCreate checks the trimmed values; @Valid bean
        // validation has already run on the bound body before this line.
        tenant.trimWhitespace();
        tenant.validateForCreate();
        TenantDTO tenantDTO = tenantService.create(tenant);
        TenantResource resource = tenantResourceAssembler.toResource(request, tenantDTO);

        final HttpHeaders headers = new HttpHeaders();
        // Built from the controller's base mapping plus "tenant" and the new id, so id 42 gives a
        // URI ending in /tenant/42, the same path the GET handler above serves.
        final URI location = WebMvcLinkBuilder.linkTo(TenantController.class).slash("tenant").slash(tenantDTO.getId()).toUri();
        headers.setLocation(location);

        return new ResponseEntity<TenantResource>(resource, headers, HttpStatus.CREATED);
    }

    @RequestMapping(method=RequestMethod.PUT, value="/tenant/{tenantId}")
    public ResponseEntity<TenantResource> createTenant(final HttpServletRequest request, @Valid @RequestBody final Tenant tenant,
                                                  @PathVariable final Long tenantId) {
        TenantDTO tenantDTO = tenantService.update(tenantId, tenant);
        TenantResource resource = tenantResourceAssembler.toResource(request, tenantDTO);
        return new ResponseEntity<TenantResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "/tenant/{tenantId}")
    @ResponseStatus( HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteTenant(@PathVariable final Long tenantId, @RequestParam(required = false, defaultValue = "false") boolean force) {
        tenantService.delete(tenantId, force);
    }
}
