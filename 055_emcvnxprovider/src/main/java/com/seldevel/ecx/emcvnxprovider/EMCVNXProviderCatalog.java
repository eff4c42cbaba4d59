/*
 * Declares lookups for storage objects of several kinds: systems, node canisters, I/O groups,
 * pools, file systems, LUNs, snapshots, recovery points and version copies. Most kinds have one
 * method that returns many results and one that returns a single result. Every lookup except the
 * two copy-site methods takes an EMCVNXClient first, so callers need a client before querying. The
 * copy-site methods take a host with credentials or property maps instead. No method has a throws
 * clause, so implementations cannot throw checked exceptions from them.
 */
package com.seldevel.ecx.emcvnxprovider;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAssociatedArgs;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIoGroup;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNodeCanister;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopy;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopySite;

import java.util.List;
import java.util.Map;

public interface EMCVNXProviderCatalog {
    
    /**
     * This is a public static final String, so its value is a compile-time constant copied into
     * the classes that use it; changing it means recompiling those callers.
     */
    public static final String NAME_PROPERTY = "com.seldevel.ecx.emcvnxprovidercatalog.name";
    
    //List of EMCVNX nodes
    public EMCVNXSystemInfo[] getEmcvnxNodes(EMCVNXClient client, List<String> ids);
    public EMCVNXSystemInfo getEmcvnxNodeById(EMCVNXClient client, String emcvnx);
    
    //List of Controller ports
    public EMCVNXNodeCanister[] getNodeCanisterVersions(EMCVNXClient client, String emcvnxId);
    /**
     * All id parameters are Strings and their order differs between methods: here the port id
     * comes before the system id, while in getLunVersion the LUN id comes before the version id. A
     * swapped argument therefore still compiles.
     */
    public EMCVNXNodeCanister getNodeCanisterVersion(EMCVNXClient client, String ctrlPortId, String emcvnxId);
    
    //List of IoGroup
    public EMCVNXIoGroup[] getIoGroupVersions(EMCVNXClient client, String lunId);
    public EMCVNXIoGroup getIoGroupVersion(EMCVNXClient client, String versionId, String lunId);
    
    //List of Pools
    public EMCVNXPool[] getPoolVersions(EMCVNXClient client, String emcvnxId);
    public EMCVNXPool getPoolVersion(EMCVNXClient client, String versionId, String emcvnxId);
    
    //List of file systems
    public List<EMCVNXFileSystem> getFileSystemVersions(EMCVNXClient client, List<String> versionId,String folder);
    public EMCVNXFileSystem getFileSystemVersion(final EMCVNXClient client,final String path,String versionId);

    //List of LUNs
    public EMCVNXLun[] getLunVersions(EMCVNXClient client, List<String> versionId, String emcvnxId, String lunId);
    public EMCVNXLun getLunVersion(EMCVNXClient client, String lun_id, String versionId);

    //List of Snapshots
    public EMCVNXSnapshot[] getSnapshotVersions(EMCVNXClient client, String snapshotId, String lunId);
    public EMCVNXSnapshot getSnapshotVersion(EMCVNXClient client, String snapshotId, String versionId, String emcvnxId);

    //List of Recovery Points
    public EMCVNXRecoveryPoint[] getRecoveryPoints(EMCVNXClient client, String lunId, String sesId);
    public EMCVNXRecoveryPoint getEMCVNXRecoveryPoint(EMCVNXClient client, String recoveryPointId);

    /**
     * Version copies come back as a List filtered by a list of ids, in the same style as the
     * file-system lookup.
     */
    public List<VersionCopy> getVersionCopies(EMCVNXClient client, String lunSID, List<String> versionCopyIds);
    public VersionCopy getVersionCopy(EMCVNXClient client,String mmrcid);
    
    /**
     * No EMCVNXClient is needed here; the connection details arrive as a designation, host name
     * and password plus an options map.
     */
    public List<VersionCopySite> getVersionCopySites(String designation, String hostname,
            String password, Map<String,String> options);
    
    /**
     * Associated copy sites are looked up per host from an array of argument objects and a
     * property map.
     */
    public List<VersionCopySite>getCopySitesAssociated(String hostname,EMCVNXAssociatedArgs[] args,Map<String,String> props);
}
