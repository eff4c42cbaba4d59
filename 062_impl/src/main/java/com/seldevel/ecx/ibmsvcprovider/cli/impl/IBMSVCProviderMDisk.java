/*
 * Reads managed disks and brings them back with includemdisk. Each unique id passed in is parsed
 * into an MDiskUniqueId or MDiskGroupUniqueId and checked with the injected IBMSVCResourceIdUtil,
 * and only then is the plain IBM id sent to the CLI. buildMDisk turns both concise rows and the
 * detailed view into IBMSVCMDisk objects, prefixing the mdisk and pool ids with the system's
 * primary key. The LogLevel overload passes its level to both the command run and the output
 * parsing.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.MDiskGroupUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.MDiskUniqueId;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Managed disks (lsmdisk, includemdisk). Primary keys are clusterId.mdiskId.
 */
public class IBMSVCProviderMDisk {
	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	public IBMSVCMDisk[] getMDisks(IBMSVCClient client, String mdiskGroupUid) {
		// Uses LogLevel.INFO for both the command and the parsing.
		return getMDisks(client, mdiskGroupUid, LogLevel.INFO);
	}

	/**
	 * With a group unique id only the mdisks of that group are listed.
	 */
	public IBMSVCMDisk[] getMDisks(IBMSVCClient client, String mdiskGroupUid, LogLevel level) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		List<String> params = new ArrayList<>();
		params.add("-bytes");
		params.add("-delim");
		params.add(",");
		// A null group id lists every mdisk. Otherwise -filtervalue limits the rows to the pool's
		// plain IBM id.
		if (mdiskGroupUid != null) {
			MDiskGroupUniqueId uid = MDiskGroupUniqueId.parseUniqueId(client, mdiskGroupUid);
			// The id is verified before lsmdisk runs, so any check the util makes happens before
			// the system is queried.
			resourceIdUtil.verifyMDiskGroupUniqueId(client, mdiskGroupUid, uid);
			params.add("-filtervalue");
			params.add("mdisk_grp_id=" + uid.getMdiskGroupId());
		}
		IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsmdisk", params.toArray(new String[params.size()]));
		List<IBMSVCMDisk> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level)) {
			list.add(buildMDisk(client.getSystemInfo().getPrimaryKey(), props));
		}
		return list.toArray(new IBMSVCMDisk[list.size()]);
	}

	public IBMSVCMDisk getMDisk(IBMSVCClient client, String uniqueId) {
		MDiskUniqueId uid = MDiskUniqueId.parseUniqueId(client, uniqueId);
		resourceIdUtil.verifyMDiskUniqueId(client, uniqueId, uid);
		return getMDiskWithIbmId(client, uid.getMdiskId());
	}

	public IBMSVCMDisk getMDiskWithIbmId(IBMSVCClient client, String mdiskId) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		// Passing a single quoted id makes lsmdisk print the detailed view, which
		// parseDetailedOutput reads as one flat list of name-value pairs.
		IBMSVCCliResult result = connection.executeIBMCli("lsmdisk", "-bytes", "-delim", ",", "\"" + mdiskId + "\"");
		return buildMDisk(client.getSystemInfo().getPrimaryKey(), IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ","));
	}

	/**
	 * Brings an excluded mdisk back online; returns the mdisk's unique id.
	 */
	public String includeMDisk(IBMSVCClient client, String mdiskUid) {
		MDiskUniqueId uid = MDiskUniqueId.parseUniqueId(client, mdiskUid);
		resourceIdUtil.verifyMDiskUniqueId(client, mdiskUid, uid);
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		connection.executeIBMCli("includemdisk", "\"" + uid.getMdiskId() + "\"");
		// Returns the argument unchanged; the mdisk is not read back after includemdisk.
		return mdiskUid;
	}

	/**
	 * Reads only the known columns and ignores the rest, so the same builder serves both the
	 * concise and the detailed output.
	 */
	private IBMSVCMDisk buildMDisk(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCMDisk mdisk = new IBMSVCMDisk();
		for (IBMSVCOutputProperty p : props) {
			String v = p.getValue();
			switch (p.getName()) {
			case "id":
				mdisk.setIbmSvcMDiskId(v);
				mdisk.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + v);
				break;
			case "name":
				mdisk.setName(v);
				break;
			case "status":
				mdisk.setStatus(v);
				break;
			case "mode":
				mdisk.setMode(v);
				break;
			case "mdisk_grp_id":
				// Prefixes the pool id so that it matches a pool's primary key; null or empty
				// values are stored as they are. Example: clusterId "S1" and v "0" give "S1" +
				// separator + "0".
				mdisk.setMdiskGrpId(v == null || v.isEmpty() ? v : clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + v);
				break;
			case "mdisk_grp_name":
				mdisk.setMdiskGrpName(v);
				break;
			case "capacity":
				// Capacity goes through getSizeValue; the callers request -bytes, so the value
				// read is a byte count.
				mdisk.setCapacity(IBMSVCProviderUtil.getSizeValue(v));
				break;
			case "tier":
				mdisk.setTier(v);
				break;
			default:
				break;
			}
		}
		return mdisk;
	}
}
