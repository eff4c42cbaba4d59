/*
 * Checks parsed unique ids against the connected storage system and provides static format checks
 * for the id parsers. Every verify method except verifyVolumeUniqueId first compares the id's
 * cluster id with the system's primary key. When no object is passed in, a verify method loads it
 * through an injected provider and compares the remaining id parts with that object's fields,
 * throwing IBMSVCInvalidIdException on the first mismatch. isCompressionActive looks up a disk
 * group and reports whether data reduction is on and a flash tier holds disks.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderCluster;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderHost;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderMDisk;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderMirror;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.IBMSVCProviderVolume;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.LogUtil;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVolumeNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortFc;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCResourceIdUtil {

	private static final Logger logger = LoggerFactory.getLogger(IBMSVCResourceIdUtil.class);

	/**
	 * isCompressionActive splits tier types on this separator and compares the second part with
	 * TIER_TYPE_FLASH.
	 */
	private static final String TIER_TYPE_SEPARATOR = "_";

	private static final String TIER_TYPE_FLASH = "flash";

	private static final String DISK_INFO_NOT_FOUND = "No information about disk found";

	/**
	 * These providers are field-injected, so they are null unless the instance is created by the
	 * Spring container; the static check methods do not use them.
	 */
	@Autowired
	IBMSVCProviderHost providerHost;
	@Autowired
	IBMSVCProviderVolume providerVolume;
	@Autowired
	IBMSVCProviderFlashCopy providerFlashCopy;
	@Autowired
	IBMSVCProviderMDiskGroup providerMDiskGroup;
	@Autowired IBMSVCProviderMDisk providerMDisk;

	@Autowired
	IBMSVCProviderMirror providerMirror;
	@Autowired IBMSVCProviderCluster providerCluster;

	/**
	 * Uses exact, case-sensitive equals against the connected system's primary key; resourceName
	 * only feeds the error message.
	 */
	public void verifyClusterId(IBMSVCClient client, String resourceName, String uid, String clusterId) {
		if (!client.getSystemInfo().getPrimaryKey().equals(clusterId)) {
			throw new IBMSVCInvalidIdException("Invalid " + resourceName + ": " + "ClusterId in uid " + uid + " is wrong.");
		}
	}

	/**
	 * A caller that already holds the volume passes it in to skip the lookup; otherwise the volume
	 * is read by its numeric volume id.
	 */
	public void verifyVolumeUniqueId(IBMSVCClient client, String uid, VolumeUniqueId vuid, IBMSVCVolume volume, IBMSVCProvider.LogLevel level) {
		if (volume == null) {
			try {
				volume = providerVolume.getVolumeWithIbmId(client, vuid.getVolumeId(), level);
			} catch (IBMSVCExecCommandException e) {
				// Error code CMMVC5753E is rethrown as IBMSVCVolumeNotFoundException with the same
				// message, cause and code, so callers can tell a missing volume apart from other
				// command failures; any other code propagates unchanged.
				if (e.getErrorCode().equalsIgnoreCase("CMMVC5753E")) {
					IBMSVCVolumeNotFoundException e1 = new IBMSVCVolumeNotFoundException(e.getMessage(), e.getCause());
					e1.setErrorCode(e.getErrorCode());
					throw e1;
				} else {
					throw e;
				}
			}
		}

		// The uid part of the id must equal the volume's vdisk uid exactly.
		if (!vuid.getVolumeUid().equals(volume.getVdiskUid())) {
			throw new IBMSVCInvalidIdException("Invalid VolumeUniqueId: " + "VolumeUid in uid " + uid + " is wrong.");
		}
	}

	public void verifyMDiskUniqueId(IBMSVCClient client, String uid, MDiskUniqueId mduid) {
		verifyClusterId(client, "MDiskUniqueId", uid, mduid.getClusterId());
	}

	public void verifyMDiskGroupUniqueId(IBMSVCClient client, String uid, MDiskGroupUniqueId mdguid) {
		verifyClusterId(client, "MDiskGroupUniqueId", uid, mdguid.getClusterId());
	}

	public void verifyVolumeGroupUniqueId(IBMSVCClient client, String uid, VolumeGroupUniqueId vguid) {
		verifyClusterId(client, "VolumeGroupUniqueId", uid, vguid.getClusterId());
	}

	public void verifySafeguardedPolicyUniqueId(IBMSVCClient client, String uid, SafeguardedPolicyUniqueId spuid) {
		verifyClusterId(client, "SafeguardedPolicyUniqueId", uid, spuid.getClusterId());
	}

	public void verifyIoGroupUniqueId(IBMSVCClient client, String uid, IoGroupUniqueId ioguid) {
		verifyClusterId(client, "IoGroupUniqueId", uid, ioguid.getClusterId());
	}

	public void verifyNodeCanisterUniqueId(IBMSVCClient client, String uid, NodeCanisterUniqueId nodeuid) {
		verifyClusterId(client, "NodeCanisterUniqueId", uid, nodeuid.getClusterId());
	}

	/**
	 * The host is looked up by hostId only when none is passed in; the id's host name must then
	 * equal host.getName(), so an id built before a rename no longer verifies.
	 */
	public void verifyHostUniqueId(IBMSVCClient client, String uid, HostUniqueId huid, IBMSVCHost host) {
		verifyClusterId(client, "HostUniqueId", uid, huid.getClusterId());
		if (host == null) {
			host = providerHost.getHostWithIbmId(client, huid.getHostId());
		}
		if (!huid.getHostName().equals(host.getName())) {
			throw new IBMSVCInvalidIdException("Invalid HostUniqueId: " + "HostName in uid " + uid + " is wrong.");
		}
	}

	/**
	 * This follows the host pattern: the port is fetched by FC port id when none is passed in, and
	 * the stored wwpn must match.
	 */
	public void verifyPortFcUniqueId(IBMSVCClient client, String uid, PortFcUniqueId puid, IBMSVCPortFc portFc) {
		verifyClusterId(client, "PortFcUniqueId", uid, puid.getClusterId());
		if (portFc == null) {
			portFc = providerCluster.getPortFcByIbmId(client, puid.getFcPortId());
		}
		if (!puid.getWwpn().equals(portFc.getWwpn())) {
			throw new IBMSVCInvalidIdException("Invalid PortFcUniqueId: " + "wwpn in uid " + uid + " is wrong.");
		}
	}

	/**
	 * The mapping's source and target volume ids are full volume unique ids, reduced by
	 * getVolumeId to their volume id part before being compared. The uid checks run only for
	 * volume objects the caller passes in, and a null volume skips that check.
	 */
	public void verifyFlashCopyUniqueId(IBMSVCClient client, String uid, FlashCopyUniqueId fcuid,
			IBMSVCFlashCopy flashCopy, IBMSVCVolume sourceVolume, IBMSVCVolume targetVolume, IBMSVCProvider.LogLevel level) {

		verifyClusterId(client, "FlashCopyUniqueId", uid, fcuid.getClusterId());

		if (flashCopy == null) {
			flashCopy = providerFlashCopy.getFlashCopyWithIbmId(client, fcuid.getSourceVolumeId(),
					fcuid.getFlashCopyId(), level);
		}

		// Parsing here can throw from VolumeUniqueId.parseUniqueId if the mapping's stored source
		// id does not have the volume id format.
		String volumeId = getVolumeId(client, flashCopy.getSourceVolumeId());
		if (!fcuid.getSourceVolumeId().equals(volumeId)) {
			throw new IBMSVCInvalidIdException("Invalid FlashCopyUniqueId: " + "SourceVolumeId in uid " + uid
					+ " is wrong.");
		}
		if (sourceVolume != null) {
			if (!fcuid.getSourceVolumeUid().equals(sourceVolume.getVdiskUid())) {
				throw new IBMSVCInvalidIdException("Invalid FlashCopyUniqueId: " + "SourceVolumeUid in uid " + uid
						+ " is wrong.");
			}
		}
		volumeId = getVolumeId(client, flashCopy.getTargetVolumeId());
		if (!fcuid.getTargetVolumeId().equals(volumeId)) {
			throw new IBMSVCInvalidIdException("Invalid FlashCopyUniqueId: " + "TargetVolumeId in uid " + uid
					+ " is wrong.");
		}
		if (targetVolume != null) {
			if (!fcuid.getTargetVolumeUid().equals(targetVolume.getVdiskUid())) {
				throw new IBMSVCInvalidIdException("Invalid FlashCopyUniqueId: " + "TargetVolumeUid in uid " + uid
						+ " is wrong.");
			}
		}

	}

	/**
	 * Four fields are compared in order, master cluster, aux cluster, master vdisk and aux vdisk,
	 * and the first mismatch throws.
	 */
	public void verifyMirrorUniqueId(IBMSVCClient client, String uid, MirrorUniqueId muid, IBMSVCMirror mirror) {
		verifyClusterId(client, "MirrorUniqueId", uid, muid.getClusterId());
		if (mirror == null) {
			mirror = providerMirror.getMirrorWithIbmId(client, muid.getMirrorId());
		}

		if (!muid.getMasterClusterId().equals(mirror.getMasterClusterId())) {
			throw new IBMSVCInvalidIdException("Invalid MirrorUniqueId: " + "MasterClusterId in uid " + uid
					+ " is wrong.");
		}
		if (!muid.getAuxClusterId().equals(mirror.getAuxClusterId())) {
			throw new IBMSVCInvalidIdException("Invalid MirrorUniqueId: " + "AuxClusterId in uid " + uid
					+ " is wrong.");
		}
		if (!muid.getSrcVolumeId().equals(mirror.getMasterVdiskId())) {
			throw new IBMSVCInvalidIdException("Invalid MirrorUniqueId: " + "SrcVolumeId in uid " + uid
					+ " is wrong.");
		}
		if (!muid.getDstVolumeId().equals(mirror.getAuxVdiskId())) {
			throw new IBMSVCInvalidIdException("Invalid MirrorUniqueId: " + "DstVolumeId in uid " + uid
					+ " is wrong.");
		}
	}

	/**
	 * Takes a complete volume unique id despite the parameter name and returns only its volume id
	 * part.
	 */
	private String getVolumeId(IBMSVCClient client, String volumeUid) {
		VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client, volumeUid);
		return vuid.getVolumeId();
	}

	public void verifyFCConsistGroupUniqueId(IBMSVCClient client, String uid, FCConsistGroupUniqueId fccguid) {
		verifyClusterId(client, "FCConsistGroupUniqueId", uid, fccguid.getClusterId());
	}

	public void verifyRCConsistGroupUniqueId(IBMSVCClient client, String uid, RCConsistGroupUniqueId rccguid) {
		verifyClusterId(client, "RCConsistGroupUniqueId", uid, rccguid.getClusterId());
	}

	/**
	 * The empty check runs first because the digit pattern also matches an empty string; for
	 * example, "42" passes, while "4a" and "-1" throw.
	 */
	public static void checkNumberId(String id) {
		checkEmptyId(id);
		if (!id.matches("^[0-9]*$")) {
			throw new IBMSVCInvalidIdException("Invalid id: " + id + " is not a valid object id.");
		}
	}

	/**
	 * A null id throws NullPointerException rather than IBMSVCInvalidIdException.
	 */
	public static void checkEmptyId(String id) {
		if (id.isEmpty()) {
			throw new IBMSVCInvalidIdException("Invalid id: empty string is not a valid object id.");
		}
	}

	/**
	 * Returns true only when the group has data reduction on and has a flash tier. A lookup that
	 * throws IBMSVCInvalidIdException is logged and reported as false; other exceptions propagate
	 * to the caller.
	 */
	public boolean isCompressionActive(IBMSVCClient client, String mDiskGrp) {

		try {

			IBMSVCMDiskGroup mDiskGroup = providerMDiskGroup.getMDiskGroup(client, mDiskGrp);

			LogUtil.log(logger, IBMSVCProvider.LogLevel.INFO,
					String.format("MDisk found - name: %s, ibmSvcDiskGroupId: %s",
							mDiskGroup.getName(), mDiskGroup.getIbmSvcMDiskGroupId()));

			LogUtil.log(logger, IBMSVCProvider.LogLevel.INFO,
					String.format("Data reduction: %s",
							mDiskGroup.getDataReduction()));

			boolean flashTier = false;

			if (mDiskGroup.getTiers() != null && mDiskGroup.getTiers().length > 0) {
				for (IBMSVCMDiskGroup.Tier t : mDiskGroup.getTiers()) {
					LogUtil.log(logger, IBMSVCProvider.LogLevel.INFO,
							String.format("Tier mdisk_count: %d",
									t.getMdiskCount()));
					LogUtil.log(logger, IBMSVCProvider.LogLevel.INFO,
							String.format("Tier type: %s",
									t.getType()));
					// For example, the type tier0_flash splits into [tier0, flash] and counts when
					// its mdisk count is above 0; a type with no underscore or with two
					// underscores never matches.
					String[] fields = t.getType().split(TIER_TYPE_SEPARATOR, -1);
					if (fields.length == 2
							&& TIER_TYPE_FLASH.equals(fields[1])
							&& t.getMdiskCount() > 0) {
						flashTier = true;
						break;
					}

				}
			}

			// Both conditions must hold; data reduction off or no populated flash tier each yields
			// false.
			if (!mDiskGroup.getDataReduction() || !flashTier) {
				return false;
			}

		} catch (IBMSVCInvalidIdException ex) {
			LogUtil.log(logger, IBMSVCProvider.LogLevel.INFO, String.format("%s: %s",
					DISK_INFO_NOT_FOUND, mDiskGrp));
			return false;
		}

		return true;
	}
}
