/*
 * Result of resolving one key: the chosen option, any collisions between inherited values, the
 * options it overrides, and whether the value was inherited. Direct results never carry
 * collisions. Inherited results may have a null option when no path supplied one; key and value
 * then read as null.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class ResolvedOption {
	private final AssociatedOption option;
	private final List<Collision> collisions;
	private final List<AssociatedOption> overriddenOptions;
	private final boolean isValueInherited;

	private ResolvedOption(AssociatedOption option, List<Collision> collisions,
			List<AssociatedOption> overriddenOptions, boolean isValueInherited) {
		this.option = option;
		this.collisions = collisions;
		this.overriddenOptions = overriddenOptions;
		this.isValueInherited = isValueInherited;
	}

	/**
	 * A direct result that overrides nothing, as used for defaults.
	 */
	public static ResolvedOption of(AssociatedOption option) {
		return direct(option, new ArrayList<>());
	}

	public static ResolvedOption direct(AssociatedOption option, List<AssociatedOption> overriddenOptions) {
		return new ResolvedOption(option, new ArrayList<>(), overriddenOptions, false);
	}

	/**
	 * The only factory that sets isValueInherited and accepts collisions; the option may be null.
	 */
	public static ResolvedOption inherited(AssociatedOption option, List<Collision> collisions,
			List<AssociatedOption> overriddenOptions) {
		return new ResolvedOption(option, collisions, overriddenOptions, true);
	}

	public Optional<AssociatedOption> getOption() {
		return Optional.ofNullable(option);
	}

	public boolean hasCollisions() {
		return !collisions.isEmpty();
	}

	/**
	 * Returned as a new set, so collisions with equal source pk and value collapse into one.
	 */
	public Set<Collision> getCollisions() {
		return new HashSet<>(collisions);
	}

	public boolean isValueInherited() {
		return isValueInherited;
	}

	public String getKey() {
		// Null when the option is null, which callers keyed on this must handle.
		return option == null ? null : option.getKey();
	}

	public Object getValue() {
		return option == null ? null : option.getValue();
	}

	public List<AssociatedOption> getOverriddenOptions() {
		// Returns the list passed in, not a copy.
		return overriddenOptions;
	}

	@Override
	public String toString() {
		return "ResolvedOption [option=" + option + ", collisions=" + collisions + ", overriddenOptions="
				+ overriddenOptions + "]";
	}

}
