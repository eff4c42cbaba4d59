/*
 * Turns provider storage objects into StorageResource instances on two paths. The regular path
 * (both toResource overloads with a client or storage plus id) sets site info and builds self, up
 * and site links through StorageResourceLinks.buildLinks. The catalog path (toCatalogResource)
 * builds catalog links and adds an rbac path made from the EMCVNXRbac base path. The id-lookup
 * overload fetches the storage from the provider first and throws a not-found exception when the
 * result is null.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresource;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXStorageResourceNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageResourceAssembler extends EMCVNXBaseResourceAssembler
{
	@Autowired
	private EMCVNXRbac rbac;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private EMCVNXUtils emcvnxUtils;
	
	/**
	 * Build regular storage resource
	 */
	public StorageResource toResource(EMCVNXClient emcvnxClient, EMCVNXStorageResource storage, String emcvnxId)
	{
		StorageResource resource = new StorageResource();
		resource.setEmcvnxId(emcvnxId);
		// buildLinks below is given the site name read back from the resource, so site info is
		// filled in first.
		setSiteInfo(emcvnxId, resource, storage);
		resource.setStorage(storage);
		
		StorageResourceLinks links = new StorageResourceLinks(emcvnxId);
		// The site id is read through resource.getStorage(), so setStorage must run before this
		// line.
		links.buildLinks(emcvnxId, storage.getPrimaryKey(), resource.getStorage().getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		
		return resource;
	}
	
	/**
	 * Build storage resource with the given links and its rbac path
	 */
	public StorageResource toResource(String emcvnxId, EMCVNXStorageResource storage, StorageResourceLinks links)
	{
		StorageResource resource = new StorageResource();
		resource.setStorage(storage);		
		resource.setEmcvnxId(emcvnxId);
		// Only this overload sets an rbac path; the regular overloads leave it null.
		resource.setRbacPath(getRbacPath(emcvnxId, storage.getPrimaryKey()));
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * Build storage resource by looking up the storage with the given id
	 */
	public StorageResource toResource(EMCVNXClient emcvnxClient, String storageId, String emcvnxId)
	{
		EMCVNXStorageResource storage = emcvnxUtils.getImplEmcvnxProvider().getStorageResource(emcvnxClient, storageId);
		// A null lookup result becomes EMCVNXStorageResourceNotFoundException carrying the
		// requested id, so callers never get a resource wrapping null.
		if (storage == null) {
			throw new EMCVNXStorageResourceNotFoundException(storageId);
		}
		// Hands off to the two-argument overload, which builds the same resource as the first
		// overload.
		return toResource(storage, emcvnxId);
	}
	
	/**
	 * Build regular storage resource with site info and without rbac path
	 */
	public StorageResource toResource(EMCVNXStorageResource storage, String emcvnxId)
	{
		StorageResource resource = new StorageResource();
		resource.setEmcvnxId(emcvnxId);
		setSiteInfo(emcvnxId, resource, storage);
		resource.setStorage(storage);
		StorageResourceLinks links = new StorageResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, storage.getPrimaryKey(), resource.getStorage().getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * requestParams is added as a path segment to every catalog link before the shared links-based
	 * overload attaches the links and rbac path.
	 */
	public StorageResource toCatalogResource(String emcvnxId, EMCVNXStorageResource storage, String requestParams)
	{
		StorageResourceLinks links = new StorageResourceLinks(emcvnxId);
		links.buildCatalogLinks(emcvnxId, storage.getPrimaryKey(), requestParams);
		
		return toResource(emcvnxId, storage, links);
	}
	
	/**
	 * Appends one segment to the emcvnx base path, e.g. base "/a/b" and storage "17" give
	 * "/a/b/emcvnxstorage:17".
	 */
	public String getRbacPath(String emcvnxId, String storageId)
	{
		String rbacPath = rbac.getRbacPath(emcvnxId); 
		return rbacPath + "/emcvnxstorage:" + storageId;
	}
}
