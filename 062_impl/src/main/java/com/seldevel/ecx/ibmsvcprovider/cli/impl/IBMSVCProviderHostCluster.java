/*
 * Wraps the storage system's host-cluster commands. Each public method casts the client's
 * connection to IBMSVCConnection and runs one CLI command, with arguments from the injected
 * HostClusterParametersProvider or built inline, then turns stdout into results. Listing parses
 * comma-delimited concise rows into IBMSVCHostCluster objects whose keys join the system's primary
 * key and the cluster id. The create and mapping commands read the new id as the bracketed number
 * in the command output. Only the create, remove, member and mapping methods use
 * parametersProvider, so it must be injected before any of them runs.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.cli.impl.parametersproviders.HostClusterParametersProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCluster;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterRmMember;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeMkMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeRmMapParam;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Host clusters and their members and volume mappings. The CLI arguments come from the
 * HostClusterParametersProvider.
 */
public class IBMSVCProviderHostCluster {
	/**
	 * Finds the first run of digits in square brackets, so output such as "... id [7] ..." yields
	 * group 1 "7"; createHostCluster and mkVolumeHostClusterMap both read their new id this way.
	 */
	private static final Pattern CREATED_ID = Pattern.compile("\\[(\\d+)\\]");

	/**
	 * Set only by Spring autowiring; every method that builds arguments through the provider
	 * dereferences this field.
	 */
	@Autowired
	HostClusterParametersProvider parametersProvider;

