/*
 * Exposes plugin registration over REST: every handler delegates to the injected PluginManager and
 * turns the returned Plugin objects into link-bearing resources, lists through
 * PluginsResourceAssembler and single plugins through PluginResourceAssembler. The status is
 * chosen per verb: 201 on create, 204 on delete, 404 when a lookup finds nothing, and 200
 * otherwise.
 */
package com.seldevel.ecx.api.storage.restplugin.controller;

import com.seldevel.ecx.api.storage.restplugin.domain.PluginSaveRequest;
import com.seldevel.ecx.api.storage.restplugin.resource.PluginResource;
import com.seldevel.ecx.api.storage.restplugin.resource.PluginResourceAssembler;
import com.seldevel.ecx.api.storage.restplugin.resource.PluginsResource;
import com.seldevel.ecx.api.storage.restplugin.resource.PluginsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.PluginManager;
import com.syncsort.dp.xsb.commons.utility.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class RestPluginController {
    @Autowired
    private PluginManager manager;

    @Autowired
    private PluginResourceAssembler resourceAssembler;

    @Autowired
    private PluginsResourceAssembler resourcesAssembler;

    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<PluginsResource> findAll() {
        // An empty plugin list still answers 200, with a total of 0.
        PluginsResource resource = resourcesAssembler.toResource(manager.findAll());
        return new ResponseEntity<PluginsResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity<PluginResource> create(@RequestBody PluginSaveRequest request) {
        // Only href is read from the request body; the id, type and info in the response are
        // whatever the returned Plugin carries.
        Plugin createdPlugin = manager.register(request.getHref());
        return new ResponseEntity<PluginResource>(resourceAssembler.toResource(createdPlugin), HttpStatus.CREATED);
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public ResponseEntity<PluginResource> findById(@PathVariable long id) {
        Optional<Plugin> plugin = manager.findById(id);

        // An absent plugin becomes a 404 with an empty body rather than an exception.
        if (plugin.isPresent()) {
            return new ResponseEntity<PluginResource>(resourceAssembler.toResource(plugin.get()), HttpStatus.OK);
        }

        return new ResponseEntity<PluginResource>(HttpStatus.NOT_FOUND);
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.PUT)
    public ResponseEntity<PluginResource> update(@PathVariable long id, @RequestBody PluginSaveRequest request) {
        // Unlike findById, no presence check is made here, so the outcome for an unknown id
        // depends on what manager.update does.
        Plugin updated = manager.update(id, request.getHref());
        return new ResponseEntity<PluginResource>(resourceAssembler.toResource(updated), HttpStatus.OK);
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<PluginResource> unregister(@PathVariable long id) {
        // Any exception from unregister propagates to the exception handlers, so the 204 is sent
        // only when the call returns.
        manager.unregister(id);
        return new ResponseEntity<PluginResource>(HttpStatus.NO_CONTENT);
    }

    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        // The list is fixed text that answers OPTIONS for every path under the mapping, so it must
        // be edited by hand when a handler for a verb is added or removed.
        headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK);
    }
}
