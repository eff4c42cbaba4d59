/*
 * Reads safeguarded policies from the storage system's CLI and turns each into an
 * IBMSVCSafeguardedPolicy. Listing runs lssafeguardedpolicy with comma delimiters and parses its
 * table output, one row per policy. A lookup by IBM id adds the quoted id to the same command and
 * parses key,value lines instead. Both paths end in one builder, whose primary keys join the
 * client's system id with the policy id, so the client must already carry system info.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.SafeguardedPolicyUniqueId;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSafeguardedPolicy;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCProviderSafeguardedPolicy {
	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	public IBMSVCSafeguardedPolicy[] getSafeguardedPolicys(IBMSVCClient client) {
		List<IBMSVCSafeguardedPolicy> spList = new ArrayList<>();
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("lssafeguardedpolicy", "-delim", ",");
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",");
		for (IBMSVCOutputProperty[] props : propsArray) {
			// The system id is read from the client for every row, and a row with no id column
			// leaves the primary key unset.
			spList.add(buildIBMSVCSafeguardedPolicy(client.getSystemInfo().getPrimaryKey(), props));
		}
		return spList.toArray(new IBMSVCSafeguardedPolicy[spList.size()]);
	}
	
	public IBMSVCSafeguardedPolicy getSafeguardedPolicyWithIbmId(IBMSVCClient client, String spId) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("lssafeguardedpolicy", "-delim", ",",  
				"\"" + spId + "\"");
		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
		return buildIBMSVCSafeguardedPolicy(client.getSystemInfo().getPrimaryKey(), props);
	}

	public IBMSVCSafeguardedPolicy getSafeguardedPolicy(IBMSVCClient client, String uniqueId) {
		// Only the policy id part of the parsed unique id drives the CLI query. The whole unique
		// id is checked against the client after the fetch, so the policy is returned only when
		// verifySafeguardedPolicyUniqueId completes normally.
		SafeguardedPolicyUniqueId spUid = SafeguardedPolicyUniqueId.parseUniqueId(client, uniqueId);	
		IBMSVCSafeguardedPolicy safeguardedPolicy = getSafeguardedPolicyWithIbmId(client, spUid.getSafeguardedPolicyId());
		resourceIdUtil.verifySafeguardedPolicyUniqueId(client, uniqueId, spUid);
		return safeguardedPolicy;
	}
	
	private IBMSVCSafeguardedPolicy buildIBMSVCSafeguardedPolicy(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCSafeguardedPolicy sp = new IBMSVCSafeguardedPolicy();
		for (IBMSVCOutputProperty property : props) {
			if (property.getName().equals("id")) {
				sp.setIbmSvcSafeguardedPolicyId(property.getValue());
				// With system id "7" and policy id "3" the primary key is "7.3".
				sp.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + property.getValue());
			} else if (property.getName().equals("name")) {
				sp.setName(property.getValue());
			} else if (property.getName().equals("volume_group_count")) {
				// Table output never delivers an empty value here, because the parser drops empty
				// values. getIntegerValue throws NumberFormatException on non-numeric text.
				sp.setVolumeGroupCount(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("external")) {
				sp.setExternal(property.getValue());
			}
		}
		return sp;
	}
}
