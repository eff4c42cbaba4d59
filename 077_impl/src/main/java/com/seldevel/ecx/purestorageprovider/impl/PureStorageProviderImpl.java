/*
 * Implements the PureStorageProvider interface as a facade over eight injected collaborators, one
 * per resource area: session, volume, host, protection group, network, system, offload target and
 * pod. Apart from getSystemInfo, each method passes its arguments unchanged to the matching
 * collaborator method and returns that result as is, with no checks, caching or error handling of
 * its own. The PureClient argument carries the connection the collaborators work with.
 * createConnection and destroyConnection obtain and release that client through the session
 * collaborator. The class holds no state of its own beyond the injected references, so any
 * thread-safety depends on the collaborators and on the connection inside the client.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PureStorageProviderImpl implements PureStorageProvider {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageProviderImpl.class);

	/**
	 * Collaborators are filled by Spring field injection, so they are only set when the container
	 * builds this object; an instance created with new has null fields, and every delegating call
	 * would throw NullPointerException.
	 */
	@Autowired
	private PureStorageProviderSession providerSession;

	@Autowired
	private PureStorageProviderVolume providerVolume;

	@Autowired
	private PureStorageProviderHost providerHost;

	@Autowired
	private PureStorageProviderProtectionGroup providerProtectionGroup;

	@Autowired
	private PureStorageProviderNetwork providerNetwork;
	
	@Autowired
	private PureStorageProviderSystem providerSystem;

	@Autowired
	private PureStorageProviderOffloadTarget providerOffloadTarget;
	
	@Autowired
	private PureStorageProviderPod providerPod;
	
	/**
	 * Builds the PureClient that every other method in this class takes as its first argument.
	 */
	@Override
	public PureClient createConnection(PureClientParam param) {
		return providerSession.createConnection(param);
	}

	@Override
	public void destroyConnection(PureClient client) {
		providerSession.destroyConnection(client);
	}

	@Override
	public PureSystemInfo getSystemInfo(PureClient client) {
		// Unlike the other methods, this reads straight from the connection instead of going
		// through providerSystem; the cast throws ClassCastException if the client holds any other
		// connection type.
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		return conn.getSystemInfo();
	}
	
	@Override
	public PureSystemUsage getSystemUsage(PureClient client) {
		return providerSystem.getSystemUsage(client);
	}
	
	@Override
	public List<PureVolume> getVolumes(PureClient client) {
		return providerVolume.getVolumes(client);
	}

	@Override
	public List<PureUsage> getVolumesUsage(PureClient client) {
		// Passes null as the second argument of providerVolume.getVolumesUsage; what null selects
		// is decided inside that collaborator.
		return providerVolume.getVolumesUsage(client, null);
	}

	@Override
	public PureVolume getVolume(PureClient client, String volId) {
		return providerVolume.getVolume(client, volId);
	}

	@Override
	public PureUsage getVolumeUsage(PureClient client, String volId) {
		return providerVolume.getVolumeUsage(client, volId);
	}

	@Override
	public PureVolume createVolume(PureClient client, String volId, PureVolumeCreateParam param) {
		return providerVolume.createVolume(client, volId, param);
	}

	@Override
	public PureVolume modifyVolume(PureClient client, String volId, PureVolumeModifyParam param) {
		return providerVolume.modifyVolume(client, volId, param);
	}

	/**
	 * This two-argument overload calls providerVolume's own two-argument deleteVolume rather than
	 * the three-argument form with a fixed eradicate value, so the default is decided there.
	 */
	@Override
	public void deleteVolume(PureClient client, String volId) {
		providerVolume.deleteVolume(client, volId);
	}
	
	/**
	 * The eradicate flag is passed through unchanged to providerVolume.
	 */
	@Override
	public void deleteVolume(PureClient client, String volId, boolean eradicate) {
		providerVolume.deleteVolume(client, volId, eradicate);
	}

	/**
	 * The two getSnaps overloads map one-to-one onto providerVolume: without volId for all
	 * snapshots the collaborator returns, and with volId for those it selects for that volume.
	 */
	@Override
	public List<PureSnapshot> getSnaps(PureClient client) {
		return providerVolume.getSnaps(client);
	}

	@Override
	public List<PureSnapshot> getSnaps(PureClient client, String volId) {
		return providerVolume.getSnaps(client, volId);
	}

	@Override
	public List<PureSnapshot> getSnapsByProtectionGroup(PureClient client, String pgId) {
		return providerVolume.getSnapsByProtectionGroup(client, pgId);
	}

	/**
	 * The parameter is named volId, but the call returns a single PureSnapshot from
	 * providerVolume.getSnap under that identifier.
	 */
	@Override
	public PureSnapshot getSnap(PureClient client, String volId) {
		return providerVolume.getSnap(client, volId);
	}

	@Override
	public PureUsage getSnapUsage(PureClient client, String volId) {
		return providerVolume.getSnapUsage(client, volId);
	}

	@Override
	public List<PureSnapshot> createSnaps(PureClient client, List<String> volIds, String suffix) {
		return providerVolume.createSnaps(client, volIds, suffix);
	}
	
	/**
	 * One of two condenseSnapshots overloads: this one selects by age in days, instance count and
	 * name prefixes, and returns the boxed Long from providerVolume unchanged, so callers should
	 * allow for null.
	 */
	public Long condenseSnapshots(PureClient client,String volumeId, int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		return providerVolume.condenseSnapshots(client, volumeId, ageInDays, numInstances, snapshotPrefixes);
	}
	
	/**
	 * The other overload takes an explicit condenseTime and returns nothing; both forward to
	 * providerVolume.
	 */
	@Override
	public void condenseSnapshots(PureClient client, String volumeId,  List<String> snapPrefixes, long condenseTime) {
		providerVolume.condenseSnapshots(client, volumeId, snapPrefixes,condenseTime);
	}

	/**
	 * The block_size, length and offset arguments go through unchanged; offset is a boxed Long, so
	 * a null offset reaches providerVolume as null.
	 */
	@Override
	public List<VolumeDiff> getVolumeDiff(PureClient client, String volId, String base, long block_size, long length,
			Long offset) {
		return providerVolume.getVolumeDiff(client, volId, base, block_size, length, offset);
	}

	/**
	 * Host and host-group mappings for a volume are served by providerVolume, not providerHost.
	 */
	@Override
	public List<VolumeHost> getVolumeHosts(PureClient client, String volId) {
		return providerVolume.getVolumeHosts(client, volId);
	}

	@Override
	public List<VolumeHostGroup> getVolumeHostGroups(PureClient client, String volId) {
		return providerVolume.getVolumeHostGroups(client, volId);
	}

	@Override
	public List<PureHost> getHosts(PureClient client) {
		return providerHost.getHosts(client);
	}

	@Override
	public PureHost getHost(PureClient client, String hostId) {
		return providerHost.getHost(client, hostId);
	}

	@Override
	public PureHost createHost(PureClient client, PureHostCreateParam param) {
		return providerHost.createHost(client, param);
	}

	@Override
	public PureHost modifyHost(PureClient client, String hostId, PureHostModifyParam param) {
		return providerHost.modifyHost(client, hostId, param);
	}

	@Override
	public void deleteHost(PureClient client, String hostId) {
		providerHost.deleteHost(client, hostId);
	}

	@Override
	public List<PureUsage> getHostUsages(PureClient client) {
		return providerHost.getHostUsages(client);
	}

	@Override
	public PureUsage getHostUsage(PureClient client, String hostId) {
		return providerHost.getHostUsage(client, hostId);
	}

	@Override
	public PureHostChap getHostChap(PureClient client, String hostId) {
		return providerHost.getHostChap(client, hostId);
	}

	/**
	 * privateOnly and sharedOnly are boxed Booleans, so null values are passed on as null and
	 * their effect is decided by providerHost.
	 */
	@Override
	public List<PureHostVolume> getHostVolumes(PureClient client, String hostId, Boolean privateOnly,
			Boolean sharedOnly) {
		return providerHost.getHostVolumes(client, hostId, privateOnly, sharedOnly);
	}

	/**
	 * lun is a boxed Integer; a null is forwarded unchanged.
	 */
	@Override
	public PureHostVolume createHostVolume(PureClient client, String hostId, String volId, Integer lun) {
		return providerHost.createHostVolume(client, hostId, volId, lun);
	}

	@Override
	public void deleteHostVolume(PureClient client, String hostId, String volId) {
		providerHost.deleteHostVolume(client, hostId, volId);
	}

	@Override
	public List<PureHostGroup> getHostGroups(PureClient client) {
		return providerHost.getHostGroups(client);
	}

	@Override
	public PureHostGroup getHostGroup(PureClient client, String hgId) {
		return providerHost.getHostGroup(client, hgId);
	}

	@Override
	public PureUsage getHostGroupUsage(PureClient client, String hgId) {
		return providerHost.getHostGroupUsage(client, hgId);
	}

	@Override
	public PureHostGroup createHostGroup(PureClient client, PureHostGroupCreateParam param) {
		return providerHost.createHostGroup(client, param);
	}

	@Override
	public PureHostGroup modifyHostGroup(PureClient client, String hgId, PureHostGroupModifyParam param) {
		return providerHost.modifyHostGroup(client, hgId, param);
	}

	@Override
	public void deleteHostGroup(PureClient client, String hgId) {
		providerHost.deleteHostGroup(client, hgId);
	}

	@Override
	public List<PureHostGroupVolume> getHostGroupVolumes(PureClient client, String hgId) {
		return providerHost.getHostGroupVolumes(client, hgId);
	}

	/**
	 * Same LUN handling as createHostVolume, but the volume is connected to a host group.
	 */
	@Override
	public PureHostGroupVolume createHostGroupVolume(PureClient client, String hgId, String volId, Integer lun) {
		return providerHost.createHostGroupVolume(client, hgId, volId, lun);
	}

	@Override
	public void deleteHostGroupVolume(PureClient client, String hgId, String volId) {
		providerHost.deleteHostGroupVolume(client, hgId, volId);
	}

	/**
	 * The target flag goes through to providerProtectionGroup unchanged.
	 */
	@Override
	public List<PureProtectionGroup> getProtectionGroups(PureClient client, boolean target) {
		return providerProtectionGroup.getProtectionGroups(client, target);
	}

	@Override
	public List<PureProtectionGroupSnapshotWithRepStat> getPGroupSnapsWithStat(PureClient client, String pgId) {
		return providerProtectionGroup.getPGroupSnapsWithStat(client, pgId);
	}
	
	/**
	 * Returns the replicated snapshots that providerProtectionGroup gives for the group.
	 */
	public List<PureProtectionGroupSnapshot> getPGroupReplicatedSnaps(PureClient client, String pgId) {
		return providerProtectionGroup.getPGroupReplicatedSnaps(client, pgId);
	}
	
	@Override
	public PureProtectionGroupSnapshotWithRepStat getPGroupSnapWithStat(PureClient client, String snapId) {
		return providerProtectionGroup.getPGroupSnapWithStat(client, snapId);
	}

	@Override
	public PureProtectionGroup getProtectionGroup(PureClient client, String pgId) {
		return providerProtectionGroup.getProtectionGroup(client, pgId);
	}

	@Override
	public PureProtectionGroup createProtectionGroup(PureClient client, PureProtectionGroupCreateParam param) {
		return providerProtectionGroup.createProtectionGroup(client, param);
	}

	@Override
	public PureProtectionGroup modifyProtectionGroup(PureClient client, String pgId,
			PureProtectionGroupModifyParam param) {
		return providerProtectionGroup.modifyProtectionGroup(client, pgId, param);
	}
	
	/**
	 * The eradicate argument is a boxed Boolean, so null is forwarded as is; the overload below
	 * calls the two-argument collaborator method instead.
	 */
	@Override
	public void deleteProtectionGroup(PureClient client, String pgId,Boolean eradicate) {
		providerProtectionGroup.deleteProtectionGroup(client, pgId,eradicate);
	}
	
	@Override
	public void deleteProtectionGroup(PureClient client, String pgId) {
		providerProtectionGroup.deleteProtectionGroup(client, pgId);
	}

	@Override
	public List<PureProtectionGroupSnapshot> getPGroupSnaps(PureClient client, String pgId) {
		return providerProtectionGroup.getPGroupSnaps(client, pgId);
	}

	@Override
	public PureProtectionGroupSnapshot getPGroupSnap(PureClient client, String snapId) {
		return providerProtectionGroup.getPGroupSnap(client, snapId);
	}

	/**
	 * The primitive long return value comes straight from
	 * providerProtectionGroup.getPGroupSnapSize.
	 */
	@Override
	public long getPGroupSnapSize(PureClient client, String snapId) {
		return providerProtectionGroup.getPGroupSnapSize(client, snapId);
	}

	/**
	 * The replicate flag and the suffix go through unchanged for every group id in pgIds.
	 */
	@Override
	public List<PureProtectionGroupSnapshot> createPGroupSnaps(PureClient client, List<String> pgIds, String suffix,
			boolean replicate) {
		return providerProtectionGroup.createPGroupSnaps(client, pgIds, suffix, replicate);
	}

	/**
	 * Maps onto providerProtectionGroup.condenseSnapshots; the public name differs from the
	 * collaborator's.
	 */
	@Override
	public void condensePGroupSnaps(PureClient client, String pgId, int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		providerProtectionGroup.condenseSnapshots(client, pgId, ageInDays, numInstances,snapshotPrefixes);
	}
	/**
	 * Cloud variant of the method above; it calls condenseCloudSnapshots with the same age, count
	 * and prefix arguments.
	 */
	@Override
	public void condensePGroupCloudSnaps(PureClient client, String pgId, int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		providerProtectionGroup.condenseCloudSnapshots(client, pgId, ageInDays, numInstances,snapshotPrefixes);
	}
	@Override
	public List<PureProtectionSchedule> getSchedules(PureClient client) {
		return providerProtectionGroup.getSchedules(client);
	}

	@Override
	public PureProtectionSchedule getSchedule(PureClient client, String pgId) {
		return providerProtectionGroup.getSchedule(client, pgId);
	}

	@Override
	public List<PureProtectionRetention> getRetentions(PureClient client) {
		return providerProtectionGroup.getRetentions(client);
	}

	@Override
	public PureProtectionRetention getRetention(PureClient client, String pgId) {
		return providerProtectionGroup.getRetention(client, pgId);
	}

	/**
	 * With initiators true, providerNetwork also fills each port's type and primary key before
	 * returning.
	 */
	@Override
	public List<PurePort> getPorts(PureClient client, boolean initiators) {
		return providerNetwork.getPorts(client, initiators);
	}

	@Override
	public PureDNS getDNS(PureClient client) {
		return providerNetwork.getDNS(client);
	}

	/**
	 * Returns the PureDNS that providerNetwork gives back after the change, not the argument that
	 * was passed in.
	 */
	@Override
	public PureDNS modifyDNS(PureClient client, PureDNS dns) {
		return providerNetwork.modifyDNS(client, dns);
	}

	@Override
	public List<PureSubnet> getSubnets(PureClient client) {
		return providerNetwork.getSubnets(client);
	}

	@Override
	public PureSubnet getSubnet(PureClient client, String subnetId) {
		return providerNetwork.getSubnet(client, subnetId);
	}

	@Override
	public PureSubnet createSubnet(PureClient client, PureSubnetCreateParam param) {
		return providerNetwork.createSubnet(client, param);
	}

	@Override
	public PureSubnet modifySubnet(PureClient client, String subnetId, PureSubnetModifyParam param) {
		return providerNetwork.modifySubnet(client, subnetId, param);
	}

	@Override
	public List<PureNetwork> getNetworks(PureClient client) {
		return providerNetwork.getNetworks(client);
	}

	@Override
	public PureNetwork getNetwork(PureClient client, String netId) {
		return providerNetwork.getNetwork(client, netId);
	}

	/**
	 * Creating and deleting virtual interfaces go through providerNetwork under the vif name;
	 * modifyNetwork covers changes to existing interfaces.
	 */
	@Override
	public PureNetwork createVif(PureClient client, VifCreateParam param) {
		return providerNetwork.createVif(client, param);
	}

	@Override
	public PureNetwork modifyNetwork(PureClient client, String netId, PureNetworkModifyParam param) {
		return providerNetwork.modifyNetwork(client, netId, param);
	}

	@Override
	public void deleteVif(PureClient client, String netId) {
		providerNetwork.deleteVif(client, netId);
	}

	/**
	 * Remote-array and controller calls share the providerSystem collaborator with getSystemUsage.
	 */
	@Override
	public String getConnectionKey(PureClient client) {
		return providerSystem.getConnectionKey(client);
	}
	
	@Override
	public List<PureRemoteArray> getRemoteArrays(PureClient client) {
		return providerSystem.getRemoteArrays(client);
	}
	
	@Override
	public PureRemoteArray createRemoteArray(PureClient client, PureRemoteArrayCreateParam param) {
		return providerSystem.createRemoteArray(client, param);
	}

	/**
	 * The remote array name is passed unchanged to providerSystem.deleteRemoteArray.
	 */
	@Override
	public void deleteRemoteArray(PureClient client, String remoteArrayAname) {
		providerSystem.deleteRemoteArray(client, remoteArrayAname);
	}
	
	@Override
	public List<PureSystemController> getSystemControllers(PureClient client) {
		return providerSystem.getSystemControllers(client);
	}
	/**
	 * Protocol endpoints come from providerVolume and are returned as PureVolume objects.
	 */
	@Override
	public List<PureVolume> getProtocolEndpoints(PureClient client) {
		return providerVolume.getProtocolEndpoints(client);
	}
	
	@Override
	public PureOffloadTarget getOffloadTarget(PureClient client, String offloadId) {
		return providerOffloadTarget.getOffloadTarget(client, offloadId);
	}
	
	@Override
	public List<PureOffloadTarget> getOffloadTargets(PureClient client) {
		return providerOffloadTarget.getOffloadTargets(client);
	}
	
	/**
	 * Looks up one snapshot by its fully qualified name on the named offload target, through
	 * providerVolume.
	 */
	@Override
	public PureSnapshot getOffloadedVolumeSnapshot(PureClient client, String fqVolSnapshotName, String offloadTargetName) {
		return providerVolume.getOffloadedVolumeSnapshot(client, fqVolSnapshotName, offloadTargetName);
	}

	/**
	 * Cloud snapshots of a protection group on the named offload target come from
	 * providerProtectionGroup.
	 */
	@Override
	public List<PureProtectionGroupSnapshot> getPGroupCloudSnaps(PureClient client, String pgId, String offloadTargetName) {
		return providerProtectionGroup.getPGroupCloudSnaps(client, pgId,offloadTargetName);
	}

	@Override
	public List<PureSnapshot> getCloudVolume(PureClient client, String offloadTargetName) {
		return providerVolume.getCloudVolume(client,offloadTargetName);
	}
	
	@Override
	public List<PurePod> getPods(PureClient client) {
		return providerPod.getPods(client);
	}

	@Override
	public PurePod getPod(PureClient client, String podId) {
		return providerPod.getPod(client, podId);
	}

	/**
	 * Pod membership is split across collaborators: pods come from providerPod, their volumes from
	 * providerVolume and their protection groups from providerProtectionGroup.
	 */
	@Override
	public List<PureVolume> getPodVolumes(PureClient client, String podId) {
		return providerVolume.getPodVolumes(client, podId);
	}

	@Override
	public List<PureProtectionGroup> getPodProtectionGroups(PureClient client, String podId, boolean target) {
		return providerProtectionGroup.getPodProtectionGroups(client, podId, target);
	}

	/**
	 * Returns a Guava Table with String row keys, column keys and values, as built by
	 * providerVolume.getTags.
	 */
	@Override
	public Table<String,String,String> getTags(PureClient client) {
		return providerVolume.getTags(client);
	}
	/**
	 * Delegates to the providerVolume.getTags overload that takes the volume group, so both tag
	 * tables come from the same collaborator.
	 */
	@Override
	public Table<String,String,String> getVolumeGroupTags(PureClient client,String volumeGroup) {
		return providerVolume.getTags(client,volumeGroup);
	}

	/**
	 * Tags for a single volume come back as a flat key-to-value map rather than a Table.
	 */
	@Override
	public Map<String, String> getVolumeTags(PureClient client,String volumeId) {
		return providerVolume.getVolumeTags(client,volumeId);
	}
}
