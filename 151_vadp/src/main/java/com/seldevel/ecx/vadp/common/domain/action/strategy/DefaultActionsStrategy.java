package com.seldevel.ecx.vadp.common.domain.action.strategy;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.action.Actions;
import com.seldevel.ecx.vadp.common.domain.action.StateBasedActions;
import com.seldevel.ecx.vadp.common.domain.action.UpdateAvailableActions;

/**
 * An implemenatation of {@link ActionsStrategy} that will find actions using a {@link StateBasedActions} decorated with an {@link UpdateAvailableActions}. 
 * 
 *
 */
public class DefaultActionsStrategy implements ActionsStrategy {

	@Override
	public Actions findActions(Vadp vadp) {
		
		// A null vadp throws NullPointerException here. State rules sit inside, and the
		// update-availability check wraps them, so availability decides first.
		Actions stateBasedActions = new StateBasedActions(vadp.getState());
		return new UpdateAvailableActions(vadp, stateBasedActions);
	}
}
