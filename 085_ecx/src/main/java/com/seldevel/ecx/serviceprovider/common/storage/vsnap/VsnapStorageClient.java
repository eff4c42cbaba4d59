package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;

public class VsnapStorageClient
{
	private VsnapStorageRestClient storageRestClient;

	/**
	 * Nothing connects here. connect() must be called before getvSnapConnection().
	 */
	public VsnapStorageClient(VsnapStorageRestClient storageRestClient) {
		this.storageRestClient = storageRestClient;
	}

	/**
	 * The vSnap Connection object created during registration.
	 * The vSnap Connection is instantiated with the server hostaddress,
	 * username, password, port and client
	 */
	private VsnapStorageConnection vSnapConnection = null;

	/**
	 * The port used for connecting with vSnap.
	 */
	private int port;
	/**
	 * The Host address of vSnap Appliance.
	 */
	private String hostAddress;


	/**
	 * The method is used for establishing connection with vSnap Server
	 *
	 * @param hostAddress
	 * @param port
	 * @param username
	 * @param password
	 * @param descriptor
	 * @param enableTofu
	 * @return the VsnapStorageConnection
	 */
	public VsnapStorageConnection connect(String hostAddress, int port, String username,
			String password,StorageDescriptor descriptor, boolean enableTofu)
	{

		/**
		 * Reuse the connection if one was already obtained
		 */
		if(vSnapConnection != null)
		{
			return vSnapConnection;
		}

		this.hostAddress = hostAddress;

		// The port is appended to the host, e.g. "vsnap1" and 8443 give "vsnap1:8443".
		String HostUrl = hostAddress+":"+String.valueOf(port);
		this.port = port;
		vSnapConnection = new VsnapStorageConnection(HostUrl,null,
				username, password,null,this.storageRestClient, descriptor,enableTofu);
		return vSnapConnection;
	}

	/**
	 *
	 * @throws StorageConnectionException
	 */
	public VsnapStorageConnection getvSnapConnection()
	{
		// Throws until connect() has run at least once.
		if(vSnapConnection == null)
		{
			throw new StorageConnectionException("Unable to connect to Vsnap Storage  "+hostAddress+ ", "
					+ "Please make sure Vsnap Storage is up and running with remote conections allowed");
		}
		return vSnapConnection;
	}

	/**
	 * Returns "0" until connect() has set the port.
	 */
	public String getPortNumber()
	{
		return Integer.toString(port);
	}

	/**
	 * @return the hostAddress
	 */
	public String getHostAddress()
	{
		return hostAddress;
	}
}
