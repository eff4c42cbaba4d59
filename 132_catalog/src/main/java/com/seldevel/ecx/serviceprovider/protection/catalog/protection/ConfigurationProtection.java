/*
 * Backs up one piece of catalog data, chosen by the mode string given to the constructor, by
 * running external scripts or rsync as shell commands. The outcome of the last command run is
 * wrapped in a ProtectionResult. setTaskContext must be called before protect, because protect and
 * getCommandBasedOnMode both read the session id, destination, remote host and cloud settings from
 * the task context. When CLOUD_ENDPOINT is set, every command targets the managedb-cloud script
 * with cloud arguments; otherwise data goes to REMOTE_HOST:DESTINATION_PATH. The modes at
 * catalogToProtect[4] and [5] build their commands inside protect, and all other modes run the
 * array from getCommandBasedOnMode.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.seldevel.ecx.serviceprovider.protection.catalog.CommandUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionContext;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionResult;
import com.seldevel.ecx.serviceprovider.protection.catalog.TaskDurationStats;
import com.seldevel.ecx.serviceprovider.protection.catalog.discovery.CatalogDiscoveryHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.command.Command;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles one mode per instance. The mode is fixed at construction, the task context is injected
 * afterwards, and protect stores its outcome in the result field for result() to return.
 */
public class ConfigurationProtection implements ProtectionContext {

	private static final Logger logger = LoggerFactory.getLogger(ConfigurationProtection.class);
	/**
	 * Package-private and null until setTaskContext runs. protect dereferences it straight away
	 * through getCommandBasedOnMode, so calling protect first fails.
	 */
	TaskContext taskContext;
	private String mode;
	private final LogDAO logDAO;
	private final PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * Stays null until protect finishes. cmdResult is null when no command ran or the command
	 * threw, and it is wrapped as is.
	 */
	ProtectionResult result = null;

	/**
	 * Passed to LogUtil.jobLog as the message text, with mode as its argument, when protect
	 * starts.
	 */
	private String start_Protection_Mode_Catalog = "start_Protection_Mode_Catalog";

