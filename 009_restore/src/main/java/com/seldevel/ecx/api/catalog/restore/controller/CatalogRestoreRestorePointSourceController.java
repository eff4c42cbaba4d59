/*
 * Serves the read-only REST endpoints under /source for restore point sources: GET /source lists
 * every source the catalog service returns, and GET /source/{id} returns one. Each handler fetches
 * domain objects from CatalogRestoreService and passes them, with the request's parameters, to an
 * assembler that builds the response resource and its links, then answers 200. A lookup that finds
 * nothing throws RestorePointSourceNotFoundException, which the ExceptionHandler advice in this
 * package turns into 404.
 */
package com.seldevel.ecx.api.catalog.restore.controller;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.source.RestorePointSourceResource;
import com.seldevel.ecx.api.catalog.restore.resource.source.RestorePointSourceResourceAssembler;
import com.seldevel.ecx.api.catalog.restore.resource.source.RestorePointSourcesResource;
import com.seldevel.ecx.api.catalog.restore.resource.source.RestorePointSourcesResourceAssembler;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointSourceNotFoundException;
import com.seldevel.ecx.catalog.restore.service.CatalogRestoreService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/source")
public class CatalogRestoreRestorePointSourceController {

    @Autowired
    private CatalogRestoreService service;

    /**
     * Builds a single-source resource; only findById uses it.
     */
    @Autowired
    private RestorePointSourceResourceAssembler assembler;

    /**
     * Builds the list resource; only findAll uses it.
     */
    @Autowired
    private RestorePointSourcesResourceAssembler collectionAssembler;

    /**
     * Returns all the Restore Point Sources inside the catalog.
     *
     * @param requestParams all GET request parameters.
     * @return a list of {@code RestorePointSource}s resources encapsulated in a {@code RestorePointSourcesResource}.
     */
    @GetMapping
    public ResponseEntity<RestorePointSourcesResource> findAll(@RequestParam(required = false) Map<String, Object> requestParams) {
        // Every query parameter the client sent is collected into the map and passed through to
        // the collection assembler unchanged.
        RequestParameters params = new RequestParameters(null, null, requestParams);
        List<RestorePointSource> sources = service.findAllSources();
        RestorePointSourcesResource resource = collectionAssembler.toResource(sources, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Returns the Restore Point Source identified by the id parameter.
     *
     * @param id {@link RestorePointSource} unique identifier.
     * @return the {@link RestorePointSource} resource encapsulated in a {@code RestorePointSourceResource}.
     */
    @GetMapping("/{id}")
    public ResponseEntity<RestorePointSourceResource> findById(@PathVariable String id) {
        // This route reads no query parameters, so the assembler gets empty parameters.
        RequestParameters params = RequestParameters.empty();
        // findSourceById returns an Optional; an unknown id throws here before any assembler runs,
        // and the client gets 404.
        RestorePointSource source = service.findSourceById(id).orElseThrow(RestorePointSourceNotFoundException::new);
        RestorePointSourceResource resource = assembler.toResource(source, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

}
