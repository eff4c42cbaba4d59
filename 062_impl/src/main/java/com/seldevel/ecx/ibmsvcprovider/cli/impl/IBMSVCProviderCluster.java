/*
 * Reads cluster hardware objects through the CLI connection that the IBMSVCClient holds and turns
 * the output into typed objects. List methods run the command with -delim , and parse the concise
 * table into one property array per row. Single lookups add a quoted id and parse the detailed
 * view into one property array. The build helpers copy known property names into setters, skip all
 * others, and set a primary key that starts with the system's primary key. Lookups by unique id
 * parse it, check it with IBMSVCResourceIdUtil, and fetch by the object id it contains.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IoGroupUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.NodeCanisterUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.PortFcUniqueId;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortFc;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Node canisters, I/O groups and IP/FC ports of the system (lsnodecanister, lsiogrp, lsportip,
 * lsportfc). Primary keys are the cluster id, a dot and the object id.
 */
public class IBMSVCProviderCluster {
	/**
	 * Injected; used only by the lookups that take a unique id.
	 */
	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	public IBMSVCNodeCanister[] getNodeCanisters(IBMSVCClient client) {
		List<IBMSVCNodeCanister> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : listConcise(client, "lsnodecanister")) {
			// The system primary key is read for each row, so client.getSystemInfo() must be
			// non-null before any list call.
			list.add(buildNodeCanister(client.getSystemInfo().getPrimaryKey(), props));
		}
		return list.toArray(new IBMSVCNodeCanister[list.size()]);
	}

	public IBMSVCNodeCanister getNodeCanister(IBMSVCClient client, String uniqueId) {
		NodeCanisterUniqueId uid = NodeCanisterUniqueId.parseUniqueId(client, uniqueId);
		// Verification runs before any CLI command, so the node id that reaches lsnodecanister has
		// already been checked.
		resourceIdUtil.verifyNodeCanisterUniqueId(client, uniqueId, uid);
		return getNodeCanisterByIbmId(client, uid.getNodeId());
	}

	public IBMSVCNodeCanister getNodeCanisterByIbmId(IBMSVCClient client, String nodeId) {
		// The detailed view describes one object, so exactly one canister is built from it.
		return buildNodeCanister(client.getSystemInfo().getPrimaryKey(), listDetailed(client, "lsnodecanister", nodeId));
	}

	public IBMSVCIoGroup[] getIoGroups(IBMSVCClient client) {
		List<IBMSVCIoGroup> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : listConcise(client, "lsiogrp")) {
			list.add(buildIoGroup(client.getSystemInfo().getPrimaryKey(), props));
		}
		return list.toArray(new IBMSVCIoGroup[list.size()]);
	}

	public IBMSVCIoGroup getIoGroup(IBMSVCClient client, String uniqueId) {
		IoGroupUniqueId uid = IoGroupUniqueId.parseUniqueId(client, uniqueId);
		// Same order as for canisters: parse, verify, then fetch by the contained I/O group id.
		resourceIdUtil.verifyIoGroupUniqueId(client, uniqueId, uid);
		return getIoGroupByIbmId(client, uid.getIoGroupId());
	}

	public IBMSVCIoGroup getIoGroupByIbmId(IBMSVCClient client, String ioGroupId) {
		return buildIoGroup(client.getSystemInfo().getPrimaryKey(), listDetailed(client, "lsiogrp", ioGroupId));
	}

	public IBMSVCPortIp[] getPortIps(IBMSVCClient client) {
		// A null node id means no filter: every configured IP port is returned.
		return getPortIps(client, null);
	}

	/**
	 * With a node id only that node's IP ports are listed.
	 */
	public IBMSVCPortIp[] getPortIps(IBMSVCClient client, String nodeId) {
		List<IBMSVCPortIp> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : listConcise(client, "lsportip")) {
			IBMSVCPortIp port = buildPortIp(client.getSystemInfo().getPrimaryKey(), props);
			// Unconfigured ports have no address and are left out.
			if (port.getIpAddress() == null) {
				continue;
			}
			// Exact string match against the node_id column; e.g. nodeId "1" keeps rows whose
			// node_id is "1" and skips those with "2".
			if (nodeId == null || nodeId.equals(port.getNodeId())) {
				list.add(port);
			}
		}
		return list.toArray(new IBMSVCPortIp[list.size()]);
	}

	public IBMSVCPortFc[] getPortFcs(IBMSVCClient client) {
		List<IBMSVCPortFc> list = new ArrayList<>();
		for (IBMSVCOutputProperty[] props : listConcise(client, "lsportfc")) {
			list.add(buildPortFc(client.getSystemInfo().getPrimaryKey(), props));
		}
		return list.toArray(new IBMSVCPortFc[list.size()]);
	}

	public IBMSVCPortFc getPortFc(IBMSVCClient client, String uniqueId) {
		PortFcUniqueId uid = PortFcUniqueId.parseUniqueId(client, uniqueId);
		// Here the port is fetched first, because verifyPortFcUniqueId receives the fetched port.
		IBMSVCPortFc port = getPortFcByIbmId(client, uid.getFcPortId());
		resourceIdUtil.verifyPortFcUniqueId(client, uniqueId, uid, port);
		return port;
	}

	public IBMSVCPortFc getPortFcByIbmId(IBMSVCClient client, String portId) {
		return buildPortFc(client.getSystemInfo().getPrimaryKey(), listDetailed(client, "lsportfc", portId));
	}

	private static IBMSVCOutputProperty[][] listConcise(IBMSVCClient client, String command) {
		// The connection is cast, so a client holding any other connection type fails with
		// ClassCastException.
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli(command, "-delim", ",");
		return IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",");
	}

	private static IBMSVCOutputProperty[] listDetailed(IBMSVCClient client, String command, String id) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
		// Same as listConcise but for one object: the id is wrapped in double quotes and appended
		// last, and the detailed parser returns that object's name/value lines.
		IBMSVCCliResult result = connection.executeIBMCli(command, "-delim", ",", "\"" + id + "\"");
		return IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
	}

	private IBMSVCNodeCanister buildNodeCanister(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCNodeCanister node = new IBMSVCNodeCanister();
		for (IBMSVCOutputProperty p : props) {
			String v = p.getValue();
			switch (p.getName()) {
			case "id":
				node.setIbmSvcNodeCanisterId(v);
				// The id column sets both the object id and the primary key; e.g. system key
				// "sys1" and id "3" give "sys1.3".
				node.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + v);
				break;
			case "name":
				node.setName(v);
				break;
			case "WWNN":
				node.setWwnn(v);
				break;
			case "status":
				node.setStatus(v);
				break;
			case "IO_group_id":
				node.setIoGroupId(v);
				break;
			case "IO_group_name":
				node.setIoGroupName(v);
				break;
			case "partner_node_id":
				node.setPartnerNodeId(v);
				break;
			case "partner_node_name":
				node.setPartnerNodeName(v);
				break;
			case "config_node":
				// The output flag is turned into a boolean by getBooleanOption.
				node.setConfigNode(IBMSVCProviderUtil.getBooleanOption(v));
				break;
			case "hardware":
				node.setHardware(v);
				break;
			case "iscsi_name":
				node.setIscsiName(v);
				break;
			case "iscsi_alias":
				node.setIscsiAlias(v);
				break;
			case "panel_name":
				node.setPanelName(v);
				break;
			case "enclosure_id":
				node.setEnclosureId(v);
				break;
			case "canister_id":
				node.setCanisterId(v);
				break;
			case "enclosure_serial_number":
				node.setEnclosureSerialNumber(v);
				break;
			case "site_id":
				node.setIbmSiteId(v);
				break;
			case "site_name":
				node.setIbmSiteName(v);
				break;
			case "code_level":
				node.setCodeLevel(v);
				break;
			case "product_mtm":
				node.setProductMtm(v);
				break;
			case "service_IP_address":
				node.setServiceIpAddress(v);
				break;
			default:
				break;
			}
		}
		return node;
	}

	private IBMSVCIoGroup buildIoGroup(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCIoGroup group = new IBMSVCIoGroup();
		for (IBMSVCOutputProperty p : props) {
			// Only four columns are read; everything else in the I/O group output is ignored.
			if (p.getName().equals("id")) {
				group.setIbmSvcIoGroupId(p.getValue());
				group.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + p.getValue());
			} else if (p.getName().equals("name")) {
				group.setName(p.getValue());
			} else if (p.getName().equals("node_count")) {
				// node_count is converted to a number by getIntegerValue.
				group.setNodeCount(IBMSVCProviderUtil.getIntegerValue(p.getValue()));
			} else if (p.getName().equals("site_id")) {
				// createVolume matches this against the pool's IBM site id.
				group.setSiteId(p.getValue());
			}
		}
		return group;
	}

	private IBMSVCPortIp buildPortIp(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCPortIp port = new IBMSVCPortIp();
		// Kept in a local because the key also needs node_id, which can come after id in the row.
		String id = null;
		for (IBMSVCOutputProperty p : props) {
			if (p.getName().equals("id")) {
				id = p.getValue();
			} else if (p.getName().equals("node_id")) {
				port.setNodeId(p.getValue());
			} else if (p.getName().equals("node_name")) {
				port.setName(p.getValue());
			} else if (p.getName().equals("IP_address")) {
				port.setIpAddress(p.getValue());
			}
		}
		// The key is clusterId.nodeId.portId, e.g. "sys1.1.2" for port 2 on node 1; a missing
		// column shows as "null" in its part.
		port.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + port.getNodeId()
				+ IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + id);
		return port;
	}

	private IBMSVCPortFc buildPortFc(String clusterId, IBMSVCOutputProperty[] props) {
		IBMSVCPortFc port = new IBMSVCPortFc();
		for (IBMSVCOutputProperty p : props) {
			String v = p.getValue();
			switch (p.getName()) {
			case "fc_io_port_id":
				port.setFcIoPortId(v);
				break;
			case "port_id":
				port.setPortId(v);
				break;
			case "type":
				port.setType(v);
				break;
			case "port_speed":
				port.setPortSpeed(v);
				break;
			case "node_id":
				port.setNodeId(v);
				break;
			case "node_name":
				port.setNodeName(v);
				break;
			case "WWPN":
				port.setWwpn(v);
				break;
			case "nportid":
				port.setNportId(v);
				break;
			case "status":
				port.setStatus(v);
				break;
			case "cluster_use":
				port.setClusterUse(v);
				break;
			case "adapter_location":
				port.setAdapterLocation(v);
				break;
			case "adapter_port_id":
				port.setAdapterPortId(v);
				break;
			default:
				break;
			}
		}
		// The primary key is clusterId.WWPN.id, the layout PortFcUniqueId parses.
		for (IBMSVCOutputProperty p : props) {
			// This second pass runs after the switch, so getWwpn() already holds its value even
			// when id precedes WWPN in the row; e.g. "sys1", WWPN "W1", id "4" give "sys1.W1.4".
			if (p.getName().equals("id")) {
				port.setPrimaryKey(clusterId + IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + port.getWwpn()
						+ IBMSVCProviderUtil.UNIQUE_ID_SEPARATOR + p.getValue());
			}
		}
		return port;
	}
}
