/*
 * Contract of a plugin whose operations run through sessions. It exposes identity and description
 * accessors, a name translator, and one operations object per kind of storage resource. It also
 * exposes the task operations plus a TaskManager for following asynchronous tasks.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.PluginNameTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedConsistencyGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedHostGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedHostOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedLunOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedNetworkOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedPoolOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedServerOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedSnapshotOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedStorageOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedTaskOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedVolumeOperations;

public interface SessionedPlugin {

    PluginInformation findInfo();

    long getId();

    String getType();

    String getHref();

    boolean acceptsType(String typeId);

    PluginNameTranslator nameTranslator();

    /**
     * Each accessor from here to hostGroup returns its own operations type for one resource kind,
     * such as storage, volume, LUN or snapshot.
     */
    SessionedStorageOperations storage();

    SessionedServerOperations server();

    SessionedVolumeOperations volume();

    SessionedConsistencyGroupOperations consistencyGroup();

    SessionedLunOperations lun();

    SessionedHostOperations host();

    SessionedNetworkOperations network();

    SessionedSnapshotOperations snapshot();

    SessionedPoolOperations pool();

    SessionedHostGroupOperations hostGroup();

    /**
     * Returns the same operations type that SessionedTaskManager, TaskFuture and
     * TaskProgressTracker use to poll tasks via findById.
     */
    SessionedTaskOperations task();

    /**
     * A TaskManager turns a PluginTaskReceipt into a result Future or a progress tracker;
     * SessionedTaskManager is one implementation of it.
     */
    TaskManager taskManager();

}
