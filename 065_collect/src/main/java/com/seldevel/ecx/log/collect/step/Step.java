package com.seldevel.ecx.log.collect.step;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.collector.Collector;

/**
 * Represents a step that is responsible for collecting one or more log.
 * A step is a logical stage in the collection process that collects one or more log.
 *
 * @param <C> the context type
 */
public interface Step<C extends Context> {

	/**
	 * @return the metadata for this step
	 */
	StepMetadata getMetadata();

	/**
	 * Create a {@link Collector} to be used during the log collection process.
	 */
	Collector<C> createCollector(C context);

	/**
	 * Returns {@code true} if this step should be run in the current environment.
	 */
	boolean shouldRun(C context, Environment environment);
}
