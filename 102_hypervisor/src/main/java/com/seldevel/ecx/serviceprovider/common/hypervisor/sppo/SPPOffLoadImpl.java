/*
 * Runs the vmcli inquire_config command on a remote server and parses its output into a
 * VeAndTsmConfig. The server description is converted to an AppServer with Jackson. The command
 * path is chosen by OS type, and on non-Windows hosts the command is wrapped to run as the
 * tdpvmware account through su. Output goes to config.log inside a fresh temp directory, which is
 * deleted on the success, failed-command and parse-error paths.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SPPOffLoadImpl implements SPPOffLoad {
	
	private static final Logger logger = LoggerFactory.getLogger(SPPOffLoadImpl.class);
	protected final String SPPO = "SPPO";
	protected final String OBJECT_LIST_FILE = "objectListFile";
	/**
	 * Built with the local File.separator, which need not match the remote host's separator.
	 */
	protected final String remoteWorkDir = "_SUBSTITUTE_REMOTE_WORKING_DIRECTORY_" + File.separator;
	protected String vmcliWinCmd;
	protected String vmcliLinuxCmd;
	private CommonsFactory commonsFactory;
	 
	public SPPOffLoadImpl(CommonsFactory commonsFactory, String vmcliWinCmd, String vmclieLinuxCmd)
	{
		this.commonsFactory = commonsFactory;
		this.vmcliWinCmd = vmcliWinCmd;
		this.vmcliLinuxCmd = vmclieLinuxCmd;
	}
	
	@Override
	public VeAndTsmConfig getVeAndTsmConfig(SpectrumProtectVEServerInfo vsi, JobsessionContext jc) {

		AppServer as = getAppServer(vsi);
		
		Path tmpDir = null;
		Path cmdInputFile = null;
		Path cmdOutputFile = null;
		try {
			// Each call gets its own directory, so concurrent calls do not share a config.log.
			tmpDir = Files.createTempDirectory(SPPO);
		} catch (IOException e) {
			throw new XSBException("Failed to create temp directory. e=" + e, e);
		}
		UserContext userContext = jc.getRunAsUserContext();
		
		cmdOutputFile = tmpDir.resolve("config.log");
		
		String cmd = getVmcliPath(as.getOsType()) + " -f inquire_config";
		cmd = runCmdAsTdpvmwareUser(cmd, as.getOsType());
		// A null input file is passed because inquire_config is given no object list.
		long rc = commonsFactory.getUtils().runCmdOnGuest(as, cmd, cmdInputFile, cmdOutputFile, userContext);
		// On a nonzero rc the output is still parsed, only to log its error lines. A parse failure
		// here is only warned so that the rc exception below is always thrown.
		if(rc != 0) 
		{	
			try 
			{
				VeAndTsmConfig vatc = TSMParserUtil.inquireConfig(cmdOutputFile);
				for(String err : vatc.getErrors()) 
				{
					LogUtil.jobLogError(logger, err);
				}
					
			}
			catch(Exception e)
			{
				LogUtil.jobLogWarn(logger, "inquire_config command error parsing failed.", e );
			}
			delTmpDir(cmdOutputFile);
			throw new XSBException("inquire_config command failed with rc=" + rc);
		}
		VeAndTsmConfig vatc = null;
		try {
			vatc = TSMParserUtil.inquireConfig(cmdOutputFile);
		} catch (IOException e) {
			delTmpDir(cmdOutputFile);
			throw new XSBException("inquire_config command out parsing failed. e=" + e, e);
		}

		delTmpDir(cmdOutputFile);
		// Attaches the original server info so callers can tell which server the config came from.
		vatc.setSpectrumProtectVEServerInfo(vsi);
		return vatc;
	
	}
	
	/**
	 * OS type is matched case-sensitively against "windows"; any other value takes the Linux
	 * branch. A configured command that is null or blank falls back to the built-in default path,
	 * and otherwise it is trimmed.
	 */
	protected String getVmcliCmd(String osType ) {
		if (osType.equals("windows")) {
			if (vmcliWinCmd == null || vmcliWinCmd.trim().isEmpty()) {
				return "C:\\Program Files (x86)\\Common Files\\Tivoli\\TDPVMware\\VMwarePlugin\\scripts\\vmcli.cmd";
			}
			return vmcliWinCmd.trim();
		} 
		if (vmcliLinuxCmd == null || vmcliLinuxCmd.trim().isEmpty()) {
			return "/opt/tivoli/tsm/tdpvmware/common/scripts/vmcli";
		}
		return vmcliLinuxCmd.trim();
	}

	protected String getVmcliPath(String osType) {
		String vmcliCmd = getVmcliCmd(osType);
		if (osType.equals("windows")) {
			// Wrapped in single quotes because the default Windows path contains spaces.
			return "'" + vmcliCmd + "'";
		}
		return vmcliCmd; 
	}
	
	protected String getDataCenterParm(String dataCenterName) {
		// Leading space lets option fragments be appended directly, e.g. "DC1" gives " -d DC1".
		return " -d " + dataCenterName;
	}
	
	protected String getDataMoverParm(String dataMoverName) {
		return " -o " + dataMoverName;
	}
	
	protected String getCmdInputFileParm() {
		return " -I " + remoteWorkDir + OBJECT_LIST_FILE;
	}
	
	protected String runCmdAsTdpvmwareUser(String cmd, String osType) {
		if (osType.equals("windows")) {
			return cmd;
		}
		// For example "vmcli -f inquire_config" becomes "su -c 'vmcli -f inquire_config' -s
		// /bin/sh tdpvmware".
		return "su -c '" + cmd + "' -s /bin/sh tdpvmware"; 
	}
	
	protected void deleteFile(Path path) {
		try {
			Files.deleteIfExists(path);
		} catch (IOException e) {
			LogUtil.jobLogWarn(logger, "Failed to delete temporary file " + path.toString(), e);
		}
	}

	/**
	 * Deletes the file and then its parent directory. The directory delete throws if other entries
	 * remain, and that failure, like any other, is only logged as a warning.
	 */
	protected void delTmpDir(Path path) {
		try {
			Files.deleteIfExists(path);
			Files.deleteIfExists(path.getParent());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "Failed to delete temporary file " + path.toString() +
					" and parent directory", e);
		}
	}

	protected AppServer getAppServer(SpectrumProtectVEServerInfo vsi) {
		// Unknown properties are ignored, so only fields that AppServer also declares are copied
		// from the server info.
		ObjectMapper om =  new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		return om.convertValue(vsi, AppServer.class);
	}	
}
