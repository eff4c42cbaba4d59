package com.seldevel.ecx.resource.association.query;

/**
 * Defines functionality for converting {@link Operator} instances to a
 * String.
 */
public interface OperatorConverter {

	/**
	 * Transform {@code operator} to a String
	 * 
	 * @param operator the operator to transform
	 * @return a String representation of {@code operator}
	 */
	public String convert(final Operator operator);
}
