/*
 * Reads volume groups from the storage system's CLI and turns each into an IBMSVCVolumeGroup.
 * Listing parses the comma-delimited table from lsvolumegroup, one row per group. A lookup by IBM
 * id adds the quoted id to the same command and parses key,value lines instead. Both paths share
 * one builder, which needs the client's system id to form primary keys. Lookup by unique id
 * fetches the group by the id inside it, then verifies the unique id.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.VolumeGroupUniqueId;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCProviderVolumeGroup {
	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	public IBMSVCVolumeGroup[] getVolumeGroups(IBMSVCClient client) {
		List<IBMSVCVolumeGroup> groupList = new ArrayList<>();
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("lsvolumegroup", "-delim", ",");
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",");
		for (IBMSVCOutputProperty[] props : propsArray) {
			groupList.add(buildIBMSVCVolumeGroup(client.getSystemInfo().getPrimaryKey(), props));
		}
		return groupList.toArray(new IBMSVCVolumeGroup[groupList.size()]);
	}
	
	public IBMSVCVolumeGroup getVolumeGroupWithIbmId(IBMSVCClient client, String groupId) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("lsvolumegroup", "-delim", ",",  
				"\"" + groupId + "\"");
		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
		return buildIBMSVCVolumeGroup(client.getSystemInfo().getPrimaryKey(), props);
	}

	public IBMSVCVolumeGroup getVolumeGroup(IBMSVCClient client, String uniqueId) {
		VolumeGroupUniqueId vgUid = VolumeGroupUniqueId.parseUniqueId(client, uniqueId);	
		// Only the volume group id part of the parsed unique id drives the query.
		// verifyVolumeGroupUniqueId runs after the fetch, so the group is returned only when that
		// call completes normally.
		IBMSVCVolumeGroup volumeGroup = getVolumeGroupWithIbmId(client, vgUid.getVolumeGroupId());
		resourceIdUtil.verifyVolumeGroupUniqueId(client, uniqueId, vgUid);
		return volumeGroup;
	}
	
	/**
	 * Names are compared exactly and unknown keys are ignored. An empty column never arrives from
	 * table output, so its field stays null. With system id "7" and group id "12" the primary key
	 * is "7.12".
	 */
	private IBMSVCVolumeGroup buildIBMSVCVolumeGroup(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCVolumeGroup group = new IBMSVCVolumeGroup();
		for (IBMSVCOutputProperty property : props) {
			if (property.getName().equals("id")) {
				group.setIbmSvcVolumeGroupId(property.getValue());
				group.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + property.getValue());
			} else if (property.getName().equals("name")) {
				group.setName(property.getValue());
			} else if (property.getName().equals("volume_count")) {
				// Only the count is converted. Times, owner and policy fields are kept as the CLI
				// text.
				group.setVolumeCount(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("backup_status")) {
				group.setBackupStatus(property.getValue());
			} else if (property.getName().equals("last_backup_time")) {
				group.setLastBackupTime(property.getValue());
			} else if (property.getName().equals("owner_id")) {
				group.setOwnerId(property.getValue());
			} else if (property.getName().equals("owner_name")) {
				group.setOwnerName(property.getValue());
			} else if (property.getName().equals("safeguarded_policy_id")) {
				group.setSafeguardedPolicyId(property.getValue());
			} else if (property.getName().equals("safeguarded_policy_name")) {
				group.setSafeguardedPolicyName(property.getValue());
			} else if (property.getName().equals("safeguarded_policy_start_time")) {
				group.setSafeguardedPolicyStartTime(property.getValue());
			}
		}
		return group;
	}
}
