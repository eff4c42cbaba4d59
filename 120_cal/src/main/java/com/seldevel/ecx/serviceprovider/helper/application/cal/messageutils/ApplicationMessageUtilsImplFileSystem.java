/*
 * Logs a filesystem cataloging summary that reports only two values: the number of cataloged
 * databases and the server name. It uses the shared job logging helper at INFO level and reads
 * only databasesToCatalog and appServer. The other collections are accepted to satisfy the
 * interface, are never read, and may therefore hold anything. The factory returns this writer for
 * the "file" type.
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

public class ApplicationMessageUtilsImplFileSystem implements ApplicationMessageUtils {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplFileSystem.class);

    @Override
    public void discoverCatalogMessage(AppServer appServer, Collection<InstanceInfo> instancesToCatalog,
            Collection<DatabaseGroupInfo> dbgroupsToCatalog, Collection<DatabaseInfo> databasesToCatalog,
            Collection<DatabaseFolderInfo> databaseFolderInfoToCatalog,
            Collection<DatabaseLabelInfo> databaseLabelInfoToCatalog, Collection<StorageClass> storageClassesToCatalog,
            Collection<VolumeInfo> volumesToCatalog, List<DisksInfo> disksToCatalog) {
        // The count comes first and the server name second, and the
        // CATALOGED_DATABASE_SERVER_FILESYSTEM template must expect them in that order. For
        // example, 3 databases cataloged on a server named srv1 pass (3, "srv1").
        LogUtil.jobLog(
                logger, LogUtil.LogType.INFO, null, LogMessages.CATALOGED_DATABASE_SERVER_FILESYSTEM.toString(),
                databasesToCatalog.size(), appServer.getName());
        
    }
}
