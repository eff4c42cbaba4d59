/*
 * Reads and changes array network settings (ports, DNS, subnets and network interfaces) through
 * the PureStorageConnection held in each PureClient. Each public method casts
 * client.getConnection() and makes one generic connection call (list, get, singleton get, create,
 * modify or delete), naming the resource with one of the constants below and passing the result
 * class. getPorts with initiators true also sets the type and primary key of each port through
 * parseTargetPort, and getTargetPorts builds on that listing to group ports by iSCSI name or WWN.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureDNS;
import com.seldevel.ecx.purestorageprovider.type.PureNetwork;
import com.seldevel.ecx.purestorageprovider.type.PureNetworkModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PurePort;
import com.seldevel.ecx.purestorageprovider.type.PureSubnet;
import com.seldevel.ecx.purestorageprovider.type.PureSubnetCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureSubnetModifyParam;
import com.seldevel.ecx.purestorageprovider.type.VifCreateParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageProviderNetwork {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageProviderNetwork.class);
	private static final String PORT = "port";
	private static final String NETWORK = "network";
	private static final String SUBNET = "subnet";
	private static final String DNS = "dns";
	
	/**
	 * iqn takes precedence: a port with both iqn and wwn is marked iSCSI, and a port with neither
	 * is left unchanged. When a target is present, "=>" and the target are appended to the key
	 * from conn.getPK; for example, key K and target T give "K=>T".
	 */
	private void parseTargetPort(PureStorageConnection conn, PurePort port) {
		String pk=null;
		
		if(port.getIqn()!=null) {
			port.setType("iSCSI");
			port.setIscsiName(port.getIqn());
			pk = conn.getPK(PORT, port.getIqn());
		} else if(port.getWwn()!=null) {
			port.setType("Fibre Channel");
			pk = conn.getPK(PORT, port.getWwn());
		} else
			return;
		if(port.getTarget()!=null) {
			pk=pk + "=>" + port.getTarget();
		}
		port.setPrimaryKey(pk);
	}

	/**
	 * The initiators parameter is added only when the flag is true; otherwise null is sent and the
	 * returned ports are not parsed.
	 */
	public List<PurePort> getPorts(PureClient client, boolean initiators) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String,Object> param = null;
		if(initiators) {
			param = new HashMap<String,Object>();
			param.put("initiators",true);
		}
		List<PurePort> ports = conn.getObjectList(PORT, param, PurePort.class);
		if(initiators) {
			for(PurePort port:ports) {
				this.parseTargetPort(conn,port);
			}
		}
		return ports;
	}
	
	/*
	 * Return a map of iSCSI port or FC port to list of all target PurePort instances of that
	 * iSCSI port or FC port
	 */
	public Map<String,List<PurePort>> getTargetPorts(PureClient client) {
		// Ports are grouped by iqn, or by wwn when iqn is null, and ports with neither are
		// skipped. For example, two ports with iqn A and one with wwn B give {A: [p1, p2], B:
		// [p3]}.
		Map<String,List<PurePort>> portMap = new HashMap<String,List<PurePort>>();
		
		List<PurePort> ports = getPorts(client, true);
		if(ports!=null) {
			for(PurePort port:ports) {
				String iqn = port.getIqn();
				if(iqn!=null) {
					List<PurePort> portList = portMap.get(iqn);
					// The new list wraps Arrays.asList in an ArrayList because the fixed-size list
					// from Arrays.asList would throw on the later add.
					if(portList!=null) {
						portList.add(port);
					} else
						portMap.put(iqn,new ArrayList<PurePort>(Arrays.asList(port)));
				} else {
					String wwn = port.getWwn();
					if(wwn!=null) {
						List<PurePort> portList = portMap.get(wwn);
						if(portList!=null) {
							portList.add(port);
						} else
							portMap.put(wwn,new ArrayList<PurePort>(Arrays.asList(port)));
					}
				}
			}
		}
		return portMap;
	}

	public PureDNS getDNS(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// DNS is a single object, so no identifier is passed.
		return conn.getSingletonObject(DNS, null, PureDNS.class);
	}

	public PureDNS modifyDNS(PureClient client, PureDNS dns) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// Like getDNS, the change is addressed with a null identifier, and the updated object
		// returned by the connection is passed back.
		return conn.modifyObject(DNS, null, dns, PureDNS.class);
	}

	public List<PureSubnet> getSubnets(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		return conn.getObjectList(SUBNET, null, PureSubnet.class);
	}

	public PureSubnet getSubnet(PureClient client, String subnetId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		return conn.getObject(SUBNET, subnetId, null, PureSubnet.class);
	}

	public PureSubnet createSubnet(PureClient client, PureSubnetCreateParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// The subnet is created under the name taken from the create parameter.
		return conn.createObject(SUBNET, param.getName(), param, PureSubnet.class);
	}

	public PureSubnet modifySubnet(PureClient client, String subnetId, PureSubnetModifyParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		return conn.modifyObject(SUBNET, subnetId, param, PureSubnet.class);
	}

	public List<PureNetwork> getNetworks(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		return conn.getObjectList(NETWORK, null, PureNetwork.class);
	}

	public PureNetwork getNetwork(PureClient client, String netId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		return conn.getObject(NETWORK, netId, null, PureNetwork.class);
	}

	public PureNetwork createVif(PureClient client,VifCreateParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// Unlike createSubnet, this passes "vif" in the identifier position and the interface name
		// as an extra trailing argument.
		return conn.createObject(NETWORK, "vif", param, PureNetwork.class,param.getName());
	}

	public PureNetwork modifyNetwork(PureClient client, String netId, PureNetworkModifyParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		return conn.modifyObject(NETWORK, netId, param, PureNetwork.class);
	}

	public void deleteVif(PureClient client,String netId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// Deletes the network interface by its netId; no extra parameters are sent.
		conn.deleteObject(NETWORK, netId, null);
	}
}
