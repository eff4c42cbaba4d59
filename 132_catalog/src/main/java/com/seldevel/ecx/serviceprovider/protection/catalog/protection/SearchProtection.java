/*
 * Backs up a Lucene search catalog by copying the snapshotted file list of the main index, then
 * the file lists of each extra index (including a lucfileidx entry), to a backup target. When
 * CLOUD_ENDPOINT is absent, files go by rsync over ssh to REMOTE_HOST under
 * DESTINATION_PATH/lucene/<index name>. Otherwise each file is handed to a Python cloud backup
 * script. Within each index, data files are copied first and that directory's segments.gen last: a
 * failed data file is only logged, but a failed segments file or remote mkdir ends the run with
 * false. setTaskContext must be called before the no-argument protect(), and the outcome is read
 * back through result().
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.seldevel.ecx.serviceprovider.protection.catalog.CommandUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionContext;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionResult;
import com.seldevel.ecx.serviceprovider.protection.catalog.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.TaskDurationStats;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.command.Command;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.lucene.LuceneTemplate;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, so the taskContext and result fields belong
 * to a single protection run.
 */
@Component
@Scope("prototype")
public class SearchProtection implements ProtectionContext {
	private static final Logger logger = LoggerFactory.getLogger(SearchProtection.class);
	
	@Autowired
	private LuceneTemplate luceneTemplate;

	@Autowired 
	private RestApiUtils restApiUtils;

	/**
	 * Read by the no-argument protect(), so it has to be set through setTaskContext first.
	 */
	private TaskContext taskContext;

	/**
	 * Marked successful only at the end of a run that passed every aborting check; the catch block
	 * stores the exception message here instead.
	 */
	ProtectionResult result = new ProtectionResult();
	
