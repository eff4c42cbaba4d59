/*
 * Maps a deployer type name to a concrete Deployer, passing along the target OS, host, port,
 * credentials and extra options. The name is matched against DeployerType. WINDOWS, UNIX, LINUX
 * and any unmatched name end in a logged error and an exception, and every other type builds its
 * implementation. getKnownDeployers exposes the list of type names for callers that present or
 * validate choices.
 */
package com.seldevel.ecx.deploy;

import com.seldevel.ecx.deploy.hyperv.HypervDeployerNew;
import com.seldevel.ecx.deploy.vmware.VmwareDeployer;
import com.seldevel.ecx.deploy.vmware.VmwareWinRMDeployer;
import com.seldevel.ecx.deploy.winrm.WinRMDeployer;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployerFactory {

	private static final Logger logger = LoggerFactory.getLogger(DeployerFactory.class);

	public static final String KEY_OS_TYPE = "OS_TYPE";

	/* 
	 * Types of deployer implementations 
	 */
	
	public static enum DeployerType {
		/**
		 * getDeployer also maps any name matching no constant to UNKNOWN, so a bad name and the
		 * literal "UNKNOWN" end in the same exception.
		 */
		UNKNOWN, GENERIC, WINDOWS, UNIX, LINUX, 
		VMWARE, VMWAREWINRM, WINRM, HYPERV,
		RESTAGENT
	} 
	
	public static enum OSType {
		WINDOWS, UNIX, LINUX
	}
	
	public static final String DPTYPE_GENERIC = DeployerType.GENERIC.name();
	public static final String DPTYPE_WINDOWS = DeployerType.WINDOWS.name();
	public static final String DPTYPE_UNIX = DeployerType.UNIX.name();
	public static final String DPTYPE_LINUX = DeployerType.LINUX.name();
	public static final String DPTYPE_VMWARE = DeployerType.VMWARE.name();
	public static final String DPTYPE_VMWAREWINRM = DeployerType.VMWAREWINRM.name();
	public static final String DPTYPE_WINRM = DeployerType.WINRM.name();
	public static final String DPTYPE_HYPERV = DeployerType.HYPERV.name();
	public static final String DPTYPE_RESTAGENT = DeployerType.RESTAGENT.name();
	
	/**
	 * Holds every DeployerType name except UNKNOWN; it includes WINDOWS, UNIX and LINUX, which
	 * getDeployer rejects.
	 */
	private static final String[] DEPLOYER_LIST = 
		new String[] { DPTYPE_GENERIC, DPTYPE_WINDOWS, DPTYPE_UNIX, DPTYPE_LINUX,
			DPTYPE_VMWARE, DPTYPE_VMWAREWINRM, DPTYPE_WINRM, DPTYPE_HYPERV, DPTYPE_RESTAGENT
	};

	public static Deployer getDeployer(String type, OSType osType, String hostname, int portNumber,  String user, String password, Map<String, String> xOpts) throws Exception {
		Deployer selectedSvc = null;
		DeployerType dType = null;
		
		try
		{
			// Enum.valueOf is case-sensitive, so "vmware" does not match VMWARE and falls to
			// UNKNOWN; a null type throws NullPointerException, which this catch does not handle.
			dType = DeployerType.valueOf(type);
		}
		catch(IllegalArgumentException e)
		{
			dType = DeployerType.UNKNOWN;
		}
		
		switch(dType) {
			case WINDOWS:
				logger.error("Deployer not yet implemented for type({})", type);
				throw new Exception("No Deployer implementation for specified type");

			case UNIX:
				logger.error("Deployer not yet implemented for type({})", type);
				throw new Exception("No Deployer implementation for specified type");

			case LINUX:
				logger.error("Deployer not yet implemented for type({})", type);
				throw new Exception("No Deployer implementation for specified type");

			case VMWARE:
				selectedSvc = new VmwareDeployer(osType, hostname, user, password, xOpts);
				break;

			case WINRM:
				selectedSvc = new WinRMDeployer(osType, hostname, portNumber, user, password, xOpts);
				break;

			case VMWAREWINRM:
				selectedSvc = new VmwareWinRMDeployer(osType, hostname, portNumber, user, password, xOpts);
				break;
				
			case HYPERV:
				selectedSvc = new HypervDeployerNew(osType, hostname, portNumber, user, password, xOpts);
				break;
				
			case GENERIC:
				selectedSvc = new GenericDeployer(osType, hostname, portNumber, user, password, xOpts);
				break;
				
			case RESTAGENT:
				selectedSvc = new RestAgentDeployer(osType, hostname, portNumber, user, password, xOpts);
				break;
				
			case UNKNOWN:
				logger.error("No Deployer implementation available for type({})", type);
				throw new Exception("No Deployer implementation for specified type"); 	

			// Every constant has its own case, so this branch is not reached; a constant added
			// without a case would make the method return null.
			default:
				break;
		}
		
		return selectedSvc;
	}
	
	/**
	 * Returns the shared array itself, so element changes a caller makes are seen by later
	 * callers.
	 */
	public static String[] getKnownDeployers() {
		return DEPLOYER_LIST;
	}
}
