/*
 * Base for association records whose cacheable name is built from getName; JsonIgnore keeps that
 * derived name out of JSON output.
 */
package com.seldevel.ecx.resource.association;

import com.seldevel.ecx.resource.association.name.Name;
import com.seldevel.ecx.resource.association.repository.Persistable;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class AssociationDTO extends Persistable {

	@JsonIgnore
	@Override
	public Name getCacheableName() {
		return new Name(getName());
	}
}
