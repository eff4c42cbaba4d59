/*
 * Declares lookups of IBM SVC nodes, volume versions, version copies, copy sites and recovery
 * points. Each method takes the caller's IBMSVCClient except getCopySitesAssociated, which takes a
 * session id, the associated args and a string-to-string node-site map. Some methods take a list
 * of provider node ids and others a single id. Results come back as arrays, lists or single
 * objects as each signature states. Whether a missing object gives null, an empty result or an
 * exception is left to the implementation.
 */
package com.seldevel.ecx.ibmsvcprovider;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCAssociatedArgs;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRecoveryPoint;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopy;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopySite;

import java.util.List;
import java.util.Map;

/**
 * Read-only lookups of IBM SVC objects kept in the catalog (rather than asked of the array).
 */
public interface IBMSVCProviderCatalog {

    public IBMSVCSystemInfo[] getIbmsvcNodes(IBMSVCClient ibmSvcClient, List<String> providerNodeIds);
    public IBMSVCSystemInfo getIbmsvcNodeById(IBMSVCClient ibmSvcClient, String ibmsvcId);

    public IBMSVCVolume[] getVolumeVersions(IBMSVCClient ibmSvcClient, List<String> providerNodeIds, String copyType, String volumeId);
    public IBMSVCVolume[] searchVolumes(IBMSVCClient ibmSvcClient, boolean caseSensitive, Map<String, Object> searchParams);
    public IBMSVCVolume getVolumeVersion(IBMSVCClient ibmSvcClient, String volumeId, String jobSessionId);

    public List<VersionCopy> getVersionCopies(IBMSVCClient ibmSvcClient, String versionId, List<String> providerNodeIds);
    public VersionCopy getVersionCopy(IBMSVCClient ibmSvcClient, String copyId);
    public List<VersionCopySite> getCopySitesAssociated(String sessionId, IBMSVCAssociatedArgs[] args, Map<String, String> nodeSiteMap);

    public IBMSVCRecoveryPoint[] getRecoveryPoints(IBMSVCClient ibmSvcClient, String type, String id);
    public IBMSVCRecoveryPoint getIBMSVCRecoveryPoint(IBMSVCClient ibmSvcClient, String recoveryPointId);
}
