package com.seldevel.ecx.resource.association.query;

/**
 * Enum of operators that can be applied to a filter operation
 * 
 * @see com.seldevel.ecx.resource.association.query.FilterOperation
 */
public enum Operator {

	/**
	 * Operator used to express the logical condition that the value of some
	 * property must be a member of a set of desired values.
	 */
	IN,

	/**
	 * Operator used to express the logical condition that the value of some 
	 * property must be equal to a desired value.
	 */
	EQUALS,

	/**
	 * Do not use! Represents a kind of empty operation.
	 * 
	 */
	@Deprecated
	__EMPTY__;
}
