/*
 * Presents a vsnap volume as a LUN that can be mapped to hosts by initiator name. Mapping uses the
 * initiator-to-host map built from the server's host list and creates a host when none matches and
 * a name is given. It then checks the host's mapped LUNs and only then asks the volume to map, so
 * repeated calls do not map twice. Unmapping uses the same map. The serial from the volume's file
 * system supplies the serial, NAA and LUN ids.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapNoHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageMapResultImpl;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapHostCreateParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapHost;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageLun extends BaseStoragePathObject implements
		StorageLun {

	private VsnapStorageVolume volume;
	private VsnapStorageServer server;

	private static final Logger logger = LoggerFactory
			.getLogger(VsnapStorageLun.class);

	public VsnapStorageLun(VsnapStorageVolume volume) {
		// Keys take the form server id, lower-case lun, volume id, joined by dots, so volume 42 on
		// server s1 gives s1.lun.42. Both constructors produce the same key for the same volume.
		super(StorageObjectType.LUN,
				volume.getServer().getId() + "."
						+ StorageObjectType.LUN.name().toLowerCase() + "."
						+ volume.getId(), volume.getId(), volume.getName(),
				"vsnap");
		this.volume = volume;
		// The cast requires the volume's server to be a vsnap server.
		this.server = (VsnapStorageServer) this.volume.getServer();
	}
	
	public VsnapStorageLun(VsnapStorageServer server, VsnapVolume vsnapVolume) {
		super(StorageObjectType.LUN,
				server.getId() + "."
						+ StorageObjectType.LUN.name().toLowerCase() + "."
						+ vsnapVolume.getVolume_id(), vsnapVolume.getVolume_id(), vsnapVolume.getName(),
				"vsnap");
		
		// Built from the raw volume record, so no server call is needed to obtain the wrapped
		// volume.
		this.volume = new VsnapStorageVolume(server,vsnapVolume);
		this.server = server;
	}

	@Override
	public StoragePathObject getPathParent() {
		return this.server;
	}

	@Override
	public String getVolumeId() {
		return this.volume.getId();
	}

	@Override
	public StorageVolume getVolume() {
		return this.volume;
	}

	@Override
	public String getSerial() {
		return this.volume.getVsnapFileSystem().getSerial();
	}

	@Override
	public String getNaaId() {
		// Same serial as getSerial but lower-cased, so serial ABC1 yields abc1.
		return this.volume.getVsnapFileSystem().getSerial().toLowerCase();
	}

	@Override
	public String getLunId() {
		return this.volume.getVsnapFileSystem().getSerial();
	}

	@Override
	public StorageIscsiTarget getPrivateIscsiTarget() {
		return null;
	}

	@Override
	public LunIdType getLunIdType() {
		return LunIdType.SERIAL;
	}

	@Override
	public PluginStorageCatalogLun getCatalogObject() {
		return StorageCatalogUtil.getLunCatalogObject(this, null, getStorage(),
				this.getServer(), this.volume);
	}

	@Override
	public void online() throws StorageConnectionException,
			StorageLunOnlineException {

	}

	@Override
	public MapResult map(String[] initiators, String name, Integer lun)
			throws StorageConnectionException, StorageLunMapNoHostException,
			StorageLunMapException {
		Storage storage = this.getStorage();
		String initiator = null;
		String hostName = null;
		String hostId = null;
		try {
			Map<String, VsnapHost> map = getInitiatorHostMap(this.server);
			// Initiators are tried in the caller's order and the first with a known host wins. Its
			// initiator name is what the result reports.
			for (String iInitiator : initiators) {
				VsnapHost host = map.get(iInitiator);
				if (host != null) {
					hostName = host.getName();
					hostId =host.getHostId();
					initiator = iInitiator;
					break;
				}
			}
			// throw exception
			if (hostName == null) {
				// The error names the first initiator, so callers must pass a non-empty array.
				if (name == null || name.isEmpty()) {
					throw new StorageLunMapNoHostException(storage,
							this.server, "No host found for initiator", null,
							this.getName(), initiators[0]);
				}
				//Create the host if not found.
				VsnapHostCreateParam param = new VsnapHostCreateParam();
				param.setName(name);
				// The new host is registered with every initiator passed in. The initiator
				// variable stays null, so the result then carries no initiator name.
				param.setIqns(Arrays.asList(initiators));
				
				VsnapStorageHost host = this.server.createHost(param);
				hostName = host.getName();
				hostId = host.getId();
				
			}
			//Before mapping first check if lun is not already mapped;
			List<VsnapHost.MappedLuns> mappedLuns = null;
			try {
				// If the host has no mapped LUNs, mappedLuns stays null and the volume is mapped
				// below.
				mappedLuns = this.server.getMappedLunsForHost(hostId);
			} catch (StorageHostNotFoundException e) {
				// Do nothing as in case mapped lun is not found for host this
				// exception is expected.
			}
			//Map the volume only if it is not already mapped to the host.
			String volumeId = this.volume.getId();
			boolean mapped = false;
			if (mappedLuns != null) {
				for (VsnapHost.MappedLuns mappedLun : mappedLuns) {
					//Check if volume is already mapped.
					if (volumeId.equalsIgnoreCase(mappedLun.getVol_id())) {
						mapped = true;
						break;
					}
				}
			}
			
			// Skipping an existing mapping makes repeated map calls for the same host and volume
			// harmless. The requested lun number is not compared with the one already mapped.
			if (!mapped) {
				volume.mapLun(hostId, lun);
			}
			
			
			return new StorageMapResultImpl(initiator, hostName);
		} catch (StorageHostCreateException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_TOP_CREATE_HOST_REASON.toString(), e);
			throw new StorageLunMapException(storage, this.server,
					e.getMessage(), e, this.getName(), initiator);
		} catch (StorageLunGetException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_GET_LUNE.toString(), e);
			throw new StorageLunMapException(storage, this.server,
					e.getMessage(), e, this.getName(), initiator);
		} catch (StorageHostGetException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_GET_INITATOR_HOST_MAP_RESON.toString(),
					e);

			throw new StorageLunMapException(storage, this.server,
					e.getMessage(), e, this.getName(), initiator);
		} catch (XSBException e) {
			throw new StorageLunMapException(storage, this.server,
					e.getMessage(), e, this.getName(), initiator);
		}
	}

	@Override
	public void unmap(String initiator) throws StorageConnectionException,
			StorageLunUnmapException {
		try {
			Map<String, VsnapHost> map = getInitiatorHostMap(this.server);
			VsnapHost host = map.get(initiator);
			// An initiator with no registered host leaves nothing to unmap, so the method returns
			// quietly. Any error from the lookup or the server call becomes an unmap exception.
			if (host != null) {
				this.server.unMapLun(this.getVolumeId(), host.getHostId(),this.getOffloadPartnerType(),this.getOffloadPartnerId());
			}
		} catch (Exception e) {
			logger.info("Failed to unmap Lun reason " + e);
			throw new StorageLunUnmapException(getStorage(), this.server,
					e.getMessage(), e);
		}
	}

	/**
	 * Casts each host the server lists to VsnapStorageHost and indexes it under each of its IQNs.
	 * If two hosts list the same IQN, the later one in the array replaces the earlier.
	 */
	public static Map<String, VsnapHost> getInitiatorHostMap(
			VsnapStorageServer server) throws StorageConnectionException,
			StorageHostGetException {
		StorageHost[] hosts = server.getHosts();
		Map<String, VsnapHost> map = new HashMap<>();
		for (StorageHost host : hosts) {
			VsnapStorageHost vsnapStroageHost = (VsnapStorageHost) host;
			VsnapHost vsnapHost = vsnapStroageHost.getVnspaHost();
			List<String> iqns = vsnapHost.getIqns();

			if (iqns != null) {
				for (String iqn : iqns) {
					map.put(iqn, vsnapHost);
				}
			}
		}

		return map;
	}
	
	public String getOffloadPartnerId() {
		return this.volume.getOffloadPartnerId();
	}
	
	public String getOffloadPartnerType() {
		return this.volume.getOffloadPartnerType();
	}
	/**
	 * Maps straight to the given host id, without the initiator lookup or the already-mapped check
	 * that the initiator-based map performs.
	 */
	public void map(String hostId,Integer lun) throws StorageLunGetException {
		this.volume.mapLun(hostId, lun);
	}
}
