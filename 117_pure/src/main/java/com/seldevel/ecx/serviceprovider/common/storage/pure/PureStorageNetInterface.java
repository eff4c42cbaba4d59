package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.type.PurePort;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageNetInterface extends PureStorageObject implements StorageNetInterface
{
	private static final Logger logger = LoggerFactory.getLogger(PureStorageNetInterface.class);
	private PureStorageServer server;
	private PurePort port;

	public PureStorageNetInterface(PureStorageServer server, PurePort port)
	{
		// The key is the server's string form followed directly by the port name, with no
		// separator.
		super(server + port.getName(), port.getPrimaryKey(), port.getName());

		this.server = server;
		this.port = port;
	}

	public String getIpAddress()
	{
		String address = null;

		// The portal is given as address:port; drop the port part
		String portal = port.getPortal();
		if (portal != null)
		{
			int i = portal.lastIndexOf(":");
			if (i == -1)
			{
				address = portal;
			}
			else
			{
				address = portal.substring(0, i);
			}
		}

		return address;
	}

	public String getWwpn()
	{
		return port.getWwn();
	}

	public boolean isCifs()
	{
		return false;
	}

	public boolean isNfs()
	{
		return false;
	}

	public boolean isIscsi()
	{
		// A port counts as iSCSI when it has a portal address and as FC when it has a WWN. Null
		// and empty values are treated alike.
		String address = getIpAddress();
		return address != null && !address.isEmpty();
	}

	public boolean isFc()
	{
		String wwpn = getWwpn();
		return wwpn != null && !wwpn.isEmpty();
	}

	public boolean isClustered()
	{
		return false;
	}

	public String getServerGroupKey()
	{
		return "";
	}

	@Override
	PureStorageObject getParent()
	{
		return server;
	}


	@Override
	public PluginStorageCatalogNetInterface getCatalogObject()
	{
		return StorageCatalogUtil.getNetInterfaceCatalogObject(this, null, getStorage(), getServer());
	}


	public String getIqn()
	{
		return port.getIqn();
	}

	public boolean isForData() {
		return false;
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.NET_INTERFACE;
	}
}
