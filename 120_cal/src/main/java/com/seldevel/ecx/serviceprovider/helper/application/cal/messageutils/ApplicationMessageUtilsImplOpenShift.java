/*
 * Logs an OpenShift cataloging summary and provides two static counters that classify cataloged
 * databases by subtype. The Kubernetes writer also uses these counters. The summary reports
 * instance, folder, label and storage class counts, then the PVC and resource counts from the
 * counters, then the server name. Subtype comparisons are case-sensitive, so a value such as "PVC"
 * falls into neither count.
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

public class ApplicationMessageUtilsImplOpenShift implements ApplicationMessageUtils {

    /**
     * The logger is created for the interface class, so entries from this writer appear under the
     * interface's logger name.
     */
    private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtils.class);

    @Override
    public void discoverCatalogMessage(AppServer appServer, Collection<InstanceInfo> instancesToCatalog,
            Collection<DatabaseGroupInfo> dbgroupsToCatalog, Collection<DatabaseInfo> databasesToCatalog,
            Collection<DatabaseFolderInfo> databaseFolderInfoToCatalog,
            Collection<DatabaseLabelInfo> databaseLabelInfoToCatalog, Collection<StorageClass> storageClassesToCatalog,
            Collection<VolumeInfo> volumesToCatalog, List<DisksInfo> disksToCatalog) {

        // The argument order here must match the CATALOGED_DATABASE_SERVER_OPENSHIFT template.
        // Database groups, volumes and disks are never read.
        LogUtil.jobLog(
                logger, LogUtil.LogType.INFO, null, LogMessages.CATALOGED_DATABASE_SERVER_OPENSHIFT.toString(),
                instancesToCatalog.size(), databaseFolderInfoToCatalog.size(), databaseLabelInfoToCatalog.size(),
                storageClassesToCatalog.size(), getNumberOfPvcs(databasesToCatalog),
                getNumberOfResources(databasesToCatalog), appServer.getName());

    }

    /**
     * Counts a database as a PVC when its subtype is null or exactly "pvc". Because a null subtype
     * counts here, untyped entries are treated as PVCs. For example, subtypes null, "pvc" and
     * "namespace_resource" give 2.
     */
    public static long getNumberOfPvcs(Collection<DatabaseInfo> databasesToCatalog) {
        return databasesToCatalog.stream()
                .filter(db -> db.getSubType() == null || db.getSubType().equals("pvc")).count();
    }

    /**
     * The null filter has to run first, because the second filter calls equals on the subtype.
     * Only the exact values "cluster_resource" and "namespace_resource" are counted. For example,
     * subtypes null, "cluster_resource" and "namespace_resource" give 2, and no database is
     * counted by both this method and getNumberOfPvcs.
     */
    public static long getNumberOfResources(Collection<DatabaseInfo> databasesToCatalog) {
        return databasesToCatalog.stream()
                .filter(db -> db.getSubType() != null)
                .filter(db -> db.getSubType().equals("cluster_resource")
                 || db.getSubType().equals("namespace_resource"))
                .count();
    }
}
