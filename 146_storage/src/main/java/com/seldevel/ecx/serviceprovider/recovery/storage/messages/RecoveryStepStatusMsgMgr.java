/*
 * Reports the progress and outcome of one recovery step. The constructor resolves the step's
 * display name and a "see log" suffix from the message source, using the log locale. Most methods
 * build a localized message, may write it to the job log, and push it to the RecoveryStatusUpdater
 * with setStatus and then sendStatusUpdate. When the updater is null, that push is skipped. The
 * shared isNeedsEndMsg flag is raised by the Begin and progress calls and cleared by the End and
 * Fail calls. The finally helpers read it to mark a step failed if it never reached an end
 * message.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage.messages;

import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecoveryStepStatusMsgMgr
{
	private final static Logger logger = LoggerFactory.getLogger(RecoveryStepStatusMsgMgr.class);
	
	/**
	 * Percentage sentinels used by SetStepPercentageMessage: 100 or more means completed, -100 or
	 * less means failed, and exactly -1 means in progress. Any other value is shown as a plain
	 * percentage.
	 */
	public static final int PERCENT_COMPLETE = 100;
	public static final int PERCENT_INPROGRESS = -1;
	public static final int PERCENT_FAILED = -100;

	public static enum RecoveryStepSleepInterval
	{
		STEP_SLEEP_SECONDS,
		STEP_SLEEP_MINUTES
	}

	public static enum RecoveryMessageLevel
	{
		MSG_ERROR,
		MSG_WARNING
	}
	
	private RecoveryStatusUpdater statusUpdater;
	private EnumMessageSource messageSource;
	private LogMessages StepID;
	private String StepName;
	/**
	 * True while a step has started but has had no End or Fail message, and no error posted
	 * through the updater. The finally helpers read it to decide whether to report failure.
	 */
	private boolean isNeedsEndMsg;
	/**
	 * Suffix appended to the status text that PostErrorMessage sends to the updater.
	 */
	private String SeeLogForDetails;
	
	/**
	 * The message lookups here are not guarded, unlike those in PostErrorMessage, so a lookup that
	 * throws aborts construction.
	 */
	public RecoveryStepStatusMsgMgr(LogMessages StepMsgID, RecoveryStatusUpdater recoverystatusUpdater, EnumMessageSource MessageSource)
	{
		StepID = StepMsgID;
		statusUpdater = recoverystatusUpdater;
		messageSource = MessageSource;

		isNeedsEndMsg = false;
		SeeLogForDetails = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SEE_LOG_DETAILS);
		StepName = messageSource.getMessage(XSBEnv.getLogLocale(), StepMsgID);
	}
	
	/**
	 * The args fill placeholders in the step-name message. For example, a step message that takes
	 * a volume name becomes a per-volume step name.
	 */
	public RecoveryStepStatusMsgMgr(LogMessages StepMsgID, RecoveryStatusUpdater recoverystatusUpdater, EnumMessageSource MessageSource, Object... args)
	{
		StepID = StepMsgID;
		statusUpdater = recoverystatusUpdater;
		messageSource = MessageSource;

		isNeedsEndMsg = false;
		SeeLogForDetails = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SEE_LOG_DETAILS);
		StepName = messageSource.getMessage(XSBEnv.getLogLocale(), StepMsgID, args);	
	}
	
	public EnumMessageSource getMessageSource()
	{
		return messageSource;
	}
	
	public RecoveryStatusUpdater getRecoveryStatusUpdater()
	{
		return statusUpdater;
	}
	
	public String getStepName()
	{
		return StepName;
	}
	
	/**
	 * The text comes from the enum code when it is non-null, otherwise from the string code. With
	 * bLogException and a non-null exception, that text is wrapped with the exception's class name
	 * and message. A failed lookup is logged and replaced by "Unknown Status.". The result is then
	 * logged if bLog is set and posted if bStatus is set. Only the bubbled-up variants pass
	 * bLogException as true, so the other overloads never put the exception into the text.
	 */
	public void PostErrorMessage(RecoveryMessageLevel msgLevel, boolean bStatus, boolean bLog, boolean bLogException, Exception errorException, LogMessages msgcode, String strMsgcode, Object... args)
	{
		String status = "Unknown Status.";
    
		try
		{
			if(msgcode != null)
			{
				status = messageSource.getMessage(XSBEnv.getLogLocale(), msgcode, args);
			}
			else
			{
				status = messageSource.getMessage(XSBEnv.getLogLocale(), strMsgcode, args);				
			}

			if(bLogException)
			{
				if(errorException != null)
				{
					String tmpStatus = status;      
					// Example: resolved text "Copy failed" and an IOException with message "disk
					// full" give the general-exception format filled with those three values.
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_GENERAL_EXCEPTION_MGS, tmpStatus, errorException.getClass().getName(), errorException.getMessage());
				}
			}
      
		}
		catch(Exception e)
		{
			// Reset here because the wrapping lookup can fail after the first lookup succeeded.
			// Without the reset, the unwrapped text would be posted as if nothing had gone wrong.
			status = "Unknown Status.";

			// Any level other than MSG_WARNING is logged as an error.
			switch(msgLevel)
			{
			case MSG_WARNING:
				LogUtil.jobLogWarn(logger, StepName + " - Status string for code (" + (msgcode != null ? msgcode.toString() : strMsgcode) + ") not found.");    
				break;
			default:
				LogUtil.jobLogError(logger, StepName + " - Status string for code (" + (msgcode != null ? msgcode.toString() : strMsgcode) + ") not found.");    
				break;
			}			
		}

		if(bLog)
		{
			switch(msgLevel)
			{
			case MSG_WARNING:
				LogUtil.jobLogWarn(logger, StepName + ": " + status);   
				break;
			default:
				LogUtil.jobLogError(logger, StepName + ": "  + status);   
				break;
			}			
		}

		if(bStatus)
		{
			if (statusUpdater != null )
			{    
				String FullStatusMsg = status + " " + SeeLogForDetails;
				statusUpdater.setStatus(StepName,FullStatusMsg );
				statusUpdater.sendStatusUpdate();

				// If this is an ERROR, then the END message is no longer needed. If it is a WARNING, then
				// the END message is still important to set the step to COMPLETE.
				if(msgLevel == RecoveryMessageLevel.MSG_ERROR)
				{
					isNeedsEndMsg = false;				
				}
			}
		}
	}
	
	/**
	 * Sets the job-level results field rather than this step's status. It writes nothing to the
	 * log and leaves isNeedsEndMsg unchanged.
	 */
	public void PostJobResultMessage(LogMessages msgcode)
	{
		String results = messageSource.getMessage(XSBEnv.getLogLocale(), msgcode);
		if ( statusUpdater != null )
		{    
			statusUpdater.setResults(results);
			statusUpdater.sendStatusUpdate();
		}
	}	
	
	/**
	 * Error-level shortcuts with no exception wrapping. This overload and the next differ only in
	 * whether the code is an enum or a string key.
	 */
	public void PostErrorMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, false, errorException, msgcode, null, args);
	}
	
	public void PostErrorMessage(boolean bStatus, boolean bLog, Exception errorException, String msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, false, errorException, null, msgcode, args);
	}	
	
	public void PostWarningMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, false, errorException, msgcode, null, args);
	}

	/**
	 * Bubbled-up variants: the exception's class and message are folded into the posted and logged
	 * text.
	 */
	public void PostBubbledUpExceptionErrorMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, true, errorException, msgcode, null, args);
	}
	
	public void PostBubbledUpExceptionWarningMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, true, errorException, msgcode, null, args);
	}

	public void BeginStepStatusMessage()
	{
		// The flag is raised before the lookup. If the lookup throws, a later finally helper still
		// reports the step as failed.
		isNeedsEndMsg = true;
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
		LogUtil.jobLog(logger, StepName + ": "  + status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName,status );
			statusUpdater.sendStatusUpdate();
		}
	}
	
	public void BeginStepStatusMessageWithCount(int count)
	{
		isNeedsEndMsg = true;
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS_WITH_COUNT, count);
		LogUtil.jobLog(logger, StepName + ": "  + status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName,status );
			statusUpdater.sendStatusUpdate();
		}
	}
	
	public void LogStepProgressMessage(String Status)
	{
		// Any progress message re-arms the flag. Progress posted after an End call therefore needs
		// another End call, or the finally helper will mark the step failed.
		isNeedsEndMsg = true;
		LogUtil.jobLog(logger, StepName + ": "  + Status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName, Status);
			statusUpdater.sendStatusUpdate();
		}
	}
	
	/**
	 * The log line uses the step name, but the updater entry is keyed by SubStep.
	 */
	public void LogSubStepProgressMessage(String SubStep,String Status)
	{
		isNeedsEndMsg = true;
		LogUtil.jobLog(logger, StepName + ": "  + Status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(SubStep, Status);
			statusUpdater.sendStatusUpdate();
		}
	}
	
	/**
	 * Does not log and does not touch isNeedsEndMsg. Examples: 45 posts the percentage text for
	 * 45; 100 or 150 post "completed"; -100 or -250 post "failed"; -1 posts "in progress"; -50
	 * falls through to the percentage text for -50.
	 */
	public void SetStepPercentageMessage(String SubStep, int percentage)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_PROGRESS_PERCENTAGE, percentage);
		if ( statusUpdater != null )
		{
			if(SubStep != null)
			{
				String SubStepNoDots = SubStep;
				// Dots are replaced before the name is used as the updater key, so "disk.1" is
				// posted as "disk_1".
				SubStepNoDots = SubStepNoDots.replace(".", "_");
				
				if(percentage >= RecoveryStepStatusMsgMgr.PERCENT_COMPLETE)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
					statusUpdater.setStatus(SubStepNoDots, status);
				}
				else if(percentage <= RecoveryStepStatusMsgMgr.PERCENT_FAILED)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
					statusUpdater.setStatus(SubStepNoDots, status);
				}
				else if(percentage == RecoveryStepStatusMsgMgr.PERCENT_INPROGRESS)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
					statusUpdater.setStatus(SubStepNoDots, status);
				}
				else
				{
					statusUpdater.setStatus(SubStepNoDots, status);
				}
				
			
				statusUpdater.sendStatusUpdate();   
			}
			else
			{
				// Without a substep, the entry is keyed by the step name and no dot replacement is
				// done.
				if(percentage >= RecoveryStepStatusMsgMgr.PERCENT_COMPLETE)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
					statusUpdater.setStatus(StepName, status);
				}
				else if(percentage <= RecoveryStepStatusMsgMgr.PERCENT_FAILED)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
					statusUpdater.setStatus(StepName, status);
				}
				else if(percentage == RecoveryStepStatusMsgMgr.PERCENT_INPROGRESS)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
					statusUpdater.setStatus(StepName, status);
				}	
				else
				{
					statusUpdater.setStatus(StepName, status);
				}
			
				statusUpdater.sendStatusUpdate();  				
			}
		}
	}	
	
	public void SetStepPercentageMessage(int percentage)
	{
		SetStepPercentageMessage(null,percentage);
	}	
	
	public void SetStepSleepForMessage(long time, RecoveryStepSleepInterval recoveryStepSleepInterval)
	{
		String status = null;

		// Every interval other than STEP_SLEEP_MINUTES is reported in seconds. A null interval
		// throws a NullPointerException from the switch.
		switch(recoveryStepSleepInterval)
		{
		case STEP_SLEEP_MINUTES:
			status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_SLEEPFOR_MINUTES, time);
			break;
		default:
			status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_SLEEPFOR_SECONDS, time);
			break;		
		}
		
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName,status );
			statusUpdater.sendStatusUpdate();
		}
	}
	
	/**
	 * The retry number is passed straight into the rescan message.
	 */
	public void SetStepRescanStorargeMessage(int retry)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_PROGRESS_RESCANSTORAGE, retry);
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName,status );
			statusUpdater.sendStatusUpdate();
		}
	}
	
	public void EndStepStatusMessage()
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
		LogUtil.jobLog(logger, StepName + ": "  + status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName,status );
			statusUpdater.sendStatusUpdate();
		}
		// The flag is cleared only after posting succeeds. If the lookup or the update throws, the
		// flag stays raised and the finally helper reports the step as failed.
		isNeedsEndMsg = false;		
	}	
	
	public void EndStepStatusMessageWithCount(int count)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED_WITH_COUNT, count);
		LogUtil.jobLog(logger, StepName + ": "  + status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName,status );
			statusUpdater.sendStatusUpdate();
		}
		isNeedsEndMsg = false;		
	}	
	
	public void FailStepStatusMessage()
	{
		// Logged at error level, unlike the End messages. The flag is then cleared so the finally
		// helpers do not post a second failure.
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
		LogUtil.jobLogError(logger, StepName + ": "  + status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
		isNeedsEndMsg = false;
	}
	
	public void FailStepStatusMessageWithCount(int count)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED_WITH_COUNT, count);
		LogUtil.jobLogError(logger, StepName + ": "  + status);     
		if ( statusUpdater != null )
		{    
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
		isNeedsEndMsg = false;
	}
	
	public boolean IsNeedsEndMessage()
	{
		return isNeedsEndMsg;
	}	
	
	/**
	 * Intended for a finally block after the step's work. If the step ended normally, or an error
	 * was already posted to the updater, nothing happens; otherwise the step is marked failed.
	 * Exceptions are swallowed so they cannot replace an exception already propagating. Example:
	 * Begin, then an exception thrown before End, leaves the flag set, so this posts "failed".
	 */
	public void finallyStepStatusMessage()
	{
		try
		{
			if(IsNeedsEndMessage())
			{
				FailStepStatusMessage();
			}
		}
		catch(Exception e)
		{ }
	}
	
	/**
	 * Same as finallyStepStatusMessage, but the failure message carries the given count.
	 */
	public void finallyStepStatusMessageWithCount(int count)
	{
		try
		{
			if(IsNeedsEndMessage())
			{
				FailStepStatusMessageWithCount(count);
			}
		}
		catch(Exception e)
		{ }
	}		
}
