/*
 * Works on a guest machine through one Deployer taken from DeployerFactory. An initRemoteDeployer
 * overload that builds it from server and guest credentials must run first. After that, file
 * delivery, retrieval, directory work and command execution all go through that deployer. Only the
 * WINDOWS OS type leads to any work; other types give false or null. closeDeployer and cleanup
 * close the deployer and set it to null. executeAppClientAsync runs the same synchronous execution
 * on a background pool, and getAsyncResult waits for it.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.appcontrol;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.vmware.VmwareDeployer;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppRemoteControlECXDeploy implements AppRemoteControl {

	private static final Logger logger = LoggerFactory
			.getLogger(AppRemoteControlECXDeploy.class);

	/**
	 * This stays null until an init succeeds and goes back to null after a close.
	 * mkGuestDirectory, command execution and getvCenterUTCUnixTime use it without a check, so
	 * they need a successful init first.
	 */
	private Deployer deployer;

	public AppRemoteControlECXDeploy() {
	}

	/**
	 * Puts the guest host, user and password under the keys that the four-argument overload reads,
	 * and always asks for the DPTYPE_VMWAREWINRM deployer type.
	 */
	@Deprecated
	@Override
	public void initRemoteDeployer(Map<String, String> vmInfoMap,
			DeployerFactory.OSType osType, String guestHost,
			String guestUser, String guestPassword) throws Exception {
		
		Map<String,String> xOpts = new HashMap<String,String>(); 
		xOpts.put("GUESTHOST",guestHost);
		xOpts.put("GUESTUSER",guestUser);
		xOpts.put("GUESTPASSWD",guestPassword);
		this.initRemoteDeployer(vmInfoMap, osType, DeployerFactory.DPTYPE_VMWAREWINRM, xOpts);
	}


	/**
	 * This overload has an empty body, so the deployer field keeps whatever it held before.
	 */
	@Override
	public void initRemoteDeployer(DeployerFactory.OSType osType, String deployerType,
			Map<String, String> opts) throws Exception {
		//Not implemented as of now
	}

	
	@Override
	public void initRemoteDeployer(Map<String, String> vCenterInfo,
			DeployerFactory.OSType osType, String deployerType, Map<String,String> opts) throws Exception {
		try {
			// parseBoolean gives false when "SSL" is missing or is anything other than "true" in
			// any case, so the scheme falls back to http.
			String scheme=(Boolean.parseBoolean(vCenterInfo.get("SSL")))?"https":"http";
			String port = "";
			if (vCenterInfo.get("VCENTERPORT") != null) {
				port = String.valueOf(Integer.parseInt(
						vCenterInfo.get("VCENTERPORT")));
			}
			String url = scheme + "://" + vCenterInfo.get("VCENTERHOST")
					+ ":" + port + "/" + "sdk";
			logger.debug("URL: " + url);
			Map<String,String>xOpts = new HashMap<String,String>();
			xOpts.put("vCenterURL", url);
			xOpts.put("vCenterUsername", vCenterInfo.get("VCENTERUSER"));
			xOpts.put("vCenterPassword", vCenterInfo.get("VCENTERPASSWD"));
			// The optional guest identifiers are copied under new key names, and only when they
			// are present.
			if(opts.get("GUESTUUID") != null) {xOpts.put("uuid", opts.get("GUESTUUID"));}
			if(opts.get("GUESTINSTANCEUID")!= null) {xOpts.put("instanceUuid",opts.get("GUESTINSTANCEUID"));}
			deployer = DeployerFactory.getDeployer(
					deployerType,
					osType,
					opts.get("GUESTHOST"),
					0,
					opts.get("GUESTUSER"),
					opts.get("GUESTPASSWD"),
					xOpts
			);

		} catch (Exception e) {
			logger.error(
					"Exception caught on initialize deployer {}",
					e.getMessage());
			// Any failure here, including a port that is not a number, is thrown again as an
			// XSBException. The exception holds the original class name and message, but not the
			// original exception.
			throw new XSBException("Initialize ECX deployer "
					+ e.getClass().getName() + "; err; " + e.getMessage());
		}

	}

	public boolean transferAppClient(DeployerFactory.OSType type, String localDir,
			String localFile, String remoteDir, String remoteFile) {

		boolean ret = false;
		// For any other OS type the method returns false and never touches the deployer.
		if (type == DeployerFactory.OSType.WINDOWS) {
			ret = transferAppClient2Windows(localDir, localFile, remoteDir,
					remoteFile);
		}
		return ret;
	}

	protected boolean transferAppClient2Windows(String localDir,
			String localFile, String remoteDir, String remoteFile) {
		// The method can only return true. Any failure from deliver is thrown again as an
		// XSBException, so the false assigned in the catch is never returned.
		boolean transfer = true;

		try {
			Map<String,String> xOpts = null;
			deployer.deliver(localDir, localFile, remoteDir, remoteFile
					,xOpts);
		} catch (Exception e) {
			transfer = false;
			logger.error(
					"Exception caught on transfer client to guest {}",
					e.getMessage());
			throw new XSBException("Transfer file to client" + e.getClass().getName() + "; err: " + e.getMessage());
		}
		return transfer;
	}

	public boolean retrieveFmAppClient(String fromDirPath, String fromFileName,
			String toDirPath, String toFileName) throws Exception {

		Map<String,String>xOpts = new HashMap<String,String>(); 
		// Every retrieval sends "deleteOnGuest" set to "true".
		xOpts.put("deleteOnGuest","true");
		logger.debug("FromDir: " + fromDirPath + "; FromFile: " + fromFileName
				+ "; toDirPath: " + toDirPath + "; toFileName: " + toFileName);
		File ftoDirPath = new File(toDirPath);
		// The local directory is created before the deployer check, so it can exist even when the
		// method then returns false. Only an exception thrown by mkdirs leads to the early false.
		if (ftoDirPath.exists() == false) {
			logger.debug("Dir does not exist, creating a directory: "
					+ toDirPath);
			try {
				ftoDirPath.mkdirs();
			} catch (Exception e) {
				logger.warn("Failed to create dir " + e.getClass().getName()
						+ "; err " + e.getMessage());
				return false;
			}
		}
		if (deployer == null) {
			logger.error("Deployer is null");
			return false;
		}
		// Any exception from retrieve reaches the caller.
		deployer.retrieve(fromDirPath, fromFileName, toDirPath,
				toFileName,xOpts);
		return true;
	}

	public OperationStatus executeAppClient(DeployerFactory.OSType type, String cmd,
			Map<String,String> opts) throws Exception {
		OperationStatus fs = null;
		if (type == DeployerFactory.OSType.WINDOWS) {
			fs = executeAppClientWindows(cmd, opts);
		}
		return fs;
	}


	public void closeDeployer() {
		if (deployer != null) {
			try {
				deployer.close();
			} catch (Exception e) {
				logger.debug("Failed to close deployer: "
						+ e.getClass().getName() + "; err: " + e.getMessage());
			}
			// The field is cleared even when close throws, so isDeployerValid turns false and a
			// new init can start from scratch.
			deployer = null;
		}
	}

	@Override
	public boolean isDeployerValid() {
		boolean isDeployerok = false;
		if (deployer != null) {
			isDeployerok = true;
		}
		return isDeployerok;
	}

	@Override
	public void rmGuestDirectory(String guestDir,boolean isRecursive) {
		Map<String,String> xOpts = new HashMap<String,String>();
		xOpts.put("removeRecursively",String.valueOf(isRecursive));
		try {
			// Failures are only logged at warn level, so the caller cannot tell whether the
			// removal worked.
			deployer.removeDirectory(guestDir, xOpts);
		} catch (Exception e) {
			logger.warn(String
					.format("Failed to remove guest directory (%s), err (%s)(%s)",
							guestDir, e.getClass().getName(), e.getMessage()));
		}
	}

	
	@Override
	public void collectFilesFmGuest(String guestLogFileName, String guestDir,
			String locallogDir) {
		try {

			// Null arguments are turned into an exception only so they reach the shared warning
			// below, and the method never throws. The local copy keeps the guest file's name.
			if (guestLogFileName == null || locallogDir == null) {
				throw new XSBException(
						"The provided log file name or directory is invalid");
			}

			logger.debug("collecting client file: " + guestLogFileName
					+ "; local dir: " + locallogDir + "; remote dir: "
					+ guestDir);

			this.retrieveFmAppClient(guestDir, guestLogFileName, locallogDir,
					guestLogFileName);

		} catch (Exception e) {
			logger.warn(String
					.format("Failed to collect client logs (%s) from (%s) to (%s), exception (%s), err (%s)",
							guestLogFileName, guestDir, locallogDir, e
									.getClass().getName(), e.getMessage()));
		}

	}

	@Override
	public void mkGuestDirectory(String guestDir, boolean isCreateParentDir)
			throws Exception {
		Map<String,String> xOpts = new HashMap<String, String>();
		// The boolean travels as the text "true" or "false".
		xOpts.put("createParentDirectories",String.valueOf(isCreateParentDir));
		deployer.makeDirectory(guestDir, xOpts);
	}

	@Override
	public void cleanup(String guestRootDir) {
		// guestRootDir is not used here; this does the same as closeDeployer.
		if (deployer != null) {
			try {
				deployer.close();
			} catch (Exception e) {
				logger.debug("Failed to close deployer: "
						+ e.getClass().getName() + "; err: " + e.getMessage());
			}
			deployer = null;
		}
	}

	@Override
	public Long getvCenterUTCUnixTime() {
		// The cast needs the deployer to be a VmwareDeployer; any other kind throws
		// ClassCastException.
		VmwareDeployer vmware = (VmwareDeployer) deployer;
		return vmware.getVm().getvCenterUTCUnixTime();
	}
	
	public OperationControl executeAppClientAsync(DeployerFactory.OSType type, String cmd,
			Map<String,String> opt)throws Exception{
		// Building the AppOperationControl submits the task at once on a new pool. The caller
		// later passes it to getAsyncResult to wait and collect the status.
		OperationControl opCtrl = new AppOperationControl(new AppAsyncTask(type, cmd, opt));
		return opCtrl;
	}
	
	public void getAsyncResult(OperationControl opCtrl, OperationStatus status) throws Exception{
    	opCtrl.update(status);
	}
	
	protected OperationStatus executeAppClientWindows(String cmd, Map<String,String> opts)
			throws Exception {
		OperationStatus status = null;

		status = deployer.execute(cmd);
		// Result data that is null, empty or a single space is logged with the code only. For
		// example, " " with code 0 logs "Command return code: 0".
		if (status.getResultData() != null
				&& status.getResultData().length() >= 1 && !" ".equals(status.getResultData())) {
			logger.info("Command return code: " + status.getResultCode()
					+ "; status: [" + status.getResultData() + "]");
		} else {
			logger.info("Command return code: " + status.getResultCode());
		}

		return status;
	}

	public void mkGuestDirectory(String guestDir) throws Exception {
		mkGuestDirectory(guestDir, true);
	}

	public void rmGuestDirectory(String guestDir) {
		rmGuestDirectory(guestDir, false);
	}
	
	/**
    * Async Task for executing a program on any target VM
    *
    */
    public class AppAsyncTask implements Callable<OperationStatus>{
    	/**
    	 * This is an inner class, so call uses the enclosing object's deployer. If the no-argument
    	 * constructor is used, osType stays null and call returns null.
    	 */
    	private String cmd;
    	Map<String,String> options;
    	private DeployerFactory.OSType osType;
    
    	public AppAsyncTask(){
    	}
    	
    	public AppAsyncTask(DeployerFactory.OSType ostype, String cmd, Map<String,String> opts){
    		this.cmd = cmd;
    		this.osType = ostype;
    		this.options = opts;
    	}
    	
    	
    	@Override
    	public OperationStatus call() throws Exception{
    		OperationStatus os = executeAppClient(osType,cmd,options);
    		return os;
    	}
    }


	@Override
	public Object executeAppClient(String cmd , Map<String, Object> inputs,RemoteExecutorCallBack callBack) throws Exception {
		// Running with a callback is always refused for this deployer-based control.
		throw new XSBException("Remote execution with call back is not supported");
	}


	@Override
	public String getRemoteRootDir() {
		// Returns null, and retrieveFile below also returns null.
		return null;
	}


	@Override
	public String retrieveFile(String fileName) throws Exception {
		return null;
	}


	/**
	 * The factory is ignored, because this class creates its deployer through DeployerFactory.
	 */
	@Override
	public void setRemoteExecutorFactory(
			RemoteExecutorFactory remoteExecutorFactory) {
		
	}
}
