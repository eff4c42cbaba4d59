/*
 * Lists, reads, creates and deletes storage pools, and adds mdisks to or removes them from a pool.
 * Pool arguments may be unique ids or plain IBM ids: groupIbmId tells them apart by the separator
 * character and verifies unique ids with the injected IBMSVCResourceIdUtil. buildMDiskGroup reads
 * both concise rows and the detailed view, collecting repeated tier entries into Tier objects. The
 * package-level groupUid formats pool ids the way pool primary keys do, and IBMSVCProviderVolume
 * uses it so that pool ids on volumes and copies match these keys.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.MDiskGroupUniqueId;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskToGroupParam;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Storage pools (mdisk groups): lsmdiskgrp, mkmdiskgrp, rmmdiskgrp, addmdisk, rmmdisk. Primary
 * keys are clusterId.groupId.
 */
public class IBMSVCProviderMDiskGroup {
	/**
	 * Captures the digits inside the first square brackets of mkmdiskgrp output as the new pool's
	 * id.
	 */
	private static final Pattern CREATED_ID = Pattern.compile("\\[(\\d+)\\]");

	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	/**
	 * Runs lsmdiskgrp in bytes with "," as delimiter and builds one pool per concise row.
	 */
	public IBMSVCMDiskGroup[] getMDiskGroups(IBMSVCClient client) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("lsmdiskgrp", "-bytes", "-delim", ",");
		List<IBMSVCMDiskGroup> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",")) {
			list.add(buildMDiskGroup(client.getSystemInfo().getPrimaryKey(), props));
		}
		return list.toArray(new IBMSVCMDiskGroup[list.size()]);
	}

	public IBMSVCMDiskGroup getMDiskGroup(IBMSVCClient client, String uniqueId) {
		MDiskGroupUniqueId uid = MDiskGroupUniqueId.parseUniqueId(client, uniqueId);
		resourceIdUtil.verifyMDiskGroupUniqueId(client, uniqueId, uid);
		// The unique id is parsed and verified first, and then the pool is fetched by its plain
		// IBM id.
		return getMDiskGroupWithIbmId(client, uid.getMdiskGroupId());
	}

	public IBMSVCMDiskGroup getMDiskGroupWithIbmId(IBMSVCClient client, String groupId) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		// Naming one quoted pool makes lsmdiskgrp print the detailed view, including the per-tier
		// lines that buildMDiskGroup collects.
		IBMSVCCliResult result = connection.executeIBMCli("lsmdiskgrp", "-bytes", "-delim", ",", "\"" + groupId + "\"");
		return buildMDiskGroup(client.getSystemInfo().getPrimaryKey(), IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ","));
	}

	/**
	 * Returns the unique id of the new pool.
	 */
	public String createMDiskGroup(IBMSVCClient client, IBMSVCMDiskGroupCreateParam param) {
		List<String> params = new ArrayList<>();
		// -name is sent only when a name is given, and the name is wrapped in double quotes.
		if (param.getName() != null) {
			params.add("-name");
			params.add("\"" + param.getName() + "\"");
		}
		params.add("-ext");
		// -ext is always sent; when the parameter has no value, "1024" is used.
		params.add(param.getExt() != null ? param.getExt() : "1024");
		// -mdisk is optional; its value is quoted as given, without unique-id translation.
		if (param.getMdisk() != null) {
			params.add("-mdisk");
			params.add("\"" + param.getMdisk() + "\"");
		}
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("mkmdiskgrp", params.toArray(new String[params.size()]));
		String out = String.join(" ", result.getStdout());
		Matcher m = CREATED_ID.matcher(out);
		// Without a bracketed id the new pool can't be keyed, so this throws with the joined
		// output.
		if (!m.find()) {
			throw new IBMSVCExecCommandException("MDisk group id is not found in output of mkmdiskgrp command: " + out);
		}
		// Returns a full unique id, unlike the plain id that createHostCluster returns. Example:
		// system key "S1" and output "[5]" give "S1" + separator + "5".
		return client.getSystemInfo().getPrimaryKey() + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + m.group(1);
	}

	public void deleteMDiskGroup(IBMSVCClient client, IBMSVCMDiskGroupDeleteParam param) {
		List<String> params = new ArrayList<>();
		// Boolean.TRUE.equals treats a null force value as false, so -force is added only when it
		// is explicitly true.
		if (Boolean.TRUE.equals(param.getForce())) {
			params.add("-force");
		}
		// The pool goes last, as the positional argument after all options.
		params.add("\"" + groupIbmId(client, param.getMdiskGroup()) + "\"");
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		connection.executeIBMCli("rmmdiskgrp", params.toArray(new String[params.size()]));
	}

	public void addMDiskToGroup(IBMSVCClient client, IBMSVCMDiskToGroupParam param) {
		List<String> params = new ArrayList<>();
		params.add("-mdisk");
		// The mdisk value is quoted and sent as given; only the pool argument goes through
		// groupIbmId.
		params.add("\"" + param.getMdisk() + "\"");
		// The tier is added only when set, and unlike the other values it is not quoted.
		if (param.getTier() != null) {
			params.add("-tier");
			params.add(param.getTier());
		}
		params.add("\"" + groupIbmId(client, param.getMdiskGroup()) + "\"");
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		connection.executeIBMCli("addmdisk", params.toArray(new String[params.size()]));
	}

	public void removeMDiskFromGroup(IBMSVCClient client, IBMSVCMDiskToGroupParam param) {
		List<String> params = new ArrayList<>();
		params.add("-mdisk");
		params.add("\"" + param.getMdisk() + "\"");
		if (Boolean.TRUE.equals(param.getForce())) {
			params.add("-force");
		}
		// The pool comes last, as in addMDiskToGroup.
		params.add("\"" + groupIbmId(client, param.getMdiskGroup()) + "\"");
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		connection.executeIBMCli("rmmdisk", params.toArray(new String[params.size()]));
	}

	/**
	 * Accepts a unique id (clusterId.groupId) or a plain IBM id.
	 */
	private String groupIbmId(IBMSVCClient client, String group) {
		// A value without the separator character is taken as a plain IBM id and returned without
		// parsing or verification, so "3" is returned as "3".
		if (group.indexOf(IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR_CHAR) < 0) {
			return group;
		}
		MDiskGroupUniqueId uid = MDiskGroupUniqueId.parseUniqueId(client, group);
		resourceIdUtil.verifyMDiskGroupUniqueId(client, group, uid);
		// For a unique id, only the group part is sent to the CLI, after verification.
		return uid.getMdiskGroupId();
	}

	/** A pool id as the pools' primary keys have it (clusterId.groupId); "many" and an empty id stay as they are. */
	static String groupUid(String clusterId, String group) {
		// Example: clusterId "S1" and group "2" give "S1" + separator + "2", while "many" and ""
		// come back unchanged.
		return group.isEmpty() || group.equals("many") ? group : clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + group;
	}

	/**
	 * Handles both a concise row and the detailed view. Properties are read in order, because each
	 * tier_mdisk_count belongs to the tier entry most recently opened.
	 */
	private IBMSVCMDiskGroup buildMDiskGroup(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCMDiskGroup group = new IBMSVCMDiskGroup();
		List<IBMSVCMDiskGroup.Tier> tiers = new ArrayList<>();
		// Holds the tier currently being filled; it stays null until the first tier property
		// appears.
		IBMSVCMDiskGroup.Tier tier = null;
		for (IBMSVCOutputProperty p : props) {
			String v = p.getValue();
			switch (p.getName()) {
			case "id":
				group.setIbmSvcMDiskGroupId(v);
				group.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + v);
				break;
			case "name":
				group.setName(v);
				break;
			case "status":
				group.setStatus(v);
				break;
			case "capacity":
				group.setCapacity(IBMSVCProviderUtil.getSizeValue(v));
				break;
			case "free_capacity":
				group.setFreeCapacity(IBMSVCProviderUtil.getSizeValue(v));
				break;
			case "site_id":
				group.setIbmSiteId(v);
				break;
			case "data_reduction":
				group.setDataReduction(IBMSVCProviderUtil.getBooleanOption(v));
				break;
			case "owner_type":
				group.setOwnerType(v);
				break;
			case "parent_mdisk_grp_id":
				// The parent pool id is formatted with groupUid so it can be compared with pool
				// primary keys.
				group.setParentMdiskGrpId(groupUid(clusterId, v));
				break;
			case "tier":
				// The detailed view repeats tier, tier_mdisk_count, ... once per tier.
				tier = new IBMSVCMDiskGroup.Tier();
				tier.setType(v);
				tiers.add(tier);
				break;
			case "tier_mdisk_count":
				// A tier_mdisk_count that comes before any tier line has no entry to attach to, so
				// it is dropped.
				if (tier != null) {
					tier.setMdiskCount(IBMSVCProviderUtil.getIntegerValue(v));
				}
				break;
			default:
				break;
			}
		}
		// Tiers are set only when at least one tier was seen; otherwise the group's tiers field is
		// left untouched.
		if (!tiers.isEmpty()) {
			group.setTiers(tiers.toArray(new IBMSVCMDiskGroup.Tier[tiers.size()]));
		}
		return group;
	}
}
