/*
 * Declares session-aware LUN calls on a plugin: list all, look up one by href, and bring one
 * online, the last returning nothing.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServerLun;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SessionedLunOperations {
	List<PluginServerLun> findAll(String pluginHref);
	Optional<PluginServerLun> findById(String pluginHref, String lunHref);

	void online(String pluginHref, String lunHref);
}
