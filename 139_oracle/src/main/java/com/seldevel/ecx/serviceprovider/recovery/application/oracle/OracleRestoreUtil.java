/*
 * Builds the RestoreInput sent to the Oracle remote executor, and runs a restore across an ordered
 * list of hosts through an OracleRestorer callback. restore() tries hosts one at a time until
 * every database has succeeded, then restores the remaining hosts together, each with its own node
 * id. The other static helpers turn Database lists and RestoreOutput results into names, failed
 * lists and succeeded id sets for status messages. A set of succeeded ids, keyed by output primary
 * key, is threaded through the sequential attempts.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.Database.DiskIdMap;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.oracle.OracleRemoteExecutor.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.oracle.OracleRemoteExecutor.RestoreInput.Destination;
import com.seldevel.ecx.serviceprovider.recovery.application.oracle.OracleRemoteExecutor.RestoreInput.Disk;
import com.seldevel.ecx.serviceprovider.recovery.application.oracle.OracleRemoteExecutor.RestoreInput.DiskMapping;
import com.seldevel.ecx.serviceprovider.recovery.application.oracle.OracleRemoteExecutor.RestoreOutput;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleRestoreUtil
{
    private final static Logger logger = LoggerFactory.getLogger(OracleRestoreUtil.class);

    public static String getDatabaseNames(Collection<Database> databases)
    {
        List<String> names = new ArrayList<String>();
        for (Database database : databases)
            names.add(database.getName());
        return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
    }

    public static String getDatabaseNewNames(Collection<Database> databases)
    {
        List<String> names = new ArrayList<String>();
        for (Database database : databases)
            names.add(database.getNameOrNewName());
        return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
    }

    /**
     * Adds one source-to-clone DiskMapping per DiskIdMap under the given version key. Both disks
     * take type and vendor from the map, while id, server and share come from its old or new side.
     */
    private static void addDiskMappings(RestoreInput input, String version, List<DiskIdMap> diskIdMaps)
    {
        for (DiskIdMap diskIdMap : diskIdMaps)
        {
            Disk source = new Disk(diskIdMap.getType(), diskIdMap.getVendor(), diskIdMap.getOldId(), diskIdMap.getOldServer(), diskIdMap.getOldSharename());
            Disk clone = new Disk(diskIdMap.getType(), diskIdMap.getVendor(), diskIdMap.getNewId(), diskIdMap.getNewServer(), diskIdMap.getNewSharename());
            input.addDiskmapping(version, new DiskMapping(source, clone));
        }
    }

    /**
     * Builds the first RestoreInput for a host from the job options and the databases. Point in
     * time is passed as a decimal string, or null when the options have none. Backup metadata and
     * disk mappings are keyed by each database's data and log version strings.
     */
    public static RestoreInput getRestoreInput(JobsessionContext jc, HypervisorJobContext vnajc, String restoreType, AppHost host, List<Database> databases)
    {
        Options options = OptionsContext.get(jc);
        String pit = null;
        Long optionsPit = options.getPointInTime();
        if ( optionsPit != null)
            pit = Long.toString( optionsPit );

        RestoreInput input = new RestoreInput();
        input.setType(restoreType);
        input.setDestination(new Destination(host.getInstanceName(), host.getInstanceId()) );
        // RMAN entry creation is set only for the IA type, and the DevOps and overwrite flags only
        // for the clone type. Overwrite is set only when DevOps is off.
        if (RestoreInput.TYPE_IA.equals(restoreType))
            input.setCreateRmanEntries(options.getCreateRmanEntries());
        if (RestoreInput.TYPE_CLONE.equals(restoreType))
        {
            if (options.isDevOps())
                input.setDevOps(Boolean.TRUE);
            else
            {
                input.setDevOps(Boolean.FALSE);
                input.setOverwriteExistingDb(options.isOverwriteDb());
            }
        }
        input.setApplicationOption(Util.objectFromJsonString(options.getApplicationOption()));
        for (Database database : databases)
        {
            // Example: point-in-time data 1700 and log 1800 give version keys "1700" and "1800".
            // When both are equal, data and log entries go under the same key.
            String dataVersion = Long.toString(database.getPointInTimeData());
            String logVersion = Long.toString(database.getPointInTimeLog());
            input.addDatabase(new RestoreInput.Database(database.getName(), database.getId(), database.getNewName(), pit, dataVersion, logVersion, database.getRmanTag()));
            input.addBackupmetadata(dataVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataData()));
            input.addBackupmetadata(logVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataLog()));
            addDiskMappings(input, dataVersion, database.getDiskIdMapData(vnajc, false));
            addDiskMappings(input, logVersion, database.getDiskIdMapLog(vnajc, false));
        }
        return input;
    }

    /**
     * Builds a per-host input that carries over every field of oldInput and sets nodeId as a
     * decimal string. Hosts tried in sequence or in parallel therefore differ only in node id.
     */
    public static RestoreInput getRestoreInput(RestoreInput oldInput, int nodeId)
    {
        RestoreInput input = new RestoreInput();
        input.setType(oldInput.getType());
        input.setDestination(oldInput.getDestination());
        input.setDatabases(oldInput.getDatabases());
        input.setBackupmetadata(oldInput.getBackupmetadata());
        input.setDiskmappings(oldInput.getDiskmappings());
        input.setCreateRmanEntries(oldInput.getCreateRmanEntries());
        input.setDevOps(oldInput.isDevOps());
        input.setApplicationOption(oldInput.getApplicationOption());
        input.setOverwriteExistingDb(oldInput.getOverwriteExistingDb());
        input.setNodeId(String.valueOf(nodeId));
        return input;
    }

    /**
     * True as soon as one database entry is unsuccessful; an empty database list yields false. The
     * output must not be null.
     */
    public static boolean isFailedDatabase(RestoreOutput output)
    {
        for (RestoreOutput.Database database : output.getDatabases())
        {
            if (!database.isSuccess())
                return true;
        }
        return false;
    }

    /**
     * When the output is null or unsuccessful overall, every input database is named as failed;
     * otherwise only the output entries marked unsuccessful are named.
     */
    public static String getFailedDatabaseNames(RestoreInput input, RestoreOutput output)
    {
        List<String> names = new ArrayList<String>();
        if (output == null || !output.isSuccess())
        {
            for (RestoreInput.Database database : input.getDatabases())
                names.add(database.getName());
        }
        else
        {
            for (RestoreOutput.Database database : output.getDatabases())
            {
                if (!database.isSuccess())
                    names.add(database.getName());
            }
        }
        return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
    }

    /**
     * Keeps the input order. A database counts as failed when its getId() is absent from the set,
     * so succeeded ids must use the same values as Database ids.
     */
    public static Collection<Database> getFailedDatabases(List<Database> databases, Set<String> successDbIds)
    {
        List<Database> failedDatabases = new ArrayList<Database>();
        for (Database database : databases)
        {
            if (!successDbIds.contains(database.getId()))
                failedDatabases.add(database);
        }
        return failedDatabases;
    }

    /**
     * Collects the primary keys of successful database entries. A null or overall-unsuccessful
     * output yields an empty list, even if some of its entries are marked successful.
     */
    public static Collection<String> getSuccessDbIds(RestoreOutput output)
    {
        List<String> successDbIds = new ArrayList<String>();
        if (output != null && output.isSuccess())
        {
            for (RestoreOutput.Database database : output.getDatabases())
            {
                if (database.isSuccess())
                    successDbIds.add(database.getPrimaryKey());
            }
        }
        return successDbIds;
    }

    /**
     * Callback through which the restore helpers reach the caller. getLastRestoreError must
     * describe the most recent restore call, because restoreOne reads it right after calling
     * restore.
     */
    public interface OracleRestorer
    {
        RestoreOutput restore(AppHost host, RestoreInput input);
        String getLastRestoreError();
    }

    /**
     * Starts one Restore per remaining host, with node ids counting up from nodeId, and hands them
     * to Util.runAsync. Their outputs do not feed the returned id set, since by then every
     * database has already succeeded on an earlier host.
     */
    private static void restoreAll(OracleRestorer restorer, List<AppHost> hosts, RestoreInput input, int nodeId)
    {
        if (hosts == null || hosts.isEmpty())
            return;
        List<Restore> restores = new ArrayList<Restore>();
        for (AppHost host : hosts)
            restores.add(new Restore(restorer, host, getRestoreInput(input, nodeId++)));
        Util.runAsync(restores);
    }

    /**
     * Tries the first host, adds its succeeded ids to the shared set, and then chooses how to go
     * on. The result is the same set object, which grows over the recursion; it stops early once
     * the host list is exhausted.
     */
    private static Set<String> restoreOne(OracleRestorer restorer, List<AppHost> hosts, RestoreInput input, Set<String> successDbIds, int nodeId)
    {
        if (hosts == null || hosts.isEmpty())
            return successDbIds;
        
        AppHost host = hosts.get(0);
        List<AppHost> remainingHosts = null;

        if (hosts.size() > 1)
            remainingHosts = hosts.subList(1, hosts.size());

        RestoreOutput output = restorer.restore(host, getRestoreInput(input, nodeId));
        
        successDbIds.addAll(getSuccessDbIds(output));
        // Example with sorted hosts a, b, c: if a restores all databases, b and c run together as
        // nodes 2 and 3. If a, as node 1, gives null output and a "Could not establish a session"
        // error, b is retried as node 1. Any other shortfall moves on to b as node 2.
        if (successDbIds.size() == input.getDatabases().size())
            restoreAll(restorer, remainingHosts, input, nodeId+1);
        else if ((1 == nodeId) && (null == output) && (null != restorer.getLastRestoreError()) && (restorer.getLastRestoreError().contains("Could not establish a session"))) // if the first Oracle host can't be reached, switch to the next one
        {
            String warnMsg = String.format("Could not restore DB to first Oracle host=(%s) because it was not reachable. Reset first host to next host.",
            		   ((null !=host) && (null !=host.getName())) ? host.getName() : "");
        	logger.warn(warnMsg);
        	successDbIds.addAll(restoreOne(restorer, remainingHosts, input, successDbIds, nodeId));
        }
        else
            successDbIds.addAll(restoreOne(restorer, remainingHosts, input, successDbIds, nodeId+1));

        return successDbIds;
    }

    /**
     * Entry point: starts at node 1 with an empty set and returns the ids of the databases that
     * succeeded during the sequential attempts.
     */
    public static Set<String> restore(OracleRestorer restorer, List<AppHost> hosts, RestoreInput input)
    {
        return restoreOne(restorer, hosts, input, new HashSet<String>(), 1);
    }

    /**
     * Runnable wrapper for one host's restore; its output is only available after run() has
     * finished.
     */
    public static class Restore implements Runnable
    {
        private OracleRestorer restorer;
        private AppHost host;
        private RestoreInput input;
        private RestoreOutput output;

        public Restore(OracleRestorer restorer, AppHost host, RestoreInput input)
        {
            this.restorer = restorer;
            this.host = host;
            this.input = input;
        }

        @Override
        public void run()
        {
            output = restorer.restore(host, input);
        }

        public RestoreOutput getOutput()
        {
            return output;
        }
    }

    /**
     * Orders hosts by name; a host with a null name makes compare throw NullPointerException.
     */
    public static class AppHostComparator implements Comparator<AppHost>
    {
        @Override
        public int compare(AppHost host1, AppHost host2)
        {
            return host1.getName().compareTo(host2.getName());
        }
    }

    // Sort a list of AppHost instances by comparing the host names.
    public static List<AppHost> sortHosts(List<AppHost> hosts)
    {
        // Sorting a copy leaves the caller's list unchanged, and since Collections.sort is stable,
        // hosts with equal names keep their input order.
        List<AppHost> sorted = new ArrayList<AppHost>(hosts);
        Collections.sort(sorted, new AppHostComparator());
        return sorted;
    }
}
