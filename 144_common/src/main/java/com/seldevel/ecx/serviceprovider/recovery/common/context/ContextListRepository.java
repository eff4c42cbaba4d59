/*
 * Supplies a list of context wrappers and converts such a list back to domain objects.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

import java.util.List;

public interface ContextListRepository<ContextType extends ContextObject<ObjectType>, ObjectType> {
	List<ObjectType> getObjectList(List<ContextType> contextList);
	List<ContextType> getContextList();
}
