package com.seldevel.ecx.resource.association.query;

import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

/**
 * DTO used to express a logical operation such that:
 * <p>
 * {@link FilterOperation#property} {@link FilterOperation#operator} {@link FilterOperation#value}.
 * 
 *
 */
public class FilterOperation {

	/** The name of the property on which the operation operates */
	private final String property;
	
	/** The operation performed on the property */
	private final Operator operator;
	
	/** The value to apply the operator to */
	private final Object value;

	/**
	 * Creates a new FilterOperation for the given property, operator, and value.
	 * 
	 * @param property the name of the property on which the operation operates
	 * @param operator the operation performed on the property
	 * @param value the value to apply the operator to
	 */
	public FilterOperation(final String property, final Operator operator, final Object value) {
		// Property and operator must not be null; value may be null, which equals, hashCode and
		// toString all accept.
		this.property = Objects.requireNonNull(property);
		this.operator = Objects.requireNonNull(operator);
		this.value = value;
	}
	
	/**
	 * Convenience method to transform this filter operation into an ApiFilterUtils.FilterSpec
	 * @param operatorConverter an OperatorConverter instance used to convert the operator to a String
	 * @return a FilterSpec instance representing this filter operation
	 */
	public ApiFilterUtils.FilterSpec toFilter(final OperatorConverter operatorConverter) {
		// Only the operator is converted to text by the converter; property and value are passed
		// through unchanged.
		return new ApiFilterUtils.FilterSpec(property, operatorConverter.convert(operator), value);
	}
	
	@Override
	public int hashCode() {
		// Collection values hash by their distinct members, ignoring order, to stay consistent with equals.
		final Object hashedValue = value instanceof Collection ? new HashSet<>((Collection<?>) value) : value;
		return Objects.hash(property, operator, hashedValue);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof FilterOperation)) {
			return false;
		}
		
		final FilterOperation other = (FilterOperation) obj;
		return Objects.equals(property, other.property) &&
				Objects.equals(operator, other.operator) &&
				valueMatches(other.value);
	}
	
	/**
	 * Two collection values match by size and membership, ignoring order and collection type, so a
	 * list [a, b] matches a list [b, a].
	 */
	private boolean valueMatches(final Object otherValue) {
		if(this.value instanceof Collection && otherValue instanceof Collection) {
			final Collection<?> values = (Collection<?>) this.value;
			final Collection<?> otherValues = (Collection<?>) otherValue;
			if(values.size() != otherValues.size()) {
				return false;
			}
			
			for(final Object value : values) {
				if(!otherValues.contains(value)) {
					return false;
				}
			}
			return true;
		}
		else {
			// Used when either side is not a collection; two null values are equal.
			return Objects.equals(this.value, otherValue);
		}	
	}
	
	@Override
	public String toString() {
		return "FilterOperation [property=" + property + ", operator=" + operator + ", value=" + value + "]";
	}
}
