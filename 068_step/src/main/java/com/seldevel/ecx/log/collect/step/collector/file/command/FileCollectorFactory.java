/*
 * Builds the default, non-privileged file collector, either from a step (using its metadata) or
 * from metadata directly; callers then chain sudo() and pattern() onto it.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;

public class FileCollectorFactory {

	public static <C extends Context> FileCollector<C> create(Step<C> step) {
		return new NioFileCollector<>(step.getMetadata());
	}

	public static <C extends Context> FileCollector<C> create(StepMetadata metadata) {
		return new NioFileCollector<>(metadata);
	}

}
