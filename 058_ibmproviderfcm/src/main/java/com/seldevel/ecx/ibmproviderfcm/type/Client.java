package com.seldevel.ecx.ibmproviderfcm.type;

import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

/**
 * Purpose: Contains NODE connection and session details to interact with IBM
 * FCM over CLI
 */
public class Client {
	private Connection connection;
	private ClientParam clientParam;
	private CatalogProviderId catProvId;
	/**
	 * The name of the CLI command file on IBM FCM.
	 */
	private String cliFilename = "vmcli";
	/**
	 * The path of the directory on IBM FCM where the CLI command file is kept.
	 */
	private String cliPath = "/opt/tivoli/tsm/tdpvmware/fcm";

	public Client(final Connection connection, ClientParam clientParam) {
		super();
		this.connection = connection;
		this.clientParam = clientParam;

		if (isValidString(clientParam.getVmCliFilename())) {
			this.cliFilename = clientParam.getVmCliFilename();
		}

		if (isValidString(clientParam.getVmCliPath())) {
			this.cliPath = clientParam.getVmCliPath();
		}
	}

	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @param connection the connection to set
	 */
	public void setConnection(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * @return the cliFilename
	 */
	public String getCliFilename() {
		return cliFilename;
	}

	/**
	 * @param cliFilename the cliFilename to set
	 */
	public void setCliFilename(final String cliFilename) {
		this.cliFilename = cliFilename;
	}

	/**
	 * @return the cliPath (the directory of the CLI command file on IBM FCM)
	 */
	public String getCliPath() {
		return cliPath;
	}

	/**
	 * @param cliPath the directory of the CLI command file
	 */
	public void setCliPath(final String cliPath) {
		this.cliPath = cliPath;
	}

	/**
	 * @return the clientParam
	 */
	public ClientParam getClientParam() {
		return clientParam;
	}

	/**
	 * @param clientParam the clientParam to set
	 */
	public void setClientParam(final ClientParam clientParam) {
		this.clientParam = clientParam;
	}

	/**
	 * Check if String is not null and not empty
	 * 
	 * @param str a String to check
	 * @return true if String is non-null and non-empty
	 */
	private static boolean isValidString(final String str) {
		return (str != null) && (!str.isEmpty());
	}

	public CatalogProviderId getCatProvId() {
		return catProvId;
	}

	public void setCatProvId(CatalogProviderId catProvId) {
		this.catProvId = catProvId;
	}
	
}
