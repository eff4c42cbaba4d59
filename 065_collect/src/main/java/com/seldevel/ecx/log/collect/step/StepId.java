package com.seldevel.ecx.log.collect.step;

import java.util.Objects;

/**
 * Identifies a step by its name; two ids with the same name are equal.
 */
public class StepId {

	private final String id;

	public StepId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StepId && Objects.equals(id, ((StepId) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
