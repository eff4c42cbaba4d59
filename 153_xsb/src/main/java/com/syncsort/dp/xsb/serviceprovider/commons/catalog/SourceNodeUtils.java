package com.syncsort.dp.xsb.serviceprovider.commons.catalog;

import java.util.Collection;

import com.syncsort.dp.xsb.job.TaskContext;

/**
 * The source nodes an inventory job works on: the entries of its policy's spec "source".
 */
public final class SourceNodeUtils {

	private SourceNodeUtils() {
	}

	public static int getNumberOfNodes(TaskContext taskContext) {
		if (taskContext == null || taskContext.getJobsessionContext() == null
				|| taskContext.getJobsessionContext().getPolicySnapshot() == null
				|| taskContext.getJobsessionContext().getPolicySnapshot().getSpec() == null) {
			return 0;
		}
		Object source = taskContext.getJobsessionContext().getPolicySnapshot().getSpec().get("source");
		return source instanceof Collection ? ((Collection<?>) source).size() : 0;
	}
}
