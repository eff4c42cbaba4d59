package com.seldevel.ecx.vadp.common.domain.action;

import java.util.Objects;

/***
 * A decorator that forwards calls to the underlying {@link Actions} instance. This class is useful for creating concrete 
 * {@link Actions} decorators that modify the behavior of existing implementations.
 * 
 *
 */
public abstract class ActionsWrapper implements Actions {

	/**
	 * Subclasses override only the actions they change, and every other call is forwarded
	 * unchanged, including the Action instance the wrapped object returns.
	 */
	private final Actions wrapped;
	
	/**
	 * A null wrapped instance is rejected here, so the forwarding methods never need their own
	 * null check.
	 */
	public ActionsWrapper(Actions wrapped) {
		this.wrapped = Objects.requireNonNull(wrapped);
	}

	/**
	 * Returns the results of wrapped.edit()
	 */
	@Override
	public Action edit() {
		return wrapped.edit();
	}
	
	/**
	 * Returns the results of wrapped.unregister()
	 */
	@Override
	public Action unregister() {
		return wrapped.unregister();
	}
	
	/**
	 * Returns the results of wrapped.uninstall()
	 */
	@Override
	public Action uninstall() {
		return wrapped.uninstall();
	}
	
	/**
	 * Returns the results of wrapped.resume()
	 */
	@Override
	public Action resume() {
		return wrapped.resume();
	}
	
	/**
	 * Returns the results of wrapped.suspend()
	 */
	@Override
	public Action suspend() {
		return wrapped.suspend();
	}
	
	/**
	 * Returns the results of wrapped.update()
	 */
	@Override
	public Action update() {
		return wrapped.update();
	}
	
	/**
	 * Returns the results of wrapped.updateConfiguration()
	 */
	@Override
	public Action updateConfiguration() {
		return wrapped.updateConfiguration();
	}
	
	/**
	 * Returns the results of wrapped.retrieveProxyInformation()
	 */
	@Override
	public Action retrieveProxyInformation() {
		return wrapped.retrieveProxyInformation();
	}
	
	/**
	 * Returns the results of wrapped.retrieveProxyOptions()
	 */
	@Override
	public Action retrieveProxyOptions() {
		return wrapped.retrieveProxyOptions();
	}
	
	/**
	 * Returns the results of wrapped.retrieveConfiguration()
	 */
	@Override
	public Action retrieveConfiguration() {
		return wrapped.retrieveConfiguration();
	}
	
	/**
	 * Returns the results of wrapped.retrieveTasksInformation()
	 */
	@Override
	public Action retrieveTasksInformation() {
		return wrapped.retrieveTasksInformation();
	}
}
