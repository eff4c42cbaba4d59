package com.seldevel.ecx.vadp.common.domain.action.strategy;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.action.Actions;

/**
 * A strategy for finding actions to perform on resources. 
 * 
 *
 */
public interface ActionsStrategy {

	/**
	 * Find the actions that can be performed on the <tt>vadp</tt>.
	 *
	 * @param vadp the vadp on which to find actions.
	 * @return {@link Actions} on the resource.
	 */
	Actions findActions(Vadp vadp);
}
