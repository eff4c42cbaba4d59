/*
 * Lists, reads, creates and deletes hosts and manages their I/O group membership by running CLI
 * commands on the client's connection and parsing the comma-delimited output. Methods given a
 * unique id first turn it into the host id: getHost parses it and verifies it against the fetched
 * host, while the delete and I/O-group calls also accept a plain id. createHost builds the mkhost
 * options from the non-empty fields and reads the new id from the bracketed number in its output.
 * buildHost reads both a concise row and the detailed view, where per-port lines follow each port
 * identifier.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.HostUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Hosts (lshost, mkhost, rmhost, lshostiogrp, addhostiogrp). Primary keys are
 * clusterId.hostId.hostName, the layout HostUniqueId parses.
 */
public class IBMSVCProviderHost {
	/**
	 * Captures the digits of the first bracketed number; e.g. output "Host, id [5], successfully
	 * created" gives "5".
	 */
	private static final Pattern CREATED_ID = Pattern.compile("\\[(\\d+)\\]");

	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	public IBMSVCHost[] getHosts(IBMSVCClient client) {
		IBMSVCCliResult result = connection(client).executeIBMCli("lshost", "-delim", ",");
		List<IBMSVCHost> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",")) {
			// Rows without port columns leave no ports, so setPorts is not called for them.
			list.add(buildHost(client.getSystemInfo().getPrimaryKey(), props));
		}
		return list.toArray(new IBMSVCHost[list.size()]);
	}

	public IBMSVCHost getHost(IBMSVCClient client, String uniqueId) {
		HostUniqueId uid = HostUniqueId.parseUniqueId(client, uniqueId);
		// Verification receives the fetched host, so the lshost call comes first.
		IBMSVCHost host = getHostWithIbmId(client, uid.getHostId());
		resourceIdUtil.verifyHostUniqueId(client, uniqueId, uid, host);
		return host;
	}

	public IBMSVCHost getHostWithIbmId(IBMSVCClient client, String hostId) {
		IBMSVCCliResult result = connection(client).executeIBMCli("lshost", "-delim", ",", "\"" + hostId + "\"");
		return buildHost(client.getSystemInfo().getPrimaryKey(), IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ","));
	}

	/**
	 * Returns the IBM id of the new host.
	 */
	public String createHost(IBMSVCClient client, IBMSVCHostCreateParam param) {
		List<String> params = new ArrayList<>();
		// addOption skips null and empty values, so only the fields that were set reach mkhost, in
		// this fixed order.
		addOption(params, "-name", param.getName());
		addOption(params, "-fcwwpn", param.getFcwwpn());
		addOption(params, "-iscsiname", param.getIscsiname());
		addOption(params, "-saswwpn", param.getSaswwpn());
		addOption(params, "-iogrp", param.getIogrp());
		addOption(params, "-mask", param.getMask());
		addOption(params, "-type", param.getType());
		// Boolean.TRUE.equals treats a null force as false.
		if (Boolean.TRUE.equals(param.getForce())) {
			params.add("-force");
		}
		IBMSVCCliResult result = connection(client).executeIBMCli("mkhost", params.toArray(new String[params.size()]));
		// The lines are joined with spaces, so the bracketed id is found on whichever line it
		// appears.
		String out = String.join(" ", result.getStdout());
		Matcher m = CREATED_ID.matcher(out);
		if (!m.find()) {
			// Without a bracketed number there is no id to return, so the joined output goes into
			// the exception.
			throw new IBMSVCExecCommandException("Host id is not found in output of mkhost command: " + out);
		}
		return m.group(1);
	}

	public void deleteHost(IBMSVCClient client, String uniqueId, IBMSVCHostDeleteParam param) {
		List<String> params = new ArrayList<>();
		// A null param is allowed and means no -force.
		if (param != null && Boolean.TRUE.equals(param.getForce())) {
			params.add("-force");
		}
		// The host id goes last, after any -force.
		params.add("\"" + hostIbmId(client, uniqueId) + "\"");
		connection(client).executeIBMCli("rmhost", params.toArray(new String[params.size()]));
	}

	public IBMSVCIoGroup[] listHostIoGroups(IBMSVCClient client, String uniqueId) {
		// lshostiogrp rows supply id and name; each group's key is clusterId.id, the same layout
		// as lsiogrp groups.
		IBMSVCCliResult result = connection(client).executeIBMCli("lshostiogrp", "-delim", ",", "\"" + hostIbmId(client, uniqueId) + "\"");
		String clusterId = client.getSystemInfo().getPrimaryKey();
		List<IBMSVCIoGroup> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",")) {
			IBMSVCIoGroup group = new IBMSVCIoGroup();
			for (IBMSVCOutputProperty p : props) {
				if (p.getName().equals("id")) {
					group.setIbmSvcIoGroupId(p.getValue());
					group.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + p.getValue());
				} else if (p.getName().equals("name")) {
					group.setName(p.getValue());
				}
			}
			list.add(group);
		}
		return list.toArray(new IBMSVCIoGroup[list.size()]);
	}

	public void addHostIoGroups(IBMSVCClient client, String uniqueId, String[] ioGroupIds) {
		// The I/O group ids are joined with colons into one -iogrp value, e.g. {"0","1"} gives
		// "0:1"; an empty array gives an empty value.
		connection(client).executeIBMCli("addhostiogrp", "-iogrp", String.join(":", ioGroupIds), "\"" + hostIbmId(client, uniqueId) + "\"");
	}

	/**
	 * Accepts a host unique id or a plain IBM id.
	 */
	private String hostIbmId(IBMSVCClient client, String host) {
		// A value without the separator character is returned as is, e.g. "7"; a value such as
		// "sys1.7.hostA" is parsed and verified.
		if (host.indexOf(IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR_CHAR) < 0) {
			return host;
		}
		HostUniqueId uid = HostUniqueId.parseUniqueId(client, host);
		// No host object is passed, since none has been fetched at this point.
		resourceIdUtil.verifyHostUniqueId(client, host, uid, null);
		return uid.getHostId();
	}

	/**
	 * Values are quoted; e.g. ("-name", "h1") adds -name and "h1" in double quotes.
	 */
	private static void addOption(List<String> params, String option, String value) {
		if (value != null && !value.isEmpty()) {
			params.add(option);
			params.add("\"" + value + "\"");
		}
	}

	private static IBMSVCConnection connection(IBMSVCClient client) {
		return (IBMSVCConnection) client.getConnection();
	}

	private IBMSVCHost buildHost(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCHost host = new IBMSVCHost();
		List<IBMSVCHost.Port> ports = new ArrayList<>();
		// Holds the most recent port, so the node_logged_in_count and state lines that follow
		// attach to it.
		IBMSVCHost.Port port = null;
		// Kept for the primary key, which is built after the loop.
		String id = null;
		for (IBMSVCOutputProperty p : props) {
			String v = p.getValue();
			switch (p.getName()) {
			case "id":
				id = v;
				host.setIbmSvcHostId(v);
				break;
			case "name":
				host.setName(v);
				break;
			case "port_count":
				host.setPortCount(IBMSVCProviderUtil.getIntegerValue(v));
				break;
			case "iogrp_count":
				host.setIogrpCount(IBMSVCProviderUtil.getIntegerValue(v));
				break;
			case "mask":
				host.setMask(v);
				break;
			case "status":
				host.setStatus(v);
				break;
			case "host_cluster_id":
				host.setHostClusterId(v);
				break;
			case "host_cluster_name":
				host.setHostClusterName(v);
				break;
			// The detailed view lists each port as a WWPN, iscsi_name or SAS_WWPN line followed by
			// its node_logged_in_count and state.
			case "WWPN":
				port = newPort(ports, IBMSVCHost.PORT_TYPE_FC);
				port.setWwpn(v);
				break;
			case "iscsi_name":
				port = newPort(ports, IBMSVCHost.PORT_TYPE_ISCSI);
				port.setIscsiName(v);
				break;
			case "SAS_WWPN":
				port = newPort(ports, IBMSVCHost.PORT_TYPE_SAS);
				port.setSasWwpn(v);
				break;
			case "node_logged_in_count":
				// A count or state line seen before any port line is dropped, as there is no port
				// to hold it.
				if (port != null) {
					port.setNodeLoggedInCount(IBMSVCProviderUtil.getIntegerValue(v));
				}
				break;
			case "state":
				if (port != null) {
					port.setState(v);
				}
				break;
			default:
				break;
			}
		}
		// Example: system key "sys1", id "3", name "hostA" give "sys1.3.hostA"; a missing id or
		// name shows as "null" in its part.
		host.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + id + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + host.getName());
		// With no port lines setPorts is not called, so the host gets no empty array.
		if (!ports.isEmpty()) {
			host.setPorts(ports.toArray(new IBMSVCHost.Port[ports.size()]));
		}
		return host;
	}

	private static IBMSVCHost.Port newPort(List<IBMSVCHost.Port> ports, String type) {
		IBMSVCHost.Port port = new IBMSVCHost.Port();
		port.setType(type);
		// Ports are added as they are created, so their order follows the output.
		ports.add(port);
		return port;
	}
}
