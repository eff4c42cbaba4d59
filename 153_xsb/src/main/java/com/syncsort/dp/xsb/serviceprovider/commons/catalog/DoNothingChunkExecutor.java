package com.syncsort.dp.xsb.serviceprovider.commons.catalog;

import java.util.List;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

/**
 * Chunk executor of an inventory task that has nothing to do: it hands out no item.
 */
public class DoNothingChunkExecutor implements ChunkExecutor {

	@Override
	public void beforeExecution(TaskContext context) {
	}

	@Override
	public Object next() {
		return null;
	}

	@Override
	public Object process(Object item) {
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}
}
