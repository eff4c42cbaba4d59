/*
 * Declares server queries that, unlike the other operation groups, take no plugin href; servers
 * are addressed only by their own href. Besides the server itself, callers can fetch its system
 * properties and its remote arrays.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginRemoteArray;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSystemProperties;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SessionedServerOperations {
	List<PluginServer> findAll();
	Optional<PluginServer> findById(String serverHref);
	Optional<PluginSystemProperties> findSystemPropertiesById(String serverHref);
	List<PluginRemoteArray> findRemoteArrays(String serverHref);
}
