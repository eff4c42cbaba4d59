/*
 * Declares the session-aware host calls on a plugin: listing, lookup by href, creation, and LUN
 * mapping for one host. It mirrors the host group calls but adds per-host LUN listing and returns
 * the mapped LUN as a PluginHostLun.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginHostCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostRequest;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SessionedHostOperations {
	List<PluginHost> findAll(String pluginHref);
	/**
	 * Lookup returns the imported utility Optional, so absence is expressed through that type
	 * rather than java.util.Optional.
	 */
	Optional<PluginHost> findById(String pluginHref, String hostHref);

	PluginHost create(String pluginHref, PluginHostCreationRequest request);

	PluginHostLun mapLun(String pluginHref, String hostHref, PluginMapLunRequest request);
	List<PluginHostLun> findAllLuns(String pluginHref, String hostHref);

	void unmapLun(String pluginHref, String hostHref, PluginUnmapLunFromHostRequest lunHref);
}
