/*
 * Declares server queries that take no storage id, unlike the other operation interfaces, and are
 * keyed by server id within a Session.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginRemoteArray;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSystemProperties;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface ServerOperations {

	List<PluginServer> findAll(Session session);
	
	Optional<PluginServer> findById(Session session, String serverId);
	
	/**
	 * System properties and remote arrays are fetched per server id; the first comes back as the
	 * commons Optional and the second as a list.
	 */
	Optional<PluginSystemProperties> findSystemPropertiesById(Session session, String serverId);
	
	List<PluginRemoteArray> findRemoteArrays(Session session, String serverId);
	
}
