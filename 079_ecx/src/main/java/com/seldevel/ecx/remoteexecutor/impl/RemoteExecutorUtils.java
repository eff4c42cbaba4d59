package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.remoteexecutor.impl.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * It parses the json file that gets generated on worker node.
 */
public class RemoteExecutorUtils {

	/**
	 * Parses pipe-separated status lines written by a remote run and forwards them to the job log,
	 * prefixed with the remote host.
	 */
	private final static Logger logger = LoggerFactory.getLogger(RemoteExecutorUtils.class);
	
	public static final String	REMOTE_EXECUTOR_MESSAGE_INFO		= "INFO";
	public static final String	REMOTE_EXECUTOR_MESSAGE_JOBLOG		= "JOBLOG";
	public static final String	REMOTE_EXECUTOR_MESSAGE_JOBLOG_INFO		= "JOBLOG_INFO";
	public static final String	REMOTE_EXECUTOR_MESSAGE_JOBLOG_SUMMARY		= "JOBLOG_SUMMARY";
	public static final String	REMOTE_EXECUTOR_MESSAGE_WARN		= "WARN";
	public static final String	REMOTE_EXECUTOR_MESSAGE_ERROR		= "ERROR";
	
	final List<String> messageTypes;

	private String localRootFolder;
	private String remoteHost;
	
	public RemoteExecutorUtils(String remoteWorkingDirectory,
			String localRootFolder, String remoteHost) {
		super();
		this.localRootFolder = localRootFolder;
		this.remoteHost = remoteHost;
		messageTypes = Arrays.asList("INFO", "JOBLOG", "WARN", "ERROR");

	}
	
	/**
	 * Parse messages from specified file in pipe format
	 * @param fileName
	 * @throws IOException 
	 */
	public List<StatusMessage> parseResults(String fileName, long filePos) throws IOException {
		final String	jsonOpFile			= localRootFolder + File.separator + fileName;
		// Make a random access file and seek it to desired position
		RandomAccessFile	raFile			= new java.io.RandomAccessFile(jsonOpFile, "r");
		// filePos is a byte offset into the file.
		raFile.seek(filePos);

		List<StatusMessage>	output						= new ArrayList<>();
		String				line			= null;		
		while ((line = raFile.readLine()) != null) {
			// readLine maps each byte to one char; re-decode those bytes as UTF-8
			String			utf8		= new String(line.getBytes("ISO-8859-1"), "UTF-8");		
			// The -1 limit keeps trailing empty fields, so "WARN|" yields two tokens and an empty
			// message.
			String[]		tokens		= utf8.split("\\|", -1);
			if(tokens == null || tokens.length == 0) {
				// ignore an invalid line
				continue;
			}
			switch(tokens.length) {
			case 1:
				// print what is on output stream with INFO level
				String	type		= REMOTE_EXECUTOR_MESSAGE_INFO;
				String	message		= tokens[0];
				StatusMessage		sm		= new StatusMessage(StatusMessage.MessageType.TEXT, type, message);
				output.add(sm);
			break;

			case 2:
				type		= tokens[0];
				message = tokens[1];
			
				sm	= new StatusMessage(StatusMessage.MessageType.TEXT, type, message);
				output.add(sm);
			break;

			// Three or more fields are an i18n key plus parameters. "ERROR|key|a|b" becomes level
			// ERROR with pattern "key|a|b".
			default:
				type		= tokens[0];

				// type is dealt with already and message starts from second element on...
				StringBuilder	pattern		= new StringBuilder();
				for(int index = 1; index < tokens.length; index++) {
					if(pattern.length() != 0) {
						pattern.append("|");
					}
					pattern.append(tokens[index]);
				}

				sm	= new StatusMessage(StatusMessage.MessageType.I18N, type, pattern.toString());
				output.add(sm);
			}
		}

		raFile.close();
		return output;
	}

	/**
	 * A parsed message: its level, kind and text or i18n pattern.
	 */
	public static class StatusMessage {
		public static enum MessageType {
			TEXT,	//< represented by message
			I18N	//< represented by messageOrPattern
		};

		public StatusMessage(MessageType messageType, String level, String messageOrPattern) {
			this.messageType = messageType;
			this.level = level;
			this.messageOrPattern = messageOrPattern;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public MessageType getMessageType() {
			return messageType;
		}

		public void setMessageType(MessageType messageType) {
			this.messageType = messageType;
		}

		public String getMessageOrPattern() {
			return messageOrPattern;
		}

		public void setMessageOrPattern(String messagePattern) {
			this.messageOrPattern = messagePattern;
		}

		MessageType			messageType;
		String				level;
		String				messageOrPattern;
	}
	

