/*
 * Collector type already bound to a directory, a wildcard and a destination.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.collector.Collector;

public interface PatternedFileCollector<C extends Context> extends Collector<C> {

}
