package com.seldevel.ecx.vadp.common.domain.action;

/**
 * Represents all the actions available to the user on a VADP. Each action tells whether it is permitted
 * (i.e, {@link Action#isPermitted()}) and why.
 * 
 *
 */
public interface Actions {
	
	/**
	 * Each method returns an Action carrying both the decision and its Rationale, so the reason
	 * can be shown whether or not it is allowed.
	 */
	public Action edit();
	
	public Action unregister();
	
	public Action uninstall();
	
	public Action resume();
	
	public Action suspend();
	
	public Action update();
	
	public Action updateConfiguration();
	
	public Action retrieveProxyInformation();
	
	public Action retrieveProxyOptions();
	
	public Action retrieveConfiguration();
	
	public Action retrieveTasksInformation();
}
