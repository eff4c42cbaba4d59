/*
 * Performs catalog recovery as a single-item chunk. next hands out one placeholder object, process
 * runs the recovery handler on the stored task context, and consume schedules no follow-up tasks.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog.protection;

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

@Component("catalogRecoveryChunkExecutor")
@Scope(value = "prototype")
public class RecoveryChunkExecutor implements ChunkExecutor {

    /**
     * Never reset, so each instance yields exactly one item; the prototype scope gives every
     * lookup a fresh instance.
     */
    private boolean processed = false;
    private TaskContext taskContext;
    private static final Logger logger = LoggerFactory.getLogger(RecoveryChunkExecutor.class);

    @Autowired
    private CatalogRecoveryHandler databaseProtectionHandler;

    @Override
    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
    }

    @Override
    public Object next() {
        if(!processed) {
            processed = true;
            // The placeholder carries no data; it only makes process run once.
            return new Object();
        }
        return null;
    }

    @Override
    public Object process(Object item) {
        // An IOException is rethrown unchecked, so the chunk does not complete normally.
        try {
            // Needs the context stored by beforeExecution; without that call the handler receives
            // null.
            databaseProtectionHandler.recoverCatalogs(taskContext);
        } catch (IOException e) {
            throw new UncheckedIOException("Catalog recovery failed", e);
        }
        logger.info("Add message for processing ");
        return item;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        logger.info("No more items to consume ");
        // An empty list means the chunk adds no further tasks.
        return Collections.emptyList();
    }

    @Override
    public void afterExecution(XSBStatus status) {

    }

}
