package com.seldevel.ecx.vadp.common.domain.action;

import java.util.function.Consumer;

/**
 * An action represents a task to be possibly acted on an entity. Since actions may be presented to a user, they also contain a
 * {@link #getRationale()}, which describes why the action is or isn't permitted.
 * 
 *
 */
public interface Action {
	
	/**
	 * isPermitted and isUnpermitted describe the same decision from two sides; SimpleAction
	 * derives one from the other.
	 */
	public boolean isPermitted();
	
	public boolean isUnpermitted();

	public Rationale getRationale();
	
	/**
	 * Returns an Action so calls can be chained, for example
	 * action.ifPermitted(a).ifUnpermitted(b).
	 */
	public Action ifPermitted(Consumer<Rationale> doThis);
	
	public Action ifUnpermitted(Consumer<Rationale> doThat);
}
