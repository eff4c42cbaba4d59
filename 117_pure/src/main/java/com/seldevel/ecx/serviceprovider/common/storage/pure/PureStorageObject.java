package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage and server are found by walking getParent upward until a PureStorage or
 * PureStorageServer is reached. Every parent chain must therefore end in those types.
 */
public abstract class PureStorageObject extends StorageObjectImpl
{
	private static final Logger logger = LoggerFactory.getLogger(PureStorageObject.class);

	abstract PureStorageObject getParent();

	public PureStorageObject(String key, String id, String name)
	{
		super(key, id, name,"pure");
	}

	public PureStorage getStorage()
	{
		if(this instanceof PureStorage)
		{
			return (PureStorage) this;
		}

		return getParent().getStorage();
	}

	public PureStorageServer getServer()
	{
		if(this instanceof PureStorageServer)
		{
			return (PureStorageServer) this;
		}

		return getParent().getServer();
	}

	public String getStorageId()
	{
		return getStorage().getId();
	}


	@Override
	public String getStorageServerId()
	{
		return getServer().getId();
	}

	@Override
	public String getSiteId()
	{
		return getStorage().getSiteId();
	}

	public String getParentKey()
	{
		return getParent() == null ? null : getParent().getKey();
	}

	public boolean isInPath()
	{
		return true;
	}

	public StoragePathObject getPathParent()
	{
		return (StoragePathObject) getParent();
	}
}
