/*
 * Turns catalog progress events into localized text and reports them two ways: each begin step
 * writes a job-log line, and every step passes a title/status pair to an optional
 * TaskStatusUpdater. All text comes from the injected EnumMessageSource in the locale
 * XSBEnv.getLogLocale() returns, so the LogMessages keys decide the wording. Callers set the
 * updater with setStatusUpdater and then call the begin and end methods of each phase. Without an
 * updater, only the log lines are written.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.seldevel.ecx.serviceprovider.catalog.application.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the updater set on one caller's copy is
 * not shared with another.
 */
@Component
@Scope("prototype")
public class MessageUtils {

	private final static Logger logger = LoggerFactory.getLogger(MessageUtils.class);

	/**
	 * Null means there is no status channel: updateStatus then does nothing, while log lines are
	 * still written.
	 */
	private TaskStatusUpdater statusUpdater = null;

	@Autowired
	private EnumMessageSource messageSource;

	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}

	public void findVmsBeginMessages()
	{
		String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_SOURCE_VMS);
		LogUtil.jobLog(logger, findingVmsMessage);

		String statusInProgress  = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingVmsMessage, statusInProgress);
	}

	/**
	 * Writes no log line. The title repeats the begin message, so the same status entry moves from
	 * in progress to done, with total passed as the count argument.
	 */
	public void findVmsEndMessages(int total)
	{
		String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_SOURCE_VMS);
		String statusDone        = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_DONE_WITH_TOTAL_COUNT,
			new Object[] { total}
		);

		updateStatus(findingVmsMessage, statusDone);
	}

	public void findAppServersBeginMessages()
	{
		String findingAppServersMessage = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_RESOLVING_APP_SERVERS
		);

		LogUtil.jobLog(logger, findingAppServersMessage);
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingAppServersMessage, statusInProgress);
	}

	public void findAppServersEndMessages(int total)
	{
		String findingAppServersMessage = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_RESOLVING_APP_SERVERS
		);

		String statusDone = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_DONE_WITH_TOTAL_COUNT,
			new Object [] {total}
		);

		updateStatus(findingAppServersMessage, statusDone);
	}

	/**
	 * Logs a message naming appServer, but reports status under the generic app-server catalog
	 * title, so every server reuses one status entry. The progress text gets its arguments in the
	 * order {appServerIndex, total}: index 3 of total 10 gives {3, 10}.
	 */
	public void catalogAppServerMessaage(String appServer, int total, int appServerIndex)
	{
		String snapshotMessage = null;
		snapshotMessage = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_CATALAOG_APP_SERVER,
			new Object[] { appServer }
		);

		LogUtil.jobLog(logger, snapshotMessage);
		snapshotMessage  = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CATALAOG_APP_SERVERS);
		String statusInProgress = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL,
			new Object[] { appServerIndex, total}
		);

		updateStatus(snapshotMessage, statusInProgress);
	}

	public void catalogAppServersEndMessages(int total)
	{
		String vmsSnapshotsMessage = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_CATALAOG_APP_SERVERS
		);

		String statusDone     = messageSource.getMessage(
			XSBEnv.getLogLocale(),
			LogMessages.INFO_DONE_WITH_TOTAL_COUNT,
			new Object[] { total }
		);

		updateStatus(vmsSnapshotsMessage, statusDone);
	}

	/**
	 * The pair is stored on the updater before sendStatusUpdate pushes it. With a null updater
	 * both calls are skipped.
	 */
	private void updateStatus(String message, String status)
	{
		if (statusUpdater != null) {
			statusUpdater.setStatus(message, status);
			statusUpdater.sendStatusUpdate();
		}
	}
}
