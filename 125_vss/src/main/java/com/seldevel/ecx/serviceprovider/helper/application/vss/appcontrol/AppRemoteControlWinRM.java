/*
 * Works on a Windows guest through a RemoteExecutor session. setRemoteExecutorFactory must be
 * called before either working initRemoteDeployer overload. Each overload picks an executor type,
 * builds the session options and opens the session, and clears the executor if anything fails.
 * Delivery, retrieval, command execution and file reading then go through that executor, and
 * closeDeployer removes the session. The legacy init, directory creation and removal, cleanup and
 * the time query always throw XSBException.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.appcontrol;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorConstants;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppRemoteControlWinRM implements AppRemoteControl {

	private static final Logger logger = LoggerFactory
			.getLogger(AppRemoteControlWinRM.class);

	/**
	 * This is null until an init succeeds, and goes back to null after a failed init or
	 * closeDeployer. executeAppClient and retrieveFile use it without a null check.
	 */
	private RemoteExecutor remoteExecutor;
	
	/**
	 * If this is not set, either init overload fails with a NullPointerException, which the catch
	 * turns into an XSBException.
	 */
	private RemoteExecutorFactory remoteExecutorFactory;
	
	public AppRemoteControlWinRM() {
	}


	@Override
	public void initRemoteDeployer(Map<String, String> vmInfoMap,
			DeployerFactory.OSType osType, String guestHost,
			String guestUser, String guestPassword) throws Exception {
		throw new XSBException(DeployerFactory.DPTYPE_VMWAREWINRM + " deployer is not supported");
	}

	
	@Override
	public void initRemoteDeployer(DeployerFactory.OSType osType, String deployerType,
			Map<String, String> opts) throws Exception {
		try {
			Map<String,String>xOpts = new HashMap<String,String>();
			// The keys read here are spelled "GUEST_HOST", "GUEST_USER" and "GUEST_PASSWORD", and
			// callers must use these names. The guest type is fixed to PHYSICAL, and the optional
			// keys are copied only when present.
			xOpts.put("GUEST_HOST", opts.get("GUEST_HOST"));
			xOpts.put("GUEST_USER", opts.get("GUEST_USER"));
			xOpts.put("GUEST_PASSWORD", opts.get("GUEST_PASSWORD"));
			xOpts.put("GUEST_TYPE",RemoteExecutorConstants.GuestType.PHYSICAL.toString());
			if(opts.get("uuid") != null) {xOpts.put("uuid", opts.get("uuid"));}
			if(opts.get("instanceUuid")!= null) {xOpts.put("instanceUuid",opts.get("instanceUuid"));}
			if(opts.get("securityProtocol")!= null) {xOpts.put("securityProtocol",opts.get("securityProtocol"));}
			if(opts.get("sessionId")!= null) {xOpts.put("sessionId",opts.get("sessionId"));}
			this.remoteExecutor = remoteExecutorFactory.getRemoteExecutor( RemoteExecutorType.WINRM_WIN_X64);
			this.remoteExecutor.createSession(xOpts);

		} catch (Exception e) {
			// Dropping the executor, even one whose createSession failed, keeps isDeployerValid
			// false so nothing goes on to use that session.
			this.remoteExecutor = null;
			logger.error(
					"Exception caught on initialize deployer {}",
					e.getMessage());
			throw new XSBException("Initialize ECX deployer "
					+ e.getClass().getName() + "; err; " + e.getMessage());
		}		
	}
	
	@Override
	public void initRemoteDeployer(Map<String, String> vCenterInfoMap,
			DeployerFactory.OSType osType, String deployerType, Map<String,String> opts) throws Exception {
		try {
			String scheme=(Boolean.parseBoolean(vCenterInfoMap.get("SSL")))?"https":"http";
			String port = "";
			if (vCenterInfoMap.get("VCENTERPORT") != null) {
				port = String.valueOf(Integer.parseInt(
						vCenterInfoMap.get("VCENTERPORT")));
			}
			String url = scheme + "://" + vCenterInfoMap.get("VCENTERHOST")
					+ ":" + port + "/" + "sdk";
			logger.debug("URL: " + url);
			Map<String,String>xOpts = new HashMap<String,String>();
			xOpts.put("vCenterURL", url);
			xOpts.put("vCenterUsername", vCenterInfoMap.get("VCENTERUSER"));
			xOpts.put("vCenterPassword", vCenterInfoMap.get("VCENTERPASSWD"));
			xOpts.put("GUEST_HOST", opts.get("GUEST_HOST"));
			xOpts.put("GUEST_USER", opts.get("GUEST_USER"));
			xOpts.put("GUEST_PASSWORD", opts.get("GUEST_PASSWORD"));
			if(opts.get("uuid") != null) {xOpts.put("uuid", opts.get("uuid"));}
			if(opts.get("instanceUuid")!= null) {xOpts.put("instanceUuid",opts.get("instanceUuid"));}
			// On this path the keys "securityProtocol" and "sessionId" are not passed on, and
			// GUEST_TYPE is not set.
			this.remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.VMWARE_WINRM_WIN_X64);

			this.remoteExecutor.createSession(xOpts);

		} catch (Exception e) {
			this.remoteExecutor = null;
			logger.error(
					"Exception caught on initialize deployer {}",
					e.getMessage());
			throw new XSBException("Initialize ECX deployer "
					+ e.getClass().getName() + "; err; " + e.getMessage());
		}

	}

	@Override
	public boolean transferAppClient(DeployerFactory.OSType type, String localDir,
			String localFile, String remoteDir, String remoteFile) {

		if (remoteExecutor == null) {
			logger.error("Deployer is null");
			return false;
		}
		// Only localDir and localFile reach the executor; type, remoteDir and remoteFile are not
		// passed on. The method returns true whenever deliverFile returns without throwing.
		this.remoteExecutor.deliverFile(localDir, localFile);
		return true;
	}

	/**
	 * This method is used to retrieve remote file to local file.
	 * 
	 * @param fromDirPath On remote, not used
	 * @param fromFileName On remote, this is relative path to remote root dir
	 * @param toDirPath On local, created if it does not exist
	 * @param toFileName On local, not used
	 */
	@Override
	public boolean retrieveFmAppClient(String fromDirPath, String fromFileName,
			String toDirPath, String toFileName) throws Exception {

		Map<String,String>xOpts = new HashMap<String,String>(); 
		xOpts.put("deleteOnGuest","true");
		logger.debug("FromDir: " + fromDirPath + "; FromFile: " + fromFileName
				+ "; toDirPath: " + toDirPath + "; toFileName: " + toFileName);
		// A null local directory is accepted and simply skips creating the folder.
		if (toDirPath != null) {
			File ftoDirPath = new File(toDirPath);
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
		}
		if (remoteExecutor == null) {
			logger.error("Deployer is null");
			return false;
		}
		// Only fromFileName reaches the executor, and what retrieveFile returns is not kept. The
		// true result only means the call returned; use retrieveFile to get the content.
		remoteExecutor.retrieveFile(fromFileName);
		return true;
	}

	public OperationStatus executeAppClient(DeployerFactory.OSType type, String cmd,
			Map<String,String> opt) throws Exception {
		OperationStatus fs = null;
		if (type == DeployerFactory.OSType.WINDOWS) {
			fs = executeAppClientWindows(cmd, opt);
		}
		return fs;
	}
	
	@Override
	public Object executeAppClient(String cmd , Map<String, Object>xOpts, 
							RemoteExecutorCallBack callBack) throws Exception{
        // "OUTPUTTYPE" must hold a Class object. Any other value throws ClassCastException before
        // the try block and reaches the caller.
        Class      outputType = (Class) xOpts.get("OUTPUTTYPE");
        Object rd           = null;
        
	    try{
	    	rd = this.remoteExecutor.exec(cmd, xOpts.get("INPUT"), outputType, callBack); 
        }
	    catch(Exception e){
	           // Failures in exec are only logged, so a null result can mean a failure or an empty
	           // output.
	           logger.error("Failed to issue remote command, err: {}", e.getMessage());
        }
        return rd;
	}
	
	@Override
	public void closeDeployer() {
		if (remoteExecutor != null) {
			try {
				// The executor is cleared even when removing the session throws, so
				// isDeployerValid turns false either way.
				remoteExecutor.removeSession();
			} catch (Exception e) {
				logger.debug("Failed to close deployer: "
						+ e.getClass().getName() + "; err: " + e.getMessage());
			}
			remoteExecutor = null;
		}
	}

	@Override
	public boolean isDeployerValid() {
		boolean isDeployerok = false;
		if (remoteExecutor != null) {
			isDeployerok = true;
		}
		return isDeployerok;
	}

	@Override
	public void rmGuestDirectory(String guestDir,boolean isRecursive) {
		throw new XSBException("rmGuestDirectory is not implemented");
	}

	
	@Override
	public void collectFilesFmGuest(String guestLogFileName, String guestDir,
			String locallogDir) {
		try {

			// Only the file name is checked. A null local directory is allowed because
			// retrieveFmAppClient skips creation in that case.
			if (guestLogFileName == null) {
				throw new XSBException(
						"The provided log file name is invalid");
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
	    throw new XSBException("mkGuestDirectory is not implemented");
	}

	@Override
	public void cleanup(String guestRootDir) {
		throw new XSBException("cleanup is not implemented");
	}

	@Override
	public Long getvCenterUTCUnixTime() {
		throw new XSBException("getvCenterUTCUnixTime function is not implemented");
	}
	
	public void getAsyncResult(OperationControl opCtrl, OperationStatus status) throws Exception{
    	opCtrl.update(status);
	}
	
	protected OperationStatus executeAppClientWindows(String cmd, Map<String,String> opt)
			throws Exception {

        String input  = opt.get("INPUT");
        // "OUTPUTTYPE" must be a fully qualified class name for Class.forName, or a
        // ClassNotFoundException reaches the caller. A null opt throws NullPointerException.
        String opType = opt.get("OUTPUTTYPE");
        this.remoteExecutor.exec(cmd, input, Class.forName(opType),null);
		
		// The result of exec is not kept, so executeAppClient with WINDOWS always gives null,
		// whatever the command did.
		return null;
	}

	/**
	 * These one-argument forms call methods that always throw, so they always throw too.
	 */
	public void mkGuestDirectory(String guestDir) throws Exception {
		mkGuestDirectory(guestDir, true);
	}

	public void rmGuestDirectory(String guestDir) {
		rmGuestDirectory(guestDir, false);
	}

	@Override
	public void setRemoteExecutorFactory(
			RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
		
	}

	@Override
	public String getRemoteRootDir() {
	    // "." is the remote root that file names are relative to, as retrieveFmAppClient expects.
	    return ".";
	}
	
	@Override
	public String retrieveFile(String fileName) throws Exception {
        // This returns what the executor gives for the file and, unlike retrieveFmAppClient, needs
        // a successful init first.
        return this.remoteExecutor.retrieveFile(fileName);
	}

}
