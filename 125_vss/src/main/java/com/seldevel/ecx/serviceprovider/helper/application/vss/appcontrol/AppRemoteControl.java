package com.seldevel.ecx.serviceprovider.helper.application.vss.appcontrol;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;

import java.util.Map;

/**
 * Guest operations behind one interface. One implementation works through a Deployer, the other
 * through a WinRM RemoteExecutor; initRemoteDeployer must succeed before the other operations are
 * used.
 */
public interface AppRemoteControl {

	/**
	 * Initialize the deployer with VM specific info
	 */
	@Deprecated
	abstract void initRemoteDeployer(Map<String, String> vCenterInfo,
			DeployerFactory.OSType osType, String guestHost,
			String guestUser, String guestPassword) throws Exception;


	/**
	 * InitRemoteDepoyer this InitRemoteDeployer is preferred
	 */
	abstract void initRemoteDeployer(Map<String, String> vCenterMap,
			DeployerFactory.OSType osType, String deployerType, Map<String,String>opts) throws Exception;

	/**
	 * InitRemoteDepoyer this InitRemoteDeployer is preferred
	 * For WinRM, the vCenterMap is not needed, so a single phase impl. is needed
	 */
	abstract void initRemoteDeployer(DeployerFactory.OSType osType, String deployerType, Map<String,String>opts) throws Exception;

	/**
	 * Deliver App client file from Tomcat env to target VM
	 * 
	 */
	abstract boolean transferAppClient(DeployerFactory.OSType type, String localDir,
			String localFile, String remoteDir, String remoteFile) throws Exception;

	/**
	 * Retrieve App client logs from target VM into tomcat folder
	 */
	abstract boolean retrieveFmAppClient(String from, String fromFile,
			String toPath, String toFile) throws Exception;

	/**
	 * Execute command on a Windows guest
	 * 
	 * @throws Exception
	 */
	abstract OperationStatus executeAppClient(DeployerFactory.OSType type, String cmd,
			Map<String,String> opts) throws Exception;

	/**
	 * Execute command on a Windows guest for winRM
	 * 
	 * @throws Exception
	 */
	abstract Object executeAppClient(String cmd,
			Map<String, Object> xOpts, RemoteExecutorCallBack callBack) throws Exception;




	/**
	 * Both implementations shown clear their handle here even if closing fails, so isDeployerValid
	 * returns false afterwards.
	 */
	abstract void closeDeployer();

	/**
	 * A way to check whether the deployer is valid to use, i.e. deployer is
	 * initalized
	 */
	abstract boolean isDeployerValid();


	/**
	 * The ECX implementation only closes its deployer and does not use remoteDir; the WinRM one
	 * always throws.
	 */
	abstract void cleanup(String remoteDir);

	/**
	 * Retrieve vCenter UTC unix time
	 */
	abstract Long getvCenterUTCUnixTime(); 

	
	/**
	 * Collecting log file from guest, the given guestDir must be absolute path
	 * @param logFileName
	 * @param guestDir
	 * @param localDir
	 */
	public void collectFilesFmGuest(String logFileName, String guestDir,
			String localDir);

	
	public void mkGuestDirectory(String guestDir, boolean isCreateParentDir) throws Exception;
	
	public void rmGuestDirectory(String guestDir, boolean isRecursive);

	/**
	 * The WinRM implementation needs this before initRemoteDeployer, because both of its supported
	 * init forms get their executor from this factory.
	 */
	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory);
	
	/**
	 * The WinRM implementation returns "." and the ECX one returns null.
	 */
	public String getRemoteRootDir();
	
	public String retrieveFile(String fileName) throws Exception;

}
