package com.seldevel.ecx.vadp.common.domain.action;

import com.syncsort.dp.xsb.commons.utility.InputUtils;

/**
 * A rationale describes why an action is or isn't permitted. It is used to provide a user-friendly reason why an action can or can't be performed.
 * 
 *
 */
public class Rationale {

	private final String reason;
	
	/**
	 * Every reason passes through InputUtils.requireNonBlank before it is stored, so construction
	 * fails for any reason it rejects.
	 */
	private Rationale(String reason) {
		this.reason = InputUtils.requireNonBlank(reason);
	}
	
	/**
	 * Creates a new instance of {@link Rationale} with <tt>reason</tt> as the string describing the reason.
	 *
	 * @param reason - the reason why something is permitted or unpermitted.
	 * @return a new instance of {@link Rationale} with <tt>reason</tt> as the string describing the reason.
	 */
	public static Rationale string(String reason) {
		return new Rationale(reason);
	}
	
	public String getReason() {
		return reason;
	}
	
	/**
	 * Returns the bare reason so a Rationale can be concatenated straight into user-facing text.
	 */
	@Override
	public String toString() {
		return reason;
	}
}
