/*
 * Declares, with no behavior of its own, the operations a storage provider offers: opening and
 * closing a client session, reading system info and usage, and managing volumes, snapshots, hosts,
 * host groups, volume mappings, protection groups, schedules, retentions, ports, DNS, subnets,
 * network interfaces, remote arrays, offload targets, pods and tags. createConnection turns a
 * PureClientParam into a PureClient, and every other method takes a PureClient as its first
 * argument; destroyConnection accepts the same type. Several object kinds follow a list,
 * get-by-name, create, modify and delete pattern, with create and modify taking dedicated
 * parameter types rather than the returned model. Because every method is abstract, what happens
 * on a missing name, null or failure is decided by the implementation.
 */
package com.seldevel.ecx.purestorageprovider;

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

public interface PureStorageProvider {

	/**
	 * Property key constant; as an interface field it is implicitly public, static and final.
	 */
	public static final String NAME_PROPERTY = "com.seldevel.ecx.purestorageprovider.name";

	/**
	 * The only method that does not take a PureClient; its result is the type every other method
	 * expects first.
	 */
	public PureClient createConnection(PureClientParam clientParam);

	public PureSystemInfo getSystemInfo(PureClient pureClient);

	public PureSystemUsage getSystemUsage(PureClient pureClient);

	/**
	 * Takes the same PureClient type that createConnection returns.
	 */
	public void destroyConnection(PureClient pureClient);

	public List<PureVolume> getVolumes(PureClient pureClient);

	/**
	 * Returned separately from getVolumes, and the signatures do not promise the two lists share
	 * order or length.
	 */
	public List<PureUsage> getVolumesUsage(PureClient pureClient);

	public PureVolume getVolume(PureClient pureClient, String volumeName);

	public PureUsage getVolumeUsage(PureClient pureClient, String volumeName);

	public PureVolume createVolume(PureClient pureClient, String volumeName,
			PureVolumeCreateParam createParam);

	public PureVolume modifyVolume(PureClient pureClient, String volumeName,
			PureVolumeModifyParam modifyParam);

	/**
	 * Two overloads exist; the interface does not say whether this two-argument form behaves like
	 * passing false for isPod.
	 */
	public void deleteVolume(PureClient pureClient, String volumeName);

	public void deleteVolume(PureClient pureClient, String volumeName,
			boolean isPod);

	/**
	 * getSnaps is overloaded: this form takes no filter, the next narrows to one volume name, and
	 * getSnapsByProtectionGroup narrows by protection group name.
	 */
	public List<PureSnapshot> getSnaps(PureClient client);

	public List<PureSnapshot> getSnaps(PureClient client, String volumeName);

	public List<PureSnapshot> getSnapsByProtectionGroup(PureClient client,
			String protectionGroupName);

	public PureSnapshot getSnap(PureClient pureClient, String snapName);

	public PureUsage getSnapUsage(PureClient pureClient, String snapName);

	/**
	 * One taggingTime string applies to the whole call, however many volume names are listed; the
	 * result is a list rather than a single snapshot.
	 */
	public List<PureSnapshot> createSnaps(PureClient pureClient,
			List<String> volumeNames, String taggingTime);

	/**
	 * Returns a boxed Long, so null is possible at the type level. The day counts are primitive
	 * ints, so they can never be null, and no range is set on them here.
	 */
	public Long condenseSnapshots(PureClient purePrimary,
			String snapshotVolumePrefix, int keepLocalDays,
			int keepSnapDaysInterval, List<String> environmentVmNames);

	/**
	 * Overload with a void result that works from one clone volume name and a single long snapTime
	 * instead of day-based counts.
	 */
	public void condenseSnapshots(PureClient purePrimary,
			String cloneVolumeName, List<String> environmentVmNames, long snapTime);

	/**
	 * first and last are primitive longs, while blockSize is a boxed Long that a caller may pass
	 * as null.
	 */
	public List<VolumeDiff> getVolumeDiff(PureClient purePrimary,
			String sourceVolumeName, String baseVolumeName, long first,
			long last, Long blockSize);

	public List<VolumeHost> getVolumeHosts(PureClient purePrimary,
			String volumeName);

	public List<VolumeHostGroup> getVolumeHostGroups(PureClient purePrimary,
			String volumeName);

	public List<PureHost> getHosts(PureClient pureClient);

	public PureHost getHost(PureClient pureClient, String hostName);

	public PureHost createHost(PureClient pureClient, PureHostCreateParam param);

