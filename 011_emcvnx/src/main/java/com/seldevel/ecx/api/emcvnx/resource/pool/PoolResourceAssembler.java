/*
 * Turns storage pools into PoolResource objects with the EMCVNX id, site information and links
 * filled in. A pool can be passed in directly or looked up by id through the provider.
 */
package com.seldevel.ecx.api.emcvnx.resource.pool;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXPoolNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class PoolResourceAssembler extends EMCVNXBaseResourceAssembler{

	@Autowired
	private EMCVNXUtils emcvnxUtils;

	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * Builds the resource from a pool that has already been fetched, as the collection assembler
	 * does for each pool in its list.
	 */
	public PoolResource toResource(EMCVNXClient client, EMCVNXPool pool, String emcvnxId) {
		PoolResource resource = new PoolResource();
		resource.setEmcvnxId(emcvnxId);
		// This must run before buildLinks below, because buildLinks reads the site name back from
		// the resource.
		setSiteInfo(emcvnxId, resource, pool);
		resource.setPool(pool);

		PoolResourceLinks links = new PoolResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, pool.getPrimaryKey(), resource.getPool().getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}

	public PoolResource toResource(EMCVNXClient client, String poolId, String emcvnxId) {

		EMCVNXPool  pool= emcvnxUtils.getImplEmcvnxProvider().getPool(client, poolId);
		// A null from the provider becomes the not-found exception, so callers always get either a
		// resource or an exception.
		if (pool == null) {
			throw new EMCVNXPoolNotFoundException(poolId);
		}
		return toResource(pool, emcvnxId);
	}

	public PoolResource toResource(EMCVNXPool pool, String emcvnxId) {
		PoolResource resource = new PoolResource();
		resource.setEmcvnxId(emcvnxId);
		setSiteInfo(emcvnxId, resource, pool);
		resource.setPool(pool);

		PoolResourceLinks links = new PoolResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, pool.getPrimaryKey(), resource.getPool().getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
