package com.ibm.cdm.serviceprovider.common.storage.ibmsvc2;

import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Client;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2SystemInfo;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;

import org.springframework.beans.BeanUtils;

/**
 * A second-generation (FlashCopy 2.0) IBM Spectrum Virtualize array as a storage server, read over the IBM SVC CLI.
 * No storage provider of type ibmsvc2 stands in the code (113 lists none and no API registers one), so nothing
 * makes these objects; this base holds what the application catalogers (130) read from them.
 */
public abstract class IbmSvc2StorageServer implements StorageServer {

	private final IBMSVCProvider provider;
	private final IBMSVC2Client client;

	protected IbmSvc2StorageServer(IBMSVCProvider provider, IBMSVC2Client client) {
		this.provider = provider;
		this.client = client;
	}

	public IBMSVC2SystemInfo getSystemInfo() throws StorageConnectionException {
		IBMSVC2SystemInfo info = new IBMSVC2SystemInfo();
		BeanUtils.copyProperties(provider.getSystemInfo(client.getSvcClient()), info);
		return info;
	}

	public IBMSVCIoGroup[] getIoGroup() throws StorageConnectionException {
		return provider.getIoGroups(client.getSvcClient());
	}
}
