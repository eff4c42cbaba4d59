/*
 * Declares LUN operations scoped by Session and storage id: listing, lookup by id returning the
 * commons Optional, and an online call on a single LUN.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServerLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface LunOperations {

	List<PluginServerLun> findAll(Session session, String storageId);
	
	Optional<PluginServerLun> findById(Session session, String storageId, String lunId);
	
	void online(Session session, String storageId, String lunId);
	
}
