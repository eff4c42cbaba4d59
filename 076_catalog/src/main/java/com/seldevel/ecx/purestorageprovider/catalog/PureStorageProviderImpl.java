/*
 * Every operation of the PureStorageProvider interface (connections, volumes, snapshots, hosts,
 * host groups, protection groups, networking, remote arrays, offload targets, pods and tags) ends
 * by throwing PureAPINotFoundException through one private helper, so a caller of this class never
 * gets a result. Each override calls that helper first and reads none of its arguments. As a
 * result, valid, unknown, empty or null inputs all fail the same way. There are no fields, no
 * shared state and no required call order: any method may be called at any time with the same
 * outcome. The return statements that follow the helper call exist only so the methods compile.
 */
package com.seldevel.ecx.purestorageprovider.catalog;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.exception.PureAPINotFoundException;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureClientParam;
import com.seldevel.ecx.purestorageprovider.type.PureDNS;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostChap;
import com.seldevel.ecx.purestorageprovider.type.PureHostCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;
import com.seldevel.ecx.purestorageprovider.type.PureHostModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.purestorageprovider.type.PureNetwork;
import com.seldevel.ecx.purestorageprovider.type.PureNetworkModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;
import com.seldevel.ecx.purestorageprovider.type.PurePod;
import com.seldevel.ecx.purestorageprovider.type.PurePort;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshotWithRepStat;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionRetention;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionSchedule;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArrayCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureSubnet;
import com.seldevel.ecx.purestorageprovider.type.PureSubnetCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureSubnetModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureSystemController;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.seldevel.ecx.purestorageprovider.type.PureSystemUsage;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeModifyParam;
import com.seldevel.ecx.purestorageprovider.type.VifCreateParam;
import com.seldevel.ecx.purestorageprovider.type.VolumeDiff;
import com.seldevel.ecx.purestorageprovider.type.VolumeHost;
import com.seldevel.ecx.purestorageprovider.type.VolumeHostGroup;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so an instance keeps nothing between calls and concurrent calls cannot affect
 * one another; every override below delegates to notSupportedException as its first and only
 * effective step.
 */
public class PureStorageProviderImpl implements PureStorageProvider {

    /**
     * Never returns normally: it always throws. Neither it nor the overrides declare a throws
     * clause, so PureAPINotFoundException must be unchecked for this class to compile. Because the
     * helper is declared void, the compiler cannot tell that control stops here, which is why each
     * non-void override still ends with a return statement.
     */
    private void notSupportedException() {
        throw new PureAPINotFoundException();
    }

    /**
     * No PureClient is ever built here, so a caller relying on this class alone has no client to
     * pass to the other methods. They would throw anyway, for any client including null.
     */
    @Override
    public PureClient createConnection(PureClientParam pureClientParam) {
        notSupportedException();
        // Unreachable at run time; it only satisfies the compiler's demand for a value after a
        // call to a void method.
        return null;
    }

