/*
 * Builds the deployer settings, writes request, agent configuration and version objects to JSON
 * files, reads the installed guest-apps RPM version, and packs files into a zip archive.
 * getDeployerconfig starts from hard-coded defaults, asks getDeployerConfigFile for the first
 * existing JSON settings file, and overlays the values read from it. Some working-folder and WinRM
 * upload-timeout values are taken from PreferenceUtil ahead of the file. Each write method builds
 * its own ObjectMapper and wraps I/O failures in a plain Exception. The class keeps no mutable
 * state and every method is static.
 */
package com.seldevel.ecx.deploy.common;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployerHelper {
	private static final Logger logger = LoggerFactory
			.getLogger(DeployerHelper.class);	
	
	/**
	 * Forms the front of the settings file name, giving "deploy.vmware.vmdeployer.json".
	 */
	private static final String packageName = "deploy.vmware";
	
	/**
	 * Candidates are checked in insertion order: the relative path first, resolved against the
	 * process working directory, then the same path under /opt/virgo. Returns null when neither
	 * exists, which getDeployerconfig treats as "keep the defaults".
	 */
	protected static File getDeployerConfigFile() {
		
		final ArrayList<String> configPaths = new ArrayList<String>(); 
		final String SOURCE_TEMPLATE_JSON_PATH = "repository/usr/"+packageName+".vmdeployer.json";

		configPaths.add(SOURCE_TEMPLATE_JSON_PATH);
		configPaths.add("/opt/virgo/"+SOURCE_TEMPLATE_JSON_PATH);
		
		
		File f; 
		for (String filepath: configPaths) {
			f= new File(filepath); 
			if (f.exists()) {
				logger.info("Using src configuration file {}", filepath);
				return f;
			} 
		}
		return null;
	}
	
	/* writes the request as JSON to the given file
	 * @param filepath
	 * @param request
	 * @return void 
	 * @throws Exception
	 */
	public static void writeJsonConfiguration(String filepath, ExecuteRequest request) throws Exception {
		// With FAIL_ON_EMPTY_BEANS off, an object with no serializable properties is written as {}
		// instead of raising an error.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		
		// The request's input and its host working directory are both dereferenced, so neither may
		// be null. mkdirs does not fail when the directory already exists.
		new File(request.getInput().getWorkingDirHost().toString()).mkdirs();
		
		try {
			mapper.writeValue(new File(filepath), request);
		} catch (IOException e) {		
			// JsonProcessingException extends IOException, so serialization errors are wrapped
			// here too, keeping the original as the cause.
			throw new Exception (String.format("writeJsonConfiguration error: %s", e.getMessage()), e);
		}	
	}
	
	/* writes the agent configuration as JSON to the given file
	 * @param filepath
	 * @param request
	 * @param configuration
	 * @return void 
	 * @throws Exception
	 */
	public static void writeConfiguration(String filepath, ExecuteRequest request, ECXAgentConfiguration configuration) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		
		// Only the request's host working directory is created; the configuration object, not the
		// request, is what gets written to filepath.
		new File(request.getInput().getWorkingDirHost().toString()).mkdirs();
		
		try {
			mapper.writeValue(new File(filepath), configuration);
		} catch (IOException e) {		
			throw new Exception (String.format("writeConfiguration error: %s", e.getMessage()), e);
		}	
	}
	
	/**
	 * Defaults are set first, so every return path yields at least these values. sshTimeout and
	 * sshConnectionTimeout are not set here and keep whatever DeployerConfiguration starts with.
	 */
	public static DeployerConfiguration getDeployerconfig() {
		DeployerConfiguration deployerConfig = new DeployerConfiguration();			
		deployerConfig.setDatalogpath("/data/log/ecxdeployer");
		deployerConfig.setWindowsGuestToolsWorkingDir("c:\\temp");
		deployerConfig.setLinuxGuestToolsPath("/tmp/ECX");
		deployerConfig.setLinuxGuestToolsWorkingDir("/tmp");
		deployerConfig.setEcxGuestToolsPath("/opt/ECX/guesttools");
		deployerConfig.setCleanUpGuest(true);
		deployerConfig.setCleanUpHost(false);
		deployerConfig.setEcxToolsPrefix("ecxtools");
		deployerConfig.setCleanupServiceOnGuest(false);
		deployerConfig.setInstallDir("c:\\Program files");
		deployerConfig.setInstallCompanyName("Example Vendor");
		deployerConfig.setInstallProductName("ECX");
		deployerConfig.setServiceShortName("ecxagent");
		deployerConfig.setServiceLongName("Example Vendor ECX agent");
		deployerConfig.setExeName("sppagent.exe");
		deployerConfig.setWinRMSecurityProtocol(SecurityProtocolConst.SecurityProtocol.NEGOTIATE.toString());
		deployerConfig.setRubyPath("/usr/bin/ruby");
		deployerConfig.setEcxAddress("");
		deployerConfig.setHostAddress("");
		deployerConfig.setTransferTimeout(120000L);
		deployerConfig.setUploadTimeout(600000L);
		deployerConfig.setWinrmUploadTimeout(600000L);
		deployerConfig.setVmwareDeployerType(DeployerFactory.DeployerType.WINRM.toString());
		deployerConfig.setConnectionRetries(10L);
		deployerConfig.setWaitPidFileTimeoutSec(180);
		deployerConfig.setWinrmErrorRetryCount(5);
		deployerConfig.setWinrmErrorRetryIntervalSec(1);

		
		try {
			
			File f = getDeployerConfigFile(); 
			
			// With no settings file, the defaults are returned unchanged and PreferenceUtil is
			// never consulted.
			if (f == null) {
				logger.info("Using default dataLogDirectory {}", deployerConfig.getDatalogpath());
				return deployerConfig;
			}
			// Load configuration 
			
			ObjectMapper mapper = new ObjectMapper();
			// This mapper uses Jackson's default settings, so an unknown property in the file
			// throws, and the catch below leaves the defaults in place.
			DeployerConfiguration request = mapper.readValue(f, DeployerConfiguration.class);
			// The whole overlay depends on a non-empty datalogpath in the file. An empty string
			// skips it and returns the defaults. A null value throws here and ends up in the
			// catch.
			if (!request.getDatalogpath().isEmpty()) {
				
				
				String value = request.getDatalogpath();
				if (value != null)
					deployerConfig.setDatalogpath(value);
				
				// Change Windows tmp folder location if set in xsb preference
				value = (String) PreferenceUtil.getValue("pref.general.deploy.guestworkingfolder.windows");
				if (value == null) {
					 value = request.getWindowsGuestToolsWorkingDir();
				}
				if (value != null)
					deployerConfig.setWindowsGuestToolsWorkingDir(value);
				
				value = request.getLinuxGuestToolsPath();
				if (value != null)
					deployerConfig.setLinuxGuestToolsPath(value);

				// Change Linux tmp folder location if set in xsb preference
				value = (String) PreferenceUtil.getValue("pref.general.deploy.guestworkingfolder.linux");
				if (value == null) {
					value = request.getLinuxGuestToolsWorkingDir();
				}
				if (value != null)
					deployerConfig.setLinuxGuestToolsWorkingDir(value);
				
				value = request.getEcxGuestToolsPath();
				if (value != null)
					deployerConfig.setEcxGuestToolsPath(value);

				value = request.getEcxToolsPrefix();
				if (value != null)
					deployerConfig.setEcxToolsPrefix(value);

				value = request.getInstallDir();
				if (value != null)
					deployerConfig.setInstallDir(value);

				
				value = request.getExeName();
				if (value != null)
					deployerConfig.setExeName(value);
				
				value = request.getInstallProductName();
				if (value != null)
					deployerConfig.setInstallProductName(value);

				value = request.getServiceShortName();
				if (value != null)
					deployerConfig.setServiceShortName(value);
				value = request.getServiceLongName();
				if (value != null)
					deployerConfig.setServiceLongName(value);
				
				value = request.getInstallCompanyName();
				if (value != null)
					deployerConfig.setInstallCompanyName(value);

				// The file holds the protocol as an enum value, while the config stores its string
				// form.
				SecurityProtocolConst.SecurityProtocol protocol = request.getWinRMSecurityProtocol();
				if (protocol  != null)
					deployerConfig.setWinRMSecurityProtocol(protocol.toString());
				
				value = request.getVmwareDeployerType();
				if (value  != null)
					deployerConfig.setVmwareDeployerType(value);
				
			
				value = request.getRubyPath();
				if (value  != null)
					deployerConfig.setRubyPath(value);

				value = request.getEcxAddress();
				if (value  != null)
					deployerConfig.setEcxAddress(value);
				
				value = request.getHostAddress();
				if (value  != null)
					deployerConfig.setHostAddress(value);
				
				// The transfer timeout must be positive, but the later numeric fields accept any
				// non-zero value. For example, -1 in the file keeps the transfer timeout at 120000
				// but sets the upload timeout to -1.
				long lValue = request.getTransferTimeout();
				if (lValue > 0) 
					deployerConfig.setTransferTimeout(lValue);
				
				lValue = request.getUploadTimeout();
				if (lValue != 0) 
					deployerConfig.setUploadTimeout(lValue);
				
				// Because these two ssh values have no default above, they change only when the
				// file gives a non-zero value.
				lValue = request.getSshTimeout();
				if (lValue != 0) 
					deployerConfig.setSshTimeout(lValue);
				
				lValue = request.getConnectionRetries();
				if (lValue != 0) 
					deployerConfig.setConnectionRetries(lValue);
				
				int iValue = request.getSshConnectionTimeout(); 
				if (iValue != 0) 
					deployerConfig.setSshConnectionTimeout(iValue);
				
				iValue = request.getWaitPidFileTimeoutSec(); 
				if (iValue != 0) 
					deployerConfig.setWaitPidFileTimeoutSec(iValue);

				iValue = request.getWinrmErrorRetryCount(); 
				if (iValue != 0) 
					deployerConfig.setWinrmErrorRetryCount(iValue);

				iValue = request.getWinrmErrorRetryIntervalSec(); 
				if (iValue != 0) 
					deployerConfig.setWinrmErrorRetryIntervalSec(iValue);
				
				// Change winrm timeout if set in xsb preference
				Integer prefValue = (Integer) PreferenceUtil.getValue("pref.general.deploy.uploadtimeout.winrm");
				// The preference is in minutes and is converted to milliseconds. For example, 15
				// becomes 900000 and replaces the default of 600000. Null or values of zero or
				// less keep the default. No value read from the file changes this field.
				if (prefValue != null && prefValue > 0)
					deployerConfig.setWinrmUploadTimeout(prefValue*60000); // set in minutes
		
				// These flags are copied without a check, so whatever the deserialized object
				// holds replaces the defaults, even when the file omits the field.
				deployerConfig.setCleanUpGuest(request.isCleanUpGuest());
				deployerConfig.setCleanUpHost(request.isCleanUpHost());
				deployerConfig.setCleanupServiceOnGuest(request.isCleanupServiceOnGuest());
				deployerConfig.setUsePSUnzip(request.isUsePSUnzip());
				logger.info("data log directory set to {}", deployerConfig.getDatalogpath());
				logger.debug("windowsGuestToolsPath to {}", deployerConfig.getWindowsGuestToolsWorkingDir());
				logger.debug("linuxGuestToolsPath to {}", deployerConfig.getLinuxGuestToolsPath());
				logger.debug("ecxGuestToolsPath to {}", deployerConfig.getEcxGuestToolsPath());
				logger.debug("setCleanUpGuest to {}", deployerConfig.isCleanUpGuest());
				logger.debug("setCleanUpHost to {}", deployerConfig.isCleanUpHost());
				logger.debug("setCleanupServiceOnGuest to {}", deployerConfig.isCleanupServiceOnGuest());
				logger.debug("securityProtocol set to {}", deployerConfig.getWinRMSecurityProtocol().toString());
				logger.debug("ECX address {}", deployerConfig.getEcxAddress().toString());
				logger.info("ssh connection timeout is set to {}", deployerConfig.getSshConnectionTimeout());
				logger.info("waitPidFileTimeoutSec is set to {} seconds", deployerConfig.getWaitPidFileTimeoutSec());
				logger.debug("connectionRetries is set to {}", deployerConfig.getConnectionRetries());
				logger.info("winrmErrorRetryCount is set to {}", deployerConfig.getWinrmErrorRetryCount());
				logger.info("winrmErrorRetryIntervalSec is set to {}", deployerConfig.getWinrmErrorRetryIntervalSec());
				logger.info("winrmUploadTimeout is set to {}", deployerConfig.getWinrmUploadTimeout());
			}
		}catch (Exception e) {
			// Fields overlaid before the failure keep their new values and the rest keep their
			// defaults.
			logger.error("Unable to set datalog directory. Error {}", e.getMessage());
		}
		return deployerConfig;
	}
	
	/**
	 * Runs rpm to query the spp-guestappvm package and returns "version.release" from the first
	 * output line. The query format adds no newline, so readLine returns the whole value. Returns
	 * "" when the package is absent (no output), when the exit code is non-zero, or when any
	 * exception occurs.
	 */
	public static String getRPMGuestAppsVersion() {

		String ecxOvaVersion = "";
		try {

			ProcessBuilder procesbuilder = new ProcessBuilder("/bin/rpm", "-qa",
					"spp-guestappvm", "--queryformat", "%{version}.%{release}");
			// stderr is merged into stdout so only one stream has to be read.
			procesbuilder.redirectErrorStream(true);

			Process process = null;
			process = procesbuilder.start();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			try {
			// Output is read only after the process exits, and only when it exits with code 0.
			int rc = process.waitFor();
			String version = null;
			if (rc == 0 && (version = br.readLine()) != null) {
				ecxOvaVersion = version;
			}
			} finally {
				br.close();
				// Closing the reader closes the process's stdout, and this closes its stdin, so
				// both pipes are released on every path.
				process.getOutputStream().close();
			}
		} catch (Exception e) {
			// On any error an empty version is returned
			e.printStackTrace();
		} 
		return ecxOvaVersion;
	}
	
	/* writes the agent version as JSON to the given file
	 * @param filepath
	 * @param version
	 * @return void 
	 * @throws Exception
	 */
	public static void writeVersion(String filepath, ECXAgentConfiguration.AgentVersion version) throws Exception {
		// Unlike the other writers, this one creates no directory, so the parent of filepath must
		// already exist.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		
		try {
			mapper.writeValue(new File(filepath), version);
		} catch (IOException e) {		
			throw new Exception (String.format("writeConfiguration error: %s", e.getMessage()), e);
		}	
	}
	/**
	 * Each file is stored under its path with every occurrence of "subDirectory/" removed. For
	 * example, path /tmp/pkg/bin/agent.exe with subDirectory /tmp/pkg becomes entry
	 * "bin/agent.exe". If the subdirectory does not occur, the full path is kept. An existing
	 * archive at filePath is overwritten.
	 */
	public static void zipFiles(ArrayList<ZipInput> files, String filePath ) throws Exception {
	    File f = new File(filePath);
	    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
	    try {
	 
	    int BUFFER = 2048;
	    // A single 2048-byte buffer is reused for every input file.
	    byte data[] = new byte[BUFFER];
	    String zipEntry;
	    for (ZipInput file: files) {
	    	  File inputFile = new File(file.getFilePath());
	    	  zipEntry = file.getFilePath().replace(file.getSubDirectory() + "/",""); // removing from zip unneeded directories
	          ZipEntry ze = new ZipEntry(zipEntry);
		      out.putNextEntry(ze);
		      
	    	  // If an input file is missing, this throws after its entry has been opened. The
	    	  // finally still closes the archive, leaving it incomplete.
	    	  FileInputStream fis = new FileInputStream(inputFile);
		      BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);
		      try {
		      int size;
		      while ((size = bis.read(data, 0, BUFFER)) != -1) {
		        out.write(data, 0, size);
		      }
		      } finally {
		      bis.close();
		      }
		      // Each entry must be closed before the next putNextEntry. Two inputs that map to the
		      // same entry name make putNextEntry throw a ZipException.
		      out.closeEntry();
	    }
	    } finally {
	    out.close();
	    }
	}

}
