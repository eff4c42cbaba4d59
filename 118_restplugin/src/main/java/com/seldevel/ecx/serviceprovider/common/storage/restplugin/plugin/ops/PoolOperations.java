/*
 * Declares read-only pool queries for one storage under a Session: list all pools, or look one up
 * by id wrapped in the commons Optional.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginPool;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface PoolOperations {

	List<PluginPool> findAll(Session session, String storageId);
	
	Optional<PluginPool> findById(Session session, String storageId, String poolId);
	
}
