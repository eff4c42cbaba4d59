/*
 * Creates a log collection task for a given context, writing its output through the supplied
 * bundle writer.
 */
package com.seldevel.ecx.log.collect;

import com.seldevel.ecx.log.collect.bundle.LogBundleWriter;
import com.seldevel.ecx.log.collect.context.Context;

public interface LogCollector<C extends Context> {
	LogCollectionTask createCollection(C context, LogBundleWriter writer);
}
