/*
 * Supplies a string-keyed map of context wrappers and converts such a map back to domain objects.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

import java.util.Map;

public interface ContextMapRepository<ContextType extends ContextObject<ObjectType>, ObjectType> {
	Map<String, ObjectType> getObjectMap(Map<String, ContextType> contextMap);
	Map<String, ContextType> getContextMap();
}
