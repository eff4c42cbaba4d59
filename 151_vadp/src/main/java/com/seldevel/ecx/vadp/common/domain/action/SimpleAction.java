package com.seldevel.ecx.vadp.common.domain.action;

import java.util.function.Consumer;

/**
 * A simple implementation of {@link Action} that is ignorant of the state of a VADP instance or any business rules.
 * 
 *
 */
public class SimpleAction implements Action {
	
	/**
	 * Both fields are final and there are no setters, so an instance never changes after creation.
	 */
	private final boolean isPermitted;
	
	private final Rationale rationale;
	
	/**
	 * The Rationale is built here, so a reason that Rationale rejects makes both permitted() and
	 * unpermitted() fail.
	 */
	private SimpleAction(boolean isPermitted, String reason) {
		this.isPermitted = isPermitted;
		this.rationale = Rationale.string(reason);
	}
	
	/**
	 * Creates a new {@link SimpleAction} with {@link #isPermitted()} set to true and a {@link #getRationale()} with <tt>reason</tt> as its reason.
	 *
	 * @param reason - the reason why the action is permitted
	 * @return a new {@link SimpleAction} with {@link #isPermitted()} set to true and a {@link #getRationale()} with <tt>reason</tt> as its reason.
	 */
	public static SimpleAction permitted(String reason) {
		return new SimpleAction(true, reason);
	}
	
	/**
	 * Creates a new {@link SimpleAction} with {@link #isPermitted()} set to false and a {@link #getRationale()} with <tt>reason</tt> as its reason.
	 *
	 * @param reason - the reason why the action is unpermitted
	 * @return a new {@link SimpleAction} with {@link #isPermitted()} set to false and a {@link #getRationale()} with <tt>reason</tt> as its reason.
	 */
	public static SimpleAction unpermitted(String reason) {
		return new SimpleAction(false, reason);
	}
	
	/**
	 * Returns true if the action is permitted.
	 */
	@Override
	public boolean isPermitted() {
		return isPermitted;
	}
	
	/**
	 * Returns true if the action is <b>not</b> permitted
	 */
	@Override
	public boolean isUnpermitted() {
		// Defined as the negation of isPermitted(), so the two can never disagree.
		return !isPermitted();
	}
	/**
	 * Returns the rationale describing why the action is or isn't permitted.
	 */
	@Override
	public Rationale getRationale() {
		return rationale;
	}

	@Override
	public Action ifPermitted(Consumer<Rationale> consumer) {
		// The consumer runs only on this branch; a null consumer throws NullPointerException only
		// when the action is permitted.
		if(isPermitted())
			consumer.accept(getRationale());
		
		// Returns this rather than a new action, so chaining keeps the same decision and
		// rationale.
		return this;
	}

	@Override
	public Action ifUnpermitted(Consumer<Rationale> consumer) {
		// A null consumer throws NullPointerException only when the action is unpermitted.
		if(!isPermitted())
			consumer.accept(getRationale());
		
		return this;
	}
}
