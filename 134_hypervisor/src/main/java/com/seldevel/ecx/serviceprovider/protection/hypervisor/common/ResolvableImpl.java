/*
 * Carries the identifying data of one LUN (serial, uuid, vendor and LunType), fixed at
 * construction, together with the server, volume, catalog LUN and resolved flag. Callers fill
 * these later through setters, and the object exposes them through the Resolvable interface.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.util.Resolvable;

public class ResolvableImpl implements Resolvable
{
	LunType lunType;
	String backingLunId;
	String serial; 
	String uuid; 
	String vendor;
	StorageVolume volume;
	StorageServer server;
	/**
	 * Stays false until setResolved is called. Setting a volume or server does not change it.
	 */
	boolean resolved;
	StorageCatalogLun storageCatalogLun;
	
	public ResolvableImpl(String serial, String uuid, String vendor, LunType type) 
	{
		this.serial=serial;                                
		this.uuid=uuid;
		this.vendor=vendor; 
		this.lunType=type;
	}

	public String getVendor() {
		return vendor;
	}

	@Override
	public boolean isResolved()
	{
		return resolved;
	}
	
	public void setResolved(boolean b)
	{
		this.resolved = b;
	}

	@Override
	public StorageVolume getVolume()
	{
		return volume;
	}

	public void setVolume(StorageVolume volume)
	{
		this.volume = volume;
	}

	@Override
	public StorageServer getServer()
	{
		return server;
	}

	public void setServer(StorageServer server)
	{
		this.server = server;
	}

	public String getSerial()
	{
		return serial;
	}

	@Override
	public String getUUID()
	{
		return uuid;
	}

	public LunType getLunType()
	{
		return lunType;
	}

	/**
	 * The LUN stored here is the one returned by getLun.
	 */
	public void setStorageCatalogLun(StorageCatalogLun getStorageCatalogLun)
	{
		this.storageCatalogLun = getStorageCatalogLun;
	}
	
	public StorageCatalogLun getLun()
	{
		return storageCatalogLun;
	}
	
}
