/*
 * Turns one recovery step's lifecycle into localized text, written to the job log and pushed to a
 * RecoveryStatusUpdater under the step's display name. Constructors resolve the step name and a
 * "see log" suffix through the EnumMessageSource in the log locale. Callers begin a step, which
 * sets isNeedsEndMsg, then post progress, percentages, sleeps, rescans, warnings or errors, and
 * finally end or fail it with a count, which clears the flag. finallyStepStatusMessageWithCount
 * reads that flag to report a failure for a step that began but never ended. Each push pairs a
 * setter with sendStatusUpdate and is skipped when the updater is null.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.messages;

import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppException;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.exception.VMwareException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecoveryStepStatusMsgMgr
{
	private static final Logger logger = LoggerFactory.getLogger(RecoveryStepStatusMsgMgr.class);
	
    /**
     * Sentinels read by SetStepPercentageMessage(String, int): 100 or more means completed, -100
     * or less means failed, exactly -1 means in progress, and any other value is shown as a
     * formatted percentage.
     */
    public final static int PERCENT_COMPLETE = 100;
    public final static int PERCENT_INPROGRESS = -1;
    public final static int PERCENT_FAILED = -100;

	private RecoveryStatusUpdater statusUpdater;
	private EnumMessageSource messageSource;
	private LogMessages StepID;	
	private String StepName;
	/**
	 * Set by the begin and progress methods and cleared by end, fail, or an error posted with
	 * bStatus while an updater exists; finallyStepStatusMessageWithCount uses it to detect an
	 * unfinished step.
	 */
	private boolean isNeedsEndMsg;
	/**
	 * Localized suffix that PostErrorMessage appends to every status it pushes, after a single
	 * space.
	 */
	private String SeeLogForDetails;
	/**
	 * Chooses the message code for the end and fail methods; PROTECTION uses the same "done with
	 * total count" text for both outcomes.
	 */
	private com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext.Style style;
	
	public enum RecoveryStepSleepInterval
	{
		STEP_SLEEP_SECONDS,
		STEP_SLEEP_MINUTES
	}

	public enum RecoveryMessageLevel {
		MSG_ERROR,
		MSG_WARNING
	}
	



	/**
	 * Resolves the display name from the step's message code with no format arguments;
	 * messageSource is used at once, so it must be non-null.
	 */
	public RecoveryStepStatusMsgMgr(com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext.Style style,
									LogMessages StepMsgID,
									RecoveryStatusUpdater recoverystatusUpdater,
									EnumMessageSource MessageSource)
	{
		StepID = StepMsgID;
		
		statusUpdater = recoverystatusUpdater;
		messageSource = MessageSource;
		
		isNeedsEndMsg = false;
		this.style = style;
		
		SeeLogForDetails = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_SEE_LOG_DETAILS);

		StepName = messageSource.getMessage(XSBEnv.getLogLocale(),StepMsgID);	}

	/**
	 * Same as above, but args are passed as format arguments when resolving the step name.
	 */
	public RecoveryStepStatusMsgMgr(com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext.Style style, 
									LogMessages StepMsgID, 
									RecoveryStatusUpdater recoverystatusUpdater, 
									EnumMessageSource MessageSource,
									Object... args)
	{
		StepID = StepMsgID;
		statusUpdater = recoverystatusUpdater;
		messageSource = MessageSource;
				
		isNeedsEndMsg = false;
		this.style = style;
		
		SeeLogForDetails = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_SEE_LOG_DETAILS);

		StepName = messageSource.getMessage(XSBEnv.getLogLocale(),StepMsgID,args);
	}

	/**
	 * Uses the given text as the step name without localizing it, and leaves StepID null.
	 */
	public RecoveryStepStatusMsgMgr(com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext.Style style, 
									String StepName, 
									RecoveryStatusUpdater recoverystatusUpdater, 
									EnumMessageSource MessageSource)
	{
		StepID = null;
		statusUpdater = recoverystatusUpdater;
		messageSource = MessageSource;
				
		isNeedsEndMsg = false;
		this.style = style;
		
		SeeLogForDetails = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_SEE_LOG_DETAILS);

		this.StepName = StepName;
	}
	
	public EnumMessageSource getMessageSource() {
		return messageSource;
	}
	
	public RecoveryStatusUpdater getRecoveryStatusUpdater() {
		return statusUpdater;
	}

	public String getStepName() {
		return StepName;
	}	

	/**
	 * Builds the message text from msgcode and args, optionally folds in exception details, then
	 * logs it and/or pushes it according to bLog and bStatus. The order of the instanceof tests
	 * decides which format is used when an exception matches more than one type.
	 */
	public void PostErrorMessage( RecoveryMessageLevel msgLevel,
								  boolean bStatus,
								  boolean bLog,
								  boolean bLogException,
							      Exception errorException, 
								  LogMessages msgcode, 
								  Object... args)
	{
		// Kept as the text if the lookup or the exception formatting throws.
		String status = "Unknown Status.";
		try {
			status = messageSource.getMessage(XSBEnv.getLogLocale(),msgcode,args);
			if (bLogException){
				if (errorException != null){
					// The plain message becomes the first format argument of each exception format
					// below.
					String tmpStatus = status;
					if (errorException instanceof NetAppCreateSessionException){
						NetAppCreateSessionException errorNetAppCreateSession = (NetAppCreateSessionException)errorException;
						status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.FORMAT_NETAPP_CREATESESSION_EXCEPTION_MGS, 
								tmpStatus, errorNetAppCreateSession.getNetAppMessage());
					} else if (errorException instanceof VMwareCreateSessionException){
						VMwareCreateSessionException errorVMwarereateSession = (VMwareCreateSessionException)errorException;
						status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.FORMAT_VMWARE_CREATESESSION_EXCEPTION_MGS, 
								tmpStatus, errorVMwarereateSession.getVMwareMessage());
					} else if (errorException instanceof NetAppException){
						NetAppException errorNetApp = (NetAppException)errorException;
						status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.FORMAT_NETAPP_EXCEPTION_MGS, 
								tmpStatus, errorNetApp.getNetAppName(), errorNetApp.getNetAppMessage());
					} else if (errorException instanceof VMwareException){
						VMwareException errorVMware = (VMwareException)errorException;
						status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.FORMAT_VMWARE_EXCEPTION_MGS, 
								tmpStatus, errorVMware.getVCenterName(), errorVMware.getVMwareMessage());
					} else {
						// Fallback for any other exception type: the class name and its
						// getMessage() text are passed after the plain message.
						status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.FORMAT_GENERAL_EXCEPTION_MGS, 
								tmpStatus, errorException.getClass().getName(), errorException.getMessage());
					}
				}
				// Otherwise status is same, don't append
			}
		} catch (Exception e){
			// Any failure in the lookups above discards the partial text and logs at the requested
			// level, so the steps below still run with the default text.
			status = "Unknown Status.";
			switch (msgLevel) {
			case MSG_WARNING:
				LogUtil.jobLogWarn(logger, StepName + " - Status string for code ("+ msgcode.toString() + ") not found.");
				break;
			case MSG_ERROR:
			default:
				LogUtil.jobLogError(logger, StepName + " - Status string for code ("+ msgcode.toString() + ") not found.");
				break;
			}
		}
		
		// The log line has the form "StepName: status", at warn or error level to match msgLevel.
		if (bLog)
		{
			switch (msgLevel) {
			case MSG_WARNING:
				LogUtil.jobLogWarn(logger, StepName + ": " + status);	
				break;
			case MSG_ERROR:
			default:
				LogUtil.jobLogError(logger, StepName + ": " + status);	
				break;
			}
		}
		
		if (bStatus && (statusUpdater != null))
		{
			// Example: status "Mount failed." with suffix S is pushed as "Mount failed. S" under
			// StepName.
			String FullStatusMsg = status + " " + SeeLogForDetails;
			statusUpdater.setStatus(StepName, FullStatusMsg);
			statusUpdater.sendStatusUpdate();
			// an error ends the step, a warning does not
			if (msgLevel == RecoveryMessageLevel.MSG_ERROR) {
				isNeedsEndMsg = false;
			}
		}		
		
	}
	
	/**
	 * Reports a job-level result with setResults instead of a step status; it writes no log line
	 * and leaves isNeedsEndMsg unchanged.
	 */
	public void PostJobResultMessage(LogMessages msgcode)
	{
		String results = messageSource.getMessage(XSBEnv.getLogLocale(),msgcode);	
		if (statusUpdater != null)
		{
			statusUpdater.setResults(results);
			statusUpdater.sendStatusUpdate();
		}
	}
	
	/**
	 * bLogException is false here, so errorException does not change the text; the same holds for
	 * PostWarningMessage.
	 */
	public void PostErrorMessage(boolean bStatus, 
								 boolean bLog,
								 Exception errorException, 
								 LogMessages msgcode, 
								 Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, false, errorException, msgcode, args);
	}
	
	public void PostWarningMessage(boolean bStatus, 
								   boolean bLog,
								   Exception errorException, 
								   LogMessages msgcode, 
								   Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, false, errorException, msgcode, args);
	}
	
	/**
	 * These bubbled-up variants pass true, so a non-null exception's details are folded into the
	 * text.
	 */
	public void PostBubbledUpExceptionErrorMessage(boolean bStatus, 
			 									   boolean bLog,
			 									   Exception errorException, 
			 									   LogMessages msgcode, 
			 									   Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, true, errorException, msgcode, args);
	}
	
	public void PostBubbledUpExceptionWarningMessage(boolean bStatus, 
			   									     boolean bLog,
			   									     Exception errorException, 
			   									     LogMessages msgcode, 
			   									     Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, true, errorException, msgcode, args);
	}
	
	public void BeginStepStatusMessage()
	{
		// The flag is set before the lookup, so even if the lookup throws, the finally helper
		// still reports the step as failed.
		isNeedsEndMsg = true;
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_STEP_IN_PROGRESS);
		LogUtil.jobLog(logger, StepName + ": " + status);	


		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}		
	}

	public void BeginStepStatusMessageWithCount(int count)
	{
		isNeedsEndMsg = true;
		// The count is passed as the format argument of the in-progress message.
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_STEP_IN_PROGRESS_WITH_COUNT,count);
		LogUtil.jobLog(logger, StepName + ": " + status);

		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}		
	}
	
	/**
	 * The given text is logged and pushed as it is, without localization, and it also marks the
	 * step as needing an end message.
	 */
	public void LogStepProgressMessage(String Status)
	{
		isNeedsEndMsg = true;
		LogUtil.jobLog(logger, StepName + ": " + Status);
		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, Status);
			statusUpdater.sendStatusUpdate();
		}		
	}

	/**
	 * Reports under SubStep, or under StepName when SubStep is null, and maps the sentinels to
	 * fixed texts. Example: SubStep "disk.1" with 100 pushes the completed text under "disk_1",
	 * while 42 pushes the percentage text formatted at the top.
	 */
	public void SetStepPercentageMessage(String SubStep, int percentage)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_STEP_PROGRESS_PERCENTAGE, percentage);
		if (statusUpdater != null)
		{
			if (SubStep != null)	{
				// change sub step name changing "."es to "_"s
				String SubStepNoDots = SubStep;
				// String.replace substitutes every dot, so "a.b.c" becomes "a_b_c".
				SubStepNoDots = SubStepNoDots.replace(".", "_");
	    		if (percentage >= PERCENT_COMPLETE) {
	    			status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
	    			statusUpdater.setStatus(SubStepNoDots, status);
	    		} else if (percentage <= PERCENT_FAILED){
	    			status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
	    			statusUpdater.setStatus(SubStepNoDots, status);
	    		} else if (percentage == PERCENT_INPROGRESS){
	    			status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
	    			statusUpdater.setStatus(SubStepNoDots, status);
	    		} else {
	    			statusUpdater.setStatus(SubStepNoDots, status);
	    		}
				
				statusUpdater.sendStatusUpdate();
			} else {
	    		if (percentage >= PERCENT_COMPLETE) {
	    			status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
	    			statusUpdater.setStatus(StepName, status);
	    		} else if (percentage <= PERCENT_FAILED){
	    			status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
	    			statusUpdater.setStatus(StepName, status);
	    		} else if (percentage == PERCENT_INPROGRESS){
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
	 * There is no sentinel mapping here, so -1 or 100 are shown as plain formatted percentages.
	 */
	public void SetStepPercentageMessage(int percentage)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_STEP_PROGRESS_PERCENTAGE,percentage);
		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}		
	}
	
	public void SetStepSleepForMessage(long time, RecoveryStepSleepInterval recoveryStepSleepInterval)
	{
		String status;	
		
		// Minutes has its own message; seconds and any other value fall to the seconds message,
		// with time as its argument.
		switch (recoveryStepSleepInterval) {
		case STEP_SLEEP_MINUTES:{
			status = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_STEP_SLEEPFOR_MINUTES,time);
			break;
		}
		case STEP_SLEEP_SECONDS:
		default: {
			status = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_STEP_SLEEPFOR_SECONDS,time);
			break;
		}
		}
		
		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}		
	}
	
	public void SetStepRescanStorargeMessage(int retry)
	{
		// The retry number is passed as the format argument of the rescan message.
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_STEP_PROGRESS_RESCANSTORAGE, retry);
		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}		
	}
	
	/**
	 * Logs at info level and pushes the completed-with-count text, or the done-with-total text in
	 * PROTECTION style. The flag is cleared last, so it stays set if the lookup or the push
	 * throws.
	 */
	public void EndStepStatusMessageWithCount(int count)
	{
		LogMessages logMessage = null;
		
		switch (style) {
		case PROTECTION:
			logMessage = LogMessages.INFO_DONE_WITH_TOTAL_COUNT;
			break;
		default:
			logMessage = LogMessages.INFO_STEP_COMPLETED_WITH_COUNT;
			break;
		}
		
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),logMessage,count);
		LogUtil.jobLog(logger, StepName + ": " + status);

		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}	
		isNeedsEndMsg = false;
	}

	/**
	 * Like the end method, but it logs at error level and uses the failed-with-count text outside
	 * PROTECTION style.
	 */
	public void FailStepStatusMessageWithCount(int count)
	{
		LogMessages logMessage = null;
		
		switch (style) {
		case PROTECTION:
			logMessage = LogMessages.INFO_DONE_WITH_TOTAL_COUNT;
			break;
		default:
			logMessage = LogMessages.ERROR_STEP_FAILED_WITH_COUNT;
			break;
		}
		
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),logMessage,count);
		LogUtil.jobLogError(logger, StepName + ": " + status);

		if (statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}	
		isNeedsEndMsg = false;
	}
	
	/**
	 * True while a begun step has not been ended or failed.
	 */
	public boolean IsNeedsEndMessage()
	{
		return isNeedsEndMsg;
	}
	
	/**
	 * Called from a finally block: if the step is still open, it reports a failure with count. Any
	 * exception from the reporting is swallowed, so it cannot replace an exception already
	 * propagating from the try block.
	 */
	public void finallyStepStatusMessageWithCount(int count)
	{
		try
		{
			if (IsNeedsEndMessage()) {
				// We were half way through executing a step, so it must have 
				// thrown an unchecked exception so assume it FAILED
				FailStepStatusMessageWithCount(count);
			}
		}
		catch (Exception e)
		{
			;
		}
	}
}