    @Override
    public PureSystemInfo getSystemInfo(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureSystemUsage getSystemUsage(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    /**
     * Void overrides need no trailing return, so the helper call is the whole body. Releasing a
     * client therefore also throws rather than silently doing nothing.
     */
    @Override
    public void destroyConnection(PureClient pureClient) {
        notSupportedException();
    }

    @Override
    public List<PureVolume> getVolumes(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureUsage> getVolumesUsage(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    /**
     * The volId is never read or checked, so an unknown, empty or null id produces the same
     * exception as an existing one.
     */
    @Override
    public PureVolume getVolume(PureClient pureClient, String volId) {
        notSupportedException();
        return null;
    }

    @Override
    public PureUsage getVolumeUsage(PureClient pureClient, String volId) {
        notSupportedException();
        return null;
    }

    @Override
    public PureVolume createVolume(PureClient pureClient, String volId, PureVolumeCreateParam pureVol) {
        notSupportedException();
        return null;
    }

    @Override
    public PureVolume modifyVolume(PureClient pureClient, String volId, PureVolumeModifyParam pureVol) {
        notSupportedException();
        return null;
    }

    @Override
    public void deleteVolume(PureClient pureClient, String volId) {
        notSupportedException();
    }

    /**
     * Both deleteVolume overloads behave identically: passing allowEradicate as true or false
     * changes nothing, and neither overload delegates to the other.
     */
    @Override
    public void deleteVolume(PureClient pureClient, String volId, boolean allowEradicate) {
        notSupportedException();
    }

    @Override
    public List<PureSnapshot> getSnaps(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    /**
     * The per-volume overload of getSnaps throws exactly like the unfiltered one, so filtering by
     * volId cannot be used to avoid the exception.
     */
    @Override
    public List<PureSnapshot> getSnaps(PureClient pureClient, String volId) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureSnapshot> getSnapsByProtectionGroup(PureClient pureClient, String pureProtectionGroupName) {
        notSupportedException();
        return null;
    }

    @Override
    public PureUsage getSnapUsage(PureClient pureClient, String snapId)  {
        notSupportedException();
        return null;
    }

    /**
     * Neither volIds nor suffix is inspected: an empty list also throws instead of yielding an
     * empty result.
     */
    @Override
    public List<PureSnapshot> createSnaps(PureClient pureClient, List<String> volIds, String suffix) {
        notSupportedException();
        return null;
    }

    @Override
    public PureSnapshot getSnap(PureClient pureClient, String snapId) {
        notSupportedException();
        return null;
    }

    /**
     * The declared return is the boxed Long, so the unreachable return can be null. The void
     * overload, which takes explicit snapshot ids and a new size, throws in the same way.
     */
    @Override
    public Long condenseSnapshots(PureClient pureClient, String volumeId, int ageInDays, int numInstances, List<String> snapshotPrefixes) {
        notSupportedException();
        return null;
    }

    @Override
    public void condenseSnapshots(PureClient pureClient, String volumeId, List<String> snapshotsIds, long newSize) {
        notSupportedException();
    }

    @Override
    public List<PureHost> getHosts(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureHost getHost(PureClient pureClient, String hostId) {
        notSupportedException();
        return null;
    }

    @Override
    public PureHost createHost(PureClient pureClient, PureHostCreateParam pureHostCreateParam) {
        notSupportedException();
        return null;
    }

    @Override
    public PureHost modifyHost(PureClient pureClient, String hostId, PureHostModifyParam pureHostModifyParam) {
        notSupportedException();
        return null;
    }

    @Override
    public void deleteHost(PureClient pureClient, String hostId) {
        notSupportedException();
    }

    @Override
    public List<PureUsage> getHostUsages(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureUsage getHostUsage(PureClient pureClient, String hostId) {
        notSupportedException();
        return null;
    }

    @Override
    public PureHostChap getHostChap(PureClient pureClient, String hostId) {
        notSupportedException();
        return null;
    }

    /**
     * The Boolean filters onlyPrivate and onlyShared are never unboxed, so passing null for them
     * raises no NullPointerException before the helper throws.
     */
    @Override
    public List<PureHostVolume> getHostVolumes(PureClient pureClient, String hostId, Boolean onlyPrivate, Boolean onlyShared) {
        notSupportedException();
        return null;
    }

    /**
     * The Integer lun is not unboxed or range-checked. A null, zero or negative LUN reaches the
     * same exception as any other value.
     */
    @Override
    public PureHostVolume createHostVolume(PureClient pureClient, String hostId, String volId, Integer lun) {
        notSupportedException();
        return null;
    }

    @Override
    public void deleteHostVolume(PureClient pureClient, String hostId, String volId) {
        notSupportedException();
    }

    @Override
    public List<PureHostGroup> getHostGroups(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureHostGroup getHostGroup(PureClient pureClient, String hostGroupName) {
        notSupportedException();
        return null;
    }

    @Override
    public PureUsage getHostGroupUsage(PureClient pureClient, String hostGroupName) {
        notSupportedException();
        return null;
    }

    @Override
    public PureHostGroup createHostGroup(PureClient pureClient, PureHostGroupCreateParam pureHostGroup) {
        notSupportedException();
        return null;
    }

    @Override
    public PureHostGroup modifyHostGroup(PureClient pureClient, String hostGroupName, PureHostGroupModifyParam hostGroupModifyParam) {
        notSupportedException();
        return null;
    }

    @Override
    public void deleteHostGroup(PureClient pureClient, String hostGroupName) {
        notSupportedException();
    }

    @Override
    public List<PureHostGroupVolume> getHostGroupVolumes(PureClient pureClient, String hostGroupName) {
        notSupportedException();
        return null;
    }

    /**
     * Mirrors createHostVolume for a host group: hostGroupName, volId and lun are all ignored.
     */
    @Override
    public PureHostGroupVolume createHostGroupVolume(PureClient pureClient, String hostGroupName, String volId, Integer lun) {
        notSupportedException();
        return null;
    }

    @Override
    public void deleteHostGroupVolume(PureClient pureClient, String hostGroupName, String volId) {
        notSupportedException();
    }

    /**
     * blockSize, length and offset are not examined, so no bounds or overflow check takes place.
     * For example, a length of 0 with a null offset throws exactly as a length of 4096 with offset
     * 0 would.
     */
    @Override
    public List<VolumeDiff> getVolumeDiff(PureClient pureClient, String volId, String base, long blockSize, long length, Long offset) {
        notSupportedException();
        return null;
    }

    @Override
    public List<VolumeHost> getVolumeHosts(PureClient pureClient, String volId) {
        notSupportedException();
        return null;
    }

    @Override
    public List<VolumeHostGroup> getVolumeHostGroups(PureClient pureClient, String volId) {
        notSupportedException();
        return null;
    }

    /**
     * The clientHalf flag has no effect on the outcome; true and false both end in the exception.
     */
    @Override
    public List<PureProtectionGroup> getProtectionGroups(PureClient pureClient, boolean clientHalf) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureProtectionGroupSnapshotWithRepStat> getPGroupSnapsWithStat(PureClient pureClient, String pgName) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureProtectionGroupSnapshot> getPGroupReplicatedSnaps(PureClient pureClient, String pgName) {
        notSupportedException();
        return null;
    }

    @Override
    public PureProtectionGroupSnapshotWithRepStat getPGroupSnapWithStat(PureClient pureClient, String pgSnapId) {
        notSupportedException();
        return null;
    }

    @Override
    public PureProtectionGroup getProtectionGroup(PureClient pureClient, String pgroupId) {
        notSupportedException();
        return null;
    }

    @Override
    public PureProtectionGroup createProtectionGroup(PureClient pureClient, PureProtectionGroupCreateParam pureGroup) {
        notSupportedException();
        return null;
    }

    @Override
    public PureProtectionGroup modifyProtectionGroup(PureClient pureClient, String pgroupId, PureProtectionGroupModifyParam pureGroup) {
        notSupportedException();
        return null;
    }

    /**
     * The Boolean eradicate is never unboxed, so null is accepted as readily as true or false.
     * Neither deleteProtectionGroup overload calls the other; each throws independently.
     */
    @Override
    public void deleteProtectionGroup(PureClient pureClient, String pgroupId, Boolean eradicate) {
        notSupportedException();
    }

    @Override
    public void deleteProtectionGroup(PureClient pureClient, String pgroupId) {
        notSupportedException();
    }

    @Override
    public List<PureProtectionGroupSnapshot> getPGroupSnaps(PureClient pureClient, String pgp) {
        notSupportedException();
        return null;
    }

    @Override
    public PureProtectionGroupSnapshot getPGroupSnap(PureClient pureClient, String snapId) {
        notSupportedException();
        return null;
    }

    /**
     * The return type is primitive long, so null is impossible here and 0 stands in only for the
     * compiler. Callers never observe it, because the helper throws first, so a result of 0 can
     * never be mistaken for an empty snapshot.
     */
    @Override
    public long getPGroupSnapSize(PureClient pureClient, String snapId) {
        notSupportedException();
        return 0;
    }

    /**
     * The replicate flag and the pgroups list are ignored; an empty pgroups list throws as well.
     */
    @Override
    public List<PureProtectionGroupSnapshot> createPGroupSnaps(PureClient pureClient, List<String> pgroups, String suffix, boolean replicate) {
        notSupportedException();
        return null;
    }

    /**
     * Like the cloud variant further down, this void method has no return value to fake; the
     * arguments for minimum age, new instance count and snapshot names are all discarded.
     */
    @Override
    public void condensePGroupSnaps(PureClient pureClient, String pgName, int snapMinAgeInDays, int newNumInstances, List<String> instanceSnapShotNames) {
        notSupportedException();
    }

    @Override
    public List<PureProtectionSchedule> getSchedules(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureProtectionSchedule getSchedule(PureClient pureClient, String id) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureProtectionRetention> getRetentions(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureProtectionRetention getRetention(PureClient pureClient, String id) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PurePort> getPorts(PureClient pureClient, boolean initiators) {
        notSupportedException();
        return null;
    }

    @Override
    public PureDNS getDNS(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    /**
     * The supplied PureDNS is neither read nor echoed back, so nothing is changed and the argument
     * is not returned.
     */
    @Override
    public PureDNS modifyDNS(PureClient pureClient, PureDNS pureDNS) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureSubnet> getSubnets(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureSubnet getSubnet(PureClient pureClient, String name) {
        notSupportedException();
        return null;
    }

    /**
     * The create parameters are not validated; the same exception is thrown whether or not they
     * are complete.
     */
    @Override
    public PureSubnet createSubnet(PureClient pureClient, PureSubnetCreateParam subnetCreateParam) {
        notSupportedException();
        return null;
    }

    @Override
    public PureSubnet modifySubnet(PureClient pureClient, String name, PureSubnetModifyParam subnetModifyParam) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureNetwork> getNetworks(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureNetwork getNetwork(PureClient pureClient, String name) {
        notSupportedException();
        return null;
    }

    /**
     * Creating a virtual interface returns a PureNetwork type on success elsewhere, but here the
     * call throws before any object is built.
     */
    @Override
    public PureNetwork createVif(PureClient pureClient, VifCreateParam createParam) {
        notSupportedException();
        return null;
    }

    @Override
    public PureNetwork modifyNetwork(PureClient pureClient, String name, PureNetworkModifyParam modifyParam) {
        notSupportedException();
        return null;
    }

    @Override
    public void deleteVif(PureClient pureClient, String name) {
        notSupportedException();
    }

    /**
     * Returns a String, so the unreachable return can be null. No key is produced under any input.
     */
    @Override
    public String getConnectionKey(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureRemoteArray> getRemoteArrays(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    /**
     * The PureRemoteArrayCreateParam is not read; the call throws before any use of it.
     */
    @Override
    public PureRemoteArray createRemoteArray(PureClient pureClient, PureRemoteArrayCreateParam pureRemoteArray) {
        notSupportedException();
        return null;
    }

    @Override
    public void deleteRemoteArray(PureClient pureClient, String name) {
        notSupportedException();
    }

    @Override
    public List<PureSystemController> getSystemControllers(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureVolume> getProtocolEndpoints(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PureOffloadTarget getOffloadTarget(PureClient pureClient, String offloadTargetName) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureOffloadTarget> getOffloadTargets(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    /**
     * Both the fully qualified snapshot name and the offload target name are ignored, so even a
     * mismatched pair gets the same exception.
     */
    @Override
    public PureSnapshot getOffloadedVolumeSnapshot(PureClient pureClient, String fullyQualifiedSnapshotName, String offloadTargetName) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureProtectionGroupSnapshot> getPGroupCloudSnaps(PureClient pureClient, String pgroupName, String offloadTargetName) {
        notSupportedException();
        return null;
    }

    /**
     * Same shape and behaviour as condensePGroupSnaps, applied to cloud snapshots: void, arguments
     * unused, always throws.
     */
    @Override
    public void condensePGroupCloudSnaps(PureClient pureClient, String pgName, int snapMinAgeInDays, int newNumInstances, List<String> instanceSnapShotNames) {
        notSupportedException();
    }

    @Override
    public List<PureSnapshot> getCloudVolume(PureClient pureClient, String offloadTargetName) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PurePod> getPods(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public PurePod getPod(PureClient pureClient, String podName) {
        notSupportedException();
        return null;
    }

    @Override
    public List<PureVolume> getPodVolumes(PureClient pureClient, String podName) {
        notSupportedException();
        return null;
    }

    /**
     * Like getProtectionGroups, the clientHalf flag and podName have no influence; every
     * combination throws.
     */
    @Override
    public List<PureProtectionGroup> getPodProtectionGroups(PureClient pureClient, String podName, boolean clientHalf) {
        notSupportedException();
        return null;
    }

    /**
     * Returns a Guava Table keyed by two Strings with String values. No table, not even an empty
     * one, is ever created.
     */
    @Override
    public Table<String, String, String> getTags(PureClient pureClient) {
        notSupportedException();
        return null;
    }

    @Override
    public Table<String, String, String> getVolumeGroupTags(PureClient pureClient, String name) {
        notSupportedException();
        return null;
    }

    /**
     * Returns a plain Map rather than a Table, but it fails identically: the volume name is
     * ignored and no map is built.
     */
    @Override
    public Map<String, String> getVolumeTags(PureClient pureClient, String name) {
        notSupportedException();
        return null;
    }
}
