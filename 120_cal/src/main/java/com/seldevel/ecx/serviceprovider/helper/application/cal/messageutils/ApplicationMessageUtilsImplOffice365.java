/*
 * Logs an Office 365 cataloging summary. It reports the instance count, the number of distinct
 * users, the database count and the server name. Users are derived from the folder collection
 * rather than taken from a dedicated input. Groups, labels, storage classes, volumes and disks are
 * never read.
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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ApplicationMessageUtilsImplOffice365 implements ApplicationMessageUtils {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplOffice365.class);

    @Override
    public void discoverCatalogMessage(AppServer appServer, Collection<InstanceInfo> instancesToCatalog,
            Collection<DatabaseGroupInfo> dbgroupsToCatalog, Collection<DatabaseInfo> databasesToCatalog,
            Collection<DatabaseFolderInfo> databaseFolderInfoToCatalog,
            Collection<DatabaseLabelInfo> databaseLabelInfoToCatalog, Collection<StorageClass> storageClassesToCatalog,
            Collection<VolumeInfo> volumesToCatalog, List<DisksInfo> disksToCatalog) {

        // A folder is a user when its subtype matches "user" ignoring case, and a null subtype is
        // skipped rather than dereferenced. Names are collected into a set, so duplicates count
        // once. For example, folders (a,"User"), (a,"user") and (b,null) give the set {a}, which
        // is 1 user. Because a HashSet keeps null, any number of null-named user folders add
        // exactly 1.
        int usersCount = databaseFolderInfoToCatalog.stream()
                .filter(folder -> folder.getSubType() == null ? false : folder.getSubType().equalsIgnoreCase("user"))
                .map(folder -> folder.getName()).collect(Collectors.toSet()).size();

        // The arguments are ordered as follows: instances, users, databases, then the server name.
        LogUtil.jobLog(
                logger, LogUtil.LogType.INFO, null, LogMessages.CATALOGED_DATABASE_SERVER_OFFICE365.toString(),
                instancesToCatalog.size(), usersCount, databasesToCatalog.size(), appServer.getName());

    }
}