	public PureHost modifyHost(PureClient pureClient, String hostName,
			PureHostModifyParam hostParam);

	public void deleteHost(PureClient pureClient, String hostName);

	public List<PureUsage> getHostUsages(PureClient pureClient);

	public PureUsage getHostUsage(PureClient pureClient, String hostName);

	public PureHostChap getHostChap(PureClient pureClient, String hostName);

	/**
	 * showPrivate and azur are boxed Booleans, so each has three states (true, false, null) rather
	 * than two.
	 */
	public List<PureHostVolume> getHostVolumes(PureClient pureClient,
			String hostName, Boolean showPrivate, Boolean azur);

	/**
	 * Argument order is volume name, then host name; the host group variants put the group name
	 * first.
	 */
	public PureHostVolume createHostVolume(PureClient pureClient,
			String volumeName, String hostName, Integer lunId);

	public void deleteHostVolume(PureClient pureClient, String volumeName,
			String hostName);

	public List<PureHostGroup> getHostGroups(PureClient pureClient);

	public PureHostGroup getHostGroup(PureClient pureClient,
			String hostGroupName);

	public PureUsage getHostGroupUsage(PureClient pureClient, String hostName);

	public PureHostGroup createHostGroup(PureClient pureClient,
			PureHostGroupCreateParam param);

	public PureHostGroup modifyHostGroup(PureClient pureClient,
			String hostGroupName, PureHostGroupModifyParam param);

	public void deleteHostGroup(PureClient pureClient, String hostGroupName);

	public List<PureHostGroupVolume> getHostGroupVolumes(PureClient pureClient,
			String hostGroupName);

	/**
	 * hostGroupName comes before the volume name here, the reverse of createHostVolume, so swapped
	 * String arguments still compile.
	 */
	public PureHostGroupVolume createHostGroupVolume(PureClient pureClient,
			String hostGroupName, String prefixName, Integer lun);

	/**
	 * Group name first, volume name second, again the reverse of deleteHostVolume.
	 */
	public void deleteHostGroupVolume(PureClient pureClient,
			String hostGroupName, String volumeName);

	public List<PureProtectionGroup> getProtectionGroups(PureClient pureClient,
			boolean showAll);

	public PureProtectionGroup getProtectionGroup(PureClient client,
			String pgroupPrefixName);

	public PureProtectionGroup createProtectionGroup(PureClient client,
			PureProtectionGroupCreateParam param);

	public PureProtectionGroup modifyProtectionGroup(PureClient pureClient,
			String volumePrefixName, PureProtectionGroupModifyParam param);

	/**
	 * deleteRepGroup is a boxed Boolean and may be null; the two-argument overload below omits it
	 * entirely.
	 */
	public void deleteProtectionGroup(PureClient client, String volumePrefixName,
			Boolean deleteRepGroup);
	
	public void deleteProtectionGroup(PureClient client, String volumePrefixName);

	public List<PureProtectionGroupSnapshot> getPGroupSnaps(PureClient client,
			String pgroupPrefixName);
	
	/**
	 * The WithRepStat variants return a separate snapshot type from the plain getPGroupSnaps list.
	 */
	public List<PureProtectionGroupSnapshotWithRepStat> getPGroupSnapsWithStat(PureClient client,
			String volumePrefixName);
	
	public List<PureProtectionGroupSnapshot> getPGroupReplicatedSnaps(PureClient client,
			String pgroupPrefixName);

	public PureProtectionGroupSnapshotWithRepStat getPGroupSnapWithStat(PureClient pureClient,
			String snapName);

	public PureProtectionGroupSnapshot getPGroupSnap(PureClient pureClient,
			String snapName);

	/**
	 * Returns a primitive long, so it cannot report absence with null; no unit is stated in the
	 * signature.
	 */
	public long getPGroupSnapSize(PureClient purePrimary, String snapName);

	/**
	 * Takes several protection group names with one shared taggingTime; consolidateAll is a
	 * primitive flag with no null state.
	 */
	public List<PureProtectionGroupSnapshot> createPGroupSnaps(PureClient pureClient,
			List<String> protectionGroupNameList, String taggingTime,
			boolean consolidateAll);

	/**
	 * Same parameter list as the first condenseSnapshots overload, but returns nothing.
	 */
	public void condensePGroupSnaps(PureClient purePrimary,
			String snapshotKeyword, int keepLocalDays, int keepSnapDaysInterval,
			List<String> environmentVmNames);

