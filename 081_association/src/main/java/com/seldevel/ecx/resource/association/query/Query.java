package com.seldevel.ecx.resource.association.query;

import java.util.List;
import java.util.function.Predicate;

/**
 * Represents an intention to query for some set of objects.
 * 
 * In addition to the intend to query, this interface defines a method for
 * converting the condition to a list of {@link FilterOperation}s.
 * 
 */
public interface Query<T> extends Predicate<T> {


	/**
	 * Converts this query to a list FilterOperation that represent the conditions that this query expresses.
	 * <br>
	 * <br>
	 * For example, consider the following:
	 * <pre>
	 * final Query<ResourceAssociation> query = Queries.and(
	 * 		Queries.hasProviderNodeId("foobarId"),
	 * 		Queries.hasPrimaryKey("foobarPk"));
	 * 
	 * final List<FilterOperation> filterOperations = query.toFilterOperations();
	 * </pre>
	 * 
	 * In the above example, the List of FilterOperations that will be returned
	 * will be that which is equivalent to the follows:
	 * <pre>
	 * [{
	 *   property: "providerNodeId",
	 *   operator: Operator.EQUALS,
	 *   value: "foobarId"
	 * },
	 * {
	 *   property: "pk",
	 *   operator: Operator.EQUALS,
	 *   value: "foobarPk"
	 * }]
	 * </pre>
	 * 
	 * @return the filter operations equivalent to this query
	 */
	public List<FilterOperation> toFilterOperations();

}
