/*
 * Declares what a stored profile association must expose for the profile queries to test it in
 * memory: included and excluded ids, resource type and subtype.
 */
package com.seldevel.ecx.resource.association.profile.query;

import com.seldevel.ecx.resource.association.query.common.Queryable;

import java.util.List;

public interface QueryableProfile extends Queryable{

	List<Long> getIncludedProfileIds();
	List<Long> getExcludedProfileIds();
	String getResourceType();
	String getSubType();
}
