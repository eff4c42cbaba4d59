/*
 * Describes a tag category path object with URN, description, cardinality, associable types, users
 * and a remove operation.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.List;

public interface HypervisorTagCategory extends HypervisorPathObject
{
	List<String> getUsedBy();
	void addToUsedBy();
	void remove();
	String getUrn();
	String getDescription();
	String getCardinality();
	List<String> getAssociableTypes();
}
