/*
 * Declares host operations scoped by Session and storage id: listing, lookup by id, creation, and
 * LUN mapping on a single host. It parallels HostGroupOperations, sharing PluginMapLunRequest for
 * mapping but using a host-specific unmap request.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginHostCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface HostOperations {

	List<PluginHost> findAll(Session session, String storageId);
	
	Optional<PluginHost> findById(Session session, String storageId, String hostId);
	
	PluginHost create(Session session, String storageId, PluginHostCreationRequest request);
	
	PluginHostLun mapLun(Session session, String storageId, String hostId, PluginMapLunRequest request);
	
	/**
	 * Lists the PluginHostLun entries of one host. HostGroupOperations offers no such per-group
	 * listing.
	 */
	List<PluginHostLun> findAllLuns(Session session, String storageId, String hostId);
	
	void unmapLun(Session session, String storageId, String hostId, PluginUnmapLunFromHostRequest request);	
	
}
