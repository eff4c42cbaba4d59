/*
 * Implements IBMSVCProvider by forwarding each call to one of fourteen injected helper beans,
 * grouped by area: session, cluster, system, hosts, host clusters, pools, managed disks, volumes,
 * volume groups, safeguarded policies, flash copies, their consistency groups, remote-copy
 * consistency groups and mirrors. Most methods pass their arguments through unchanged and return
 * the helper's result. createVolume adds logic: it picks a random I/O group, preferring groups on
 * the pool's site, and retries other groups when the command fails. getOriginalVolume and
 * getVolumeNodeId chain several lookups. The IBMSVCClient returned by createConnection is the
 * handle passed to the other calls, and the class keeps no per-connection state of its own.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVolumeCreateException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCluster;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterRmMember;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeMkMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeRmMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskToGroupParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorIPPartnershipCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnership;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnershipChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortFc;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupSwitchParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSafeguardedPolicy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Every public method takes the client as its first argument and hands it unchanged to a helper,
 * so the caller's client alone decides which storage system a call reaches.
 */
public class IBMSVCProviderImpl implements IBMSVCProvider {
	/**
	 * Used only by createConnection to turn connection parameters into a client.
	 */
	@Autowired
	IBMSVCProviderSession providerSession;

	/**
	 * Serves node, I/O group and port queries; createVolume also reads the I/O group list through
	 * getIoGroups, which delegates here.
	 */
	@Autowired
	IBMSVCProviderCluster providerCluster;

	@Autowired
	IBMSVCProviderHost providerHost;

	@Autowired
	IBMSVCProviderHostCluster providerHostCluster;

	/**
	 * Handles most volume work; createVolume, getOriginalVolume and getVolumeNodeId also call it
	 * directly.
	 */
	@Autowired
	IBMSVCProviderVolume providerVolume;

	@Autowired
	IBMSVCProviderVolumeGroup providerVolumeGroup;

	@Autowired
	IBMSVCProviderSafeguardedPolicy providerSafeguardedPolicy;

	/**
	 * Handles flash copy mappings and three of the condense entry points; getOriginalVolume
	 * reaches it through getFlashCopyByTargetVolume.
	 */
	@Autowired
	IBMSVCProviderFlashCopy providerFlashCopy;

	@Autowired
	IBMSVCProviderFCConsistGroup providerFCConsistGroup;

	@Autowired
	IBMSVCProviderRCConsistGroup providerRCConsistGroup;

	/**
	 * Besides the pool operations, createVolume queries it directly to read a pool's site id.
	 */
	@Autowired
	IBMSVCProviderMDiskGroup providerMDiskGroup;

	@Autowired
	IBMSVCProviderMDisk providerMDisk;

	@Autowired
	IBMSVCProviderMirror providerMirror;

	/**
	 * Supplies system info, system time and time zone.
	 */
	@Autowired
	IBMSVCProviderSystem providerSystem;

	/**
	 * Read as text and parsed with Boolean.parseBoolean in createVolume, so only "true" in any
	 * letter case, after trimming, turns the option on. The placeholder has no default after a
	 * colon, unlike the HyperSwap flag below, so the property has to resolve when the bean is
	 * built.
	 */
	@Value("${ibmsvcprovider.cli.impl.usesourceiogroup}")
	private String useSourceIOGroup;

	/**
	 * Defaults to true; when on, createVolume prefers I/O groups whose site matches the target
	 * pool's site.
	 */
	@Value("${ibmsvcprovider.cli.impl.hyperswapsupport:true}")
	private boolean hyperSwapSupport;

	private final static Logger logger = LoggerFactory.getLogger(IBMSVCProviderImpl.class);

	/**
	 * The returned client is what every other method in this class expects as its first argument.
	 */
	@Override
	public IBMSVCClient createConnection(IBMSVCClientParam param) {
		return providerSession.createConnection(param);
	}

	@Override
	public void destroyConnection(IBMSVCClient client) {

	}

	@Override
	public IBMSVCSystemInfo getSystemInfo(IBMSVCClient client) {
		return providerSystem.getSystemInfo(client);
	}

	@Override
	public IBMSVCNodeCanister[] getNodeCanisters(IBMSVCClient client) {
		return providerCluster.getNodeCanisters(client);
	}

	/**
	 * Lookups come in pairs: one keyed by a unique id and one keyed by the id these methods call
	 * the IBM id. Each member calls the matching helper method and does no id conversion of its
	 * own.
	 */
	@Override
	public IBMSVCNodeCanister getNodeCanister(IBMSVCClient client, String nodeUniqueId) {
		return providerCluster.getNodeCanister(client, nodeUniqueId);
	}

	@Override
	public IBMSVCNodeCanister getNodeCanisterByIbmId(IBMSVCClient client, String nodeId) {
		return providerCluster.getNodeCanisterByIbmId(client, nodeId);
	}

	@Override
	public IBMSVCIoGroup[] getIoGroups(IBMSVCClient client) {
		return providerCluster.getIoGroups(client);
	}

	@Override
	public IBMSVCIoGroup getIoGroup(IBMSVCClient client, String uniqueIoGroupId) {
		return providerCluster.getIoGroup(client, uniqueIoGroupId);
	}

	@Override
	public IBMSVCIoGroup getIoGroupByIbmId(IBMSVCClient client, String ioGroupId) {
		return providerCluster.getIoGroupByIbmId(client, ioGroupId);
	}

	@Override
	public IBMSVCPortIp[] getPortIps(IBMSVCClient client) {
		return providerCluster.getPortIps(client);
	}

	/**
	 * This overload passes an id through so the helper can narrow the IP port list; the
	 * one-argument form asks for the unfiltered list.
	 */
	@Override
	public IBMSVCPortIp[] getPortIps(IBMSVCClient client, String id) {
		return providerCluster.getPortIps(client, id);
	}

