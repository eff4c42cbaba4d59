/*
 * Defines the contract for writing a single summary log entry after discovered application objects
 * are cataloged. The factory picks one implementation per application type, and each one receives
 * the same set of cataloged collections. Each implementation decides which counts to report and in
 * what order they reach its message template.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.messageutils;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;

import java.util.Collection;
import java.util.List;

public interface ApplicationMessageUtils {

    /**
     * Implementations call size() or stream over the collections they report, so those collections
     * and appServer must be non-null. A collection that an implementation does not report may go
     * unused.
     */
    void discoverCatalogMessage(AppServer appServer, Collection<InstanceInfo> instancesToCatalog,
            Collection<DatabaseGroupInfo> dbgroupsToCatalog, Collection<DatabaseInfo> databasesToCatalog,
            Collection<DatabaseFolderInfo> databaseFolderInfoToCatalog,
            Collection<DatabaseLabelInfo> databaseLabelInfoToCatalog, Collection<StorageClass> storageClassesToCatalog,
            Collection<VolumeInfo> volumesToCatalog, List<DisksInfo> disksToCatalog);

}
