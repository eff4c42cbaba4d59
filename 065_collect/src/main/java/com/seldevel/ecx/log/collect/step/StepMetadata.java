package com.seldevel.ecx.log.collect.step;

/**
 * Represent a step's metadata.
 */
public class StepMetadata {

	private final String name;

	public StepMetadata(String name) {
		this.name = name;
	}

	/**
	 * @return the step's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return this step's ID, built from its name.
	 */
	public StepId getId() {
		// A new StepId is created on every call, from the name as it stands.
		return new StepId(name);
	}
}
