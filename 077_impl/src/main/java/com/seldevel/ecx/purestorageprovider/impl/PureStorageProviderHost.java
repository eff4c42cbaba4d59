/*
 * Translates host, host-group and volume-connection operations into calls on the
 * PureStorageConnection taken from each PureClient. Every public method casts the client's
 * connection, issues a get, list, create, modify or delete against the "host" or "hgroup"
 * resource, and where objects come back passes them to a private parse helper. The helper fills id
 * fields with getPK or getPodObjectPk lookups on returned names. Ids from callers go through
 * getPureId before they are sent. The injected network and volume providers supply target ports
 * and per-volume usage, and a client whose connection is not a PureStorageConnection fails at the
 * cast.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostChap;
import com.seldevel.ecx.purestorageprovider.type.PureHostCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;
import com.seldevel.ecx.purestorageprovider.type.PureHostModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.purestorageprovider.type.PurePort;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PureStorageProviderHost {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageProviderHost.class);
	/**
	 * Supplies the volume usage map, keyed by volume name, that the two volume-listing methods
	 * attach to each connection.
	 */
	@Autowired
	private PureStorageProviderVolume pureStorageProviderVolume;
	/**
	 * Supplies target ports keyed by initiator name (IQN or WWN), which getHostPorts matches
	 * against a host's initiators.
	 */
	@Autowired
	private PureStorageProviderNetwork pureStorageProviderNetwork;

	/**
	 * Sets hgroupId only when the host names a group, so an ungrouped host keeps whatever hgroupId
	 * it arrived with.
	 */
	private void parseHost(PureStorageConnection conn, PureHost host) {
		String hgroup = host.getHgroup();
		if (hgroup != null) {
			host.setHgroupId(conn.getPK("hgroup", hgroup));
		}
	}

	/**
	 * The port map is fetched once and shared by every host in the list, so the network provider
	 * is called once per listing rather than once per host.
	 */
	public List<PureHost> getHosts(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		List<PureHost> hosts = conn.getObjectList("host", null, PureHost.class);
		Map<String, List<PurePort>> portMap = pureStorageProviderNetwork.getTargetPorts(client);
		for (PureHost host : hosts) {
			parseHost(conn, host);
			List<PurePort> ports = getHostPorts(host, portMap);
			host.setPorts(ports);
		}
		return hosts;
	}

	public PureHost getHost(PureClient client, String hostId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		PureHost host = conn.getObject("host", hostId, null, PureHost.class);
		parseHost(conn, host);
		Map<String, List<PurePort>> portMap = pureStorageProviderNetwork.getTargetPorts(client);
		List<PurePort> ports = getHostPorts(host, portMap);
		host.setPorts(ports);
		return host;
	}

	/**
	 * Collects ports for all IQNs first, then all WWNs, without removing duplicates. Example: iqn
	 * A maps to [p1, p2] and wwn W maps to [p3], giving [p1, p2, p3]. Initiators missing from the
	 * map add nothing, and a host with neither list gets an empty list, never null.
	 */
	private List<PurePort> getHostPorts(PureHost host, Map<String, List<PurePort>> portMap) {
		List<PurePort> ports = new ArrayList<PurePort>();
		List<String> iqns = host.getIqn();
		if (iqns != null) {
			for (String iqn : iqns) {
				List<PurePort> portList = portMap.get(iqn);
				if (portList != null) {
					ports.addAll(portList);
				}
			}
		}
		List<String> wwns = host.getWwn();
		if (wwns != null) {
			for (String wwn : wwns) {
				List<PurePort> portList = portMap.get(wwn);
				if (portList != null) {
					ports.addAll(portList);
				}
			}
		}
		return ports;
	}

	/**
	 * The requested name is the object id in the create call; unlike getHost, no ports are
	 * attached to the result.
	 */
	public PureHost createHost(PureClient client, PureHostCreateParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		PureHost host = conn.createObject("host", param.getName(), param, PureHost.class);
		parseHost(conn, host);
		return host;
	}

	public PureHost modifyHost(PureClient client, String hostId, PureHostModifyParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		PureHost host = conn.modifyObject("host", hostId, param, PureHost.class);
		// A null result from modifyObject is replaced by a fresh read, so the caller still
		// receives the host's current state.
		if (host == null) {
			host = conn.getObject("host", hostId, null, PureHost.class);
		}
		parseHost(conn, host);
		return host;
	}

	public void deleteHost(PureClient client, String hostId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		conn.deleteObject("host", hostId, null);
	}

	/**
	 * Sends space=true and maps each returned host to PureUsage instead of PureHost.
	 */
	public List<PureUsage> getHostUsages(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("space", true);
		return conn.getObjectList("host", params, PureUsage.class);
	}

	public PureUsage getHostUsage(PureClient client, String hostId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("space", true);
		return conn.getObject("host", hostId, params, PureUsage.class);
	}

	/**
	 * Same host read, but with chap=true and mapped to PureHostChap.
	 */
	public PureHostChap getHostChap(PureClient client, String hostId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("chap", true);
		return conn.getObject("host", hostId, params, PureHostChap.class);
	}

	/**
	 * A volId supplied by the caller, as on the create path, is kept without any lookup. Otherwise
	 * it is resolved from the volume name, inside the volume's pod when getPodName finds one. The
	 * connection key joins host name and volume name, so host "h1" with volume "v1" is looked up
	 * as "h1_v1".
	 */
	private void parseHostVol(PureStorageConnection conn, String hostId, String volId, PureHostVolume hVol) {
		String vol = hVol.getVol();
		if (volId == null) {
			String podName = conn.getPodName(vol);
			if (podName == null) {
				volId = conn.getPK("volume", vol);
			} else {
				// volume lives in a pod: resolve its key within that pod
				volId = conn.getPodObjectPk(podName, null, "volume", vol);
			}
		}
		hVol.setVolId(volId);
		hVol.setPrimaryKey(conn.getPK("hvol", hVol.getName() + '_' + vol));
		// A null hostId is resolved from the host name carried by the connection; a supplied one
		// is copied as given.
		if (hostId == null) {
			hostId = conn.getPK("host", hVol.getName());
		}
		hVol.setHostId(hostId);
		String hgroup = hVol.getHgroup();
		if (hgroup != null) {
			hVol.setHgroupId(conn.getPK("hgroup", hgroup));
		}
	}

	/**
	 * privateOnly takes precedence when both flags are true; when both are null or false, no
	 * filter is sent and all connections are listed.
	 */
	public List<PureHostVolume> getHostVolumes(PureClient client, String hostId, Boolean privateOnly, Boolean sharedOnly) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		if (privateOnly != null && privateOnly) {
			params.put("private", true);
		} else if (sharedOnly != null && sharedOnly) {
			params.put("shared", true);
		}
		// The request uses getPureId(hostId), but the untranslated hostId goes to parseHostVol, so
		// the returned hostId matches what the caller passed.
		List<PureHostVolume> hVols = conn.getObjectList("host", params, PureHostVolume.class, conn.getPureId(hostId), "volume");
		Map<String, PureUsage> usageMap = pureStorageProviderVolume.getVolumeUsageMap(client);
		for (PureHostVolume hVol : hVols) {
			parseHostVol(conn, hostId, null, hVol);
			// A volume absent from the usage map gets a null usage.
			hVol.setUsage(usageMap.get(hVol.getVol()));
		}
		return hVols;
	}

	/**
	 * The lun parameter is sent only when non-null.
	 */
	public PureHostVolume createHostVolume(PureClient client, String hostId, String volId, Integer lun) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		if (lun != null) {
			params.put("lun", lun);
		}
		PureHostVolume hVol = conn.createObject("host", conn.getPureId(hostId), params, PureHostVolume.class, "volume", conn.getPureId(volId));
		// volId is passed through, so parseHostVol skips the pod and volume lookups on this path.
		parseHostVol(conn, hostId, volId, hVol);
		return hVol;
	}

	public void deleteHostVolume(PureClient client, String hostId, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		conn.deleteObject("host", conn.getPureId(hostId), null, "volume", conn.getPureId(volId));
	}

	/**
	 * Rewrites the host list returned by getHosts in place, replacing each host name with its key;
	 * a null or empty list is left as is.
	 */
	private void parseHG(PureStorageConnection conn, PureHostGroup hg) {
		List<String> hosts = hg.getHosts();
		if (hosts != null && !hosts.isEmpty()) {
			for (int ii=0; ii<hosts.size(); ii++) {
				hosts.set(ii, conn.getPK("host", hosts.get(ii)));
			}
		}
	}

	public List<PureHostGroup> getHostGroups(PureClient client) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		List<PureHostGroup> hGroups = conn.getObjectList("hgroup", null, PureHostGroup.class);
		for (PureHostGroup hg : hGroups) {
			parseHG(conn, hg);
		}
		return hGroups;
	}

	public PureHostGroup getHostGroup(PureClient client, String hgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		PureHostGroup hg = conn.getObject("hgroup", hgId, null, PureHostGroup.class);
		parseHG(conn, hg);
		return hg;
	}

	public PureUsage getHostGroupUsage(PureClient client, String hgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("space", true);
		return conn.getObject("hgroup", hgId, params, PureUsage.class);
	}

	/**
	 * Converts each entry of the given list in place with getPureId, so the caller's param object
	 * is altered by the create and modify methods.
	 */
	private void parseHostsParam(PureStorageConnection conn, List<String> hosts) {
		if (hosts != null && !hosts.isEmpty()) {
			for (int ii=0; ii<hosts.size(); ii++) {
				hosts.set(ii, conn.getPureId(hosts.get(ii)));
			}
		}
	}

	public PureHostGroup createHostGroup(PureClient client, PureHostGroupCreateParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		List<String> hosts = param.getHostlist();
		parseHostsParam(conn, hosts);
		// The host list has already been translated inside param, so the request carries getPureId
		// values.
		PureHostGroup hg = conn.createObject("hgroup", param.getName(), param, PureHostGroup.class);
		parseHG(conn, hg);
		return hg;
	}

	public PureHostGroup modifyHostGroup(PureClient client, String hgId, PureHostGroupModifyParam param) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// Add, remove and full host lists are each translated; a null list is skipped by
		// parseHostsParam.
		parseHostsParam(conn, param.getAddhostlist());
		parseHostsParam(conn, param.getRemhostlist());
		parseHostsParam(conn, param.getHostlist());
		PureHostGroup hg = conn.modifyObject("hgroup", hgId, param, PureHostGroup.class);
		// Unlike modifyHost, a null result is returned as null without a re-read.
		if (hg != null) {
			parseHG(conn, hg);
		}
		return hg;
	}

	public void deleteHostGroup(PureClient client, String hgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		conn.deleteObject("hgroup", hgId, null);
	}

	/**
	 * Resolves volId the same way as parseHostVol and builds the key from "hgvol" with group name
	 * and volume name joined by '_'. It sets no host or group id on the connection.
	 */
	private void parseHostGroupVol(PureStorageConnection conn, String hgId, String volId, PureHostGroupVolume hVol) {
		String vol = hVol.getVol();
		if (volId == null) {
			String podName = conn.getPodName(vol);
			if (podName == null) {
				volId = conn.getPK("volume", vol);
			} else {
				// volume lives in a pod: resolve its key within that pod
				volId = conn.getPodObjectPk(podName, null, "volume", vol);
			}
		}
		hVol.setVolId(volId);
		hVol.setPrimaryKey(conn.getPK("hgvol", hVol.getName() + '_' + vol));
	}

	public List<PureHostGroupVolume> getHostGroupVolumes(PureClient client, String hgId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// One usage map serves the whole list; volumes missing from it get null usage.
		List<PureHostGroupVolume> hVols = conn.getObjectList("hgroup", null, PureHostGroupVolume.class,conn.getPureId(hgId), "volume");
		Map<String, PureUsage> usageMap = pureStorageProviderVolume.getVolumeUsageMap(client);
		for (PureHostGroupVolume hVol : hVols) {
			parseHostGroupVol(conn, hgId, null, hVol);
			hVol.setUsage(usageMap.get(hVol.getVol()));
		}
		return hVols;
	}

	public PureHostGroupVolume createHostGroupVolume(PureClient client, String hgId, String volId, Integer lun) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		if (lun != null) {
			params.put("lun", lun);
		}
		// Both group and volume ids are translated with getPureId; a null lun leaves the parameter
		// out.
		PureHostGroupVolume hVol = conn.createObject("hgroup", conn.getPureId(hgId), params, PureHostGroupVolume.class, "volume", conn.getPureId(volId));
		parseHostGroupVol(conn, hgId, volId, hVol);
		return hVol;
	}

	public void deleteHostGroupVolume(PureClient client, String hgId, String volId) {
		PureStorageConnection conn = (PureStorageConnection) client.getConnection();
		// Deletes only the group-to-volume connection addressed by both translated ids.
		conn.deleteObject("hgroup", conn.getPureId(hgId), null, "volume", conn.getPureId(volId));
	}
}
