/*
 * Builds localized status text for one recovery step and sends it to the job log and, when an
 * updater is present, to a RecoveryStatusUpdater through setStatus followed by sendStatusUpdate. A
 * step is opened by a Begin or progress call, which sets a pending-end flag, and closed by an End
 * or Fail call, which clears it. finallyStepStatusMessage posts a failure only while that flag is
 * still set. PostErrorMessage is the shared error path: it resolves a message code, can append
 * exception details chosen by exception type, logs at warning or error level, and can post the
 * text with a see-log suffix.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.messages;

import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppException;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.exception.VMwareException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecoveryStepStatusMsgMgr {
	private static final Logger logger = LoggerFactory.getLogger(RecoveryStepStatusMsgMgr.class);

	/**
	 * Sentinel values read by SetStepPercentageMessage(String,int): 100 or more reports completed,
	 * -100 or less reports failed, exactly -1 reports in progress, and any other value is shown as
	 * plain percentage text.
	 */
	public static final int PERCENT_COMPLETE = 100;
	public static final int PERCENT_INPROGRESS = -1;
	public static final int PERCENT_FAILED = -100;

	/**
	 * Selects the minutes or seconds message in SetStepSleepForMessage; the value is not used to
	 * convert the time.
	 */
	public enum RecoveryStepSleepInterval {
		STEP_SLEEP_SECONDS,
		STEP_SLEEP_MINUTES,
	}

	/**
	 * Chooses warn versus error logging in PostErrorMessage; only MSG_ERROR clears the pending-end
	 * flag when the message is posted to status.
	 */
	public enum RecoveryMessageLevel {
		MSG_ERROR,
		MSG_WARNING
	}

	/**
	 * May be null; every posting method checks it first, so with no updater the manager only
	 * writes to the job log, and some methods then do nothing at all.
	 */
	private RecoveryStatusUpdater statusUpdater;
	private EnumMessageSource messageSource;
	private LogMessages StepID;
	private String StepName;
	/**
	 * Set by the Begin methods and LogStepProgressMessage; cleared by the End and Fail methods and
	 * by an error posted to status. It decides whether the finally methods post a failure.
	 */
	private boolean isNeedsEndMsg;
	/**
	 * Resolved once and appended after every error or warning that PostErrorMessage posts to
	 * status.
	 */
	private String SeeLogForDetails;


	/**
	 * Both the step name and the see-log text are resolved in the log locale here and stored, so
	 * the locale in effect at construction is the one they keep.
	 */
	public RecoveryStepStatusMsgMgr(LogMessages StepMsgID
									,RecoveryStatusUpdater recoverystatusUpdater
									,EnumMessageSource MessageSource
									) {
		StepID = StepMsgID;
		statusUpdater = recoverystatusUpdater;
		messageSource = MessageSource;
		isNeedsEndMsg = false;


		SeeLogForDetails = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SEE_LOG_DETAILS);

		StepName = messageSource.getMessage(XSBEnv.getLogLocale(), StepMsgID);
	}
	
	/**
	 * Same as the other constructor, except args fill placeholders in the step name's message.
	 */
	public RecoveryStepStatusMsgMgr(LogMessages StepMsgID
									,RecoveryStatusUpdater recoverystatusUpdater
									,EnumMessageSource MessageSource
									,Object... args
									) {
		StepID = StepMsgID;
		statusUpdater = recoverystatusUpdater;
		messageSource = MessageSource;
		isNeedsEndMsg = false;


		SeeLogForDetails = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SEE_LOG_DETAILS);

		StepName = messageSource.getMessage(XSBEnv.getLogLocale(), StepMsgID, args);
	}
	
	
	public EnumMessageSource getMessageSource () {
		return messageSource;
	}
	
	public RecoveryStatusUpdater getRecoveryStatusUpdater () {
		return statusUpdater;
	}
	
	
	public String getStepName () {
		return StepName;
	}
	
	
	
	public void PostErrorMessage(RecoveryMessageLevel msgLevel
								,boolean bStatus
								,boolean bLog
								,boolean bLogException
								,Exception errorException
								,LogMessages msgcode
								,Object... args
								) {
		// Kept as the fallback text if any lookup below throws.
		String status = "Unknown Status.";
		try {
			status = messageSource.getMessage(XSBEnv.getLogLocale(), msgcode, args);

			// Only the bubbled-up variants pass true here, so the other callers never add
			// exception details even when they pass an exception.
			if (bLogException) {
				if (errorException != null) {
					// The base text is saved because status is overwritten by the formatted
					// version that embeds it.
					String tmpStatus = status;
					
					// The first matching branch wins, so reordering these checks would change
					// which format applies to an exception that matches more than one of them.
					if (errorException instanceof NetAppCreateSessionException) {
						NetAppCreateSessionException errorNetAppCreateSession = (NetAppCreateSessionException) errorException;
						
						status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_NETAPP_CREATESESSION_EXCEPTION_MGS
														,tmpStatus
														,errorNetAppCreateSession.getNetAppMessage()
														);
						
					} else if (errorException instanceof VMwareCreateSessionException) {
						VMwareCreateSessionException errorVMwarereateSession = (VMwareCreateSessionException) errorException;
						
						status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_VMWARE_CREATESESSION_EXCEPTION_MGS
														,tmpStatus
														,errorVMwarereateSession.getVMwareMessage()
														);
						
					} else if (errorException instanceof NetAppException) {
						NetAppException errorNetApp = (NetAppException) errorException;
						
						status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_NETAPP_EXCEPTION_MGS
														,tmpStatus
														,errorNetApp.getNetAppName()
														,errorNetApp.getNetAppMessage()
														);
						
					} else if (errorException instanceof VMwareException) {
						VMwareException errorVMware = (VMwareException) errorException;
						
						status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_VMWARE_EXCEPTION_MGS
														,tmpStatus
														,errorVMware.getVCenterName()
														,errorVMware.getVMwareMessage()
														);
						
					} else {
						// Fallback for any other exception type: embeds the class name and
						// getMessage(), which may be null.
						status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_GENERAL_EXCEPTION_MGS
														,tmpStatus
														,errorException.getClass().getName()
														,errorException.getMessage()
														);
					}
				}
			}
		} catch (Exception e) {
			// Any failure during resolution or formatting throws away partial text. The log
			// reports the code as not found whatever the actual cause was, at the level given by
			// msgLevel.
			status = "Unknown Status.";
			switch(msgLevel) {
				case MSG_WARNING:
					LogUtil.jobLogWarn(logger, StepName + " - Status string for code (" + msgcode.toString() + ") not found.");
					break;
				default:
					LogUtil.jobLogError(logger, StepName + " - Status string for code (" + msgcode.toString() + ") not found.");
					break;
			}
		}

		// Logging and status posting are independent, so a caller can log without posting, post
		// without logging, or do both.
		if (bLog) {
			switch(msgLevel) {
				case MSG_WARNING:
					LogUtil.jobLogWarn(logger, StepName + ": " + status);
					break;
				default:
					LogUtil.jobLogError(logger, StepName + ": " + status);
					break;
			}
		}

		if ((bStatus) && (statusUpdater != null)) {
			// For example, a resolved status "Mount failed" is posted as "Mount failed" followed
			// by a space and the see-log text. The job log line carries the status without this
			// suffix.
			String FullStatusMsg = status + " " + SeeLogForDetails;
			
			statusUpdater.setStatus(StepName, FullStatusMsg);
			statusUpdater.sendStatusUpdate();

			// An error posted to status counts as the step's end, so a later
			// finallyStepStatusMessage will not replace it with a generic failure. Warnings leave
			// the flag unchanged.
			if (msgLevel == RecoveryMessageLevel.MSG_ERROR) {
				isNeedsEndMsg = false;
			}
		}
	}
	
	/**
	 * Writes the job results field rather than the step status, and does not log.
	 */
	public void PostJobResultMessage(LogMessages msgcode) {
		String results = messageSource.getMessage(XSBEnv.getLogLocale(), msgcode);

		if (statusUpdater != null) {
			statusUpdater.setResults(results);
			statusUpdater.sendStatusUpdate();
		}
	}




	
	public void PostErrorMessage(boolean bStatus
								,boolean bLog
								,Exception errorException
								,LogMessages msgcode
								,Object... args
								) {
		// Passes false for exception logging, so errorException is ignored and only the resolved
		// code text is used.
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, false, errorException, msgcode, args);
	}

	
	public void PostErrorMessage(boolean bStatus
								,boolean bLog
								,Exception errorException
								,String error
								) {
		// Sends a raw string through the INFO_STRING code, with the string as its only argument.
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, false, errorException, LogMessages.INFO_STRING, error);
	}
	
	public void PostWarningMessage(boolean bStatus
								,boolean bLog
								,Exception errorException
								,LogMessages msgcode
								,Object... args
								) {
		// Warning counterpart of the error variant; exception details are not appended.
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, false, errorException, msgcode, args);
	}
	
	
	public void PostBubbledUpExceptionErrorMessage(boolean bStatus
								,boolean bLog
								,Exception errorException
								,LogMessages msgcode
								,Object... args
								) {
		// Appends the exception's details to the resolved text through the type-specific formats.
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, true, errorException, msgcode, args);
	}


	public void PostBubbledUpExceptionWarningMessage(boolean bStatus
								,boolean bLog
								,Exception errorException
								,LogMessages msgcode
								,Object... args
								) {
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, true, errorException, msgcode, args);
	}
	

	
	public void BeginStepStatusMessage() {
		// The flag is set before posting, so the step is marked open even if the lookup below
		// throws.
		isNeedsEndMsg = true;
		
    	String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
    	LogUtil.jobLog(logger, StepName + ": " + status);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}		
	}
	
	public void BeginStepStatusMessageWithCount(int count) {
		// Same as BeginStepStatusMessage, using the in-progress message that takes a count.
		isNeedsEndMsg = true;
		
    	String status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
    												LogMessages.INFO_STEP_IN_PROGRESS_WITH_COUNT
    											   ,count
    											);
    	LogUtil.jobLog(logger, StepName + ": " + status);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}		
	}
	
	public void LogStepProgressMessage(String Status) {
		// Progress also marks the step open, so a step that only logs progress is still reported
		// as failed in finally unless it is ended.
		isNeedsEndMsg = true;
		
    	LogUtil.jobLog(logger, StepName + ": " + Status);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, Status);
    		statusUpdater.sendStatusUpdate();
    	}		
	}
	
	//
	// Post step percentage.  SubStep can be NULL.
	//
    public void SetStepPercentageMessage(String SubStep, int percentage) {
    	// Resolved up front as the default text. For example, 42 stays "percentage" text, 100
    	// becomes completed, -1 becomes in progress, and -50 is shown as a percentage because it
    	// is neither -1 nor at most -100.
    	String status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
    												LogMessages.INFO_STEP_PROGRESS_PERCENTAGE
    											   ,percentage
    											);
    	
    	// With no updater this method does nothing, not even logging.
    	if (statusUpdater != null) {
    		if (SubStep != null) {
    			String SubStepNoDots = SubStep;
    			// The status key uses the sub-step with dots replaced by underscores; for example
    			// "disk.vmdk" is posted under "disk_vmdk".
    			SubStepNoDots = SubStepNoDots.replace(".", "_");
            	if (percentage >= PERCENT_COMPLETE) {
            		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
            		statusUpdater.setStatus(SubStepNoDots, status);
            	} else if (percentage <= PERCENT_FAILED) {
            		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
            		statusUpdater.setStatus(SubStepNoDots, status);
            	} else if (percentage == PERCENT_INPROGRESS) {
            		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
            		statusUpdater.setStatus(SubStepNoDots, status);
            	} else {
            		statusUpdater.setStatus(SubStepNoDots, status);
            	}
    	
            	// One update is sent after whichever branch set the status.
            	statusUpdater.sendStatusUpdate();    			
    		} else {
            	// Without a sub-step, the same sentinel rules apply but the status is posted under
            	// the step's own name.
            	if (percentage >= PERCENT_COMPLETE) {
            		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
            		statusUpdater.setStatus(StepName, status);
            	} else if (percentage <= PERCENT_FAILED) {
            		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
            		statusUpdater.setStatus(StepName, status);
            	} else if (percentage == PERCENT_INPROGRESS) {
            		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
            		statusUpdater.setStatus(StepName, status);
            	} else {
            		statusUpdater.setStatus(StepName, status);
            	}
    	
            	statusUpdater.sendStatusUpdate();    			
    		}
    	}
    }
	
    
    
    /**
     * Has no sentinel handling, so 100 or -1 is shown as a plain percentage value.
     */
    public void SetStepPercentageMessage(int percentage) {
    	String status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
    												LogMessages.INFO_STEP_PROGRESS_PERCENTAGE
    											   ,percentage
    											);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}
    }
	
	
    
    /**
     * The time is passed to the message unchanged; the interval only chooses the minutes or
     * seconds wording, with seconds as the default.
     */
    public void SetStepSleepForMessage(long time, RecoveryStepSleepInterval recoveryStepSleepInterval) {
    	String status;
    	
    	switch(recoveryStepSleepInterval) {
	    	case STEP_SLEEP_MINUTES:
	        	status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
						LogMessages.INFO_STEP_SLEEPFOR_MINUTES
 					   ,time
 					);
	    		break;
	    		
	    	case STEP_SLEEP_SECONDS:
	    	default:
	        	status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
						LogMessages.INFO_STEP_SLEEPFOR_SECONDS
					   ,time
					);
	    		break;

    	}
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}
    }
	
    
    
    /**
     * Posts the storage-rescan progress message with the retry number as its argument; nothing is
     * logged.
     */
    public void SetStepRescanStorargeMessage(int retry) {
    	String status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
    												LogMessages.INFO_STEP_PROGRESS_RESCANSTORAGE
    											   ,retry
    											);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}
    }
	
    
    public void EndStepStatusMessage() {
 	   	String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
    	LogUtil.jobLog(logger, StepName + ": " + status);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}
    	
    	// Cleared after posting, so if the lookup or update throws, the flag stays set and a
    	// finally call still reports failure.
    	isNeedsEndMsg = false;
    }
    
    public void EndStepStatusMessageWithCount(int count) {
  	   	String status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
  	   												LogMessages.INFO_STEP_COMPLETED_WITH_COUNT
  	   											   ,count
  	   											);
    	// Same as EndStepStatusMessage, but the completion message includes the count.
    	LogUtil.jobLog(logger, StepName + ": " + status);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}
    	
    	isNeedsEndMsg = false;
    }
    
    public void FailStepStatusMessage() {
	   	String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
    	// Failures are logged at error level, whereas Begin and End messages use plain job
    	// logging.
    	LogUtil.jobLogError(logger, StepName + ": " + status);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}
    	
    	isNeedsEndMsg = false;
    }

    public void FailStepStatusMessageWithCount(int count) {
 	   	String status = messageSource.getMessage(	XSBEnv.getLogLocale(), 
 	   												LogMessages.ERROR_STEP_FAILED_WITH_COUNT
 													,count
 											   );
    	LogUtil.jobLogError(logger, StepName + ": " + status);
    	
    	if (statusUpdater != null) {
    		statusUpdater.setStatus(StepName, status);
    		statusUpdater.sendStatusUpdate();
    	}
    	
    	// Same sequence as FailStepStatusMessage, using the failure message that includes the
    	// count.
    	isNeedsEndMsg = false;
    }
    
    
    public boolean IsNeedsEndMessage() {
    	return isNeedsEndMsg;
    }

    
    /**
     * Meant for a finally block after a step. It posts a failure only when no End, Fail or posted
     * error has closed the step, and it swallows exceptions from that path.
     */
    public void finallyStepStatusMessage() {
    	try {
    		if (IsNeedsEndMessage()) {
    			FailStepStatusMessage();
    		}
    	} catch (Exception ignore) {
    		// Best Effort.  A finally statement should not rethrow.
    	}
    }
    
    
    /**
     * Count variant of finallyStepStatusMessage, with the same flag check and the same swallowing
     * of exceptions.
     */
    public void finallyStepStatusMessageWithCount(int count) {
    	try {
    		if (IsNeedsEndMessage()) {
    			FailStepStatusMessageWithCount(count);
    		}
    	} catch (Exception ignore) {
    		// Best Effort.  A finally statement should not rethrow.
    	}
    }
    
}
