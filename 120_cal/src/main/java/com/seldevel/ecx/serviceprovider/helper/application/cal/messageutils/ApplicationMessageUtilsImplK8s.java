/*
 * Logs a Kubernetes cataloging summary. It reuses the PVC and resource counters from the OpenShift
 * writer, so both platforms classify cataloged databases by subtype in the same way. The only
 * difference is the message key. Database groups, volumes and disks are never read.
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

public class ApplicationMessageUtilsImplK8s implements ApplicationMessageUtils {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplK8s.class);

    @Override
    public void discoverCatalogMessage(AppServer appServer, Collection<InstanceInfo> instancesToCatalog,
            Collection<DatabaseGroupInfo> dbgroupsToCatalog, Collection<DatabaseInfo> databasesToCatalog,
            Collection<DatabaseFolderInfo> databaseFolderInfoToCatalog,
            Collection<DatabaseLabelInfo> databaseLabelInfoToCatalog, Collection<StorageClass> storageClassesToCatalog,
            Collection<VolumeInfo> volumesToCatalog, List<DisksInfo> disksToCatalog) {
        // The arguments are ordered as follows: instances, folders, labels, storage classes, PVC
        // count, resource count, then the server name. For example, databases with subtypes null,
        // "pvc" and "cluster_resource" give 2 PVCs and 1 resource. Changing how subtypes are
        // counted in the OpenShift helpers also changes this message.
        LogUtil.jobLog(
                logger, LogUtil.LogType.INFO, null, LogMessages.CATALOGED_DATABASE_SERVER_K8S.toString(),
                instancesToCatalog.size(), databaseFolderInfoToCatalog.size(), databaseLabelInfoToCatalog.size(), 
                storageClassesToCatalog.size(), ApplicationMessageUtilsImplOpenShift.getNumberOfPvcs(databasesToCatalog),
                ApplicationMessageUtilsImplOpenShift.getNumberOfResources(databasesToCatalog), appServer.getName());

    }
}
