/*
 * Performs one queued manual log flush: it holds the helper, target app server, prepared input and
 * session id, and run hands them to LogBackupHelper.flushLog between a start and a finish log
 * line.
 */
package com.seldevel.ecx.api.application.logbackup;

import com.seldevel.ecx.serviceprovider.helper.application.cal.FlushLogInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.logbackup.LogBackupHelper;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogBackupRunner implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(LogBackupRunner.class);

	private LogBackupHelper logBackupHelper;
	private AppServer appServer;
	private FlushLogInput input;
	private String sessionId;

	public LogBackupRunner(LogBackupHelper helper, AppServer appServer, FlushLogInput input, String sessionId) {
		this.logBackupHelper = helper;
		this.appServer = appServer;
		this.input = input;
		this.sessionId = sessionId;
	}
	
	@Override
	public void run() {
		// The instance hash code acts as an ID that pairs this start line with the finish line; if
		// flushLog throws, no finish line is logged and the exception leaves run.
		logger.info("Running manual log flush with ID [" + this.hashCode() + "] for App Server at [" + appServer.getHostAddress() + "]");
		
		logBackupHelper.flushLog(appServer, input, sessionId);

		logger.info("Finished manual log flush with ID [" + this.hashCode() + "] for App Server at [" + appServer.getHostAddress() + "]");
	}
}
