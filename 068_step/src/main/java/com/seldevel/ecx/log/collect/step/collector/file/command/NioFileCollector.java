/*
 * Non-privileged file collector that only carries the step metadata. It hands that metadata to a
 * SudoFileCollector when sudo() is called, or to a NioPatternedFileCollector when pattern() is
 * called.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.StepMetadata;

import java.nio.file.Path;
import java.util.Objects;

public class NioFileCollector<C extends Context> implements FileCollector<C> {

	private final StepMetadata metadata;

	public NioFileCollector(StepMetadata metadata) {
		// The null check happens here, so missing metadata fails at construction rather than later
		// during collection.
		this.metadata = Objects.requireNonNull(metadata);
	}
	
	@Override
	public FileCollector<C> sudo() {
		return new SudoFileCollector<>(metadata);
	}

	@Override
	public PatternedFileCollector<C> pattern(Path sourceDirectory, String sourcePattern, Path destination) {
		return new NioPatternedFileCollector<>(metadata, sourceDirectory, sourcePattern, destination);
	}

}
