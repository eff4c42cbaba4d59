/*
 * Narrows the generic log collector to SystemContext, so system steps and collectors share one
 * context.
 */
package com.seldevel.ecx.log.collect.system;

import com.seldevel.ecx.log.collect.LogCollector;

public interface SystemLogCollector extends LogCollector<SystemContext> {
}
