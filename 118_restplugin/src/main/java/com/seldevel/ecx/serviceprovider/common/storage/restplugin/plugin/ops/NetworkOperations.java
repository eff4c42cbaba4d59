/*
 * Declares read-only network queries for one storage under a Session: list all networks, or look
 * one up by id wrapped in the commons Optional.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginNetwork;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface NetworkOperations {

	List<PluginNetwork> findAll(Session session, String storageId);
	
	Optional<PluginNetwork> findById(Session session, String storageId, String networkId);
	
}
