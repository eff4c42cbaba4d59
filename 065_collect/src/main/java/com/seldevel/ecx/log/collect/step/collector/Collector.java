package com.seldevel.ecx.log.collect.step.collector;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLogs;

/**
 * The collector role is to collect log files that will be added in the log bundle.<br>
 * A collector is created from the step's {@link com.seldevel.ecx.log.collect.step.Step#createCollector(Context)} method.
 *
 * @param <C> the context type
 */
public interface Collector<C extends Context> {

	/**
	 * Collects some log(s) of the given context. Must return a list of collected logs with their destinations or, optionally, a list of cleanup actions once the log bundle has been generated.
	 */
	CollectedLogs<C> collect(C context);
}
