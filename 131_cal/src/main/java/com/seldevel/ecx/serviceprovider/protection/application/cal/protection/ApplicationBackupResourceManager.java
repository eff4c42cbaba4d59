/*
 * Registers and checks a protection job's databases against the active-resource tracking inherited
 * from BackupResourceManager. Every public method takes its databases from both the source's
 * instances and its database groups through dbFromSource. addAllActiveDbs and anyDbsAlreadyActive
 * are synchronized on the manager.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.syncsort.dp.xsb.serviceprovider.protection.common.BackupResourceManager;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class ApplicationBackupResourceManager extends BackupResourceManager {

    /**
     * Each database yields one ActiveResource tagged with jobName, and collecting into a Set
     * merges equal results.
     */
    public synchronized Set<ActiveResource> addAllActiveDbs(SourceObjects source, String jobName) {
        return dbFromSource(source)
                .map(db -> addActiveResource(db, jobName))
                .collect(Collectors.toSet());
    }

    /**
     * Instance databases come first, then group databases, so a database reachable both ways
     * appears twice. A stream can be consumed only once, so each caller builds a fresh one.
     */
    private Stream<SourceDatabaseInfo> dbFromSource(SourceObjects source) {
        Stream<SourceDatabaseInfo> instanceDbIds = source.getInstances().stream()
                .map(SourceInstanceInfo::getSourceDatabases)
                .flatMap(Collection::stream);

        Stream<SourceDatabaseInfo> groupDbIds = source.getDatabaseGroups().stream()
                .map(SourceDbGroupInfo::getSourceDatabases)
                .flatMap(Collection::stream);

        return Stream.concat(instanceDbIds, groupDbIds);
    }

    public synchronized boolean anyDbsAlreadyActive(SourceObjects source) {
        return anyResourcesAlreadyActive(findDbs(source));
    }

    /**
     * Collects into a List, which keeps duplicates and stream order.
     */
    private List<SourceDatabaseInfo> findDbs(SourceObjects source) {
        return dbFromSource(source)
                .collect(Collectors.toList());
    }

    public OverlappingResources findActiveDbsNeededBySource(SourceObjects source, String jobName) {
        return findOverlappingResources(findDbs(source), jobName);
    }

}
