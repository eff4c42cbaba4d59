/*
 * Runs application discovery on a server and, for non-Windows servers, works out which disks and
 * mount points hold each database data and log file. discover first asks the
 * AppIntegrationProvider for instances, databases and files. If that result has no volumes, or has
 * no paths while files exist, a discovery command runs on the guest over SSH for those file paths,
 * and its disks, volumes and paths are copied into the application result. When the result asks
 * for file path resolution, three indices are built and each file gets its disk list and mount
 * point. The SSH session is created lazily and removed when discover ends.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.PathInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscoverApp {
    private static final String ECX_UNIX_GUEST_AGENT = "unixagent.sh";
    private static final String ECX_DISCOVERY_COMMAND = "discovery";

    private Map<String, String> vCenterInfo;
    private List<Map<String, String>> identities;
    private ApplicationCallBack appCallback;
    private RemoteExecutorFactory remoteExecutorFactory;
    private AppIntegrationProvider appProvider;
    private AppServer appServer;
    private RemoteExecutor remoteExecutor;
    private DiscoverResult volumeDiscoverResp;
    private DiscoverResult appDiscoverResp;
    private List<String> appFilePaths;
    /**
     * Lookup indices filled by buildDiskInfoIndex: file path to mount point, disk UUID to disk,
     * and mount point to the parent disk ids of its volume.
     */
    private Map<String, String> pathToMntPoint = new HashMap<>();
    private Map<String, DisksInfo> diskMap = new HashMap<>();
    private Map<String, List<String>> mntPointToDiskIds = new HashMap<>();

    public DiscoverApp(AppServer appServer, Map<String, String> vCenterInfo,
                       List<Map<String, String>> identities,
                       ApplicationCallBack appCallback,
                       RemoteExecutorFactory remoteExecutorFactory,
                       AppIntegrationProvider appProvider) {
        // These checks run only when assertions are enabled; getRemoteExecutor reads the first
        // identity, and discover calls the provider directly.
        assert (identities != null && !identities.isEmpty());
        assert (remoteExecutorFactory != null);
        assert (appProvider != null);
        this.remoteExecutorFactory = remoteExecutorFactory;
        this.identities = identities;
        this.vCenterInfo = vCenterInfo;
        this.appCallback = appCallback;
        this.appProvider = appProvider;
        this.appServer = appServer;
    }

    /**
     * Collects the names of every data and log file of every database in every instance; the set
     * keeps a file named twice only once.
     */
    private Set<String> compileApplicationFilePaths() {
        Set<String> filePaths = new HashSet<>();
        for (DiscoverResult.InstanceInfo instance : appDiscoverResp
                .getInstances()) {
            for (DiscoverResult.InstanceInfo.DatabaseInfo database : instance
                    .getDatabases()) {
                for (DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo datafile : database
                        .getDatafiles()) {
                    filePaths.add(datafile.getName());
                }
                for (DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo logfile : database
                        .getLogfiles()) {
                    filePaths.add(logfile.getName());
                }
            }
        }
        return filePaths;
    }

    private void removeRemoteExecutorSession() {
        if (remoteExecutor == null)
            return;
        remoteExecutor.removeSession();
    }

    /**
     * Creates the SSH session once and caches it. Only the first identity is used: its GUEST* keys
     * are renamed to the GUEST_* parameters, and a log file fetch is always requested.
     */
    private RemoteExecutor getRemoteExecutor() {
        if (remoteExecutor != null)
            return remoteExecutor;
        Map<String, String> credentials = identities.get(0);

        Map<String, String> connParams = new HashMap<>();
        connParams.put("GUEST_HOST",
                credentials.get("GUESTHOST"));
        connParams.put("GUEST_USER",
                credentials.get("GUESTUSER"));
        connParams.put("GUEST_PASSWORD",
                credentials.get("GUESTPASSWD"));
        connParams.put("GUEST_PRV_KEY", credentials.get("GUESTPRVKEY"));
        connParams.put("FETCH_LOG_FILE", "true");
        remoteExecutor = remoteExecutorFactory
                .getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
        remoteExecutor.createSession(connParams);

        return remoteExecutor;
    }

    private void discoverVolumes() {
        RemoteExecutorCallBack remoteExecCallBack = null;
        if (appCallback != null) {
            // Progress and cancellation reach the caller only when a callback was given; otherwise
            // exec gets null.
            remoteExecCallBack = new NodeRemoteExecCallBack(appCallback);
        }
        DiscoverInput discoverCommand = new DiscoverInput(ECX_DISCOVERY_COMMAND);
        // Limits the command to the file paths compiled by discover, which must set appFilePaths
        // before this runs.
        discoverCommand.setPaths(appFilePaths);
        RemoteExecutor re = getRemoteExecutor();
        try {
            volumeDiscoverResp = re.exec(discoverCommand, DiscoverResult.class,
                    remoteExecCallBack);
        } finally {
            // The session is removed even when exec throws; discover removes it again in its own
            // finally.
            re.removeSession();
        }

        // Only disks, volumes and paths are taken from the guest result; instances and databases
        // stay as the provider returned them.
        appDiscoverResp.setDisks(volumeDiscoverResp.getDisks());
        appDiscoverResp.setVolumes(volumeDiscoverResp.getVolumes());
        appDiscoverResp.setPaths(volumeDiscoverResp.getPaths());
    }

    private void buildDiskInfoIndex() {
        for (PathInfo pathInfo : appDiscoverResp.getPaths()) {
            pathToMntPoint.put(pathInfo.getPath(), pathInfo.getMountPoint());
        }
        for (DisksInfo disk : appDiscoverResp.getDisks()) {
            diskMap.put(disk.getUuid(), disk);
        }
        for (VolumeInfo vol : appDiscoverResp.getVolumes()) {
            List<String> diskIDs = new ArrayList<>();
            // Every mount point of a volume maps to the same list of parent disk ids, and a later
            // volume with the same mount point replaces the earlier entry.
            for (VolumeInfo.DiskInfo disk : vol.getDisks()) {
                diskIDs.add(disk.getParentDisk());
            }
            for (String mntPt : vol.getMountPoints()) {
                mntPointToDiskIds.put(mntPt, diskIDs);
            }
        }
    }

    /**
     * Uses two lookups, path to mount point and mount point to disk ids, then maps each id to its
     * DisksInfo. E.g. a file on a mount point whose volume spans two parent disks gets a list of
     * those two disks.
     */
    private List<DisksInfo> getDisksForPath(String path) {
        String mountPoint = pathToMntPoint.get(path);
        assert (mountPoint != null);
        List<String> diskIDs = mntPointToDiskIds.get(mountPoint);
        assert (diskIDs != null);

        List<DisksInfo> disks = new ArrayList<>();
        for (String diskID : diskIDs) {
            disks.add(diskMap.get(diskID));
        }
        return disks;
    }

    /**
     * Reads the disks, volumes and paths held in appDiscoverResp, which discoverVolumes may replace.
     */
    private void resolvePathsToDisks() {
        // The indices must be filled before any getDisksForPath call; entries are only added,
        // never cleared.
        buildDiskInfoIndex();
        for (DiscoverResult.InstanceInfo instance : appDiscoverResp
                .getInstances()) {
            for (DiscoverResult.InstanceInfo.DatabaseInfo database : instance
                    .getDatabases()) {
                for (DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo datafile : database
                        .getDatafiles()) {
                    String path = datafile.getName();
                    datafile.setDisks(getDisksForPath(path));
                    datafile.setMountPoint(pathToMntPoint.get(path));
                }
                for (DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo logfile : database
                        .getLogfiles()) {
                    String path = logfile.getName();
                    logfile.setDisks(getDisksForPath(path));
                    logfile.setMountPoint(pathToMntPoint.get(path));
                }
            }
        }
    }

    public DiscoverResult discover() throws Exception {
        boolean doDiskDiscover = false;
        appDiscoverResp = appProvider.discover(vCenterInfo, identities, appCallback);

        // Windows servers get the provider result untouched, with no guest command and no path
        // resolution.
        if (appServer.getOsType().equals("windows")) {
            return appDiscoverResp;
        }

        if ((appDiscoverResp.getVolumes().isEmpty())) {
            doDiskDiscover = true;
        }

        appFilePaths = new ArrayList<String>(compileApplicationFilePaths());
        // E.g. volumes present but no paths and three data files: guest discovery still runs, so
        // each file can be mapped to a mount point.
        if ((appDiscoverResp.getPaths().isEmpty()) && !(appFilePaths.isEmpty())) {
            doDiskDiscover = true;
        }

        try {
            if (doDiskDiscover) {
                discoverVolumes();
            }
            if (appDiscoverResp.isResolveFilePaths()) {
                resolvePathsToDisks();
            }
        } finally {
            // Closes the cached session if one was ever created, also when discovery or resolution
            // throws.
            removeRemoteExecutorSession();
        }
        return appDiscoverResp;
    }
}
