/*
 * Turns storage records into API resources: toResource builds a StorageResource from a Storage,
 * and toCatalogResource builds a catalog resource from a StorageCatalogStorage.
 * toFromCatalogResource then adds edit and delete links to a catalog resource. Each path looks up
 * the site name, computes the RBAC path from the site and storage ids, copies the plain fields,
 * and attaches a newly built StorageResourceLinks. The injected store, translator, association and
 * name repository factories, and statistics assembler are shared by all calls, and no per-call
 * state is kept between them.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.domain.StorageStore;
import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StorageRbacPath;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.resource.TranslationKeys;
import com.syncsort.dp.xsb.api.commons.util.UserUtility;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;

public class StorageResourceAssembler {

	@Autowired
	private StorageStore storageStore;
	@Autowired
	private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;
	@Autowired
	private StorageStatisticsResourceAssembler statsResourceAssembler;

	@Autowired
	private Translator translator;
	
	@Autowired
	private StorageNameRepositoryFactory factory;

	/**
	 * Assembles a catalog resource and adds the edit and delete links to it.
	 */
	public StorageCatalogStorageResource toFromCatalogResource(StorageCatalogStorage storage,
			BaseQueryOptions queryOptions) {

		StorageCatalogStorageResource retVal = toCatalogResource(storage, queryOptions);

		addEditDeleteLink(retVal);

		return retVal;
	}

	/**
	 * The links must already be a StorageResourceLinks, as toCatalogResource sets them; the cast
	 * fails for any other links type. Both links use the same URL, the controller base plus "/"
	 * plus the id, encoded, with rel "update" for edit and "delete" for delete.
	 */
	public static void addEditDeleteLink(StorageCatalogStorageResource r) {
		StorageResourceLinks links = (StorageResourceLinks) r.getLinks();
		String url = WebMvcLinkBuilder.linkTo(StorageController.class).slash(r.getId()).toUriComponentsBuilder().build()
				.encode().toUriString();

		Link edit = Link.of(url, "update");
		Link delete = Link.of(url, "delete");

		// add the Edit and Delete links.
		links.setEdit(edit);
		links.setDelete(delete);
	}

	public StorageCatalogStorageResource toCatalogResource(StorageCatalogStorage storage,
			BaseQueryOptions queryOptions) {
		StorageCatalogStorageResource resource = new StorageCatalogStorageResource();
		String siteName = null;
		// Any failure in the site-name lookup is ignored, so siteName stays null and the links
		// below are built without a site name.
		try {
			siteName = storageStore.getSiteName(storage.getSiteId());
		} catch (Exception e) {

		}
		resource.setStorage(storage);
		// A catalog entry with no site id falls back to site 1000 for both values. For example, a
		// null site id and storage id "7" give getStoragePath(1000, "7") and site "1000".
		if (storage.getSiteId() == null) {
			resource.setRbacPath(StorageRbacPath.getStoragePath(new Long(1000).longValue(), storage.getStorageId()));	
			resource.setSite(String.valueOf(1000));
		}else {
			resource.setRbacPath(StorageRbacPath.getStoragePath(
					new Long(storage.getSiteId()).longValue(), storage.getStorageId()));
			resource.setSite(String.valueOf(storage.getSiteId()));
		}

		// A new association repository is created on every call, backed by a fresh name repository
		// from the factory. The profile ids included for the metadata path are resolved to names,
		// and the same ids feed the storage-profile link below.
		ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory
				.createRepository("storage",factory.create());
		String metadataPath = storage.getMetadataPath();
		List<Long> storageProfileIds = storageAssociation.getIncludedStorageProfileIds(metadataPath);

		List<String> storageProfiles = storageAssociation
				.getStorageProfileNames(storageProfileIds);

		resource.setStorageProfiles(storageProfiles);
		
		resource.setMetadataPath(metadataPath);

		StorageResourceLinks links = new StorageResourceLinks();
		links.buildCatalogLinks(storage.getStorageId(),
				storage.getSiteId(), siteName,
				StorageHelper.getCatalogRelatedRequestParams(queryOptions));

		links.buildStorageProfileLink(storageProfileIds);

		resource.setLinks(links);

		return resource;
	}

	public StorageResource toResource(Storage storage, RbacAuthorizer authorizer) {

		StorageResource resource = new StorageResource();

		resource.setName(storage.getName());
		resource.setStorageId(storage.getStorageId());

		// The raw site id is used for the site field here, and Long.valueOf parses it later for
		// the RBAC path. It must therefore be a numeric string, because this path has no 1000
		// fallback.
		String siteId = storage.getSiteId();

		resource.setSite(siteId);
		String siteName = null;
		try {
			siteName = storageStore.getSiteName(storage.getSiteId());
		} catch (Exception e) {

		}
		resource.setType(storage.getStorageType());
		resource.setTypeDisplayName(translator
				.translate(TranslationKeys.storageType(storage.getStorageType())));
		resource.setUser(UserUtility.generateUserHrefObject(
				StorageController.class, storage.getUserId()));

		// The SSH user link is set only when the storage has an SSH user; otherwise sshUser stays
		// null.
		if (storage.hasSshUser()) {
			resource.setSshUser(UserUtility.generateUserHrefObject(
					StorageController.class, storage.getSshUserId()));
		}

		// When the storage has no key holder, sshKeys stays null, and the resource's getSshKeys
		// then returns an empty list.
		if (storage.getSshKeys() != null) {
			resource.setSshKeys(storage.getSshKeys().getKeys());
		}

		String certHref = null;

		if (storage.getCertificateHref() != null) {
			// Always build the cert link from the request link...
			UriComponents uriComponents = WebMvcLinkBuilder.linkTo(StorageController.class).toUriComponentsBuilder()
					.build();

			String portSegment = "";
			// UriComponents reports -1 when the request URI has no explicit port, so the ":port"
			// segment is added only for a positive port.
			if (uriComponents.getPort() > 0)
				portSegment = ":" + uriComponents.getPort();
			try {
				// keep the scheme, host and port of the incoming URI and take
				// only the file portion of the stored certificate link.
				URL orgURL = new URL(storage.getCertificateHref());
				certHref = uriComponents.getScheme() + "://" + uriComponents.getHost() + portSegment + orgURL.getFile();
			} catch (MalformedURLException e) {
				// do nothing, just go with the null certHref
			}
		}
		// A certificate object is set even when certHref is null, that is, when no href is stored
		// or the stored href is not a valid URL.
		resource.setCertificate(new ObjWithHref(certHref));

		resource.setRbacPath(StorageRbacPath.getStoragePath(Long.valueOf(siteId)
				.longValue(), storage.getStorageId()));

		// Add in generic properties
		resource.setHostAddress(storage.getHostAddress());
		resource.setPortNumber(storage.getPortNumber());
		resource.setSslConnection(storage.isSslConnection());
		resource.setVersion(storage.getVersion());

		resource.setInitializeStatus(storage.getInitalizedStatus());
		
		// The display name is translated from getStatus, not from the initialized-status value
		// stored just above.
		resource.setInitializeStatusDisplayName(translator.translate(storage.getStatus()));
		
		resource.setCapacity(getCapacity(storage));
		
		resource.setActiveDirectoryInfo(getActiveDirectoryInfo(storage));

		
		resource.setDemo(storage.isDemo());
		
		resource.setMaxStreams(storage.getMaxStreams());
		
		resource.setIsReady(storage.isReady());

		
		// The statistics are embedded without their own links; the resource's links are built
		// separately below.
		resource.setStatistics(statsResourceAssembler.toStatisticsResourceWithoutLinks(storage));
		
		StorageResourceLinks links = new StorageResourceLinks();
		links.buildLinks(storage, siteName, authorizer, translator);
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Returns null when the storage has no properties map or no "capacity" key; otherwise
	 * json-lib's JSONObject.fromObject converts the stored value into a JSONObject.
	 */
	public JSONObject getCapacity(Storage storage) {
		Map<String, Object> props=storage.getProperties();
		if (props != null && props.containsKey("capacity")) {
			return JSONObject.fromObject(props.get("capacity"));
		}
		
		return null;
	}
	
	/**
	 * Follows the same rule as getCapacity for the "activeDirectoryInfo" property.
	 */
	public JSONObject getActiveDirectoryInfo(Storage storage) {
		Map<String, Object> props=storage.getProperties();
		if (props != null && props.containsKey("activeDirectoryInfo")) {
			return JSONObject.fromObject(props.get("activeDirectoryInfo"));
		}
		
		return null;
	}
}