	@Override
	public IBMSVCPortFc[] getPortFcs(IBMSVCClient client) {
		return providerCluster.getPortFcs(client);
	}

	@Override
	public IBMSVCPortFc getPortFc(IBMSVCClient client, String uniqueId) {
		return providerCluster.getPortFc(client, uniqueId);
	}

	@Override
	public IBMSVCPortFc getPortFcByIbmId(IBMSVCClient client, String id) {
		return providerCluster.getPortFcByIbmId(client, id);
	}

	@Override
	public IBMSVCMDiskGroup[] getMDiskGroups(IBMSVCClient client) {
		return providerMDiskGroup.getMDiskGroups(client);
	}

	@Override
	public IBMSVCMDiskGroup getMDiskGroup(IBMSVCClient client, String uniqueId) {
		return providerMDiskGroup.getMDiskGroup(client, uniqueId);
	}

	@Override
	public IBMSVCMDiskGroup getMDiskGroupWithIbmId(IBMSVCClient client, String groupId) {
		return providerMDiskGroup.getMDiskGroupWithIbmId(client, groupId);
	}

	@Override
	public String createMDiskGroup(IBMSVCClient client, IBMSVCMDiskGroupCreateParam param) {
		return providerMDiskGroup.createMDiskGroup(client, param);
	}

	@Override
	public void deleteMDiskGroup(IBMSVCClient client, IBMSVCMDiskGroupDeleteParam param) {
		providerMDiskGroup.deleteMDiskGroup(client, param);
	}

	@Override
	public void removeMDiskFromGroup(IBMSVCClient client, IBMSVCMDiskToGroupParam param) {
		providerMDiskGroup.removeMDiskFromGroup(client, param);
	}

	@Override
	public void addMDiskToGroup(IBMSVCClient client, IBMSVCMDiskToGroupParam param) {
		providerMDiskGroup.addMDiskToGroup(client, param);
	}

	/**
	 * Passes null as the pool uid, which makes this identical to calling the two-argument overload
	 * with null.
	 */
	@Override
	public IBMSVCMDisk[] getMDisks(IBMSVCClient client) {
		return providerMDisk.getMDisks(client, null);
	}

	@Override
	public IBMSVCMDisk[] getMDisks(IBMSVCClient client, String mdiskGroupUid) {
		return providerMDisk.getMDisks(client, mdiskGroupUid);
	}

	/**
	 * The LogLevel overloads here and below only pass the level on; the helper decides how logging
	 * changes.
	 */
	@Override
	public IBMSVCMDisk[] getMDisks(IBMSVCClient client, String mdiskGroupUid, LogLevel level) {
		return providerMDisk.getMDisks(client, mdiskGroupUid, level);
	}

	@Override
	public IBMSVCMDisk getMDisk(IBMSVCClient client, String uniqueId) {
		return providerMDisk.getMDisk(client, uniqueId);
	}

	@Override
	public IBMSVCMDisk getMDiskWithIbmId(IBMSVCClient client, String mdiskId) {
		return providerMDisk.getMDiskWithIbmId(client, mdiskId);
	}

	@Override
	public IBMSVCHost[] getHosts(IBMSVCClient client) {
		return providerHost.getHosts(client);
	}

	@Override
	public IBMSVCHost getHost(IBMSVCClient client, String uniqueId) {
		return providerHost.getHost(client, uniqueId);
	}

	@Override
	public IBMSVCHost getHostWithIbmId(IBMSVCClient client, String hostId) {
		return providerHost.getHostWithIbmId(client, hostId);
	}

	/**
	 * The String returned by the helper is handed back unchanged.
	 */
	@Override
	public String createHost(IBMSVCClient client, IBMSVCHostCreateParam param) {
		return providerHost.createHost(client, param);
	}

	@Override
	public void deleteHost(IBMSVCClient client, String uniqueId, IBMSVCHostDeleteParam param) {
		providerHost.deleteHost(client, uniqueId, param);
	}

	@Override
	public IBMSVCIoGroup[] listHostIoGroups(IBMSVCClient client, String uniqueId) {
		return providerHost.listHostIoGroups(client, uniqueId);
	}

	/**
	 * The array of I/O group ids is passed through as is, with no check for empty or duplicate
	 * entries here.
	 */
	@Override
	public void addHostIoGroups(IBMSVCClient client, String uniqueId, String[] ioGroupIds) {
		providerHost.addHostIoGroups(client, uniqueId, ioGroupIds);
	}

	@Override
	public String createHostCluster(IBMSVCClient client, IBMSVCHostClusterCreateParam param) {
		return providerHostCluster.createHostCluster(client, param);
	}

	@Override
	public void removeHostCluster(IBMSVCClient client, String clusterUniqueId, IBMSVCHostClusterDeleteParam param) {
		providerHostCluster.removeHostCluster(client, clusterUniqueId, param);
	}

	@Override
	public void addHostClusterMember(IBMSVCClient client, String clusterUniqueId, List<String> hostId) {
		providerHostCluster.addHostClusterMember(client, clusterUniqueId, hostId);
	}

	/**
	 * Takes the cluster through the value named hostClusterName, while addHostClusterMember takes
	 * clusterUniqueId; each is forwarded under its own name.
	 */
	@Override
	public void removeHostClusterMember(IBMSVCClient client, String hostClusterName, List<String> hostToRemoveList,
			IBMSVCHostClusterRmMember rmMember) {
		providerHostCluster.removeHostClusterMember(client, hostClusterName, hostToRemoveList, rmMember);
	}

	@Override
	public String mkVolumeHostClusterMap(IBMSVCClient client, String hostClusterName, String volumeName,
			IBMSVCHostClusterVolumeMkMapParam mkMapParam) {
		return providerHostCluster.mkVolumeHostClusterMap(client, hostClusterName, volumeName, mkMapParam);
	}

