/*
 * Logs the default cataloging summary, which is used for the "generic" type and for any type the
 * factory does not recognise. It reports the sizes of most of the collections together with the
 * server name, in one INFO job log entry. Storage classes are the only collection that is not
 * reported.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.messageutils;

import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ApplicationMessageUtilsImplGeneric implements ApplicationMessageUtils {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplGeneric.class);

    @Override
    public void discoverCatalogMessage(AppServer appServer, Collection<InstanceInfo> instancesToCatalog,
            Collection<DatabaseGroupInfo> dbgroupsToCatalog, Collection<DatabaseInfo> databasesToCatalog,
            Collection<DatabaseFolderInfo> databaseFolderInfoToCatalog,
            Collection<DatabaseLabelInfo> databaseLabelInfoToCatalog, Collection<StorageClass> storageClassesToCatalog,
            Collection<VolumeInfo> volumesToCatalog, List<DisksInfo> disksToCatalog) {
        // The arguments are ordered as follows: instances, database groups, databases, folders,
        // volumes, disks, then the server name, then labels. The label count comes after the name,
        // so the CATALOGED_DATABASE_SERVER template placeholders must follow this exact order.
        // Every reported collection must be non-null, because size() is called on each one.
        LogUtil.jobLog(
                logger, LogUtil.LogType.INFO, null, LogMessages.CATALOGED_DATABASE_SERVER.toString(),
                instancesToCatalog.size(), dbgroupsToCatalog.size(), databasesToCatalog.size(),
                databaseFolderInfoToCatalog.size(), volumesToCatalog.size(), disksToCatalog.size(),
                appServer.getName(), databaseLabelInfoToCatalog.size());

    }
}
