/*
 * Runs one application server cataloging pass as a chunk. It hands the work to CatalogAppServer
 * and turns any failure into a job log entry plus a failed-task flag on the task context.
 * beforeExecution must store the context first, since next reads it.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal.catalog;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, so the processed flag starts false for every
 * chunk.
 */
@Component(value = "appCatalogCalCatalogChunkExecutorBean")
@Scope(value = "prototype")
public class ApplicationCatalogCatalogChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalogCatalogChunkExecutor.class);
	private TaskContext taskContext;
	private boolean processed = false;

	@Autowired
	private CatalogAppServer catalogAppServer;

	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	@Override
	public Object next() {

		// A cancel request ends the chunk before any work is done, on either call.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}
		// The first call only returns a placeholder object. The cataloging runs on the second
		// call, which then returns null.
		if (!processed) {
			processed = true;
			return new Object();
		}

		try {
			catalogAppServer.catalogApplicationServer(taskContext);
		} catch (Exception e) {
			// Expects a sourceNodeObj property holding a map with a name entry, which labels the
			// error log.
			String nodeName = (String) ((Map<String, Object>) taskContext.getProperty("sourceNodeObj")).get("name");
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE.toString(), new Object[] { nodeName, e.getMessage() });
			logger.info(e.getMessage(), e);
			taskContext.setProperty("TASK_STATUS_FAILED", true);
		}
		return null;
	}

	@Override
	public Object process(Object input) {
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object output) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus xsbStatus) {

	}

}
