/*
 * Serves one read-only JSON view of a storage endpoint: a GET on /{storageId} with
 * view=catalogbackup returns the catalog backup snapshots held on that storage. The handler opens
 * a catalog backup session from the factory, passing the inherited storage session and the RBAC
 * authorizer, and asks it for the snapshots by storage id. The assembler then combines that list
 * with query options built from the request parameters into the response resource. The session is
 * closed once the response is built or an exception leaves the block.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.api.storage.resource.CatalogBackupSnapshotsResource;
import com.seldevel.ecx.api.storage.resource.CatalogBackupSnapshotsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupSession;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupSessionFactory;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class StorageViewController extends StorageControllerBase {

	@Autowired
	private CatalogBackupSessionFactory sessionFactory;

	@Autowired
	private CatalogBackupSnapshotsResourceAssembler assembler;
	
	@Autowired
    private RbacAuthorizer authorizer;

	private static final Logger logger = LoggerFactory.getLogger(StorageViewController.class);

	/**
	 * Spring matches this mapping only when the view request parameter equals catalogbackup, so
	 * other view values never reach this handler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}", params = "view=catalogbackup")
	public HttpEntity<CatalogBackupSnapshotsResource> getCatalogBackupSnapshots(@PathVariable String storageId,
			@RequestParam("view") String view, @RequestParam(value = "filter", required = false) JsonFilters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "type", required = false) String storageType,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		logger.info("Received view catalogbackup request");

		// Try-with-resources closes the catalog backup session on both the success and the failure
		// path.
		try (CatalogBackupSession session = sessionFactory.createSession(getStorageSession(), authorizer)) {
			// Sorting, embedding and the raw parameter map go to the assembler together with the
			// snapshot list.
			BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
			List<StorageSnapshot> catalogBackupSnapshots = session.findSnapshotsByStorageId(storageId);
			CatalogBackupSnapshotsResource resource = assembler.toResource(catalogBackupSnapshots, queryOptions);
			return new ResponseEntity<>(resource, HttpStatus.OK);
		} catch (XSBException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure is wrapped in StorageProviderException, with the cause's message
			// and the cause attached.
			throw new StorageProviderException(e.getMessage(), e);
		}
	}
}
