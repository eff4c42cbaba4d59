/*
 * Adapts the generic host lookup and creation flow to a vsnap server. It builds the parameter map
 * that the server's host-creation call expects, wraps raw hosts as VsnapStorageHost objects, and
 * exposes the initiator-to-host map. Failures from the server are logged and turned into an empty
 * map or a null result instead of being thrown, so callers must check for those results.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHost;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageGetHost extends
		StorageGetHost<VsnapHost> {

	private VsnapStorageServer vsnapStorageServer;
	
	private static final Logger logger = LoggerFactory.getLogger( VsnapStorageGetHost.class);

	public VsnapStorageGetHost(VsnapStorageServer server) {
		this.vsnapStorageServer = server;
	}

	/**
	 * Delegates to the static map builder on VsnapStorageLun. If listing hosts fails, it logs and
	 * returns the empty map created up front, so an error looks the same as a server with no
	 * hosts.
	 */
	public Map<String, VsnapHost> getInitiatorHostMap() {
		Map<String, VsnapHost> InitiatiorHostMap = new HashMap<>();
		try {
			return VsnapStorageLun.getInitiatorHostMap(this.vsnapStorageServer);
		} catch (StorageConnectionException | StorageHostGetException e) {
			logger.info("Failed to get Storage Lun Initator map "+e);
			
		}
		return InitiatiorHostMap;
	}

	@Override
	public StorageHost newStorageHost(VsnapHost host) {
		
		return new VsnapStorageHost(this.vsnapStorageServer, host);
	}

	@Override
	public VsnapHost createStorageHost(String name, String iScsiInitiator) {
		// The raw name decides whether a name entry is sent, but the server receives the formatted
		// name.
		String formattedName = VsnapCommonUtil.formatHostName(name);
		//calling vsnap api to create storage host
		List<String> iqnList = new ArrayList<>();
		iqnList.add(iScsiInitiator);
		HashMap<String, Object> param = new HashMap<>();
		if ( name != null) {
			param.put("name", formattedName);

		}
		if (iqnList != null) {
			param.put("iqns", iqnList);
		}
		VsnapStorageHost vsnapHost = null;
		try {
			// The cast expects the server to return its own host wrapper. The caller gets back the
			// raw VsnapHost inside it, or null when creation fails.
			vsnapHost = (VsnapStorageHost) this.vsnapStorageServer.createHost(param);
			return vsnapHost.getVnspaHost();
		} catch (StorageConnectionException | StorageHostCreateException e) {
			logger.info("Failed to create Vsnap Storage Host "+e);
		}
		return null;
	}

	@Override
	public VsnapHost createStorageHost(String name, String[] iqnList,
			String[] wwnList) {
		String formattedName = VsnapCommonUtil.formatHostName(name);
		
		HashMap<String, Object> param = new HashMap<>();
		if ( name != null) {
			param.put("name", formattedName);

		}
		if (iqnList != null) {
			// The array is wrapped as a list so the iqns entry has the same shape as in the
			// single-initiator overload, which sends a one-element list.
			param.put("iqns", Arrays.asList(iqnList));
		}
		
		VsnapStorageHost vsnapHost = null;
		try {
			vsnapHost = (VsnapStorageHost) this.vsnapStorageServer.createHost(param);
			return vsnapHost.getVnspaHost();
		} catch (StorageConnectionException | StorageHostCreateException e) {
			logger.info("Failed to create Vsnap Storage Host "+e);
		}
		return null;	
	}

	@Override
	public Storage getStorage() {
		return this.vsnapStorageServer.getStorage();
	}

	@Override
	public StorageServer getServer() {
		return this.vsnapStorageServer;
	}

}
