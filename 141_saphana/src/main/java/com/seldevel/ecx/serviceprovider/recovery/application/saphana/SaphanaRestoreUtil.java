/*
 * Builds the input objects sent to application hosts for restore, pre-rescan shutdown, connection
 * check and post-rescan start, and runs those calls over a list of hosts. The builders that take a
 * job context read the job options, the host's port and the guest credentials. The credentials are
 * fetched through CommonsFactory, parsed from JSON, and the password is encrypted before it is
 * stored. The overloads that take an old input and a node id make a per-host copy. restore tries
 * hosts one after another until every database has succeeded, then runs the remaining hosts in
 * parallel; shutdown, verifyConnection and startApp call only the first host. The result helpers
 * compare restore outputs with inputs to find and name failed databases.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SaphanaRestoreUtil {

    /**
     * Collects each database's getName in iteration order and joins them with
     * Util.createCommaSeperatedList; an empty collection passes an empty array.
     */
    public static String getDatabaseNames(Collection<Database> databases) {
        List<String> names = new ArrayList<String>();
        for (Database database : databases) {
            names.add(database.getName());
        }
        return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
    }

    /**
     * Same as getDatabaseNames but lists each database under the value getNameOrNewName returns,
     * so a database given a new name appears under that value.
     */
    public static String getDatabaseNewNames(Collection<Database> databases) {
        List<String> names = new ArrayList<String>();
        for (Database database : databases) {
            names.add(database.getNameOrNewName());
        }
        return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
    }

    /**
     * Turns each disk id pair into a source disk with the old id and a clone disk with the new id,
     * both keeping the pair's type and vendor, and files the mapping under the given version key.
     * An empty list adds nothing.
     */
    private static void addDiskMappings(SaphanaRemoteExecutor.RestoreInput input, String version,
            List<Database.DiskIdMap> diskIdMaps) {
        for (Database.DiskIdMap diskIdMap : diskIdMaps) {
            SaphanaRemoteExecutor.RestoreInput.Disk source = new SaphanaRemoteExecutor.RestoreInput.Disk(
                    diskIdMap.getType(), diskIdMap.getVendor(), diskIdMap.getOldId());
            SaphanaRemoteExecutor.RestoreInput.Disk clone = new SaphanaRemoteExecutor.RestoreInput.Disk(
                    diskIdMap.getType(), diskIdMap.getVendor(), diskIdMap.getNewId());
            input.addDiskmapping(version, new SaphanaRemoteExecutor.RestoreInput.DiskMapping(source, clone));
        }
    }

    /**
     * Builds the full restore request for one restore type from the job options, the target host
     * and the databases. Credentials are fetched only for a clone that is not devOps. Any error
     * while parsing them or encrypting the password is printed, and the input is returned without
     * user and password. Errors thrown by getAppCredentials itself are not caught here.
     */
    public static SaphanaRemoteExecutor.RestoreInput getRestoreInput(JobsessionContext jc, HypervisorJobContext vnajc,
            String restoreType, AppHost host, List<Database> databases, CommonsFactory commonsFactory) {
        Options options = OptionsContext.get(jc);

        // Point in time stays null when the options carry none, and that null is passed into every
        // database entry below.
        String pit = null;
        Long optionsPit = options.getPointInTime();
        if (optionsPit != null) {
            pit = Long.toString(optionsPit);
        }

        SaphanaRemoteExecutor.RestoreInput input = new SaphanaRemoteExecutor.RestoreInput();
        input.setType(restoreType);
        // Derived from the app server port by integer division, e.g. 30215 gives (30215 - 30015) /
        // 100 = 2, and 30015 gives 0. The raw port is kept separately as APPSERVERPORT.
        input.setPort(((host.getAppServer().getPortNumber() - 30015) / 100) + "");
        input.setAPPSERVERPORT(host.getAppServer().getPortNumber() + "");

        input.setDestination(new SaphanaRemoteExecutor.RestoreInput.Destination(host.getInstanceName(),
                host.getInstanceId()));

        // Rman entry creation is set only for the IA type; other types keep the input's default.
        if (SaphanaRemoteExecutor.RestoreInput.TYPE_IA.equals(restoreType)) {
            input.setCreateRmanEntries(options.getCreateRmanEntries());
        }

        if (SaphanaRemoteExecutor.RestoreInput.TYPE_CLONE.equals(restoreType)) {
            // A devOps clone sets only the flag; overwrite and credentials are filled only in the
            // other branch.
            if (options.isDevOps()) {
                input.setDevOps(true);

            } else {
                input.setDevOps(false);
                input.setOverwriteExistingDb(options.isOverwriteDb());
                Map<String, String> creds = getAppCredentials(host, vnajc, commonsFactory);
                if (creds != null) {
                    // GUESTDBCREDS holds a JSON array of credentials, which getCreds maps to a
                    // list.
                    String creddetails = creds.get("GUESTDBCREDS");
                    try {
                        List<AppServer.AppCredsWithEncryptedPasswd> appCredentials = getCreds(creddetails);
                        if (appCredentials != null) {
                            // Each entry overwrites USER and PWD, so with several entries the
                            // values of the last one stay in the input.
                            for (AppServer.AppCredsWithEncryptedPasswd appCred : appCredentials) {
                                new CredentialWithHRef();
                                input.setPWD(encryptPwd(appCred.getPassword()));
                                input.setUSER(appCred.getUsername());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // The application option text is parsed from JSON with Util.objectFromJsonString before it
        // is attached.
        input.setApplicationOption(Util.objectFromJsonString(options.getApplicationOption()));

        // For each database, the data and log points in time become string version keys, e.g. 5
        // becomes "5". Backup metadata and disk mappings for data and for log are filed under
        // those keys together with the database id.
        for (Database database : databases) {
            String dataVersion = Long.toString(database.getPointInTimeData());
            String logVersion = Long.toString(database.getPointInTimeLog());
            input.addDatabase(new SaphanaRemoteExecutor.RestoreInput.Database(database.getName(), database.getId(),
                    database.getNewName(), pit, dataVersion, logVersion, database.getRmanTag()));
            input.addBackupmetadata(dataVersion, database.getId(),
                    Util.objectFromJsonString(database.getBackupMetadataData()));
            input.addBackupmetadata(logVersion, database.getId(),
                    Util.objectFromJsonString(database.getBackupMetadataLog()));
            addDiskMappings(input, dataVersion, database.getDiskIdMapData(vnajc, false));
            addDiskMappings(input, logVersion, database.getDiskIdMapLog(vnajc, false));
        }

        return input;
    }

    /**
     * Builds the pre-rescan input: the derived port number, the raw server port and, when the node
     * info holds parsable GUESTDBCREDS, the user and encrypted password of the last credential
     * entry.
     */
    public static SaphanaRemoteExecutor.RescanPreInput getRescanPreInput(JobsessionContext jc,
            HypervisorJobContext vnajc, String restoreType, AppHost host, List<Database> databases,
            CommonsFactory commonsFactory) {
        SaphanaRemoteExecutor.RescanPreInput input = new SaphanaRemoteExecutor.RescanPreInput();
        // Same port derivation as in getRestoreInput, e.g. 30315 yields "3".
        input.setPORT(((host.getAppServer().getPortNumber() - 30015) / 100) + "");
        input.setAPPSERVERPORT(host.getAppServer().getPortNumber() + "");
        Map<String, String> creds = getAppCredentials(host, vnajc, commonsFactory);
        if (creds != null) {
            String creddetails = creds.get("GUESTDBCREDS");
            try {
                List<AppServer.AppCredsWithEncryptedPasswd> appCredentials = getCreds(creddetails);
                if (appCredentials != null) {
                    for (AppServer.AppCredsWithEncryptedPasswd appCred : appCredentials) {
                        new CredentialWithHRef();
                        input.setPWD(encryptPwd(appCred.getPassword()));
                        input.setUSER(appCred.getUsername());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return input;
    }

    /**
     * Builds the connection-check input. Unlike the rescan inputs, PORT gets the app server port
     * itself rather than the derived number, and HOST gets the server's host address. Credentials
     * are filled as in getRescanPreInput.
     */
    public static SaphanaRemoteExecutor.ConnectPreInput getConnectPreInput(JobsessionContext jc,
            HypervisorJobContext vnajc, AppHost host,
             List<Database> databases, CommonsFactory commonsFactory) {
        SaphanaRemoteExecutor.ConnectPreInput input = new SaphanaRemoteExecutor.ConnectPreInput();
        input.setAPPSERVERPORT(host.getAppServer().getPortNumber() + "");
        input.setPORT(host.getAppServer().getPortNumber());
        input.setHOST(host.getAppServer().getHostAddress());
        Map<String, String> creds = getAppCredentials(host, vnajc, commonsFactory);
        if (creds != null) {
            String creddetails = creds.get("GUESTDBCREDS");
            try {
                List<AppServer.AppCredsWithEncryptedPasswd> appCredentials = getCreds(creddetails);
                if (appCredentials != null) {
                    for (AppServer.AppCredsWithEncryptedPasswd appCred : appCredentials) {
                        new CredentialWithHRef();
                        input.setPWD(encryptPwd(appCred.getPassword()));
                        input.setUSER(appCred.getUsername());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return input;
    }

    /**
     * Builds the post-rescan input with the same port and credential handling as
     * getRescanPreInput, plus the databases and a revert flag.
     */
    public static SaphanaRemoteExecutor.RescanPostInput getRescanPostInput(JobsessionContext jc,
            HypervisorJobContext vnajc, String restoreType, AppHost host, List<Database> databases,
            CommonsFactory commonsFactory) {
        SaphanaRemoteExecutor.RescanPostInput input = new SaphanaRemoteExecutor.RescanPostInput();
        input.setPORT(((host.getAppServer().getPortNumber() - 30015) / 100) + "");
        input.setAPPSERVERPORT(host.getAppServer().getPortNumber() + "");
        Map<String, String> creds = getAppCredentials(host, vnajc, commonsFactory);
        if (creds != null) {
            String creddetails = creds.get("GUESTDBCREDS");
            try {
                List<AppServer.AppCredsWithEncryptedPasswd> appCredentials = getCreds(creddetails);
                if (appCredentials != null) {
                    for (AppServer.AppCredsWithEncryptedPasswd appCred : appCredentials) {
                        new CredentialWithHRef();
                        input.setPWD(encryptPwd(appCred.getPassword()));
                        input.setUSER(appCred.getUsername());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        input.setDatabases(databases);
        // Revert counts as successful when the hypervisor context reports that no revert cleanup
        // is needed.
        input.setRevertSuccess(!vnajc.needsRevertCleanup());
        return input;
    }

    /**
     * Makes the per-host post-rescan input from an existing one by reading each of its six values
     * through the getters.
     */
    public static SaphanaRemoteExecutor.RescanPostInput getRescanPostInput(
            SaphanaRemoteExecutor.RescanPostInput oldInput, int nodeId) {
        SaphanaRemoteExecutor.RescanPostInput input = new SaphanaRemoteExecutor.RescanPostInput();
        input.setPORT(oldInput.getPORT());
        input.setPWD(oldInput.getPWD());
        input.setUSER(oldInput.getUSER());
        input.setAPPSERVERPORT(oldInput.getAPPSERVERPORT());
        input.setDatabases(oldInput.getDatabases());
        input.setRevertSuccess(oldInput.getRevertSuccess());
        return input;
    }

    /**
     * Fetches node info for the host's app server with the job's user context; the input builders
     * read the GUESTDBCREDS entry from the returned map.
     */
    private static Map<String, String> getAppCredentials(AppHost host, HypervisorJobContext vnajc,
            CommonsFactory commonsFactory) {
        // If the lookup throws, the error is passed on to the caller. The null check in the
        // callers covers only what getAppNodeInfo itself may return.
        Map<String, String> nodeInfo = new HashMap<>();
        try {
            nodeInfo = commonsFactory.getUtils().getAppNodeInfo(host.getAppServer(), vnajc.getUserContext(), false);
        } catch (Exception e) {
            throw new IllegalStateException("Could not read application node info", e);
        }
        return nodeInfo;
    }

    /**
     * Parses a JSON array into a list of credentials with encrypted passwords, using Jackson's
     * collection type. Malformed text throws one of the declared exceptions, which the input
     * builders catch and print.
     */
    private static List<AppServer.AppCredsWithEncryptedPasswd> getCreds(String dbCreds)
            throws IOException, JsonParseException, JsonMappingException {
        ObjectMapper om = new ObjectMapper();
        List<AppServer.AppCredsWithEncryptedPasswd> credsWithPass = om.readValue(dbCreds, om.getTypeFactory()
                .constructCollectionType(List.class, AppServer.AppCredsWithEncryptedPasswd.class));
        return credsWithPass;
    }

    // Prefixes the password with the current UTC time in seconds before encrypting it
    private static String encryptPwd(String pwd) {
        // Calendar time in millis is counted from the epoch whatever the zone, so dividing by 1000
        // gives whole seconds. For example, 1000 seconds and password abc give the text 1000abc,
        // which AESSimple then encrypts.
        String rc = null;
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(timeZone);
        String data = (calendar.getTimeInMillis() / 1000) + pwd;
        rc = AESSimple.encrypt("ENCRYPTION_KEY_PLACEHOLDER", data);
        return rc;
    }

    /**
     * Copies every field of a restore input into a new one for a single host and stamps it with
     * that host's node id as a string, e.g. 2 becomes "2". The restore output is carried over as
     * well.
     */
    public static SaphanaRemoteExecutor.RestoreInput getRestoreInput(SaphanaRemoteExecutor.RestoreInput oldInput,
            int nodeId) {
        SaphanaRemoteExecutor.RestoreInput input = new SaphanaRemoteExecutor.RestoreInput();
        input.setType(oldInput.getType());
        input.setPort(oldInput.getPort());
        input.setDestination(oldInput.getDestination());
        input.setDatabases(oldInput.getDatabases());
        input.setBackupmetadata(oldInput.getBackupmetadata());
        input.setDiskmappings(oldInput.getDiskmappings());
        input.setCreateRmanEntries(oldInput.getCreateRmanEntries());
        input.setDevOps(oldInput.isDevOps());
        input.setApplicationOption(oldInput.getApplicationOption());
        input.setOverwriteExistingDb(oldInput.getOverwriteExistingDb());
        input.setNodeId(String.valueOf(nodeId));
        input.setRestoreOutput(oldInput.getRestoreOutput());
        input.setPWD(oldInput.getPWD());
        input.setUSER(oldInput.getUSER());
        input.setAPPSERVERPORT(oldInput.getAPPSERVERPORT());
        return input;
    }

    /**
     * Per-host copy of a pre-rescan input, with port, user, password and server port taken from
     * the old one.
     */
    public static SaphanaRemoteExecutor.RescanPreInput getRescanPreInput(SaphanaRemoteExecutor.RescanPreInput oldInput,
            int nodeId) {
        SaphanaRemoteExecutor.RescanPreInput input = new SaphanaRemoteExecutor.RescanPreInput();
        input.setPORT(oldInput.getPORT());
        input.setPWD(oldInput.getPWD());
        input.setUSER(oldInput.getUSER());
        input.setAPPSERVERPORT(oldInput.getAPPSERVERPORT());
        return input;
    }

    /**
     * Per-host copy of a connection-check input that also carries the host address.
     */
    public static SaphanaRemoteExecutor.ConnectPreInput getConnectPreInput(
            SaphanaRemoteExecutor.ConnectPreInput oldInput, int nodeId) {
        SaphanaRemoteExecutor.ConnectPreInput input = new SaphanaRemoteExecutor.ConnectPreInput();
        input.setPORT(oldInput.getPORT());
        input.setPWD(oldInput.getPWD());
        input.setUSER(oldInput.getUSER());
        input.setAPPSERVERPORT(oldInput.getAPPSERVERPORT());
        input.setHOST(oldInput.getHOST());
        return input;
    }

    /**
     * Returns true at the first database entry that did not succeed, and false when all succeeded
     * or the list is empty. output must not be null, and its overall success flag is not
     * consulted.
     */
    public static boolean isFailedDatabase(SaphanaRemoteExecutor.RestoreOutput output) {
        for (SaphanaRemoteExecutor.RestoreOutput.Database database : output.getDatabases()) {
            if (!database.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the output is missing or reports overall failure, every requested database counts as
     * failed; otherwise only output entries marked unsuccessful are named. For example, inputs A
     * and B with a successful output in which only B failed give "B".
     */
    public static String getFailedDatabaseNames(SaphanaRemoteExecutor.RestoreInput input,
            SaphanaRemoteExecutor.RestoreOutput output) {
        List<String> names = new ArrayList<String>();
        if (output == null || !output.isSuccess()) {
            for (SaphanaRemoteExecutor.RestoreInput.Database database : input.getDatabases()) {
                names.add(database.getName());
            }
        } else {
            for (SaphanaRemoteExecutor.RestoreOutput.Database database : output.getDatabases()) {
                if (!database.isSuccess()) {
                    names.add(database.getName());
                }
            }
        }
        return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
    }

    /**
     * Keeps the databases whose getId is absent from successDbIds, preserving list order; an empty
     * set returns all of them.
     */
    public static Collection<Database> getFailedDatabases(List<Database> databases, Set<String> successDbIds) {
        List<Database> failedDatabases = new ArrayList<Database>();
        for (Database database : databases) {
            if (!successDbIds.contains(database.getId())) {
                failedDatabases.add(database);
            }
        }
        return failedDatabases;
    }

    /**
     * Collects the primary keys of successful database entries, but only when the output exists
     * and reports overall success. Otherwise the list is empty, so a failed output counts no
     * database as done.
     */
    public static Collection<String> getSuccessDbIds(SaphanaRemoteExecutor.RestoreOutput output) {
        List<String> successDbIds = new ArrayList<String>();
        if (output != null && output.isSuccess()) {
            for (SaphanaRemoteExecutor.RestoreOutput.Database database : output.getDatabases()) {
                if (database.isSuccess()) {
                    successDbIds.add(database.getPrimaryKey());
                }
            }
        }
        return successDbIds;
    }

    /**
     * Builds one Restore per host, each with its own copy of the input numbered from nodeId
     * upward, and hands them to Util.runAsync. A null or empty host list does nothing.
     */
    private static void restoreAll(ApplicationRestorer restorer, List<AppHost> hosts,
            SaphanaRemoteExecutor.RestoreInput input, int nodeId) {
        if (hosts == null || hosts.isEmpty()) {
            return;
        }

        List<Restore> restores = new ArrayList<Restore>();
        for (AppHost host : hosts) {
            // Post-increment gives the first host nodeId itself, e.g. starting at 2 with two hosts
            // gives nodes 2 and 3.
            restores.add(new Restore(restorer, host, getRestoreInput(input, nodeId++)));

        }

        Util.runAsync(restores);
    }

    /**
     * Wraps each host with its own numbered pre-rescan copy in a Shutdown and runs them through
     * Util.runAsync; a null or empty host list does nothing.
     */
    private static void shutdownAll(ApplicationShutdown restorer, List<AppHost> hosts,
            SaphanaRemoteExecutor.RescanPreInput input, int nodeId) {
        if (hosts == null || hosts.isEmpty()) {
            return;
        }

        List<Shutdown> restores = new ArrayList<Shutdown>();

        for (AppHost host : hosts) {
            restores.add(new Shutdown(restorer, host, getRescanPreInput(input, nodeId++)));
        }

        Util.runAsync(restores);
    }

    // Restores on the first host; once every database succeeded the remaining hosts run in parallel,
    // otherwise the next host is tried in turn.
    private static Set<String> restoreOne(ApplicationRestorer restorer, List<AppHost> hosts,
            SaphanaRemoteExecutor.RestoreInput input, Set<String> successDbIds, int nodeId) {
        // End of recursion: with no hosts left, the databases collected so far are returned
        // unchanged.
        if (hosts == null || hosts.isEmpty()) {
            return successDbIds;
        }

        AppHost host = hosts.get(0);
        List<AppHost> remainingHosts = null;
        // subList is a view of the caller's list; null is used when this host is the last one, and
        // the next call treats null as empty.
        if (hosts.size() > 1) {
            remainingHosts = hosts.subList(1, hosts.size());
        }
        SaphanaRemoteExecutor.RestoreOutput output = restorer.restore(host, getRestoreInput(input, nodeId));
        // successDbIds is a set, so a database that succeeds on more than one host is counted once
        // in the size check below.
        successDbIds.addAll(getSuccessDbIds(output));

        // Trace with hosts A, B, C and two databases: if A (node 1) restores both, B and C run in
        // parallel as nodes 2 and 3. If A restores only one, B is tried alone as node 2 with the
        // same set, and so on.
        if (successDbIds.size() == input.getDatabases().size()) {
            restoreAll(restorer, remainingHosts, input, nodeId + 1);
        } else {
            successDbIds.addAll(restoreOne(restorer, remainingHosts, input, successDbIds, nodeId + 1));
        }

        return successDbIds;
    }

    /**
     * Sends the shutdown only to the first host, with a copy numbered nodeId, and returns its
     * output; returns null when there is no host.
     */
    private static SaphanaRemoteExecutor.RescanPreOutput shutdownOne(ApplicationShutdown restorer, List<AppHost> hosts,
            SaphanaRemoteExecutor.RescanPreInput input, Set<String> successDbIds, int nodeId) {
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }

        AppHost host = hosts.get(0);
        List<AppHost> remainingHosts = null;
        if (hosts.size() > 1) {
            remainingHosts = hosts.subList(1, hosts.size());
        }
        SaphanaRemoteExecutor.RescanPreOutput output = restorer.shutdown(host, getRescanPreInput(input, nodeId));

        return output;
    }

    /**
     * Starts the application only on the first host, with a post-rescan copy for nodeId, and
     * returns its output, or null when there is no host.
     */
    private static SaphanaRemoteExecutor.RescanPostOutput startAppOne(ApplicationRestart restorer,
            List<AppHost> hosts, SaphanaRemoteExecutor.RescanPostInput input, Set<String> successDbIds, int nodeId) {
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }

        AppHost host = hosts.get(0);
        List<AppHost> remainingHosts = null;
        if (hosts.size() > 1) {
            remainingHosts = hosts.subList(1, hosts.size());
        }
        SaphanaRemoteExecutor.RescanPostOutput output = restorer.startApp(host, getRescanPostInput(input, nodeId));

        return output;
    }

    /**
     * Entry point for restores: starts with an empty success set and node id 1, and returns the
     * ids of databases that succeeded on any host.
     */
    public static Set<String> restore(ApplicationRestorer restorer, List<AppHost> hosts,
            SaphanaRemoteExecutor.RestoreInput input) {
        return restoreOne(restorer, hosts, input, new HashSet<String>(), 1);
    }

    /**
     * Shuts down through the first host only, numbered as node 1.
     */
    public static SaphanaRemoteExecutor.RescanPreOutput shutdown(ApplicationShutdown restorer, List<AppHost> hosts,
            SaphanaRemoteExecutor.RescanPreInput input) {
        return shutdownOne(restorer, hosts, input, new HashSet<String>(), 1);
    }

    /**
     * Checks the connection through the first host only, numbered as node 1.
     */
    public static SaphanaRemoteExecutor.ConnectPreOutput verifyConnection(ApplicationConnect restorer,
            List<AppHost> hosts, SaphanaRemoteExecutor.ConnectPreInput input) {
        return verifyConnectionOne(restorer, hosts, input, new HashSet<String>(), 1);
    }

    /**
     * Same pattern as shutdownOne for the connection check; returns null when hosts is null or
     * empty.
     */
    private static SaphanaRemoteExecutor.ConnectPreOutput verifyConnectionOne(ApplicationConnect restorer,
            List<AppHost> hosts, SaphanaRemoteExecutor.ConnectPreInput input, Set<String> successDbIds, int nodeId) {
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }

        AppHost host = hosts.get(0);
        List<AppHost> remainingHosts = null;
        if (hosts.size() > 1) {
            remainingHosts = hosts.subList(1, hosts.size());
        }
        SaphanaRemoteExecutor.ConnectPreOutput output = restorer.applicationConnect(host,
                getConnectPreInput(input, nodeId));

        return output;
    }

    /**
     * Starts the application through the first host only, numbered as node 1.
     */
    public static SaphanaRemoteExecutor.RescanPostOutput startApp(ApplicationRestart restorer, List<AppHost> hosts,
            SaphanaRemoteExecutor.RescanPostInput input) {
        return startAppOne(restorer, hosts, input, new HashSet<String>(), 1);
    }

    /**
     * Runnable that restores on one host and keeps the result; getOutput returns null until run
     * has completed.
     */
    public static class Restore implements Runnable {
        private ApplicationRestorer restorer;
        private AppHost host;
        private SaphanaRemoteExecutor.RestoreInput input;
        private SaphanaRemoteExecutor.RestoreOutput output;

        public Restore(ApplicationRestorer restorer, AppHost host, SaphanaRemoteExecutor.RestoreInput input) {
            this.restorer = restorer;
            this.host = host;
            this.input = input;
        }

        public void run() {
            output = restorer.restore(host, input);
        }

        public SaphanaRemoteExecutor.RestoreOutput getOutput() {
            return output;
        }
    }

    /**
     * Runnable counterpart of Restore for the pre-rescan shutdown of one host; output stays null
     * until run has completed.
     */
    public static class Shutdown implements Runnable {
        private ApplicationShutdown restorer;
        private AppHost host;
        private SaphanaRemoteExecutor.RescanPreInput input;
        private SaphanaRemoteExecutor.RescanPreOutput output;

        public Shutdown(ApplicationShutdown restorer, AppHost host, SaphanaRemoteExecutor.RescanPreInput input) {
            this.restorer = restorer;
            this.host = host;
            this.input = input;
        }

        public void run() {
            output = restorer.shutdown(host, input);
        }

        public SaphanaRemoteExecutor.RescanPreOutput getOutput() {
            return output;
        }
    }

    /**
     * Callback that performs the shutdown on one host; it is supplied by the caller of shutdown.
     */
    public interface ApplicationShutdown {
        SaphanaRemoteExecutor.RescanPreOutput shutdown(AppHost host, SaphanaRemoteExecutor.RescanPreInput input);
    }

    /**
     * Callback that performs the restore on one host; restore may call it once per host, first in
     * series and then in parallel.
     */
    public interface ApplicationRestorer {
        SaphanaRemoteExecutor.RestoreOutput restore(AppHost host, SaphanaRemoteExecutor.RestoreInput input);
    }

    /**
     * Callback that checks the connection to one host.
     */
    public interface ApplicationConnect {
        SaphanaRemoteExecutor.ConnectPreOutput applicationConnect(AppHost host,
                SaphanaRemoteExecutor.ConnectPreInput input);
    }

    /**
     * Callback that starts the application on one host after the rescan.
     */
    public interface ApplicationRestart {
        SaphanaRemoteExecutor.RescanPostOutput startApp(AppHost host, SaphanaRemoteExecutor.RescanPostInput input);
    }

}