	public ConfigurationProtection(String mode, LogDAO logDAO, PreferenceServiceFactory preferenceServiceFactory) {
		this.mode = mode;
		this.logDAO = logDAO;
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	@Override
	public void protect() {
		// Logged before any property is read, so the start entry appears even if a later step
		// throws.
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, start_Protection_Mode_Catalog, mode);
		TaskDurationStats duration = new TaskDurationStats();
		ShellUtility.ShellCommandResult cmdResult = null;
		// Built for every mode, though only the final else branch runs it. The keystore and
		// auxiliary branches assemble their own commands below.
		String[] modeBasedCommand = getCommandBasedOnMode();

		String destinationPath = (String) taskContext.getProperty("DESTINATION_PATH");
		String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");
		String cloud_endpoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
		String cloud_apikey = (String) taskContext.getProperty("CLOUD_APIKEY");
		String cloud_apisecret = (String) taskContext.getProperty("CLOUD_APISECRET");
		String cloud_bucket = (String) taskContext.getProperty("CLOUD_BUCKET");
		String cloud_provider = (String) taskContext.getProperty("CLOUD_PROVIDER");
		String cloud_metainfo = (String) taskContext.getProperty("CLOUD_METAINFO");
		String cloud_certificate = (String) taskContext.getProperty("CLOUD_CERTIFICATE");

		// CLOUD_METAINFO is expected to hold at least three '/'-separated parts whenever
		// CLOUD_ENDPOINT is set. For example, "a/b/c" supplies "a" as --cloud-timestamp, "b" as
		// --cloud-uid and "c" as --cloud-sla.
		String[] cloud_metainfo_tokens = null;
		if (cloud_metainfo != null) {
			cloud_metainfo_tokens = cloud_metainfo.split("/");
		}

		// This is the keystore mode. In cloud mode it uploads /opt/virgo/configuration/keystore
		// through managedb-cloud; otherwise it rsyncs that directory to the remote destination.
		if (CatalogDiscoveryHandler.catalogToProtect[4].equals(mode)) {
			Command command = null;
			if (cloud_endpoint != null) {
				Long jobSessionId = taskContext.getSessionId();
				// The log goes in a per-session folder, so session 42 writes
				// /data/log/catalogprotection/42/managedb-keystore.log.
				String keyStoreLog = "/data/log/catalogprotection/"+jobSessionId+"/managedb-keystore.log";
                // The API key and secret are added through addSanitizedArgument, while every other
                // value uses plain addArgument.
                command = Command.of("/opt/ECX/tools/scripts/cloudvenv/bin/python3")
                        .addArgument("-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc")
                        .addArgument("--mode", "backup").addArgument("--select=keystore")
                        .addArgument("--log", keyStoreLog)
                        .addArgument("--dump-dir", "/opt/virgo/configuration/keystore")
                        .addArgument("--cloud-endpoint", cloud_endpoint)
                        .addSanitizedArgument("--cloud-api-key", cloud_apikey).addSanitizedArgument("--cloud-api-secret", cloud_apisecret)
                        .addArgument("--cloud-bucket", cloud_bucket).addArgument("--cloud-provider", cloud_provider)
                        .addArgument("--cloud-timestamp", cloud_metainfo_tokens[0])
                        .addArgument("--cloud-uid", cloud_metainfo_tokens[1])
                        .addArgument("--cloud-sla", cloud_metainfo_tokens[2]);
                // The certificate argument is appended only for a non-empty CLOUD_CERTIFICATE, so
                // an empty string behaves like an absent one.
                if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
                    command.addArgument("--cloud-cert-file", cloud_certificate);
                }
			} else {
				String fileName = "/data/log/known_hosts";
				// -W sends whole files rather than deltas. Because ssh runs with
				// StrictHostKeyChecking=yes against this known_hosts file, the transfer only
				// succeeds if the remote host is already listed there.
				command = Command.of("rsync").addArgument("-av").addArgument("-W").addArgument("-e")
						.addArgument("ssh -o StrictHostKeyChecking=yes -o UserKnownHostsFile="+fileName)
						.addArgument("/opt/virgo/configuration/keystore")
						.addArgument(remoteHost+":"+destinationPath);
				// Seeds the known_hosts file from the running user's ~/.ssh/known_hosts when it is
				// missing. A failed copy is only logged, and the rsync is still attempted.
				File knownHostsFile = new File(fileName);
				if (!knownHostsFile.exists()) {
					logger.info(String.format("%s file does not exist", fileName));
					try {
						String cpCmd = ("cp " + System.getProperty("user.home") + "/.ssh/known_hosts " + fileName);
						logger.info("Executing command: " + cpCmd);
						cmdResult = CommandUtils.runShellCommand(cpCmd, -1);
						if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									"Failed to copy /data/log/known_hosts", cmdResult.getError());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs the command built by whichever branch above applied. The -1 argument is passed
			// to runShellCommand in every call in this class.
			logger.info("Backing keystore using command: " + command.toString());
			try {
				cmdResult = CommandUtils.runShellCommand(command.asArray(), -1);
				if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							"Failed to move /opt/virgo/configuration/keystore", cmdResult.getError());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (CatalogDiscoveryHandler.catalogToProtect[5].equals(mode)) {
			  // This is the auxiliary-data mode. /data/log/catalogprotection/auxiliary-data lists
			  // one path per line, and each listed path is backed up separately.
			  Command command = null;
			  if (cloud_endpoint != null) {
				  Long jobSessionId = taskContext.getSessionId();
				  // currentTimeMillis in the name gives every run its own log file, even within
				  // the same session.
				  String auxiliaryLog = "/data/log/catalogprotection/" + jobSessionId + "/managedb-auxliarydata-" + System.currentTimeMillis() + ".log";
				  try {
					  File auxiliaryDataFile = new File("/data/log/catalogprotection/auxiliary-data");
					  // A missing or empty list file runs nothing. Instead, cmdResult gets a
					  // synthetic exit code of 0, so the step reports success.
					  if(auxiliaryDataFile.exists() && auxiliaryDataFile.length() > 0) {
						  try (Scanner scanner = new Scanner(auxiliaryDataFile)) {
   							 command = Command.of("/opt/ECX/tools/scripts/cloudvenv/bin/python3").addArgument("-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc")
   			                            .addArgument("--mode", "backup").addArgument("--select=auxiliary")
   			                            .addArgument("--log", auxiliaryLog)
   			                            .addArgument("--cloud-endpoint", cloud_endpoint)
   			                            .addSanitizedArgument("--cloud-api-key", cloud_apikey)
   							 .addSanitizedArgument("--cloud-api-secret", cloud_apisecret)
   			                            .addArgument("--cloud-bucket", cloud_bucket)
   			                            .addArgument("--cloud-provider", cloud_provider)
   			                            .addArgument("--cloud-timestamp", cloud_metainfo_tokens[0])
   			                            .addArgument("--cloud-uid", cloud_metainfo_tokens[1])
   			                            .addArgument("--cloud-sla", cloud_metainfo_tokens[2]);
   			                    // The command runs once per line, and cmdResult keeps only the
   			                    // outcome of the last line. A failure on an earlier line is only
   			                    // logged.
   			                    while (scanner.hasNextLine()) {
   			                        String line = scanner.nextLine();
   			                        File auxContent = new File(line);
   			                        // A regular file is uploaded with --cloud-file. Anything else,
   			                        // including a path that does not exist, is passed as
   			                        // --dump-dir.
   			                        if(auxContent.isFile()) {
   			                        	command.addArgument("--cloud-file", line);
   			                        } else {
   			                        	command.addArgument("--dump-dir", line);
   			                        }
   			                        if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
   			                            command.addArgument("--cloud-cert-file", cloud_certificate);
   			                        }
   									logger.info("Backing aux data using command: " + command.toString());
   									cmdResult=CommandUtils.runShellCommand(command.asArray(), -1);
   									if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
   										LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
   												"Failed to move ", line, cmdResult.getError());
   									}
   			                    }
   							}
   			            } else {
   			            	cmdResult = new ShellUtility.ShellCommandResult();
   							cmdResult.setExitCode(0);
   			            }
				  } catch (Exception e) {
						e.printStackTrace();
				  }
			  } else {
				  // In non-cloud mode a single script run handles the whole list file, with the
				  // session id passed through -j.
				  command = Command.of("/opt/ECX/tools/scripts/backup-auxiliary-data")
				            .addArgument("-s","/data/log/catalogprotection/auxiliary-data")
				            .addArgument("-d",destinationPath).addArgument("-h",remoteHost)
				            .addArgument("-j",String.valueOf(taskContext.getSessionId()));
				  try {
						cmdResult = CommandUtils.runShellCommand(command.asArray(), -1);
						if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									"Failed to move /opt/virgo/configuration/keystore", cmdResult.getError());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}  
			  }
		} else {
			// The flag records whether a lock was requested, so that finally releases only a lock
			// taken here. It is set before lockAccessLog, so unlock is still attempted if that
			// call throws.
			AtomicBoolean isAccessLogLocked = new AtomicBoolean(false);
			try {
				// Only the mode at catalogToProtect[0] can lock the access log, and only when the
				// preference asks for it.
				if (CatalogDiscoveryHandler.catalogToProtect[0].equals(mode) && shouldLockAccessLogOnCatalogBackup()) {
					logger.info("Locking access log during catalog backup.");
					isAccessLogLocked.set(true);
					logDAO.lockAccessLog();
				}
				// The array from getCommandBasedOnMode is run here. Any exception leaves cmdResult
				// null, and the lock is still released.
				cmdResult = CommandUtils.runShellCommand(modeBasedCommand, -1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isAccessLogLocked.get()) {
					logDAO.unlockAccessLog();
					logger.info("Unlocked access log.");
				}
			}
		}
		// Reached by every branch, including after caught exceptions. This means a result and a
		// done message are always produced once the mode branches finish.
		duration.taskDone();
		result = new ProtectionResult(cmdResult);
		CommandUtils.printTaskDoneMessage(mode, duration, result);
	}

	/**
	 * Reads the lockAccessLogDuringCatalogBackup preference. A missing service, a missing value or
	 * any exception yields false, so the backup then runs without the lock.
	 */
	private boolean shouldLockAccessLogOnCatalogBackup() {
		try {
			PreferenceService service = preferenceServiceFactory.getService();
			if (service == null) {
				logger.error(
						"Failed to find preference service. Unable to determine if access log should be locked during catalog backup...defaulting to false.");
				return false;
			}
			Object value = service.getValue("pref.job.lockAccessLogDuringCatalogBackup");
			if (value == null) {
				logger.info(
						"Failed to find preference. Unable to determine if access log should be locked during catalog backup...defaulting false.");
				return false;
			}
			// The value's string is parsed by Boolean.valueOf, so "TRUE" or "true" gives true,
			// while "yes" or "1" gives false.
			return Boolean.valueOf(value.toString());
		} catch (Exception e) {
			logger.error(
					"Failed to find preference service. Unable to determine if access log should be locked during catalog backup...defaulting false.",
					e);
			return false;
		}
	}

	@Override
	public ProtectionResult result() {
		return result;
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;

	}

	/**
	 * Builds all four candidate commands from the task context, then returns the one for the
	 * current mode. Any mode outside indexes 0, 1, 4 and 5 falls back to CONFIGURATION_COMMAND.
	 */
	private String[] getCommandBasedOnMode() {

		Long jobSessionId = taskContext.getSessionId();
		// Each command writes to its own log under the per-session folder, so several modes in one
		// session keep separate logs.
		String logFile = "/data/log/catalogprotection/"+jobSessionId+"/managedb.log";
		String logFileMongoDb = "/data/log/catalogprotection/"+jobSessionId+"/managedb-mongodb.log";
		String logFileMongocat = "/data/log/catalogprotection/"+jobSessionId+"/managedb-mongocatalog.log";
		String logAuxiliaryData = "/data/log/catalogprotection/"+jobSessionId+"/managedb-auxiliary.log";
		String dumpDir = (String) taskContext.getProperty("DESTINATION_PATH");
		String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");
		String cloud_endpoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
		String cloud_apikey = (String) taskContext.getProperty("CLOUD_APIKEY");
		String cloud_apisecret = (String) taskContext.getProperty("CLOUD_APISECRET");
		String cloud_bucket = (String) taskContext.getProperty("CLOUD_BUCKET");
		String cloud_provider = (String) taskContext.getProperty("CLOUD_PROVIDER");
		String cloud_metainfo = (String) taskContext.getProperty("CLOUD_METAINFO");
		String cloud_certificate = (String) taskContext.getProperty("CLOUD_CERTIFICATE");

		String[] cloud_metainfo_tokens = null;
		if (cloud_metainfo != null) {
			cloud_metainfo_tokens = cloud_metainfo.split("/");
		}
    	String[] CONFIGURATION_COMMAND = null;
    	String[] CATALOG_COMMAND = null;
    	String[] CERTIFICATE_COMMAND = null;
    	String[] BACKUP_AUXDATA_COMMAND = null;

		// In cloud mode the arrays differ only in --tar-name, --select, --log and, for the files
		// variant, --dump-dir. Each also carries the endpoint, API key and secret, bucket,
		// provider and the three metainfo tokens.
		if (cloud_endpoint != null) {
			CONFIGURATION_COMMAND = new String[]{
		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc",
		            "--mode", "backup", "--tar-name", "mongo-backup.gz", "--select=mongo",
		            "--log", logFileMongoDb,
		            "--cloud-endpoint", cloud_endpoint,
		            "--cloud-api-key", cloud_apikey,
		            "--cloud-api-secret", cloud_apisecret,
		            "--cloud-bucket", cloud_bucket,
		            "--cloud-provider", cloud_provider,
		            "--cloud-timestamp", cloud_metainfo_tokens[0],
		            "--cloud-uid", cloud_metainfo_tokens[1],
		            "--cloud-sla", cloud_metainfo_tokens[2]
            };
            CATALOG_COMMAND = new String[]{
		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc", 
		            "--mode", "backup", "--tar-name", "mongo-catalog.gz", "--select=mongo-catalog",
		            "--log", logFileMongocat,
		            "--cloud-endpoint", cloud_endpoint,
		            "--cloud-api-key", cloud_apikey,
		            "--cloud-api-secret", cloud_apisecret,
		            "--cloud-bucket", cloud_bucket,
		            "--cloud-provider", cloud_provider,
		            "--cloud-timestamp", cloud_metainfo_tokens[0],
		            "--cloud-uid", cloud_metainfo_tokens[1],
		            "--cloud-sla", cloud_metainfo_tokens[2]
            };
            CERTIFICATE_COMMAND = new String[]{
		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc", 
		            "--mode", "backup", "--select=keystore",
		            "--log", logFile,
		            "--cloud-endpoint", cloud_endpoint,
		            "--cloud-api-key", cloud_apikey,
		            "--cloud-api-secret", cloud_apisecret,
		            "--cloud-bucket", cloud_bucket,
		            "--cloud-provider", cloud_provider,
		            "--cloud-timestamp", cloud_metainfo_tokens[0],
		            "--cloud-uid", cloud_metainfo_tokens[1],
		            "--cloud-sla", cloud_metainfo_tokens[2]
            };
            BACKUP_AUXDATA_COMMAND = new String[]{
  		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc", 
  		            "--mode", "backup", "--select=files", "--log", logAuxiliaryData, "--dump-dir",
  		            dumpDir,
  		            "--cloud-endpoint", cloud_endpoint,
  		            "--cloud-api-key", cloud_apikey,
  		            "--cloud-api-secret", cloud_apisecret,
  		            "--cloud-bucket", cloud_bucket,
  		            "--cloud-provider", cloud_provider,
  		            "--cloud-timestamp", cloud_metainfo_tokens[0],
  		            "--cloud-uid", cloud_metainfo_tokens[1],
  		            "--cloud-sla", cloud_metainfo_tokens[2]
              };
            // With a non-empty certificate, all four arrays are rebuilt with --cloud-cert-file
            // placed right after --log. Any edit to the plain cloud arrays must be repeated here.
            if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
            	CONFIGURATION_COMMAND = new String[]{
       		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc",
       		            "--mode", "backup", "--tar-name", "mongo-backup.gz", "--select=mongo",
       		            "--log", logFileMongoDb,
       		            "--cloud-cert-file", cloud_certificate,
	       		        "--cloud-endpoint", cloud_endpoint,
			            "--cloud-api-key", cloud_apikey,
			            "--cloud-api-secret", cloud_apisecret,
			            "--cloud-bucket", cloud_bucket,
			            "--cloud-provider", cloud_provider,
			            "--cloud-timestamp", cloud_metainfo_tokens[0],
			            "--cloud-uid", cloud_metainfo_tokens[1],
			            "--cloud-sla", cloud_metainfo_tokens[2]
		            };
		            CATALOG_COMMAND = new String[]{
      		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc", 
      		            "--mode", "backup", "--tar-name", "mongo-catalog.gz", "--select=mongo-catalog",
      		            "--log", logFileMongocat,
	       		        "--cloud-cert-file", cloud_certificate,
      		            "--cloud-endpoint", cloud_endpoint,
      		            "--cloud-api-key", cloud_apikey,
      		            "--cloud-api-secret", cloud_apisecret,
      		            "--cloud-bucket", cloud_bucket,
      		            "--cloud-provider", cloud_provider,
      		            "--cloud-timestamp", cloud_metainfo_tokens[0],
      		            "--cloud-uid", cloud_metainfo_tokens[1],
      		            "--cloud-sla", cloud_metainfo_tokens[2]
                    };
		            CERTIFICATE_COMMAND = new String[]{
      		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc", 
      		            "--mode", "backup", "--select=keystore",
      		            "--log", logFile,
	       		        "--cloud-cert-file", cloud_certificate,
      		            "--cloud-endpoint", cloud_endpoint,
      		            "--cloud-api-key", cloud_apikey,
      		            "--cloud-api-secret", cloud_apisecret,
      		            "--cloud-bucket", cloud_bucket,
      		            "--cloud-provider", cloud_provider,
      		            "--cloud-timestamp", cloud_metainfo_tokens[0],
      		            "--cloud-uid", cloud_metainfo_tokens[1],
      		            "--cloud-sla", cloud_metainfo_tokens[2]
                    };
		            BACKUP_AUXDATA_COMMAND = new String[]{
		  		            "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u", "/opt/ECX/tools/scripts/managedb-cloud.pyc", 
		  		            "--mode", "backup", "--select=files", "--log", logAuxiliaryData, "--dump-dir",
		  		            dumpDir,
		  		            "--cloud-cert-file", cloud_certificate,
			  		        "--cloud-endpoint", cloud_endpoint,
				            "--cloud-api-key", cloud_apikey,
				            "--cloud-api-secret", cloud_apisecret,
				            "--cloud-bucket", cloud_bucket,
				            "--cloud-provider", cloud_provider,
				            "--cloud-timestamp", cloud_metainfo_tokens[0],
				            "--cloud-uid", cloud_metainfo_tokens[1],
				            "--cloud-sla", cloud_metainfo_tokens[2]	  		            
		            };
		    }
		} else {
			  // In non-cloud mode, managedb.pyc runs under the plain "python" interpreter and is
			  // given the destination directory and remote host in place of the cloud arguments.
			  CONFIGURATION_COMMAND = new String[]{"python","-u","/opt/ECX/tools/scripts/managedb.pyc","--mode", "backup",
		  				"--tar-name","mongo-backup.gz",	
		  				"--select=mongo",
		  		  		"--log", logFileMongoDb,
						"--dump-dir", dumpDir,
		  		  		"--remotehost", remoteHost
		  };

          CATALOG_COMMAND = new String[]{"python","-u","/opt/ECX/tools/scripts/managedb.pyc","--mode", "backup",
		  				"--tar-name","mongo-catalog.gz",	
		  				"--select=mongo-catalog",
		  		  		"--log", logFileMongocat,
						"--dump-dir", dumpDir,
		  		  		"--remotehost", remoteHost
          };

          CERTIFICATE_COMMAND = new String[]{"python","-u","/opt/ECX/tools/scripts/managedb.pyc","--mode", "backup",
		  				"--select=keystore",	
		  		  		"--log", logFile,
						"--dump-dir", dumpDir,
		  		  		"--remotehost", remoteHost
          };

          // Unlike the list file that protect reads, this source path sits inside the per-session
          // folder.
          BACKUP_AUXDATA_COMMAND = new String[]{"/opt/ECX/tools/scripts/backup-auxiliary-data",
                    			  "-s","/data/log/catalogprotection/"+jobSessionId+"/auxiliary-data",	
		  		  		    	  "-d",dumpDir,
		  		  		          "-h",remoteHost,
		  		                  "-j",String.valueOf(jobSessionId)
          };
		}
		
      // catalogToProtect[0] and [1] choose the mongo and mongo-catalog dumps, while [4] and [5]
      // choose the keystore and files commands.
      if (CatalogDiscoveryHandler.catalogToProtect[0].equals(mode)) {
          return CONFIGURATION_COMMAND;
      } else if (CatalogDiscoveryHandler.catalogToProtect[1].equals(mode)) {
          return CATALOG_COMMAND;
      } else if (CatalogDiscoveryHandler.catalogToProtect[4].equals(mode)) {
          return CERTIFICATE_COMMAND;
      } else if (CatalogDiscoveryHandler.catalogToProtect[5].equals(mode)) {
          return BACKUP_AUXDATA_COMMAND;
      }
      return CONFIGURATION_COMMAND;
	}
}
