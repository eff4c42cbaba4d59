package com.seldevel.ecx.api.catalog.restore.controller;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.restore.RestoreRequestMapper;
import com.seldevel.ecx.api.catalog.restore.resource.restore.RestoreRequestResource;
import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointResource;
import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointResourceAssembler;
import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointsResource;
import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointsResourceAssembler;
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
 * Restore point endpoints nested under a source id. Every handler resolves the source first, so an
 * unknown sourceId is reported as RestorePointSourceNotFoundException before the restore point id
 * is examined.
 */
@RestController
@RequestMapping("/source/{sourceId}/restorepoint")
public class CatalogRestoreRestorePointController {

    @Autowired
    private CatalogRestoreService service;

    @Autowired
    private RestorePointsResourceAssembler restorePointsAssembler;

    @Autowired
    private RestorePointResourceAssembler restorePointAssembler;

    @Autowired
    private RestoreRequestMapper restoreRequestMapper;

    /**
     * Returns all the Restore Points that belongs to the {@code RestorePointSource} identified by the sourceId parameter
     *
     * @param sourceId {@link RestorePointSource} unique identifier.
     * @param requestParams all GET request parameters.
     * @return a list of {@code RestorePoint}s resources encapsulated in a {@code RestorePointsResource}.
     */
    @GetMapping
    public ResponseEntity<RestorePointsResource> findAll(@PathVariable String sourceId,
                                                         @RequestParam(required = false) Map<String, Object> requestParams) {
        // The query map is passed through to the assembler unchanged. The first two
        // RequestParameters arguments are left null on this endpoint.
        RequestParameters params = new RequestParameters(null, null, requestParams);
        // ExceptionHandler maps this exception to 404 NOT_FOUND.
        RestorePointSource source = service.findSourceById(sourceId).orElseThrow(RestorePointSourceNotFoundException::new);
        // Every restore point of the source is returned; the result is not narrowed by
        // requestParams here.
        List<RestorePoint> restorePoints = source.findAllRestorePoints();
        RestorePointsResource resource = restorePointsAssembler.toResource(source, restorePoints, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Returns the Restore Point identified by the restorePointId parameter that belongs to the {@code RestorePointSource} identified
     * by the sourceId parameter.
     *
     * @param sourceId {@link RestorePointSource} unique identifier.
     * @param restorePointId {@link RestorePoint} unique identifier.
     * @return the {@link RestorePoint} resource encapsulated in a {@code RestorePointResource}.
     */
    @GetMapping("/{restorePointId}")
    public ResponseEntity<RestorePointResource> findById(@PathVariable String sourceId,
                                                         @PathVariable String restorePointId) {
        // This endpoint takes no query parameters, so the assembler is given an empty parameter
        // set.
        RequestParameters params = RequestParameters.empty();
        RestorePointSource source = service.findSourceById(sourceId).orElseThrow(RestorePointSourceNotFoundException::new);
        // The restore point is looked up through the resolved source. An id that exists only under
        // another source therefore also ends in 404.
        RestorePoint restorePoint = source.findRestorePointById(restorePointId).orElseThrow(RestorePointNotFoundException::new);
        RestorePointResource resource = restorePointAssembler.toResource(source, restorePoint, params);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Initiates a restore operation using the Restore Point identified by the restorePointId parameter and the restore parameters
     * contained in the {@code RestoreRequestResource}, belonging to the {@code RestorePointSource} identified by the sourceId
     * parameter.
     *
     * @param sourceId {@link RestorePointSource} unique identifier.
     * @param restorePointId {@link RestorePoint} unique identifier.
     * @param requestBody {@code RestoreRequestResource} containing the restore parameters.
     * @return nothing on success.
     */
    @PostMapping(value = "/{restorePointId}", params = "action=restore")
    public ResponseEntity<Void> restore(@PathVariable String sourceId,
                                        @PathVariable String restorePointId,
                                        @RequestBody RestoreRequestResource requestBody) {
        // Only POST requests with action=restore in the query string reach this handler, per the
        // mapping. Other POSTs to this path do not match it.
        RestorePointSource source = service.findSourceById(sourceId).orElseThrow(RestorePointSourceNotFoundException::new);
        RestorePoint restorePoint = source.findRestorePointById(restorePointId).orElseThrow(RestorePointNotFoundException::new);
        // Options are mapped only after both lookups succeed, so a missing source or restore point
        // is reported before any mapping error.
        RestoreOptions options = restoreRequestMapper.fromResource(requestBody);
        restorePoint.restore(options);
        // Answers 200 with an empty body once restore() returns. Whether the restore has finished
        // by then depends on RestorePoint.restore.
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
