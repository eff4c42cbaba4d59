/*
 * Holds the shared option-map keys for the gateway and REST-agent deployers, plus two exception
 * result codes and default connection port numbers. DeployerConfiguration.extractSessionId reads
 * its session option through SESSIONID, so these strings act as keys that other code and callers
 * must match exactly.
 */
package com.seldevel.ecx.deploy.common;

public class DeployerConst {	
	//START gateway related constants
	public final static String MAXTRIES = "maxTries";
	public final static String RETRYDELAY = "retryDelay";
	public final static String VCENTERURL = "vCenterURL"; 
	public final static String VCENTERUSERNAME = "vCenterUsername"; 
	public final static String VCENTERPASSWORD = "vCenterPassword"; 
	public final static String HYPERVHOST = "hyperVHost";
	public final static String HYPERVUSERNAME = "hyperVUsername";
	public final static String HYPERVPASSWORD = "hyperVPassword";
	public final static String OVERWRITE = "overwrite";
	public final static String RENAMEAFTERUPLOAD = "renameAfterUpload";
	public final static String PERMISSION = "permission";
	public final static String DELETEONGUEST = "deleteOnGuest";
	public final static String UUID = "uuid";
	public final static String INSTANCEUID = "instanceUuid";
	public final static String CREATEPARENTDIRECTORIES = "createParentDirectories";
	public final static String REMOVERECURSIVELY = "removeRecursively";
	public final static String WINRMPORT = "winrmPort";
	public final static String SECURITYPROTOCOL = "securityProtocol";

	//END gateway related constants
	
	//START REST-Agent related constants
	public final static String ENCRYPTIONAESKEY = "<ENCRYPTION_AES_KEY>";
	public final static String ENCRYPTIONCMDKEY = "<ENCRYPTION_CMD_KEY>";
	public final static String ENCRYPTIONCMDPWD = "<ENCRYPTION_CMD_PASSWORD>";
	public final static String DELETESERVICEONGUEST = "deleteServiceOnGuest";
	public final static String USEWRAPPER = "useWrapper";
	/**
	 * extractSessionId reads this key as a long with a default of -1, and -1 makes the path
	 * builder leave the session segment out of the host working directory.
	 */
	public static final String SESSIONID = "sessionId";
	public static final String EXTRACT = "extract";
	
	public static final int GENERIC_DEPLOYER_EXCEPTION_RESULT_CODE = 8;
	public static final int RESTAGENT_DEPLOYER_EXCEPTION_RESULT_CODE = 499;
	
	public static final String REMOTE_WORKING_DIRECTORY = "remoteWorkingDirectory";
	
	public static final String GUEST_CERTIFICATE = "GUEST_CERTIFICATE";
	public static final String WEB_SESSION_ID = "WEB_SESSION_ID";
	
	//END REST-Agent related constants
		
	public static final int WINRMPORTNUMBER = 5985;
	public static final int LINUXSSHPORTNUMBER = 22;
	public static final int WINRM_HTTPS_PORTNUMBER = 5986;
}