	/*
	 * Parse and process messages in the order they are stored. Besides remote host-names should be prepended to each transfer monitoring message so
	 * it is clear on which node data transfer took place and of what direction.
	 */
	public void processMessages(
			List<StatusMessage> statusMessages) {
		for (StatusMessage statusMessage : statusMessages) {
			String level = statusMessage.getLevel(); 

			StatusMessage.MessageType messageType = statusMessage.getMessageType();
			switch(messageType) {
			case TEXT:
				// appends [host] to the messages
				String	messageToPrint		= (remoteHost != null) 
						                    ?("[" + remoteHost + "] " + statusMessage.getMessageOrPattern())
						                    :(statusMessage.getMessageOrPattern());
		
				// Levels other than the six listed are dropped without logging. All three JOBLOG
				// levels go to the job-log detail.
				if (level.equalsIgnoreCase("INFO")) {
					logger.info(messageToPrint);
				} else if (level.equalsIgnoreCase("JOBLOG")) {
					LogUtil.jobLogDetail(logger, messageToPrint);
				} else if (level.equalsIgnoreCase("JOBLOG_INFO")) {
					LogUtil.jobLogDetail(logger, messageToPrint);
				} else if (level.equalsIgnoreCase("JOBLOG_SUMMARY")) {
					LogUtil.jobLogDetail(logger, messageToPrint);
				} else if (level.equalsIgnoreCase("WARN")) {
					LogUtil.jobLogWarn(logger, messageToPrint);
				} else if (level.equalsIgnoreCase("ERROR")) {
					logger.error(messageToPrint);
				}

				break;

			case I18N:
				// first one determines layout of the message (i18n key)
				// all the rest after pipe are parameters to be substituted
				String	messagePattern		= statusMessage.getMessageOrPattern();        

				// This is the case of the I18n message from the message file
				// We log it out as what it is without changes
				String	source				= "[" + remoteHost + "]";
				// For i18n messages, INFO is logged at DEBUG type, unlike the TEXT branch.
				if (level.equalsIgnoreCase("INFO")) {
					LogUtil.jobLogAppMessage(logger, LogUtil.LogType.DEBUG, source, messagePattern);
				} else if (level.equalsIgnoreCase("JOBLOG")) {
					LogUtil.jobLogAppMessage(logger, LogUtil.LogType.DETAIL, source, messagePattern);
				} else if (level.equalsIgnoreCase("JOBLOG_INFO")) {
					LogUtil.jobLogAppMessage(logger, LogUtil.LogType.INFO, source, messagePattern);
				} else if (level.equalsIgnoreCase("JOBLOG_SUMMARY")) {
					LogUtil.jobLogAppMessage(logger, LogUtil.LogType.SUMMARY, source, messagePattern);
				} else if (level.equalsIgnoreCase("WARN")) {
					LogUtil.jobLogAppMessage(logger, LogUtil.LogType.WARN, source, messagePattern);
				} else if (level.equalsIgnoreCase("ERROR")) {
					LogUtil.jobLogAppMessage(logger, LogUtil.LogType.ERROR, source, messagePattern);
				}

				break;
			} // switch(messageType)
		} // for messages in input list
	} // processMessages

	/**
	* gzip -9 filePath
	@param filePath full path to the file to be zipped
	@return gzip return code
	*/
	public static int gzip(Path filePath)
	{
		/*
		gzip can exit with one of 3 codes:
		0 - ok
		1 - error
		2 - warning
		*/
		
		String path= filePath.toString();
		// Merging stderr into stdout lets logOutput read every message from one stream.
		ProcessBuilder pb=new ProcessBuilder("/usr/bin/gzip","-9",path).redirectErrorStream(true);
		int rc=-1;
		
		String eMsg = "Failed to gzip " + path;
		Process proc=null;
		try {
			proc = pb.start();
			// rc stays -1 if the process cannot be started or the wait is interrupted, and -1 is
			// returned unchanged.
			rc = proc.waitFor();
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger,LogUtil.LogType.WARN,null ,LogMessages.FAILED_TO_GZIP_PATH.toString(), path);
			logger.warn(e.getMessage(),e);
		}
		if (rc == 1){
			LogUtil.jobLogWarn(logger,LogUtil.LogType.WARN,null ,LogMessages.FAILED_TO_GZIP_PATH.toString(), path);
			logOutput(proc);
		}
		if (rc == 2){
			LogUtil.jobLog(logger,LogUtil.LogType.WARN,null ,LogMessages.GZIP_COMPLETED_WARNING_EXIT.toString());
			logOutput(proc);
		}
		return rc;
	}	

