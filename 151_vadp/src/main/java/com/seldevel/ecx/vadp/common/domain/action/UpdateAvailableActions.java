package com.seldevel.ecx.vadp.common.domain.action;

import com.seldevel.ecx.vadp.common.domain.Vadp;

import java.util.Objects;

/**
 * An {@link Actions} decorator that will disable update actions if no update is avaialble. 
 * 
 *
 */
public class UpdateAvailableActions extends ActionsWrapper {

	private final Vadp vadp;
	
	/**
	 * Creates a new {@link UpdateAvailableActions} with <tt>wrapped</tt> actions to forward calls to, and <tt>vadp</tt> to check if an update is available.
	 *
	 * @param vadp the vadp to check the availability of an update
	 * @param wrapped the wrapped actions to forward calls to
	 */
	public UpdateAvailableActions(Vadp vadp, Actions wrapped) {
		super(wrapped);
		this.vadp = Objects.requireNonNull(vadp);
	}

	@Override
	public Action update() {
		
		// Availability is checked first, so when no update is available the wrapped state-based
		// reason is never consulted. For example, UPDATING without an update available reports
		// "not available".
		if(vadp.isUpdateAvailable())
			return super.update();
		
		return SimpleAction.unpermitted("Cannot perform update when an update is not available.");
	}
}
