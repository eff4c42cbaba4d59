/*
 * Decides, from one fixed VADP state, whether each VADP action is allowed, and returns a new
 * SimpleAction with a user-facing reason on every call. Each method switches on the state captured
 * at construction. UPDATING blocks every action, and UNKNOWN, UNREACHABLE, ENABLED or SUSPENDED
 * block further actions depending on which action is asked for. Five proxy-related actions share
 * one private rule set. Any state a switch does not name falls to its default branch and is
 * permitted.
 */
package com.seldevel.ecx.vadp.common.domain.action;

import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.util.Objects;

/**
 * An {@link Actions} implementation that will find actions based on the {@link VadpDTO.State} of a VADP instance.
 * 
 *
 */
public class StateBasedActions implements Actions {
	
	/**
	 * Set once at construction, so one instance always gives the same answers; a changed state
	 * needs a new instance.
	 */
	private final VadpDTO.State state;
	
	/**
	 * Creates a new {@link StateBasedActions} with {@link VadpDTO.State} as the state on which to base actions.
	 *
	 * @param state - the state of the vadp on which to find actions.
	 */
	public StateBasedActions(VadpDTO.State state) {
		// Rejecting null here keeps the switches below from throwing a NullPointerException when
		// they switch on the state.
		this.state = Objects.requireNonNull(state);
	}

	@Override
	public Action edit() {
		
		// UNREACHABLE is not listed, so an unreachable VADP may still be edited.
		switch(state) {
		case UPDATING: return SimpleAction.unpermitted("Cannot edit while updating."); 
		case UNKNOWN: return SimpleAction.unpermitted("Cannot edit while state is unknown."); 
		default: return SimpleAction.permitted("Can edit while not updating.");
		}		
	}

	@Override
	public Action unregister() {
		
		switch(state) {
		case UPDATING: return SimpleAction.unpermitted("Cannot unregiser while updating."); 
		case UNKNOWN: return SimpleAction.unpermitted("Cannot unregister while state is unknown.");
		default: return SimpleAction.permitted("Can unregister while not updating.");
		}		
	}

	@Override
	public Action uninstall() {
		
		switch(state) {
		case UPDATING: return SimpleAction.unpermitted("Cannot uninstall while updating."); 
		case UNKNOWN: return SimpleAction.unpermitted("Cannot uninstall while state is unknown."); 
		// Unlike edit and unregister, uninstall also requires the VADP to be reachable.
		case UNREACHABLE: return SimpleAction.unpermitted("Cannot uninstall while unreachable.");
		default: return SimpleAction.permitted("Can uninstall while not updating and while reachable.");
		}
	}

	@Override
	public Action resume() {
		
		switch(state) {
		case UPDATING: return SimpleAction.unpermitted("Cannot resume while updating."); 
		case UNKNOWN: return SimpleAction.unpermitted("Cannot resume while state is unknown.");
		case UNREACHABLE: return SimpleAction.unpermitted("Cannot resume while unreachable.");
		// A SUSPENDED state reaches the default branch and is permitted, so only known, reachable,
		// non-ENABLED states can resume.
		case ENABLED: return SimpleAction.unpermitted("Cannot resume while enabled.");
		default: return SimpleAction.permitted("Can resume non-enabled while not updating and while reachable.");
		}
	}

	@Override
	public Action suspend() {
		
		switch(state) {
		case UPDATING: return SimpleAction.unpermitted("Cannot suspend while updating."); 
		case UNKNOWN: return SimpleAction.unpermitted("Cannot suspend while state is unknown.");
		case UNREACHABLE: return SimpleAction.unpermitted("Cannot suspend while unreachable.");
		case SUSPENDED: return SimpleAction.unpermitted("Cannot suspend while suspended.");
		default: return SimpleAction.permitted("Can suspend while not updating, while reachable, and not already suspended.");
		}
	}

	@Override
	public Action update() {
		
		// Only an update in progress blocks here, so UNKNOWN and UNREACHABLE are permitted;
		// UpdateAvailableActions can still deny the update.
		switch(state) {
		case UPDATING: return SimpleAction.unpermitted("Cannot update while updating.");
		default: return SimpleAction.permitted("Can update while update is not in progress");			
		}
	}

	@Override
	public Action updateConfiguration() {
		return interactWithRemoteProxy();
	}

	@Override
	public Action retrieveProxyInformation() {
		return interactWithRemoteProxy();
	}
	
	/**
	 * Shared by updateConfiguration and the four retrieve methods, so all five get the same rules
	 * and wording; a change here changes all of them.
	 */
	private Action interactWithRemoteProxy() {
		
		switch(state) {
		case UPDATING: return SimpleAction.unpermitted("Cannot retrieve data from proxy while updating."); 
		case UNKNOWN: return SimpleAction.unpermitted("Cannot retrieve data from proxy while state is unknown.");
		case UNREACHABLE: return SimpleAction.unpermitted("Cannot retrieve data from proxy while unreachable.");
		default: return SimpleAction.permitted("Can retrieve data from proxy while not updating and while reachable.");			
		}
	}

	@Override
	public Action retrieveProxyOptions() {
		return interactWithRemoteProxy();
	}

	@Override
	public Action retrieveConfiguration() {
		return interactWithRemoteProxy();
	}

	@Override
	public Action retrieveTasksInformation() {
		return interactWithRemoteProxy();
	}
}
