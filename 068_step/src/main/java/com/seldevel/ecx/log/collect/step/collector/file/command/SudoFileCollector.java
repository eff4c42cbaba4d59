/*
 * Privileged counterpart of NioFileCollector: it holds the step metadata and turns pattern() calls
 * into SudoPatternedFileCollector instances.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.StepMetadata;

import java.nio.file.Path;

public class SudoFileCollector<C extends Context> implements FileCollector<C> {

	private final StepMetadata metadata;

	public SudoFileCollector(StepMetadata metadata) {
		this.metadata = metadata;
	}

	@Override
	public FileCollector<C> sudo() {
		return this;
	}

	@Override
	public PatternedFileCollector<C> pattern(Path sourceDirectory, String sourcePattern, Path destination) {
		return new SudoPatternedFileCollector<>(metadata, sourceDirectory, sourcePattern, destination);
	}

}
