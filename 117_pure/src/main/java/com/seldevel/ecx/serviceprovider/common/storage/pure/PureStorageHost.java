package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHostUsage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps one array host seen through a storage server. Its key joins the server key and the host's
 * primary key, so the same host under two servers gets two keys.
 */
public class PureStorageHost extends PureStorageObject implements StorageHost
{
	private static final Logger logger = LoggerFactory.getLogger(PureStorageHost.class);
	private PureStorageServer server;
	private PureHost host;

	public PureStorageHost(PureStorageServer server, PureHost host)
	{
		// For example, server key "S1" and host primary key "7" give the key "S1:7".
		super(server.getKey() + ":" + host.getPrimaryKey(), host.getPrimaryKey(), host.getName());

		this.server = server;
		this.host = host;
	}

	public String getStorageServerKey()
	{
		return server.getKey();
	}


	public boolean isServerGroup(String serverGroupKey)
	{
		return true;
	}

	public Collection<? extends String> getServerGroupKeys() throws StorageConnectionException,
			StorageHostGetException
	{
		return Collections.emptyList();
	}

	/**
	 * Maps the LUN's volume to this host only if no host-volume connection for that volume exists
	 * yet, so a repeated call adds no second mapping. Array errors are rethrown as
	 * StorageHostLunMapException, naming the LUN and this host.
	 */
	@Override
	public void mapLun(StorageLun sl, Integer lun)throws StorageConnectionException, StorageHostLunMapException
	{
		PureStorage storage = server.getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider = storage.getProvider();

		try
		{
			List<PureHostVolume> hVols = provider.getHostVolumes(client, host.getName(), null, null);

			String volumeId = sl.getVolumeId();

			boolean mapped = false;
			for (PureHostVolume hVol : hVols)
			{
				// Volume ids are matched ignoring case.
				if (hVol.getVolId().equalsIgnoreCase(volumeId))
				{
					mapped = true;
					break;
				}
			}

			if (!mapped)
			{
				// Hosts in a host group get the volume mapped through the group
				String hgId = host.getHgroupId();
				if (hgId != null)
				{
					provider.createHostGroupVolume(client, hgId, volumeId, lun);
				}
				else
				{
					provider.createHostVolume(client, host.getName(), volumeId, lun);
				}
			}
		}
		catch(XSBException ex)
		{
			throw new StorageHostLunMapException(storage, server, ex.getMessage(), ex, sl.getName(), getName());
		}
	}

	public void unmapLun(StorageLun lun)
	{
		return;
	}

	public List<StorageLun> getMappedLuns()
	{
		return java.util.Collections.emptyList();
	}

	@Override
	public boolean isFc()
	{
		List<String> wwns = host.getWwn();
		// A host counts as FC when it lists at least one WWN. A null or empty list means not FC,
		// and a host can be both FC and iSCSI.
		return wwns != null && !wwns.isEmpty();
	}

	@Override
	public boolean isIcsi()
	{
		// Same rule as isFc, applied to the host's IQN list.
		List<String> iqns = host.getIqn();
		return iqns != null && !iqns.isEmpty();
	}

	public List<String> getIqns()
	{
		return new ArrayList<>();
	}

	public List<String> getWwns()
	{
		return new ArrayList<>();
	}


	public StorageHostUsage getUsage()
	{
		return new StorageHostUsage();
	}


	@Override
	PureStorageObject getParent()
	{
		return server;
	}


	@Override
	public PluginStorageCatalogHost getCatalogObject()
	{
		return StorageCatalogUtil.getHostCatalogObject(this, host, getStorage(), getServer());
	}


	public StorageHost.Type getType()
	{
		return StorageHost.Type.UNKNOWN;
	}


	/**
	 * Deletes the host on the array by its primary key. Array errors are rethrown as
	 * StorageHostDestroyException.
	 */
	@Override
	public void destroy(Map<String, Object> deleteParams)throws StorageConnectionException, StorageHostDestroyException
	{
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider = storage.getProvider();

		try
		{
			provider.deleteHost(client, host.getPrimaryKey());
		}
		catch(XSBException ex)
		{
			throw new StorageHostDestroyException(storage, server, ex.getMessage(), ex);
		}
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.HOST;
	}
}
