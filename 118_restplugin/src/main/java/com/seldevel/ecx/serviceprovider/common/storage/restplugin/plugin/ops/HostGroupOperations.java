/*
 * Declares host group operations scoped by Session and storage id: listing all groups, and mapping
 * or unmapping a LUN on one group by id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroupLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;

import java.util.List;

public interface HostGroupOperations {

	List<PluginHostGroup> findAll(Session session, String storageId);
	
	/**
	 * Mapping returns the resulting PluginHostGroupLun, while unmapping returns nothing, so its
	 * outcome is not reported through a return value.
	 */
	PluginHostGroupLun mapLun(Session session, String storageId, String hostGroupId, PluginMapLunRequest request);
	
	void unmapLun(Session session, String storageId, String hostGroupId, PluginUnmapLunFromHostGroupRequest request);	
	
}
