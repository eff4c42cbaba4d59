/*
 * Entry point for file collection steps: sudo() switches to a privileged variant, and pattern()
 * fixes the directory, wildcard and destination to collect with.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import com.seldevel.ecx.log.collect.context.Context;

import java.nio.file.Path;

public interface FileCollector<C extends Context> {

	public abstract FileCollector<C> sudo();

	public abstract PatternedFileCollector<C> pattern(Path sourceDirectory, String sourcePattern, Path destination);

}
