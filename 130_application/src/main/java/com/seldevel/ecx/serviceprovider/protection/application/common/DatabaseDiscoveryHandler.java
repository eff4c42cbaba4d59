/*
 * Contract for discovering databases and volumes to protect for a task. discoverDatabases receives
 * databases grouped by application server and volume sets keyed by string.
 * getDatabasesToProtectAfterDiscovery exposes the resulting server-to-database map. A status
 * updater and the set of vendors supported for copy are supplied through setters, and
 * getDatabaseGroups takes a discovery result and an application info record from the SQL discovery
 * handler.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.sql.SqlDatabaseDiscoverHandler;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.Map;
import java.util.Set;

public interface DatabaseDiscoveryHandler {

    void discoverDatabases(final Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
                           final Map<String,Set<Volumes.Volume>> volumesToProtect, TaskContext taskContext);

    void getDatabaseGroups(DiscoverResult dr, SqlDatabaseDiscoverHandler.ApplicationInfo appInfo);

	Map<ApplicationServerInfo, Set<DatabaseInfo>> getDatabasesToProtectAfterDiscovery();

    void setStatusUpdater(TaskStatusUpdater statusUpdater);

    void setSupportedVendorsForCopy(Set<String> strings);
}
