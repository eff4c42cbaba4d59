package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapNoHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageHostUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageMapResultImpl;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LUN view of a volume. The key is the volume key plus ":LUN", and the id and name are the
 * volume's.
 */
public class PureStorageLun extends PureStorageObject implements StorageLun
{
	private static final Logger logger = LoggerFactory.getLogger(PureStorageLun.class);
	private PureStorageVolume volume;

	public PureStorageLun(PureStorageVolume volume)
	{
		super(volume.getKey() + ":LUN", volume.getId(), volume.getName());

		this.volume = volume;

	}

	public String getNaaId()
	{
		// The NAA id is the volume serial in lower case, while getSerial returns the serial
		// unchanged.
		return volume.getPureVolume().getSerial().toLowerCase();
	}

	public String getLunId()
	{
		return getSerial();
	}

	public StorageIscsiTarget getPrivateIscsiTarget()
	{
		return null;
	}

	public void online()throws StorageConnectionException, StorageLunOnlineException
	{
		return;
	}

	/**
	 * Uses the first initiator, in the given order, that already belongs to a host on the array.
	 * If none does and a name is given, it creates a host with that name. The volume is then
	 * mapped to the host unless it is already mapped, so repeating the call is harmless.
	 */
	@Override
	public MapResult map(String[] initiators, String name, Integer lun) throws StorageConnectionException,
			StorageLunMapNoHostException, StorageLunMapException
	{
		PureStorage storage = getStorage();
		PureStorageServer server = getServer();

		PureClient client = storage.getClient();
		PureStorageProvider provider = storage.getProvider();

		String initiator = null;
		String hostName = null;

		try
		{
			Map<String, PureHost> map = getInitiatorHostMap(provider, client);

			for (String iInitiator : initiators)
			{
				PureHost host = map.get(iInitiator);
				if (host != null)
				{
					hostName = host.getName();
					initiator = iInitiator;
					break;
				}
			}

			// No existing host knows these initiators: create one if a name was given
			if (hostName == null)
			{
				// With no matching host and no name there is nothing to map to. initiators[0] is
				// only used to label the error.
				if (name == null || name.isEmpty())
					throw new StorageLunMapNoHostException(storage, server, "No host found for initiator", null, getName(),
							initiators[0]);

				PureHostCreateParam param = new PureHostCreateParam();
				param.setName(name);
				// Every initiator is registered as an IQN on the new host.
				param.setIqnlist(Arrays.asList(initiators));
				PureHost host = provider.createHost(client, param);
				hostName = host.getName();
			}

			List<PureHostVolume> hVols = provider.getHostVolumes(client, hostName, null, null);

			String volumeId = volume.getId();

			boolean mapped = false;
			for (PureHostVolume hVol : hVols)
			{
				// Matched ignoring case, with the volume id on the left.
				if (volumeId.equalsIgnoreCase(hVol.getVolId()))
				{
					mapped = true;
					break;
				}
			}

			if (!mapped)
			{
				provider.createHostVolume(client, hostName, volumeId, lun);
			}

		}
		catch(XSBException ex)
		{
			// initiator is still null here when no existing host matched, including after a host
			// was created.
			throw new StorageLunMapException(storage, server, ex.getMessage(), ex, getName(), initiator);
		}

		// When a new host was created, the result carries a null initiator and the new host's
		// name.
		return new StorageMapResultImpl(initiator, hostName);
	}

	/**
	 * Removes the volume's connection from the host that owns the initiator. An initiator no host
	 * lists is ignored without error.
	 */
	public void unmap(String initiator)throws StorageConnectionException, StorageLunUnmapException
	{
		PureStorage storage = getStorage();
		PureStorageServer server = getServer();

		PureClient client = storage.getClient();
		PureStorageProvider provider = storage.getProvider();

		try
		{
			Map<String, PureHost> map = getInitiatorHostMap(provider, client);

			PureHost host = map.get(initiator);

			if (host != null)
			{
				provider.deleteHostVolume(client, host.getName(), volume.getId());
			}
		}
		catch(XSBException ex)
		{
			throw new StorageLunUnmapException(storage, server, ex.getMessage(), ex);
		}
	}

	/**
	 * Builds a lookup from every IQN and WWN to its host, fetching all hosts on each call. WWNs
	 * are stored in StorageHostUtil.formatFcInit form, so callers must look them up in that form.
	 * If two hosts list the same initiator, the later host in the list wins.
	 */
	public static Map<String, PureHost> getInitiatorHostMap(PureStorageProvider provider, PureClient client)
	{
		List<PureHost> hosts = provider.getHosts(client);

		Map<String, PureHost> map = new HashMap<>();

		for (PureHost host : hosts)
		{
			List<String> iqns = host.getIqn();
			if (iqns != null)
			{
				for (String iqn : iqns)
				{
					map.put(iqn, host);
				}
			}

			List<String> wwns = host.getWwn();
			if (wwns != null)
			{
				for (String wwn : wwns)
				{
					map.put(StorageHostUtil.formatFcInit(wwn), host);
				}
			}
		}

		return map;
	}


	public StorageVolume getVolume()
	{
		return volume;
	}


	@Override
	public String getVolumeId()
	{
		return volume.getId();
	}

	@Override
	PureStorageObject getParent()
	{
		return volume;
	}

	public PluginStorageCatalogLun getCatalogObject()
	{
		return StorageCatalogUtil.getLunCatalogObject(this, null, getStorage(), getServer(), volume);
	}


	@Override
	public String getSerial()
	{
		return volume.getPureVolume().getSerial();
	}

	public StorageLun.LunIdType getLunIdType() {
		return null;
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.LUN;
	}
}