	/**
	* unCompress using zip on .zip file or <br>
	* using gzip on another file 	
	@param srcPath path to agent log zip or GZ file 
	@param dstPath path of the decompressed log file
	@return true if all of copying and unzipping was succesful <BR>
	false otherwise
	*/
	@SuppressWarnings("unused")
	public static boolean unCompress ( Path srcPath, Path dstPath) throws IOException
	{
		if(srcPath.toFile().isFile()) {
			// The copy must precede gzip, since gzip replaces srcPath with srcPath.gz. The gzip
			// result does not affect the return value.
			Files.copy(srcPath,dstPath, StandardCopyOption.REPLACE_EXISTING);
			gzip(srcPath); //to save disk space
		}// .log file
		else if(srcPath.resolveSibling(srcPath.getFileName()+".zip").toFile().isFile()) 
			return unzip(srcPath,dstPath); // .zip file
		else 
			return ungzip( srcPath, dstPath);
		return true;
	}
	
	
/**
* unzip
@param srcPath in AgentLog.zip format
@param dstPath directely "to file" file to be extracted 
@return true on succes 
*/
	private static boolean unzip (Path srcPath, Path dstPath) 
	{
		
		// -p writes every entry's contents, one after another, into dstPath.
		ProcessBuilder pb=new ProcessBuilder("unzip", "-p", srcPath.toString()).redirectOutput(dstPath.toFile());
		int rc=-1;
		Process proc=null;
		try {
			proc = pb.start();
			rc = proc.waitFor();
		} catch (Exception e) {
			LogUtil.jobLogError(logger,LogUtil.LogType.ERROR,null ,LogMessages.FAILED_TO_UNZIP_SRC_TO_DST.toString(), srcPath, dstPath,"");
			logger.error(e.getMessage(),e);
			return false;
		}
		String rcMsg = " rc=" + rc; 
		// unzip can exit with 0, 1 (warning) and 2 (error)
		if (rc == 1 || rc == 2 ){
			LogUtil.jobLog(logger,LogUtil.LogType.WARN,null ,LogMessages.UNZIP_COMPLETED_WARNING_EXIT.toString(), rcMsg);
			logOutput(proc);
			return true;
		}// if
		else if (rc!=0){
			LogUtil.jobLogError(logger,LogUtil.LogType.ERROR,null ,LogMessages.FAILED_TO_UNZIP_SRC_TO_DST.toString(), srcPath, dstPath,rcMsg);
			logOutput(proc);
			return false;
		}//else
			
		
		// everything is ok 
		return true;
	}
	
	/**
	* gzip -cd all data in srcPath is copied to dstPath <br>
	* gzip output is redirected to dstPath
	@param srcPath agent's compressed log GZ file 
	@param dstPath agent's log file after gzip decompressing
	@return true if no error happened <BR>false, otherwise
	*/
	private static boolean ungzip ( Path srcPath, Path dstPath) 
	{
		
		//gzip unzip
		ProcessBuilder pb=new ProcessBuilder("gzip", "-cd", srcPath.toString()).redirectOutput(dstPath.toFile());
		
		int rc=-1;
		
		String eMsg = "Failed to unGzip " + srcPath + " to " + dstPath + ".";
		Process proc=null;

		try {
			proc = pb.start();
			rc = proc.waitFor();
		} catch (Exception e) {
			LogUtil.jobLogError(logger,LogUtil.LogType.ERROR,null ,LogMessages.FAILED_TO_UNGZIP_SRC_TO_DST.toString(), srcPath, dstPath,"");
			logger.error(e.getMessage(),e);
			return false;
		}
		
		if (rc == 1){
			LogUtil.jobLogError(logger,LogUtil.LogType.ERROR,null ,LogMessages.FAILED_TO_UNGZIP_SRC_TO_DST.toString(), srcPath, dstPath,"");
			logOutput(proc);
			return false;
		}
		else if (rc == 2){
			LogUtil.jobLog(logger,LogUtil.LogType.WARN,null ,LogMessages.UNGZIP_COMPLETED_WARNING_EXIT.toString());
			logOutput(proc);
			return true;
		}//else		
		else if (rc!=0){
			LogUtil.jobLogError(logger,LogUtil.LogType.ERROR,null ,LogMessages.FAILED_TO_UNGZIP_SRC_TO_DST.toString(), srcPath, dstPath,"rc="+rc);
			logOutput(proc);
			return false;
		}// else
		
		return true;

	}
	
