/*
 * Runs catalog protection as one single chunk. beforeExecution stores the context, next yields one
 * placeholder item and then null, process passes the stored context to CatalogProtectionHandler,
 * and consume returns no further task parameters. The processed flag lives on the instance, and
 * prototype scope gives each task a fresh one.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("catalogProtectionChunkExecutor")
@Scope("prototype")
public class ProtectionChunkExecutor implements ChunkExecutor {
	/**
	 * This flag flips only once, so a reused instance would yield no items at all.
	 */
	private boolean processed = false;
	private TaskContext taskContext;

	private static final Logger logger = LoggerFactory.getLogger(ProtectionChunkExecutor.class);

	@Autowired
	private CatalogProtectionHandler databaseProtectionHandler;

	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
	}

	// Hands out a single placeholder item, then signals the end with null
	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		}
		return null;
	}

	@Override
	public Object process(Object object) {

		// An IOException is logged and rethrown unchecked so the task fails. Unchecked
		// exceptions still propagate.
		try {
			// This reads taskContext, so beforeExecution must already have run.
			databaseProtectionHandler.protectCatalogs(taskContext);
			logger.info("Add message for processing ");
		} catch (IOException excp) {
			logger.error("caught ioexception", excp);
			throw new UncheckedIOException(excp);
		}
		// The placeholder item is passed on unchanged, and its content is never used.
		return object;
	}

	@Override
	public List<JobTaskParameters> consume(Object object) {
		logger.info("No more items to consume ");
		// An empty list means this chunk adds no task parameters.
		return Collections.emptyList();
	}

	@Override
	public void afterExecution(XSBStatus status) {

	}

}
