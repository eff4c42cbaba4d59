/*
 * Immutable record of one conflicting option value: the source it came from, its key and its
 * value. Equality and hashing use only the source pk and the value, so collisions with the same
 * source pk and value count as equal even when their keys differ, and merge into one when placed
 * in a set.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;

import java.util.Objects;

public class Collision {
	private final AssociatedOption.Source source;
	private final String key;
	private final Object value;

	public Collision(AssociatedOption.Source source, String key, Object value) {
		this.source = source;
		this.key = key;
		this.value = value;
	}

	/**
	 * Copies source, key and value from an associated option.
	 */
	public static Collision from(AssociatedOption option) {
		return new Collision(option.getSource(), option.getKey(), option.getValue());
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public AssociatedOption.Source getSource() {
		return source;
	}

	@Override
	public int hashCode() {
		// Key is left out on purpose to match equals.
		return Objects.hash(source.getPk(), value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Collision)) {
			return false;
		} else {
			Collision other = (Collision) obj;
			// Both sides call getPk on their source, so neither source may be null here.
			return Objects.equals(getSource().getPk(), other.getSource().getPk())
					&& Objects.equals(value, other.value);
		}
	}

	@Override
	public String toString() {
		return "Collision [key=" + key + ", value=" + value + ", source=" + source + "]";
	}

}