	@Override
	public void rmVolumeHostClusterMap(IBMSVCClient client, String hostClusterName, String volumeName,
			IBMSVCHostClusterVolumeRmMapParam rmMapParam) {
		providerHostCluster.rmVolumeHostClusterMap(client, hostClusterName, volumeName, rmMapParam);
	}

	@Override
	public List<String> lsHostClusterMember(IBMSVCClient client, String hostClusterName) {
		return providerHostCluster.lsHostClusterMember(client, hostClusterName);
	}

	@Override
	public List<String> lsHostClusterVolumeMap(IBMSVCClient client, String hostClusterName) {
		return providerHostCluster.lsHostClusterVolumeMap(client, hostClusterName);
	}

	@Override
	public String includeMDisk(IBMSVCClient client, String mdiskUid) {
		return providerMDisk.includeMDisk(client, mdiskUid);
	}

	/**
	 * Volume listings without a pool pass null as mdiskGroupUid; the flags value is forwarded
	 * unchanged in every overload.
	 */
	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client, int flags) {
		return providerVolume.getVolumes(client, null, flags);
	}

	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client, int flags, LogLevel level) {
		return providerVolume.getVolumes(client, null, flags, level);
	}

	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client, String mdiskGroupUid, int flags) {
		return providerVolume.getVolumes(client, mdiskGroupUid, flags);
	}

	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client, String mdiskGroupUid, int flags, LogLevel level) {
		return providerVolume.getVolumes(client, mdiskGroupUid, flags, level);
	}

	/**
	 * Asks the volume helper, not the managed-disk helper, for volumes that depend on the given
	 * managed disk.
	 */
	@Override
	public IBMSVCVolume[] getDependentVolumes(IBMSVCClient client, String mdiskUid) {
		return providerVolume.getDependentVolumes(client, mdiskUid);
	}

	@Override
	public IBMSVCVolume[] getDependentVolumes(IBMSVCClient client, String mdiskUid, LogLevel level) {
		return providerVolume.getDependentVolumes(client, mdiskUid, level);
	}

	@Override
	public IBMSVCVolume getVolume(IBMSVCClient client, String uniqueId) {
		return providerVolume.getVolume(client, uniqueId);
	}

	@Override
	public IBMSVCVolume getVolume(IBMSVCClient client, String uniqueId, LogLevel level) {
		return providerVolume.getVolume(client, uniqueId, level);
	}

	@Override
	public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient client, String ibmId) {
		return providerVolume.getVolumeWithIbmId(client, ibmId);
	}

	@Override
	public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient client, String ibmId, LogLevel level) {
		return providerVolume.getVolumeWithIbmId(client, ibmId, level);
	}

	/**
	 * Creates a volume. For ordinary volumes it chooses the I/O group itself: it keeps groups that
	 * have nodes, narrows them to the pool's site when HyperSwap support is on, then tries random
	 * candidates until one create command succeeds. Replication volumes, a null param, or the
	 * use-source-I/O-group option skip the selection and use the I/O group already set in param.
	 */
	@Override
	public String createVolume(IBMSVCClient client, IBMSVCVolumeCreateParam param, boolean isReplicationVol) {
		logger.info("Create volume is for replication ::" + isReplicationVol);
		// Stays false when the property value is null, so random selection remains the default.
		boolean isUseSourceIOGroup = false;
		if (useSourceIOGroup != null) {
			// The trimmed text is written back to the field, so later calls and the log line see
			// the trimmed value; trimming lets " true " parse as true.
			useSourceIOGroup = useSourceIOGroup.trim();
			isUseSourceIOGroup = Boolean.parseBoolean(useSourceIOGroup);
			logger.info("isUseSourceIOGroup:: " + useSourceIOGroup + "." + isUseSourceIOGroup);
		}
		// All three conditions must hold for random selection. When any fails, control goes
		// straight to the final create call, which uses whatever I/O group the caller put in
		// param.
		if (param != null && isReplicationVol == false && isUseSourceIOGroup == false) {
			// Goes through this class's own getIoGroups, that is, through the cluster helper.
			IBMSVCIoGroup[] ioGroups = getIoGroups(client);
			logger.info("Use random I/O groups.");
			logger.info("number of I/O groups :: " + ioGroups.length);
			boolean stretchedVolume = false;
			// A non-empty pool value containing ':' marks the volume as stretched and skips the
			// site lookup. For example, "p0:p1" gives true and "p0" gives false.
			if (param.getMdiskgrp() != null && param.getMdiskgrp().length() > 0 && param.getMdiskgrp().contains(":")) {
				stretchedVolume = true;
			}
			// An empty site means no site filter applies to the candidates below.
			String site = "";
			if (hyperSwapSupport && !stretchedVolume) {
				logger.info("create volume on HyperSwap supported storage");
				// The pool value from param is used as a unique id. A null pool, or a pool whose
				// site id is null, leaves site empty, so no filter applies.
				IBMSVCMDiskGroup mDiskGrp = providerMDiskGroup.getMDiskGroup(client, param.getMdiskgrp());
				if (mDiskGrp != null) {
					logger.info("disk group site - id: " + mDiskGrp.getIbmSiteId() + " group name: " +  mDiskGrp.getName());
					if (mDiskGrp.getIbmSiteId() != null)
						site = mDiskGrp.getIbmSiteId();
				}
			}
			List<IBMSVCIoGroup> relevantIoGrps = new ArrayList<IBMSVCIoGroup>();
			IBMSVCIoGroup selectedIoGroup;
			for (int i = 0; i < ioGroups.length; i++) {
				// Groups with a node count of zero are never candidates, with or without a site
				// filter.
				if (ioGroups[i].getNodeCount().intValue() > 0) {
					// Example: three groups with node counts 2, 0 and 2 on sites "1", "1" and "2".
					// With pool site "2" only the third group qualifies; with no site the first
					// and third qualify.
					if (!site.isEmpty()) {
						logger.info("checking relevant site id of iogroup: " + ioGroups[i].getSiteId());
						if (site.equals(ioGroups[i].getSiteId()))
							relevantIoGrps.add(ioGroups[i]);
					}else {
						relevantIoGrps.add(ioGroups[i]);
					}
				}
			}
			// If the site filter matched nothing, for example pool site "3" in the case above,
			// this falls back to every group with nodes, giving the first and third.
			if (!site.isEmpty() && relevantIoGrps.isEmpty()) {
				for (int i = 0; i < ioGroups.length; i++) {
					if (ioGroups[i].getNodeCount().intValue() > 0) {
						relevantIoGrps.add(ioGroups[i]);
					}
				}
			}

			logger.info("number of revelant I/O groups ::: " + relevantIoGrps.size());
			// Reached when no group has nodes, including when the system reports no I/O groups at
			// all.
			if (relevantIoGrps.isEmpty()) {
				throw new IBMSVCVolumeCreateException(
						"No relevant I/o groups, Please make sure atleast 1 I/o group should have node count greater than 0");
			}
			// Holds indexes into relevantIoGrps whose create attempt failed. The list is never
			// changed inside the loop, so these indexes stay valid.
			Set<Integer> nonRelevantIndex = new HashSet<Integer>();
			if (!relevantIoGrps.isEmpty()) {
				// try random I/O groups until one succeeds or all have failed
				while (relevantIoGrps.size() > 0) {
					// Each pass draws afresh, so an index that already failed can come up again;
					// the continue below then just draws another.
					Random random = new Random();
					int randomIndex = random.nextInt(relevantIoGrps.size());
					// Checked before the repeat test so the loop stops once every index has
					// failed. Example: two candidates, index 1 fails, then index 0 fails; the set
					// now has size 2, so the next pass breaks.
					if (relevantIoGrps.size() <= nonRelevantIndex.size()) {
						break;
					}
					if (nonRelevantIndex.contains(randomIndex)) {
						continue;
					}
					logger.info(
							" random I/O grpup index " + randomIndex + " value " + relevantIoGrps.get(randomIndex));
					selectedIoGroup = relevantIoGrps.get(randomIndex);
					// The chosen group's name is written into the caller's param object, so after
					// the call param holds the last group tried.
					param.setIogrp(selectedIoGroup.getName());
					logger.info(" selected I/O group name :: " + selectedIoGroup.getName());
					try {
						// The first successful attempt returns the helper's result at once,
						// without trying the remaining groups.
						return providerVolume.createVolume(client, param);
					}catch(IBMSVCExecCommandException e) {
						nonRelevantIndex.add(randomIndex);
					}
				}
			}
		}
		// Reached on the skip path, or after every candidate has failed. In the second case param
		// still names the last group tried, so the call below tries that group once more, and any
		// exception it raises propagates.
		if (param != null) {
			logger.info("replication volume using passed I/O group :::: " + param.getIogrp());
		}
		return providerVolume.createVolume(client, param);
	}

	@Override
	public void deleteVolume(IBMSVCClient client, String uniqueId, IBMSVCVolumeDeleteParam param) {
		providerVolume.deleteVolume(client, uniqueId, param);
	}

	@Override
	public void deleteVolume(IBMSVCClient client, String uniqueId, IBMSVCVolumeDeleteParam param, LogLevel level) {
		providerVolume.deleteVolume(client, uniqueId, param, level);
	}

	/**
	 * The long returned by the helper is passed back unchanged; this layer does no unit
	 * conversion.
	 */
	@Override
	public long resizeVolume(IBMSVCClient client, String uniqueId, long newSize) {
		return providerVolume.resizeVolume(client, uniqueId, newSize);
	}

	@Override
	public long resizeVolumeWithIbmId(IBMSVCClient client, String ibmId, long newSize) {
		return providerVolume.resizeVolumeWithIbmId(client, ibmId, newSize);
	}

	@Override
	public String createVolumeHostMap(IBMSVCClient client, String hostUid, IBMSVCVolumeHostMapParam param) {
		return providerVolume.createVolumeHostMap(client, hostUid, param);
	}

	/**
	 * Keyed by host uid; getVolumeHostMaps below is the reverse lookup, keyed by volume uid.
	 */
	@Override
	public IBMSVCHostVolumeMap[] getHostVolumeMaps(IBMSVCClient client, String hostUid) {
		return providerVolume.getHostVolumeMaps(client, hostUid);
	}

	@Override
	public IBMSVCHostVolumeMap getHostVolumeMap(IBMSVCClient client, String hostUid, String volumeUid) {
		return providerVolume.getHostVolumeMap(client, hostUid, volumeUid);
	}

	@Override
	public IBMSVCHostVolumeMap[] getVolumeHostMaps(IBMSVCClient client, String volumeUid) {
		return providerVolume.getVolumeHostMaps(client, volumeUid);
	}

	@Override
	public void deleteVolumeHostMap(IBMSVCClient client, String hostUid, IBMSVCVolumeHostMapParam param) {
		providerVolume.deleteVolumeHostMap(client, hostUid, param);
	}

	@Override
	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid) {
		return providerFlashCopy.getFlashCopies(client, volumeUid);
	}

	@Override
	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid, LogLevel level) {
		return providerFlashCopy.getFlashCopies(client, volumeUid, level);
	}

	/**
	 * The caller's volumeMap is passed through to the helper together with the level.
	 */
	@Override
	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid, Map<String, String> volumeMap,
			LogLevel level) {
		return providerFlashCopy.getFlashCopies(client, volumeUid, volumeMap, level);
	}

	/**
	 * Fixes two helper arguments: false for the boolean flag and INFO as the log level, so callers
	 * cannot change either here.
	 */
	@Override
	public List<IBMSVCFlashCopy> getFlashCopiesByPrefix(IBMSVCClient client, String snapPrefix) {
		return providerFlashCopy.getFlashCopiesByPrefix(client, snapPrefix, false, IBMSVCProvider.LogLevel.INFO);
	}

	@Override
	public IBMSVCFlashCopy[] getDependentFlashCopies(IBMSVCClient client, String fcIdOrUid) {
		return providerFlashCopy.getDependentFlashCopies(client, fcIdOrUid);
	}

	/**
	 * Same key as getDependentFlashCopies but calls the helper's info variant, which returns
	 * IBMSVCFlashCopyInfo instead of IBMSVCFlashCopy.
	 */
	@Override
	public IBMSVCFlashCopyInfo[] getDependentFlashCopiesInfo(IBMSVCClient client, String fcIdOrUid) {
		return providerFlashCopy.getDependentFlashCopiesInfo(client, fcIdOrUid);
	}

	@Override
	public IBMSVCFlashCopy getFlashCopy(IBMSVCClient client, String volumeUid, String flashCopyUid) {
		return providerFlashCopy.getFlashCopy(client, volumeUid, flashCopyUid);
	}

	@Override
	public IBMSVCFlashCopy getFlashCopy(IBMSVCClient client, String volumeUid, String flashCopyUid, LogLevel level) {
		return providerFlashCopy.getFlashCopy(client, volumeUid, flashCopyUid, level);
	}

	@Override
	public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient client, String volumeId, String flashCopyId) {
		return providerFlashCopy.getFlashCopyWithIbmId(client, volumeId, flashCopyId);
	}

	@Override
	public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient client, String volumeId, String flashCopyId,
			LogLevel level) {
		return providerFlashCopy.getFlashCopyWithIbmId(client, volumeId, flashCopyId, level);
	}

	@Override
	public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient client, String volumeUid) {
		return providerFlashCopy.getFlashCopyByTargetVolume(client, volumeUid);
	}

	@Override
	public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient client, String volumeUid, LogLevel level) {
		return providerFlashCopy.getFlashCopyByTargetVolume(client, volumeUid, level);
	}

	@Override
	public String createFlashCopy(IBMSVCClient client, String volumeUid, IBMSVCFlashCopyCreateParam param) {
		return providerFlashCopy.createFlashCopy(client, volumeUid, param);
	}

	/**
	 * Takes the same arguments as createFlashCopy but calls the helper's mkFCMap instead, so the
	 * two are not interchangeable at this layer.
	 */
	@Override
	public String mkFCMap(IBMSVCClient client, String volumeUid, IBMSVCFlashCopyCreateParam param) {
		return providerFlashCopy.mkFCMap(client, volumeUid, param);
	}

	@Override
	public void deleteFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyDeleteParam param) {
		providerFlashCopy.deleteFlashCopy(client, uniqueId, param);
	}

	@Override
	public void deleteFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyDeleteParam param, LogLevel level) {
		providerFlashCopy.deleteFlashCopy(client, uniqueId, param, level);
	}

	@Override
	public String getFlashCopyProgress(IBMSVCClient client, String uniqueId) {
		return providerFlashCopy.getFlashCopyProgress(client, uniqueId);
	}

	@Override
	public String getFlashCopyProgressLogLevel(IBMSVCClient client, String uniqueId, LogLevel level) {
		return providerFlashCopy.getFlashCopyProgressLogLevel(client, uniqueId, level);
	}

	public String getFlashCopyProgressWithIbmId(IBMSVCClient client, String flashCopyId) {
		return providerFlashCopy.getFlashCopyProgressWithIbmId(client, flashCopyId);
	}

	@Override
	public void changeFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyChangeParam param) {
		providerFlashCopy.changeFlashCopy(client, uniqueId, param);
	}

	@Override
	public void startFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyStartParam param) {
		providerFlashCopy.startFlashCopy(client, uniqueId, param);
	}

	/**
	 * The no-copy flag is only forwarded; whether stopping behaves differently for it is decided
	 * in the helper.
	 */
	@Override
	public void stopFlashCopy(IBMSVCClient client, String uniqueId, boolean isNoCopyFC, IBMSVCFlashCopyStopParam param) {
		providerFlashCopy.stopFlashCopy(client, uniqueId, isNoCopyFC, param);
	}

	@Override
	public void stopFlashCopy(IBMSVCClient client, String uniqueId, boolean isNoCopyFc, IBMSVCFlashCopyStopParam param,
			LogLevel level) {
		providerFlashCopy.stopFlashCopy(client, uniqueId, isNoCopyFc, param, level);
	}

	@Override
	public IBMSVCMirror[] getMirrors(IBMSVCClient client) {
		return providerMirror.getMirrors(client);
	}

	/**
	 * Makes the same helper call as the getMirrors(client, copyType) overload further down.
	 */
	@Override
	public IBMSVCMirror[] getMirrorsByCopyType(IBMSVCClient client, String copyType) {
		return providerMirror.getMirrors(client, copyType);
	}

	@Override
	public IBMSVCMirror getMirror(IBMSVCClient client, String uniqueId) {
		return providerMirror.getMirror(client, uniqueId);
	}

	@Override
	public IBMSVCMirror getMirrorWithIbmId(IBMSVCClient client, String mirrorId) {
		return providerMirror.getMirrorWithIbmId(client, mirrorId);
	}

	@Override
	public String createMirror(IBMSVCClient client, IBMSVCMirrorCreateParam param) {
		return providerMirror.createMirror(client, param);
	}

	@Override
	public void deleteMirror(IBMSVCClient client, String uniqueId, IBMSVCMirrorDeleteParam param) {
		providerMirror.deleteMirror(client, uniqueId, param);
	}

	/**
	 * The condense entry points route to two helpers: this one and the next two go to flash copy
	 * condense overloads, while consistencyGroupCondense and condenseFccg go to the
	 * consistency-group helper.
	 */
	@Override
	public String condense(IBMSVCClient client, String volumeUid, IBMSVCCondenseReq req, IBMSVCFlashCopy[] copies) {
		return providerFlashCopy.condense(client, volumeUid, req, copies);
	}

	/**
	 * Forwards to the helper's condense overload that takes prefixes, volume ids and
	 * lastStartTime; only the public name differs.
	 */
	@Override
	public void condenseIncFlashCopies(IBMSVCClient client, Set<String> snapPrefixes, Set<String> parsedVolumeIds,
			String lastStartTime) {
		providerFlashCopy.condense(client, snapPrefixes, parsedVolumeIds, lastStartTime);
	}

	@Override
	public void condense(IBMSVCClient client, String volumeUid, Collection<String> snapPrefixes, String condenseTime) {
		providerFlashCopy.condense(client, volumeUid, snapPrefixes, condenseTime);
	}

	@Override
	public void startMirror(IBMSVCClient client, String uniqueId, IBMSVCMirrorStartParam param) {
		providerMirror.startMirror(client, uniqueId, param);
	}

	@Override
	public void startMirrorWithIbmId(IBMSVCClient client, String mirrorId, IBMSVCMirrorStartParam param) {
		providerMirror.startMirrorWithIbmId(client, mirrorId, param);
	}

	@Override
	public void stopMirror(IBMSVCClient client, String uniqueId, IBMSVCMirrorStopParam param) {
		providerMirror.stopMirror(client, uniqueId, param);
	}

	@Override
	public void stopMirrorWithIbmId(IBMSVCClient client, String mirrorId, IBMSVCMirrorStopParam param) {
		providerMirror.stopMirrorWithIbmId(client, mirrorId, param);
	}

	@Override
	public void changeMirror(IBMSVCClient client, String uniqueId, IBMSVCMirrorChangeParam param) {
		providerMirror.changeMirror(client, uniqueId, param);
	}

	@Override
	public void changeMirrorWithIbmId(IBMSVCClient client, String mirrorId, IBMSVCMirrorChangeParam param) {
		providerMirror.changeMirrorWithIbmId(client, mirrorId, param);
	}

	@Override
	public IBMSVCMirrorPartnership[] getMirrorPartnerships(IBMSVCClient client) {
		return providerMirror.getMirrorPartnerships(client);
	}

	/**
	 * Partnerships are looked up by systemId, as are the delete and change calls below.
	 */
	@Override
	public IBMSVCMirrorPartnership getMirrorPartnership(IBMSVCClient client, String systemId) {
		return providerMirror.getMirrorPartnership(client, systemId);
	}

	@Override
	public IBMSVCMirrorPartnership createMirrorIPPartnership(IBMSVCClient client,
			IBMSVCMirrorIPPartnershipCreateParam param) {
		return providerMirror.createMirrorIPPartnership(client, param);
	}

	@Override
	public void deleteMirrorPartnership(IBMSVCClient client, String systemId) {
		providerMirror.deleteMirrorPartnership(client, systemId);
	}

	@Override
	public void changeMirrorPartnership(IBMSVCClient client, String systemId,
			IBMSVCMirrorPartnershipChangeParam param) {
		providerMirror.changeMirrorPartnership(client, systemId, param);
	}

	/**
	 * The boolean asks the helper to fill in each group's flash copies as well.
	 */
	@Override
	public IBMSVCFCConsistGroup[] getFCConsistGroups(IBMSVCClient client, boolean getFlashCopies, LogLevel level) {
		return providerFCConsistGroup.getFCConsistGroups(client, getFlashCopies, level);
	}

	@Override
	public IBMSVCFCConsistGroup getFCConsistGroup(IBMSVCClient client, String fccgUniqueId, LogLevel level) {
		return providerFCConsistGroup.getFCConsistGroup(client, fccgUniqueId, level);
	}

	@Override
	public IBMSVCFCConsistGroup getFCConsistGroupWithIbmId(IBMSVCClient client, String fccgIbmId, LogLevel level) {
		return providerFCConsistGroup.getFCConsistGroupWithIbmId(client, fccgIbmId, level);
	}

	@Override
	public IBMSVCFCConsistGroup getFCConsistGroupCS(IBMSVCClient client, String fccgId, LogLevel level) {
		return providerFCConsistGroup.getFCConsistGroupCS(client, fccgId, level);
	}

	@Override
	public IBMSVCFlashCopy[] getFlashCopiesForFCConsistGroup(IBMSVCClient client, String fccgId, LogLevel level) {
		return providerFCConsistGroup.getFlashCopiesForFCConsistGroup(client, fccgId, level);
	}

	@Override
	public IBMSVCFCConsistGroup createFCConsistGroup(IBMSVCClient client, IBMSVCFCConsistGroupCreateParam param,
			LogLevel level) {
		return providerFCConsistGroup.createFCConsistGroup(client, param, level);
	}

	@Override
	public void changeFCConsistGroup(IBMSVCClient client, String fccgUniqueId, IBMSVCFCConsistGroupChangeParam param,
			LogLevel level) {
		providerFCConsistGroup.changeFCConsistGroup(client, fccgUniqueId, param, level);
	}

	@Override
	public void changeFCConsistGroupWithIbmId(IBMSVCClient client, String fccgIbmId,
			IBMSVCFCConsistGroupChangeParam param, LogLevel level) {
		providerFCConsistGroup.changeFCConsistGroupWithIbmId(client, fccgIbmId, param, level);
	}

	/**
	 * Passes false for the safeguarded flag, matching the overload below called with false.
	 */
	@Override
	public void prepareFCConsistGroup(IBMSVCClient client, String fccgUniqueId, IBMSVCFCConsistGroupPrepareParam param,
			LogLevel level) {
		providerFCConsistGroup.prepareFCConsistGroup(client, fccgUniqueId, param, false, level);
	}

	@Override
	public void prepareFCConsistGroup(IBMSVCClient client, String fccgUniqueId, IBMSVCFCConsistGroupPrepareParam param,
			boolean safeguarded, LogLevel level) {
		providerFCConsistGroup.prepareFCConsistGroup(client, fccgUniqueId, param, safeguarded, level);
	}

	/**
	 * Same default as above for the IBM-id form: the safeguarded flag is false.
	 */
	@Override
	public void prepareFCConsistGroupWithIbmId(IBMSVCClient client, String fccgIbmId,
			IBMSVCFCConsistGroupPrepareParam param, LogLevel level) {
		providerFCConsistGroup.prepareFCConsistGroupWithIbmId(client, fccgIbmId, param, false, level);
	}

	@Override
	public void prepareFCConsistGroupWithIbmId(IBMSVCClient client, String fccgIbmId,
			IBMSVCFCConsistGroupPrepareParam param, boolean safeguarded, LogLevel level) {
		providerFCConsistGroup.prepareFCConsistGroupWithIbmId(client, fccgIbmId, param, safeguarded, level);
	}

	@Override
	public void startFCConsistGroup(IBMSVCClient client, String fccgUniqueId, IBMSVCFCConsistGroupStartParam param,
			LogLevel level) {
		providerFCConsistGroup.startFCConsistGroup(client, fccgUniqueId, param, level);
	}

	@Override
	public void startFCConsistGroupWithIbmId(IBMSVCClient client, String fccgIbmId,
			IBMSVCFCConsistGroupStartParam param, LogLevel level) {
		providerFCConsistGroup.startFCConsistGroupWithIbmId(client, fccgIbmId, param, level);
	}

	@Override
	public void stopFCConsistGroup(IBMSVCClient client, String fccgUniqueId, IBMSVCFCConsistGroupStopParam param,
			LogLevel level) {
		providerFCConsistGroup.stopFCConsistGroup(client, fccgUniqueId, param, level);
	}

	@Override
	public void stopFCConsistGroupWithIbmId(IBMSVCClient client, String fccgIbmId,
			IBMSVCFCConsistGroupStopParam param, LogLevel level) {
		providerFCConsistGroup.stopFCConsistGroupWithIbmId(client, fccgIbmId, param, level);
	}

	@Override
	public void deleteFCConsistGroup(IBMSVCClient client, String fccgUniqueId, IBMSVCFCConsistGroupDeleteParam param,
			LogLevel level) {
		providerFCConsistGroup.deleteFCConsistGroup(client, fccgUniqueId, param, level);
	}

	@Override
	public void deleteFCConsistGroupWithIbmId(IBMSVCClient client, String fccgIbmId,
			IBMSVCFCConsistGroupDeleteParam param, LogLevel level) {
		providerFCConsistGroup.deleteFCConsistGroupWithIbmId(client, fccgIbmId, param, level);
	}

	/**
	 * Forwards the whole condense request to the consistency-group helper's condense.
	 */
	@Override
	public void consistencyGroupCondense(IBMSVCClient client, IBMSVCCondenseReq req) {
		providerFCConsistGroup.condense(client, req);
	}

	@Override
	public void condenseFccg(IBMSVCClient client, IBMSVCFCConsistGroup fccg) {
		providerFCConsistGroup.condenseFccg(client, fccg);
	}

	/**
	 * The remote-copy consistency group methods all require a LogLevel; unlike several flash copy
	 * calls, none has an overload without it.
	 */
	@Override
	public IBMSVCRCConsistGroup[] getRCConsistGroups(IBMSVCClient client, LogLevel level) {
		return providerRCConsistGroup.getRCConsistGroups(client, level);
	}

	@Override
	public IBMSVCRCConsistGroup getRCConsistGroup(IBMSVCClient client, String rccgUniqueId, LogLevel level) {
		return providerRCConsistGroup.getRCConsistGroup(client, rccgUniqueId, level);
	}

	@Override
	public IBMSVCRCConsistGroup getRCConsistGroupWithIbmId(IBMSVCClient client, String rccgIbmId, LogLevel level) {
		return providerRCConsistGroup.getRCConsistGroupWithIbmId(client, rccgIbmId, level);
	}

	@Override
	public IBMSVCRCConsistGroup createRCConsistGroup(IBMSVCClient client, IBMSVCRCConsistGroupCreateParam param,
			LogLevel level) {
		return providerRCConsistGroup.createRCConsistGroup(client, param, level);
	}

	@Override
	public void changeRCConsistGroup(IBMSVCClient client, String rccgUniqueId, IBMSVCRCConsistGroupChangeParam param,
			LogLevel level) {
		providerRCConsistGroup.changeRCConsistGroup(client, rccgUniqueId, param, level);
	}

	@Override
	public void changeRCConsistGroupWithIbmId(IBMSVCClient client, String rccgIbmId,
			IBMSVCRCConsistGroupChangeParam param, LogLevel level) {
		providerRCConsistGroup.changeRCConsistGroupWithIbmId(client, rccgIbmId, param, level);
	}

	/**
	 * Switching has unique-id and IBM-id forms, like start, stop, change and delete below.
	 */
	@Override
	public void switchRCConsistGroup(IBMSVCClient client, String rccgUniqueId, IBMSVCRCConsistGroupSwitchParam param,
			LogLevel level) {
		providerRCConsistGroup.switchRCConsistGroup(client, rccgUniqueId, param, level);
	}

	@Override
	public void switchRCConsistGroupWithIbmId(IBMSVCClient client, String rccgIbmId,
			IBMSVCRCConsistGroupSwitchParam param, LogLevel level) {
		providerRCConsistGroup.switchRCConsistGroupWithIbmId(client, rccgIbmId, param, level);
	}

	@Override
	public void startRCConsistGroup(IBMSVCClient client, String rccgUniqueId, IBMSVCRCConsistGroupStartParam param,
			LogLevel level) {
		providerRCConsistGroup.startRCConsistGroup(client, rccgUniqueId, param, level);
	}

	@Override
	public void startRCConsistGroupWithIbmId(IBMSVCClient client, String rccgIbmId,
			IBMSVCRCConsistGroupStartParam param, LogLevel level) {
		providerRCConsistGroup.startRCConsistGroupWithIbmId(client, rccgIbmId, param, level);
	}

	@Override
	public void stopRCConsistGroup(IBMSVCClient client, String rccgUniqueId, IBMSVCRCConsistGroupStopParam param,
			LogLevel level) {
		providerRCConsistGroup.stopRCConsistGroup(client, rccgUniqueId, param, level);
	}

	@Override
	public void stopRCConsistGroupWithIbmId(IBMSVCClient client, String rccgIbmId,
			IBMSVCRCConsistGroupStopParam param, LogLevel level) {
		providerRCConsistGroup.stopRCConsistGroupWithIbmId(client, rccgIbmId, param, level);
	}

	@Override
	public void deleteRCConsistGroup(IBMSVCClient client, String rccgUniqueId, IBMSVCRCConsistGroupDeleteParam param,
			LogLevel level) {
		providerRCConsistGroup.deleteRCConsistGroup(client, rccgUniqueId, param, level);
	}

	@Override
	public void deleteRCConsistGroupWithIbmId(IBMSVCClient client, String rccgIbmId,
			IBMSVCRCConsistGroupDeleteParam param, LogLevel level) {
		providerRCConsistGroup.deleteRCConsistGroupWithIbmId(client, rccgIbmId, param, level);
	}

	/**
	 * Returns the helper's Calendar as is; getSystemTimeZone below returns the zone separately as
	 * text.
	 */
	@Override
	public Calendar getSystemTime(IBMSVCClient client) {
		return providerSystem.getSystemTime(client);
	}

	@Override
	public String getSystemTimeZone(IBMSVCClient client) {
		return providerSystem.getSystemTimeZone(client);
	}

	public IBMSVCMirror[] getMirrors(IBMSVCClient client, String copyType) {
		return providerMirror.getMirrors(client, copyType);
	}

	@Override
	public IBMSVCHostCluster[] getHostClusters(IBMSVCClient client) {
		return providerHostCluster.getHostClusters(client);
	}

	/**
	 * Both the volume and the original volume are passed to the helper, which decides what to
	 * adjust.
	 */
	@Override
	public void adjustVolumeProperties(IBMSVCClient client, IBMSVCVolume volume,
			IBMSVCVolume originalVolume) {
		providerVolume.adjustVolumeProperties(client, volume, originalVolume);
	}

	/**
	 * Finds the source volume behind a backup volume. It looks up the backup volume by IBM id,
	 * finds the flash copy mapping that targets it, then looks up that mapping's source volume. It
	 * expects both lookups to find a match.
	 */
	public IBMSVCVolume getOriginalVolume(IBMSVCClient client, String volumeId) {
		IBMSVCVolume bckpVol = providerVolume.getVolumeWithIbmId(client, volumeId);
		// The mapping is looked up with the backup volume's own IBM SVC id as the target key.
		IBMSVCFlashCopy fcBckp = getFlashCopyByTargetVolume(client, bckpVol.getIbmSvcVolumeId());
		logger.info("bckpVol: " + bckpVol.getIbmSvcVolumeId() + " fc: " + bckpVol.getFcId());
		// The mapping's source volume name is passed as the key for a second volume lookup.
		IBMSVCVolume originalVolume = providerVolume.getVolumeWithIbmId(client, fcBckp.getSourceVolumeName());
		return originalVolume;		
	}

	/**
	 * Forwards to the volume helper, which decides how the mirror of source is found.
	 */
	public IBMSVCVolume getMirrorVolume(IBMSVCClient client, IBMSVCVolume source) {
		return providerVolume.getMirrorVolume(client, source);
	}

	@Override
	public IBMSVCVolumeGroup[] getVolumeGroups(IBMSVCClient client) {
		return providerVolumeGroup.getVolumeGroups(client);
	}

	@Override
	public IBMSVCVolumeGroup getVolumeGroup(IBMSVCClient client, String uniqueId) {
		return providerVolumeGroup.getVolumeGroup(client, uniqueId);
	}

	@Override
	public IBMSVCVolumeGroup getVolumeGroupWithIbmId(IBMSVCClient client, String groupId) {
		return providerVolumeGroup.getVolumeGroupWithIbmId(client, groupId);
	}

	/**
	 * Safeguarded policies offer a list lookup and lookups by unique id and by IBM id.
	 */
	@Override
	public IBMSVCSafeguardedPolicy[] getSafeguardedPolicys(IBMSVCClient client) {
		return providerSafeguardedPolicy.getSafeguardedPolicys(client);
	}

	@Override
	public IBMSVCSafeguardedPolicy getSafeguardedPolicy(IBMSVCClient client, String uniqueId) {
		return providerSafeguardedPolicy.getSafeguardedPolicy(client, uniqueId);
	}

	@Override
	public IBMSVCSafeguardedPolicy getSafeguardedPolicyWithIbmId(IBMSVCClient client, String spId) {
		return providerSafeguardedPolicy.getSafeguardedPolicyWithIbmId(client, spId);
	}

	/**
	 * Returns the volume's preferred node id. It uses the value already on the object when
	 * present, otherwise it fetches the volume again by primary key and uses the fresh value.
	 */
	@Override
	public String getVolumeNodeId(IBMSVCClient client, IBMSVCVolume volume) {
		if (volume.getPreferredNodeId() != null)
			return volume.getPreferredNodeId();
			
		logger.info("getVolumeNodeId: preferredNodeId is null, volume id: " + volume.getPrimaryKey());
		// The re-fetch by primary key covers a volume object built without a preferred node; the
		// fresh copy is read but not merged back into the caller's object.
		IBMSVCVolume volume2 = providerVolume.getVolume(client, volume.getPrimaryKey());
		if (volume2.getPreferredNodeId() != null)  
			return volume2.getPreferredNodeId();
		
		logger.info("getVolumeNodeId: preferredNodeId is null after getVolume() is called, volume id: " + volume.getPrimaryKey());
		// Null tells the caller that neither the given object nor a fresh fetch carried a
		// preferred node id.
		return null;
	}
}
