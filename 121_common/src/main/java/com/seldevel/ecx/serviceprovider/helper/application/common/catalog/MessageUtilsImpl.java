/*
 * Reports the progress of three discovery phases (source VMs, servers and app servers) and of the
 * per-app-server catalog step, both to the job log and to an optional task status updater. Each
 * text is looked up in the injected EnumMessageSource for the locale that XSBEnv.getLogLocale()
 * returns. The begin methods log the phase text and publish it with an in-progress status. The end
 * methods only publish the same phase label with a done status that carries the total count. All
 * status publishing goes through updateStatus, so a null updater turns these methods into log-only
 * or no-op calls.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageUtilsImpl implements MessageUtils {
	private static final Logger logger = LoggerFactory.getLogger(MessageUtilsImpl.class);
	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public void findVmsBeginMessages(TaskStatusUpdater updater){
		// The same resolved text serves as the job-log line and as the status label, so both show
		// identical wording.
		String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_SOURCE_VMS);
		LogUtil.jobLog(logger, findingVmsMessage);
		
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingVmsMessage, statusInProgress, updater);
	}

	@Override
	public void findVmsEndMessages(int total, TaskStatusUpdater updater){
		String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_SOURCE_VMS);
		// total is the only format argument, so a total of 5 resolves the done-with-count message
		// with 5 filled in; this end method does not write to the job log.
		String statusDone =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[]{total});
		updateStatus(findingVmsMessage, statusDone, updater);
	}
	
	@Override
	public void findServersBeginMessages(TaskStatusUpdater updater){
		String findingServersMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_SERVERS);
		LogUtil.jobLog(logger, findingServersMessage);
		
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingServersMessage, statusInProgress, updater);	
	}
	
	@Override
	public void findServersEndMessages(int total, TaskStatusUpdater updater){
		String findingServersMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_SERVERS);
		String statusDone =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[]{total});
		updateStatus(findingServersMessage, statusDone, updater);	
	}

	@Override
	public void findAppServersBeginMessages(TaskStatusUpdater updater){
		String findingAppServersMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_APP_SERVERS);
		LogUtil.jobLog(logger, findingAppServersMessage);
		
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingAppServersMessage, statusInProgress, updater);

	}

	@Override
	public void findAppServersEndMessages(int total, TaskStatusUpdater updater){
		String findingAppServersMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_APP_SERVERS);
		String statusDone =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[]{total});
		updateStatus(findingAppServersMessage, statusDone, updater);
	}

	@Override
	public void catalogAppServerMessaage(String appServer, int total, int appServerIndex, TaskStatusUpdater updater){
		String snapshotMessage = null;
		// The first lookup names the individual app server and goes only to the job log.
		snapshotMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CATALAOG_APP_SERVER, new Object[]{appServer});
		LogUtil.jobLog(logger, snapshotMessage);
		
		// The variable is then reused for the generic catalog label, so the status line keeps one
		// label across servers while only the x-of-total count changes.
		snapshotMessage =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CATALAOG_APP_SERVERS);
		
		// The arguments are passed index first, then total, so with appServerIndex 3 and total 10
		// the message is filled with 3 and then 10.
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, new Object[]{appServerIndex, total});
		updateStatus(snapshotMessage, statusInProgress, updater);

        
	}
	
	@Override
	public void catalogAppServersEndMessages(int total, TaskStatusUpdater updater){
		// Uses the same label key as the per-server status in catalogAppServerMessaage, so the
		// final done status appears under the same label as the progress updates.
		String vmsSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CATALAOG_APP_SERVERS);
		String statusDone =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[]{total});
		updateStatus(vmsSnapshotsMessage, statusDone, updater);		
	}
	
	/**
	 * setStatus runs before sendStatusUpdate so that the update being sent carries the new message
	 * and status. A null updater skips both calls silently, which leaves callers with logging
	 * only.
	 */
	private static void updateStatus(String message, String status, TaskStatusUpdater statusUpdater){
		
		if(statusUpdater != null){
			statusUpdater.setStatus(message, status);
			statusUpdater.sendStatusUpdate();
		}

	}

	@Override
	public EnumMessageSource getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}

}
