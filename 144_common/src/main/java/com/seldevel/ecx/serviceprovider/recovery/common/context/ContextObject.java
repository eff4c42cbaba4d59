/*
 * Two-way conversion between a serializable context wrapper and its domain object.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

public interface ContextObject<ObjectType> {
	void fromObject(ObjectType object);
	ObjectType toObject();
}