	/**
	 * Runs lshostcluster with "," as delimiter and builds one host cluster per concise row, in
	 * output order.
	 */
	public IBMSVCHostCluster[] getHostClusters(IBMSVCClient client) {
		IBMSVCCliResult result = connection(client).executeIBMCli("lshostcluster", "-delim", ",");
		List<IBMSVCHostCluster> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",")) {
			// The system's primary key is passed in so that each cluster's primary key is prefixed
			// with it.
			list.add(buildHostCluster(client.getSystemInfo().getPrimaryKey(), props));
		}
		return list.toArray(new IBMSVCHostCluster[list.size()]);
	}

	/**
	 * Returns the id of the new host cluster.
	 */
	public String createHostCluster(IBMSVCClient client, IBMSVCHostClusterCreateParam param) {
		IBMSVCCliResult result = connection(client).executeIBMCli("mkhostcluster", parametersProvider.provideHostClusterParams(param));
		// The stdout lines are joined with spaces, so the bracketed id is found on whichever line
		// it appears.
		String out = String.join(" ", result.getStdout());
		Matcher m = CREATED_ID.matcher(out);
		// Without a bracketed number the new cluster's id can't be returned, so this throws,
		// carrying the whole joined output in the message.
		if (!m.find()) {
			throw new IBMSVCExecCommandException("Host cluster id is not found in output of mkhostcluster command: " + out);
		}
		// Returns the plain IBM id, not a system-prefixed unique id.
		return m.group(1);
	}

	public void removeHostCluster(IBMSVCClient client, String hostClusterName, IBMSVCHostClusterDeleteParam param) {
		// The command's output is not read; the only way a failure surfaces is through
		// executeIBMCli itself.
		connection(client).executeIBMCli("rmhostcluster", parametersProvider.provideDeleteHostClusterParams(hostClusterName, param));
	}

	public void addHostClusterMember(IBMSVCClient client, String hostClusterName, List<String> hostIdList) {
		// The cluster name and host id list go to the provider as given, with no unique-id
		// translation here.
		connection(client).executeIBMCli("addhostclustermember", parametersProvider.provideAddHostClusterMemberParams(hostClusterName, hostIdList));
	}

	public void removeHostClusterMember(IBMSVCClient client, String hostClusterName, List<String> hostIdList, IBMSVCHostClusterRmMember param) {
		// The host list and the IBMSVCHostClusterRmMember options are all turned into arguments by
		// the provider.
		connection(client).executeIBMCli("rmhostclustermember",
				parametersProvider.provideRemoveHostClusterMemberParams(hostClusterName, hostIdList, param));
	}

	/**
	 * Returns the SCSI id of the new mapping.
	 */
	public String mkVolumeHostClusterMap(IBMSVCClient client, String hostClusterName, String volumeName, IBMSVCHostClusterVolumeMkMapParam param) {
		IBMSVCCliResult result = connection(client).executeIBMCli("mkvolumehostclustermap",
				parametersProvider.provideMkVolumeHostClusterMapParams(hostClusterName, volumeName, param));
		// Unlike createHostCluster, output without a bracketed number makes this method return
		// null rather than throw.
		Matcher m = CREATED_ID.matcher(String.join(" ", result.getStdout()));
		return m.find() ? m.group(1) : null;
	}

	public void rmVolumeHostClusterMap(IBMSVCClient client, String hostClusterName, String volumeName, IBMSVCHostClusterVolumeRmMapParam param) {
		connection(client).executeIBMCli("rmvolumehostclustermap",
				parametersProvider.provideRmVolumeHostClusterMapParams(hostClusterName, volumeName, param));
	}

	/**
	 * Names of the hosts in the cluster.
	 */
	public List<String> lsHostClusterMember(IBMSVCClient client, String hostClusterName) {
		// The cluster name is wrapped in double quotes so it reaches the CLI as a single argument.
		IBMSVCCliResult result = connection(client).executeIBMCli("lshostclustermember", "-delim", ",", "\"" + hostClusterName + "\"");
		// Only the host_name column of each row is kept.
		return column(result, "host_name");
	}

	/**
	 * Names of the volumes mapped to the cluster.
	 */
	public List<String> lsHostClusterVolumeMap(IBMSVCClient client, String hostClusterName) {
		IBMSVCCliResult result = connection(client).executeIBMCli("lshostclustervolumemap", "-delim", ",", "\"" + hostClusterName + "\"");
		// Only the volume_name column of each row is kept.
		return column(result, "volume_name");
	}

	/**
	 * Collects the value of the named column from every concise row, in row order. A row without
	 * that column adds nothing, and duplicate values are kept.
	 */
	private static List<String> column(IBMSVCCliResult result, String name) {
		List<String> values = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",")) {
			for (IBMSVCOutputProperty p : props) {
				if (p.getName().equals(name)) {
					values.add(p.getValue());
				}
			}
		}
		return values;
	}

	private static IBMSVCConnection connection(IBMSVCClient client) {
		// The cast assumes the client holds an IBMSVCConnection; any other connection type causes
		// a ClassCastException here.
		return (IBMSVCConnection) client.getConnection();
	}

	/**
	 * Copies the known columns onto a new host cluster and ignores the rest. For example,
	 * clusterId "S1" and id "2" give the primary key "S1" + separator + "2".
	 */
	private IBMSVCHostCluster buildHostCluster(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCHostCluster hc = new IBMSVCHostCluster();
		for (IBMSVCOutputProperty p : props) {
			String v = p.getValue();
			switch (p.getName()) {
			case "id":
				hc.setIbmSvcHostClusterId(v);
				hc.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + v);
				break;
			case "name":
				hc.setName(v);
				break;
			case "status":
				hc.setStatus(v);
				break;
			case "host_count":
				// The count columns (this one and the two below) are converted with
				// getIntegerValue; the other columns are stored as strings.
				hc.setHostCount(IBMSVCProviderUtil.getIntegerValue(v));
				break;
			case "mapping_count":
				hc.setMappingCount(IBMSVCProviderUtil.getIntegerValue(v));
				break;
			case "port_count":
				hc.setPortCount(IBMSVCProviderUtil.getIntegerValue(v));
				break;
			case "protocol":
				hc.setProtocol(v);
				break;
			default:
				break;
			}
		}
		return hc;
	}
}
