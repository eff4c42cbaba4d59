/*
 * Describes a tag path object: its category key and name, URN, description, users and associated
 * object references.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.List;
import java.util.Map;

public interface HypervisorTag extends HypervisorPathObject
{
	List<String> getUsedBy();
	void addToUsedBy();
	String getCategoryKey();
	String getCategoryName();
	String getUrn();
	String getDescription();
	Map<String, String> getAssociatedObjectReferences();
}