	/**
	* Logs the error output of the process, or its standard output if there is none.
	@param proc
	*/
	private static void logOutput(final Process proc) {
		if(proc == null) {
			return;
		}

		try {
			// This is called after waitFor, so available() reflects what the finished process left
			// buffered. Stdout is used when stderr has nothing pending.
			InputStream	is = (proc.getErrorStream().available() == 0) ? proc.getInputStream() : proc.getErrorStream();

			try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
				String	line;

				while ((line = br.readLine()) != null) {
					LogUtil.jobLog(logger, line);
				}
			}
		}
		catch(final Exception e) {
			LogUtil.jobLog(logger,LogUtil.LogType.WARN,null ,LogMessages.UNABLE_LOG_COMMAND.toString(), e);
		}
	}
	
	/**
	 * submitFreeGuestdeployerLogSpaceTask
	 * @param task
	 * Note this function does in separate thread without dependency on other threads
	 */
	public static ExecutorService submitFreeGuestdeployerLogSpaceTask(Future<?> task){
		ExecutorService executorService = null;
		try {
			executorService = Executors.newSingleThreadExecutor();
			task = executorService.submit(() -> condenseBySpace("/data/log/guestdeployer"));
			// shutdown lets the submitted task finish while refusing new tasks. The caller waits
			// with waitForFreeGuestdeployerLogSpaceTask.
			executorService.shutdown();
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
		}
		return executorService;
	}
	
	/**
	 * waitForFreeGuestdeployerLogSpaceTask
	 * @param executorService
	 */
	public static void waitForFreeGuestdeployerLogSpaceTask(ExecutorService executorService) {
		try {
			// Waits at most 120 seconds, then interrupts the condense task.
			if (!executorService.awaitTermination(1 * 120, TimeUnit.SECONDS)) {
				executorService.shutdownNow();
			}
		} catch (Exception e) {
			executorService.shutdownNow();
			logger.info("Failed to condense guestdeployer log, error: {}", e.getMessage());
		}
	}
	
	/**
	 * To condense logs by freespace is honored in preference if freespace<20% or <user option>
	 * @param	logPath, guestdeployer log root folder
	 * @return	true, false while error encountered
	 */
	public static Boolean condenseBySpace(final String logPath) {
		logger.debug("Start condense /data/log/guestdeployer by space");
		boolean	isCondensOk = true;
		Integer	freespacePercent = null;
		
		try {
			freespacePercent = getLogVolumeFreeSpacePercent();
			// A value of 0, an unset preference, or a failed lookup all disable condensing and
			// report success.
			if(freespacePercent == null || freespacePercent < 1) {
				return isCondensOk;
			}
			
			FileStore fs = Files.getFileStore(Paths.get(logPath));
			// Integer division comes first: 1,000,000,099 bytes total at 20% gives 10,000,000 * 20
			// = 200,000,000 bytes expected free. Any remainder under 100 bytes is dropped.
			long freespaceExpected = (fs.getTotalSpace() / 100) * freespacePercent;
			logger.info("Desired freespace of {}, actual free space {}, total space {}",
					freespaceExpected, fs.getUnallocatedSpace(), fs.getTotalSpace());
			
			if(fs.getUnallocatedSpace() > freespaceExpected) {
				return isCondensOk;
			}
			
			List<String> candidateFolders = getCandidateFolders(logPath);
			if(candidateFolders == null || candidateFolders.size() < 2) { // always keep the last folder
				return isCondensOk;
			}
			// Example: with 200,000,000 expected and 150,000,000 unallocated, 50,000,000 bytes
			// must be freed. This is always positive here because of the earlier return.
			long spaceToFree = freespaceExpected - fs.getUnallocatedSpace();
			logger.info("/data/log/guestdeployer space to be freed " + spaceToFree);
			// This size is only logged.
			long logFolderSize = FileUtils.sizeOfDirectory(new File(logPath));
			logger.debug("Current folder size {}", logFolderSize);
			
			sortLogFoldersByDate(candidateFolders);
			// exclude the last dir obviously something written into recently
			candidateFolders.remove(candidateFolders.size() - 1);
			
			condenseLogDirsBySpaceOption(logPath, candidateFolders, spaceToFree);
			
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			isCondensOk = false;
		}
		logger.debug("End condense /data/log/guestdeployer by space");
		return isCondensOk;
	}
	
	/**
	 * Falls back to 20 as freespace percentage if the preference value is not in [0-100].
	 * @return the freespace percentage, or null if not set
	 */
	protected static Integer getLogVolumeFreeSpacePercent() {
		final String PREF_GUESTDEPLOYERLOG_FREESPACE_PERCENTAGE = "pref.general.guestdeployerlog.freespace.percent";
		Integer	prefLogRootVolumeFreespacePercent = null;
		int DEFAULT_FREESPACE_PERCENT = 20;
		
		try {
			prefLogRootVolumeFreespacePercent
					= (Integer) PreferenceUtil.getValue(PREF_GUESTDEPLOYERLOG_FREESPACE_PERCENTAGE);
			// Values outside 0..100 fall back to 20. A value that is not an Integer fails the cast
			// and yields null through the catch.
			if(prefLogRootVolumeFreespacePercent != null
					&& (prefLogRootVolumeFreespacePercent < 0
					|| prefLogRootVolumeFreespacePercent > 100)) {
				prefLogRootVolumeFreespacePercent = DEFAULT_FREESPACE_PERCENT;
			}
		} catch (Exception e) {
			logger.info("error encountered in honoring agent log volume freespace in percentage, error: {}", e.getMessage());
		}
		
		return prefLogRootVolumeFreespacePercent;
	}
	
	/**
	 * get unix time of the folder. i.e. /data/log/guestdeployer/2016-03-01 as 2016-03-01
	 * @param dateFolder
	 * @return time in milliseconds, 0 if the name is not a date
	 */
	private static long getUnixTime(String dateFolder) {
		long unixTime = 0;
		try {
			Path filePath = Paths.get(dateFolder).getFileName();
			String			fileName = filePath.toString();
			// The default lenient parsing rolls over out-of-range fields, so a name like
			// 2016-13-40 still gets a time rather than 0. The default time zone is used.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = dateFormat.parse(fileName);
				unixTime = date.getTime();
				
				logger.info(String.format("unixTime: %d, datetime %s", unixTime, fileName));
			} catch (ParseException e) {
				logger.error("convert date string to unix time error: " + e.getMessage());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return unixTime;
	}
	
	// sorts the date folders oldest first
	private static void sortLogFoldersByDate(List<String> candidateFolders) {
		// Sorting is skipped for fewer than two folders.
		if(candidateFolders == null || candidateFolders.size() < 2) {
			return;
		}
		Comparator<String> cmp = new Comparator<String>() {
			   @Override
			   public int compare(String path1, String path2) {
				   // Each comparison parses the names again, and each parse logs one line.
				   if(getUnixTime(path1) < getUnixTime(path2)) {
					   return -1;
				   }
				   else if(getUnixTime(path1) == getUnixTime(path2)) {
					   return 0;
				   }
				   else {
					   return 1;
				   }
			   }
			};
			
		Collections.sort(candidateFolders, cmp);
	}
	
	/**
	 * Get guestdeployer agent log folder with pattern /data/log/guestdeployer/2016-02-11
	 * @param logPath
	 * @return
	 */
	private static List<String> getCandidateFolders(String logPath) {
		List<String> condenseDirs = new ArrayList<>();
		// list() returns null when logPath is not a readable directory. The loop then throws, and
		// condenseBySpace reports false.
		String[]	childItems = new File(logPath).list();
		String		regexDate = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
								
		Pattern		p = Pattern.compile(regexDate); 
		for(final String currentDir : childItems) {
			Matcher		m = p.matcher(currentDir);
			// matches() requires the whole name to be a yyyy-MM-dd shaped name, so other files and
			// folders are never deleted.
			if(m.matches()) {
				condenseDirs.add(logPath + "/" + currentDir);
			}
		}
		return condenseDirs;
	}
	
	private static List<String> condenseLogDirsBySpaceOption(
			final String parentDir, final List<String> logDirs,
			final long spaceToFree) {
		long		remainingSpace = spaceToFree;
		List<String>	condenseDirs = new ArrayList<>();

		try {
			for(final String logDir : logDirs) {
				// The check runs before each deletion, so a remainder of exactly 0 still deletes
				// one more folder. With 50 MB to free and folders of 25, 25 and 25 MB, all three
				// go. With 30, 30 and 30 MB, two go.
				if(remainingSpace < 0)
					return condenseDirs;
				
				// Size is measured before deleting and subtracted even if the deletion fails. One
				// failed folder therefore still counts toward the target.
				long currentLogDirSize = FileUtils.sizeOfDirectory(new File(logDir));
				try {
					logger.info("To delete folder: {}, given the free space option", logDir);
					FileUtils.deleteDirectory(new File(logDir));
				} catch (Exception e) {
					logger.info(e.getMessage(), e);
				}
				remainingSpace = remainingSpace - currentLogDirSize;
			}
		} catch (Exception e) {
			logger.info("Skip condense guestdeployer logs due to error: {}", e.getMessage());
		}
		return condenseDirs;
	}
} // RemoteExecutorUtils class