	public List<PureProtectionSchedule> getSchedules(PureClient pureClient);

	public PureProtectionSchedule getSchedule(PureClient client, String scheduleName);

	public List<PureProtectionRetention> getRetentions(PureClient pureClient);

	public PureProtectionRetention getRetention(PureClient client, String retentionName);
	
	/**
	 * azure is a primitive boolean here, unlike the boxed azur flag on getHostVolumes.
	 */
	public List<PurePort> getPorts(PureClient pureClient, boolean azure);

	public PureDNS getDNS(PureClient pureClient);

	/**
	 * Takes and returns the same PureDNS model, unlike subnets and networks, which use separate
	 * modify parameter types.
	 */
	public PureDNS modifyDNS(PureClient pureClient, PureDNS pureDNS);

	public List<PureSubnet> getSubnets(PureClient pureClient);

	public PureSubnet getSubnet(PureClient pureClient, String subnetName);

	/**
	 * Subnets can be created and modified, but no delete method is declared for them.
	 */
	public PureSubnet createSubnet(PureClient pureClient, PureSubnetCreateParam subnetCreateParam);

	public PureSubnet modifySubnet(PureClient pureClient, String subnetName,
			PureSubnetModifyParam pureSubnetModifyParam);

	public List<PureNetwork> getNetworks(PureClient pureClient);

	public PureNetwork getNetwork(PureClient pureClient, String networkName);

	/**
	 * Network interfaces are created through VifCreateParam and removed with deleteVif by network
	 * name, while reads and modifies use the PureNetwork type.
	 */
	public PureNetwork createVif(PureClient pureClient, VifCreateParam vifCreateParam);

	public PureNetwork modifyNetwork(PureClient pureClient, String networkName,
			PureNetworkModifyParam pureNetworkModifyParam);

	public void deleteVif(PureClient pureClient, String networkName);

	public String getConnectionKey(PureClient pureClient);

	public List<PureRemoteArray> getRemoteArrays(PureClient pureClient);

	/**
	 * Remote arrays can be listed, created and deleted by name; no modify method is declared.
	 */
	public PureRemoteArray createRemoteArray(PureClient pureClient,
			PureRemoteArrayCreateParam pureRemoteArrayCreateParam);

	public void deleteRemoteArray(PureClient pureClient, String name);

	public List<PureSystemController> getSystemControllers(PureClient pureClient);

	/**
	 * Returns the same PureVolume model as getVolumes.
	 */
	public List<PureVolume> getProtocolEndpoints(PureClient pureClient);

	public PureOffloadTarget getOffloadTarget(PureClient pureClient, String targetName);

	public List<PureOffloadTarget> getOffloadTargets(PureClient pureClient);

	/**
	 * Looks up a snapshot by both a volume name and an offload name.
	 */
	public PureSnapshot getOffloadedVolumeSnapshot(PureClient pureClient,
			String volumeName, String offloadName);

	public List<PureProtectionGroupSnapshot> getPGroupCloudSnaps(
			PureClient purePrimary, String targetName, String pGroupName);

	/**
	 * Same parameter shape as condensePGroupSnaps, with its own method name.
	 */
	public void condensePGroupCloudSnaps(PureClient purePrimary,
			String snapshotKeyword, int keepLocalDays, int keepSnapDaysInterval,
			List<String> environmentVmNames);

	/**
	 * Returns a list of PureSnapshot for one volume name.
	 */
	public List<PureSnapshot> getCloudVolume(PureClient purePrimary,
			String volumeName);

	public List<PurePod> getPods(PureClient pureClient);

	public PurePod getPod(PureClient pureClient, String podName);

	public List<PureVolume> getPodVolumes(PureClient pureClient, String podName);

	/**
	 * Mirrors getProtectionGroups, with a pod name added between the client and the showAll flag.
	 */
	public List<PureProtectionGroup> getPodProtectionGroups(PureClient pureClient,
			String podName, boolean showAll);

	/**
	 * A Guava Table keyed by row and column, with all keys and values Strings; look up single
	 * cells with get(row, column), or whole slices with row() and column().
	 */
	public Table<String, String, String> getTags(PureClient pureClient);

	public Table<String, String, String> getVolumeGroupTags(PureClient pureClient,
			String volumeGroupName);

	/**
	 * For one volume this returns a flat Map, whereas getTags and getVolumeGroupTags return
	 * two-key Tables.
	 */
	public Map<String, String> getVolumeTags(PureClient pureClient,
			String volumeName);

}
