package com.seldevel.ecx.log.collect.step.cleanup;

import com.seldevel.ecx.log.collect.context.Context;

/**
 * An action to run when the log collection is finished.
 *
 * @param <C> the context type
 */
public interface CleanupAction<C extends Context> {

	/**
	 * Perform the cleanup action.
	 */
	void cleanup(C context);
}