	/**
	 * Creates a local directory through CommandUtils and logs Create_Path_Failed with the path and
	 * the shell error, returning false so a caller can stop.
	 */
	private boolean createDirectory(String dirPath) {
		ShellUtility.ShellCommandResult cmdResult = CommandUtils.createDirectory(dirPath);
		if (!CommandUtils.isRunShellCommandSuccessful(cmdResult)) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Create_Path_Failed",
					new Object[] { dirPath, cmdResult.getError() });
			return false;
		}
		return true;
	}

	/**
	 * Only the first name is examined, and it must contain a '/': with none, lastIndexOf gives -1
	 * and substring(0, -1) throws.
	 */
	private String getSegmentFile(List<String> fileNames) {
		// segments.gen sits in the same directory as the first listed index file
		if (fileNames == null || fileNames.isEmpty()) {
			return null;
		}
		
		// Example: "/data/lucene/lucidx/_0.cfs" has its last '/' at 19, giving
		// "/data/lucene/lucidx" + "/segments.gen".
		int idx = fileNames.get(0).lastIndexOf("/");
		return fileNames.get(0).substring(0, idx) + "/segments.gen";
	}
	
	/**
	 * Returns true only if the main segments file, every extra index's segments file and, in rsync
	 * mode, every remote mkdir succeed; failed copies of individual data files leave the result
	 * true.
	 */
	@SuppressWarnings("unused")
	public boolean protect(TaskContext taskContext) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "Start_Protection_Search_Catalog", new Object[0]);

		// Takes a snapshot of the main index and returns its file names; releaseSnapshot in the
		// finally block frees it.
		List<String> fileNames = luceneTemplate.snapshot(null);
		Map<String, List<String>> newIndexesFileNames = luceneTemplate.getNewIndexesFileNames();
		// Adds lucfileidx as one more index, so its content list is copied with the same steps and
		// lands in a remote directory named lucfileidx.
		newIndexesFileNames.put("/data/lucene/lucfileidx", luceneTemplate.getLucFileIdxContent());

		// This return comes before the try block, so the timing message and releaseSnapshot in
		// finally do not run on this path.
		if (fileNames == null || fileNames.isEmpty()) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "No_File_Found", new Object[0]);
			return false;
		}

		TaskDurationStats duration = new TaskDurationStats();
		try {
			// Main index target, e.g. DESTINATION_PATH "/backup" gives "/backup/lucene/lucidx";
			// the variable is reassigned for each extra index further down.
			String path = (String) taskContext.getProperty("DESTINATION_PATH") + "/lucene/lucidx";
			String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");
			// Cloud mode is chosen solely by CLOUD_ENDPOINT being non-null; the other CLOUD_*
			// values are read only by the cloud commands.
			String cloud_endpoint = (String)taskContext.getProperty("CLOUD_ENDPOINT");
			String cloud_apikey = (String)taskContext.getProperty("CLOUD_APIKEY");
			String cloud_apisecret = (String)taskContext.getProperty("CLOUD_APISECRET");
			String cloud_bucket = (String)taskContext.getProperty("CLOUD_BUCKET");
			String cloud_provider = (String)taskContext.getProperty("CLOUD_PROVIDER");
			String cloud_metainfo = (String)taskContext.getProperty("CLOUD_METAINFO");
			String cloud_certificate = (String)taskContext.getProperty("CLOUD_CERTIFICATE");
			String cloud_metainfo_tokens[] = null;
			// Split on '/', tokens 0, 1 and 2 become --cloud-timestamp, --cloud-uid and
			// --cloud-sla, e.g. "a/b/c" gives a, b, c; cloud mode needs at least three tokens.
			if (cloud_metainfo != null) {                                                                                                                                         
				cloud_metainfo_tokens = cloud_metainfo.split("/");
			}                    
			// Per-session log file for the cloud script, shared by every cloud command in this
			// run.
			String luceneLog = "/data/log/catalogprotection/" + taskContext.getSessionId() + "/managedb-lucenedata.log";
			// In rsync mode the remote directory is created first; accept-new records an unseen
			// host key in the user's own known_hosts, which the copy step below uses to seed the
			// file that rsync checks strictly.
			if (cloud_endpoint == null) {
				
				String[] cmd = new String[] { "ssh", "-o", "StrictHostKeyChecking=accept-new", remoteHost, "mkdir", "-p", path };
				ShellUtility.ShellCommandResult cmdResult = CommandUtils.runShellCommand(cmd);
				if (!CommandUtils.isRunShellCommandSuccessful(cmdResult)) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Failed to create directory ",
							new Object[] { path, cmdResult.getError() });
					return false;
				}
			}

			// A single Command variable is reassigned by every branch before it runs, so each copy
			// step builds its arguments from scratch.
			Command cmd = null;
			for (String filename : fileNames) {
				if (cloud_endpoint != null) {
					String metainfo = cloud_metainfo + "/lucene/lucidx";
					// Runs the cloud script in backup mode for one file; -u makes Python
					// unbuffered, and the key and secret go through addSanitizedArgument rather
					// than addArgument.
					cmd = Command.of("/opt/ECX/tools/scripts/cloudvenv/bin/python3")
							.addArgument("-u","/opt/ECX/tools/scripts/managedb-cloud.pyc")
							.addArgument("--mode", "backup")
							.addArgument("--select=file")
							.addArgument("--cloud-file", filename)
							.addArgument("--log", luceneLog)
							.addArgument("--cloud-endpoint", cloud_endpoint)
							.addSanitizedArgument("--cloud-api-key", cloud_apikey)
							.addSanitizedArgument("--cloud-api-secret", cloud_apisecret)
							.addArgument("--cloud-bucket", cloud_bucket)
							.addArgument("--cloud-provider", cloud_provider)
							.addArgument("--cloud-timestamp", cloud_metainfo_tokens[0])
							.addArgument("--cloud-uid", cloud_metainfo_tokens[1])
							.addArgument("--cloud-sla", cloud_metainfo_tokens[2]);
					// The certificate option is passed only when a non-empty value is configured.
					if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
						cmd.addArgument("--cloud-cert-file",cloud_certificate);
					}
				} else {
					// rsync runs under sudo on the remote side and sends whole files, not deltas,
					// through ssh that rejects any host key not listed in this file.
					String knownHostsfileName = "/data/log/known_hosts";
					cmd = Command.of("rsync")
					.addArgument("-av")
					.addArgument("--rsync-path=sudo rsync")
					.addArgument("--whole-file")
					.addArgument("--ignore-errors")
					.addArgument("-e")
					.addArgument("ssh -o StrictHostKeyChecking=yes -o UserKnownHostsFile=" + knownHostsfileName)
					.addArgument(filename)
					.addArgument(remoteHost + ":" + path);
				// If the checked known_hosts file is missing, it is copied from the user's
				// ~/.ssh/known_hosts before rsync runs; a failed copy is only logged and the rsync
				// attempt still goes ahead.
				File knownHostsFile = new File(knownHostsfileName);
				if (!knownHostsFile.exists())
				{
					logger.info(String.format("%s file does not exist", knownHostsfileName));
					try {
						String homedir = System.getProperty("user.home");
						String cmd1 = "cp " + homedir + "/.ssh" + "/known_hosts " + knownHostsfileName;
						logger.info("Executing command: " + cmd1);
						ShellUtility.ShellCommandResult cmdResult1 = CommandUtils.runShellCommand(cmd1, -1);
						if (!CommandUtils.isRunShellCommandSuccessful(cmdResult1)) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Failed to copy /data/log/known_hosts",
									new Object[] { cmdResult1.getError() });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				}
				// A failed file copy is logged with both output and error, and the loop moves on
				// to the next file.
				ShellUtility.ShellCommandResult cmdResult = CommandUtils.runShellCommand(cmd.asArray(), -1);
				if (!CommandUtils.isRunShellCommandSuccessful(cmdResult)) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Copy_File_Failed",
							new Object[] { filename, cmdResult.getError() });
					logger.info("Failed to copy file "+filename+": " + cmdResult.getOutput()
					+ " (error: " + cmdResult.getError() + ")");
				}
			}

			// copy the segment file
			String segmentExample = this.getSegmentFile(fileNames);
			if (cloud_endpoint != null) {
				String metainfo = cloud_metainfo + "/lucene/lucidx";
				cmd = Command.of("/opt/ECX/tools/scripts/cloudvenv/bin/python3")
					.addArgument("-u","/opt/ECX/tools/scripts/managedb-cloud.pyc")
					.addArgument("--mode", "backup")
					.addArgument("--select=file")
					.addArgument("--cloud-file", segmentExample)
					.addArgument("--log", luceneLog)
					.addArgument("--cloud-endpoint", cloud_endpoint)
					.addSanitizedArgument("--cloud-api-key", cloud_apikey)
					.addSanitizedArgument("--cloud-api-secret", cloud_apisecret)
					.addArgument("--cloud-bucket", cloud_bucket)
					.addArgument("--cloud-provider", cloud_provider)
					.addArgument("--cloud-timestamp", cloud_metainfo_tokens[0])
					.addArgument("--cloud-uid", cloud_metainfo_tokens[1])
					.addArgument("--cloud-sla", cloud_metainfo_tokens[2]);
				if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
					cmd.addArgument("--cloud-cert-file",cloud_certificate);
				}
			} else {
			cmd = Command.of("rsync").addArgument("-av").addArgument("--rsync-path=sudo rsync").addArgument("--whole-file").addArgument("--ignore-errors").addArgument("-e").addArgument("ssh -o StrictHostKeyChecking=yes -o UserKnownHostsFile=/data/log/known_hosts").addArgument(segmentExample).addArgument(remoteHost + ":" + path);
			}
			ShellUtility.ShellCommandResult cmdResult = CommandUtils.runShellCommand(cmd.asArray());
			// Unlike the data files, a failed main segments copy ends the run with false, and no
			// extra index is copied.
			if (!CommandUtils.isRunShellCommandSuccessful(cmdResult)) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Copy_File_Failed",
						new Object[] { segmentExample, cmdResult.getError() });
				return false;
			}
			// copy the files of each additional index
			for (String indexname : newIndexesFileNames.keySet()) {
				String simpleIndexName = indexname.substring(indexname.lastIndexOf("/") + 1);
				List<String> lucFileIdxNames = newIndexesFileNames.get(indexname);
				// An index with no files is skipped entirely, so it gets no remote directory and
				// no segments copy.
				if (lucFileIdxNames == null || lucFileIdxNames.isEmpty()) {
					continue;
				}
				if (cloud_endpoint == null) {
					// In rsync mode path now points at this index's directory, and the rsync calls
					// below send their files there.
					path = (String) taskContext.getProperty("DESTINATION_PATH") + "/lucene/" + simpleIndexName;
					String[] createDirCommand = new String[] { "ssh", "-o", "StrictHostKeyChecking=accept-new", remoteHost, "mkdir", "-p", path };
					cmdResult = CommandUtils.runShellCommand(createDirCommand);
					if (!CommandUtils.isRunShellCommandSuccessful(cmdResult)) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Failed to create directory ",
								new Object[] { path, cmdResult.getError() });
						return false;
					}
				}
				// As with the main index, a failed data file here is only logged.
				for (String filename : lucFileIdxNames) {
					if (cloud_endpoint != null) {
                                                String metainfo = cloud_metainfo + "/lucene/" + simpleIndexName;
												cmd = Command.of("/opt/ECX/tools/scripts/cloudvenv/bin/python3")
														.addArgument("-u","/opt/ECX/tools/scripts/managedb-cloud.pyc")
                                                        .addArgument("--mode", "backup")
                                                        .addArgument("--select=file")
                                                        .addArgument("--cloud-file", filename)
                                                        .addArgument("--log", luceneLog)
                                                        .addArgument("--cloud-endpoint", cloud_endpoint)
                                                        .addSanitizedArgument("--cloud-api-key", cloud_apikey)
                                                        .addSanitizedArgument("--cloud-api-secret", cloud_apisecret)
                                                        .addArgument("--cloud-bucket", cloud_bucket)
                                                        .addArgument("--cloud-provider", cloud_provider)
                                                        .addArgument("--cloud-timestamp", cloud_metainfo_tokens[0])
                                                        .addArgument("--cloud-uid", cloud_metainfo_tokens[1])
                                                        .addArgument("--cloud-sla", cloud_metainfo_tokens[2]);
                                                if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
                                                        cmd.addArgument("--cloud-cert-file",cloud_certificate);
                                                }
                                        } else {
					cmd = Command.of("rsync").addArgument("-av").addArgument("--rsync-path=sudo rsync").addArgument("--whole-file").addArgument("--ignore-errors").addArgument("-e").addArgument("ssh -o StrictHostKeyChecking=yes -o UserKnownHostsFile=/data/log/known_hosts").addArgument(filename).addArgument(remoteHost + ":" + path);

					}
					cmdResult = CommandUtils.runShellCommand(cmd.asArray(), -1);
					if (!CommandUtils.isRunShellCommandSuccessful(cmdResult)) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Copy_File_Failed",
								new Object[] { filename, cmdResult.getError() });
					}
				}

				// copy the segment file
				String segmentTmp = this.getSegmentFile(lucFileIdxNames);

				if (cloud_endpoint != null) {
					cmd = Command.of("/opt/ECX/tools/scripts/cloudvenv/bin/python3")
						.addArgument("-u","/opt/ECX/tools/scripts/managedb-cloud.pyc")
						.addArgument("--mode", "backup")
						.addArgument("--select=file")
						.addArgument("--cloud-file", segmentTmp)
						.addArgument("--log", luceneLog)
						.addArgument("--cloud-endpoint", cloud_endpoint)
						.addSanitizedArgument("--cloud-api-key", cloud_apikey)
						.addSanitizedArgument("--cloud-api-secret", cloud_apisecret)
	                   	.addArgument("--cloud-bucket", cloud_bucket)
						.addArgument("--cloud-provider", cloud_provider)
						.addArgument("--cloud-timestamp", cloud_metainfo_tokens[0])
						.addArgument("--cloud-uid", cloud_metainfo_tokens[1])
						.addArgument("--cloud-sla", cloud_metainfo_tokens[2]);
                                if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
	                                cmd.addArgument("--cloud-cert-file",cloud_certificate);
                                }
				} else {
				cmd = Command.of("rsync").addArgument("-av").addArgument("--rsync-path=sudo rsync").addArgument("--whole-file").addArgument("--ignore-errors").addArgument("-e").addArgument("ssh -o StrictHostKeyChecking=yes -o UserKnownHostsFile=/data/log/known_hosts").addArgument(segmentTmp).addArgument(remoteHost + ":" + path);
				}
				cmdResult = CommandUtils.runShellCommand(cmd.asArray());
				if (!CommandUtils.isRunShellCommandSuccessful(cmdResult)) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Copy_File_Failed",
							new Object[] { segmentTmp, cmdResult.getError() });
					// A failed segments copy for any extra index stops the run, leaving the
					// remaining indexes uncopied.
					return false;
				}

			}

			// The success flag is set only here, after every index has been handled.
			this.result.setSuccess(true);
			return true;
		} catch (Exception e) {
			logger.info("", e);
			result.setErrorString(e.getMessage());
			return false;
		} finally {
			// Runs on every exit from the try, including the early false returns, so timing is
			// reported and the snapshot is released each time.
			duration.taskDone();
			CommandUtils.printTaskDoneMessage("Search", duration, result);
			// release the lock of index files
			luceneTemplate.releaseSnapshot();
		}
	}

	/**
	 * Uses the stored context and drops the boolean, so callers learn the outcome only through
	 * result().
	 */
	@Override
	public void protect() {
		protect(taskContext);
	}

	@Override
	public ProtectionResult result() {
		return result;
	}

	@Override
	public void cleanUp() {
		// do nothing
	}

	/**
	 * Must be called before protect(); this setter is the only place in the class that assigns the
	 * field.
	 */
	@Override
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}
	
	
}
