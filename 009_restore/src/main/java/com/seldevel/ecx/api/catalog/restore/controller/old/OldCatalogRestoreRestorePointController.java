package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointNotFoundException;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointSourceNotFoundException;
import com.seldevel.ecx.catalog.restore.service.CatalogRestoreService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Deprecated counterpart of CatalogRestoreRestorePointController. It addresses the source by
 * numeric provider id under /cloud and maps it to a source id before the same lookups.
 */
@Deprecated
@RestController
@RequestMapping("/cloud/{sourceProviderId}/restorepoint")
public class OldCatalogRestoreRestorePointController {

    @Autowired
    private CatalogRestoreService service;

    @Autowired
    private OldRestorePointsResourceAssembler restorePointsAssembler;

    @Autowired
    private OldRestorePointResourceAssembler restorePointAssembler;

    @Autowired
    private OldRestoreRequestMapper restoreRequestMapper;

    /**
     * Returns all the Restore Points that belongs to the {@code RestorePointSource} identified by the sourceProviderId parameter
     *
     * @param sourceProviderId {@link RestorePointSource} provider identifier.
     * @param requestParams all GET request parameters.
     * @return a list of {@code RestorePoint}s resources encapsulated in a {@code OldRestorePointsResource}.
     */
    @GetMapping
    public ResponseEntity<OldRestorePointsResource> findAll(@PathVariable long sourceProviderId,
                                                            @RequestParam(required = false) Map<String, Object> requestParams) {
        // The query map is passed through unchanged, as in the new API.
        RequestParameters params = new RequestParameters(null, null, requestParams);

        // Two-step lookup: the CLOUD type and provider id give the source id, then the source.
        // Both steps throw the same exception, so either miss ends in 404. A non-numeric
        // sourceProviderId fails conversion to long before this method runs.
        String sourceId = service.findSourceId(OldCatalogRestoreConstants.CLOUD, sourceProviderId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        RestorePointSource source = service.findSourceById(sourceId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        List<RestorePoint> restorePoints = source.findAllRestorePoints();
        // Produces the old response shape. The restore points themselves are the same as in the
        // new API.
        OldRestorePointsResource resource = restorePointsAssembler.toResource(source, restorePoints, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Returns the Restore Point identified by the restorePointId parameter that belongs to the {@code RestorePointSource} identified
     * by the sourceProviderId parameter.
     *
     * @param sourceProviderId {@link RestorePointSource} provider identifier.
     * @param restorePointId {@link RestorePoint} unique identifier.
     * @return the {@link RestorePoint} resource encapsulated in a {@code OldRestorePointResource}.
     */
    @GetMapping("/{restorePointId}")
    public ResponseEntity<OldRestorePointResource> findById(@PathVariable long sourceProviderId,
                                                            @PathVariable String restorePointId) {
        RequestParameters params = RequestParameters.empty();

        // Same provider-id-to-source-id resolution as findAll.
        String sourceId = service.findSourceId(OldCatalogRestoreConstants.CLOUD, sourceProviderId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        RestorePointSource source = service.findSourceById(sourceId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        // Looked up only within the resolved source, so an id from another source ends in 404.
        RestorePoint restorePoint = source.findRestorePointById(restorePointId)
                .orElseThrow(RestorePointNotFoundException::new);
        OldRestorePointResource resource = restorePointAssembler.toResource(source, restorePoint, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Initiates a restore operation using the Restore Point identified by the restorePointId parameter and the restore parameters
     * contained in the {@code OldRestoreRequestResource}, belonging to the {@code RestorePointSource} identified by the sourceProviderId
     * parameter.
     *
     * @param sourceProviderId {@link RestorePointSource} provider identifier.
     * @param restorePointId {@link RestorePoint} unique identifier.
     * @param requestBody {@code OldRestoreRequestResource} containing the restore parameters.
     * @return nothing on success.
     */
    @PostMapping(value = "/{restorePointId}", params = "action=restore")
    public ResponseEntity<Void> restore(@PathVariable long sourceProviderId,
                                        @PathVariable String restorePointId,
                                        @RequestBody OldRestoreRequestResource requestBody) {
        // Same resolution as the GET handlers; both misses end in 404.
        String sourceId = service.findSourceId(OldCatalogRestoreConstants.CLOUD, sourceProviderId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        RestorePointSource source = service.findSourceById(sourceId)
                .orElseThrow(RestorePointSourceNotFoundException::new);
        RestorePoint restorePoint = source.findRestorePointById(restorePointId)
                .orElseThrow(RestorePointNotFoundException::new);
        // The old request body is mapped to the same RestoreOptions as the new API, so both
        // endpoints drive the same restore call.
        RestoreOptions options = restoreRequestMapper.fromResource(requestBody);
        restorePoint.restore(options);
        // Answers 200 with no body once restore() returns.
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
