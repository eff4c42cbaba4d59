package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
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

/**
 * Deprecated source endpoints. They expose only CLOUD-type sources and identify them by numeric
 * provider id.
 */
@Deprecated
@RestController
@RequestMapping("/cloud")
public class OldCatalogRestoreRestorePointSourceController {

    @Autowired
    private CatalogRestoreService service;

    @Autowired
    private OldRestorePointSourceResourceAssembler assembler;

    @Autowired
    private OldRestorePointSourcesResourceAssembler collectionAssembler;

    /**
     * Returns all the Restore Point Sources of the cloud type inside the catalog.
     *
     * @param requestParams all GET request parameters.
     * @return a list of {@code RestorePointSource}s resources encapsulated in a {@code OldRestorePointSourcesResource}.
     */
    @GetMapping
    public ResponseEntity<OldRestorePointSourcesResource> findAll(@RequestParam(required = false) Map<String, Object> requestParams) {
        RequestParameters params = new RequestParameters(null, null, requestParams);
        // Restricted to the CLOUD type, unlike /source, which lists every type.
        List<RestorePointSource> sources = service.findAllSourcesByType(OldCatalogRestoreConstants.CLOUD);
        OldRestorePointSourcesResource resource = collectionAssembler.toResource(sources, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Returns the Restore Point Source identified by the sourceProviderId parameter.
     *
     * @param sourceProviderId {@link RestorePointSource} provider identifier.
     * @return the {@link RestorePointSource} resource encapsulated in a {@code OldRestorePointSourceResource}.
     */
    @GetMapping("/{sourceProviderId}")
    public ResponseEntity<OldRestorePointSourceResource> findById(@PathVariable long sourceProviderId) {
        RequestParameters params = RequestParameters.empty();

        // The provider id is first turned into a source id. A miss at either step ends in 404.
        String sourceId = service.findSourceId(OldCatalogRestoreConstants.CLOUD, sourceProviderId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        RestorePointSource source = service.findSourceById(sourceId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        OldRestorePointSourceResource resource = assembler.toResource(source, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
}
