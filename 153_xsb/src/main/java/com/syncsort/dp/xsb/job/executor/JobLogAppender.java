package com.syncsort.dp.xsb.job.executor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

/**
 * The job log: every INFO-or-higher line logged on a thread that runs a job session (MDC key
 * {@value #MDC_KEY}) is written, in the background, to that session's log in the job store.
 */
public class JobLogAppender extends AppenderBase<ILoggingEvent> {

	public static final String MDC_KEY = "JOBSESSIONID";

	private final JobStore store;
	private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>(100000);

	private JobLogAppender(JobStore store) {
		this.store = store;
	}

	/** Attaches a job log appender to the root logger when logback is the logging back end. */
	static void install(JobStore store) {
		if (!(LoggerFactory.getILoggerFactory() instanceof LoggerContext)) {
			return;
		}
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JobLogAppender appender = new JobLogAppender(store);
		appender.setContext(context);
		appender.setName("jobLog");
		appender.start();
		context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).addAppender(appender);
		Thread writer = new Thread(appender::drain, "job-log-writer");
		writer.setDaemon(true);
		writer.start();
	}

	@Override
	protected void append(ILoggingEvent event) {
		String sessionId = event.getMDCPropertyMap().get(MDC_KEY);
		if (sessionId == null || !event.getLevel().isGreaterOrEqual(Level.INFO)) {
			return;
		}
		queue.offer(new Object[] { Long.valueOf(sessionId), new Timestamp(event.getTimeStamp()),
				event.getLevel().toString(), event.getFormattedMessage() });
	}

	private void drain() {
		List<Object[]> rows = new ArrayList<Object[]>();
		while (true) {
			try {
				Object[] row = queue.poll(1, TimeUnit.SECONDS);
				if (row == null) {
					continue;
				}
				rows.add(row);
				queue.drainTo(rows, 500);
				store.insertLogs(rows);
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				// the database is not reachable: these lines are dropped, logged without session
				Logger logger = (Logger) LoggerFactory.getLogger(JobLogAppender.class);
				logger.warn("Cannot write " + rows.size() + " job log line(s): " + e.getMessage());
			}
			rows.clear();
		}
	}
}
