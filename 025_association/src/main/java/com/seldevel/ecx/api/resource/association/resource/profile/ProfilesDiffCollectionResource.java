/*
 * Wraps a collection of profile diffs for JSON output; its mixin list names
 * ProfilesDiffResourceNameMixin, whose getElements getter carries the JSON name "diffs".
 */
package com.seldevel.ecx.api.resource.association.resource.profile;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, ProfilesDiffResourceNameMixin.class })
public class ProfilesDiffCollectionResource {
	// Jackson's JsonUnwrapped writes the collection's own properties directly into this object
	// instead of nesting them under a "diffs" key.
	@JsonUnwrapped
	private CollectionResource<ProfilesDiffResource> diffs;

	public CollectionResource<ProfilesDiffResource> getDiffs() {
		return diffs;
	}

	public void setDiffs(CollectionResource<ProfilesDiffResource> diffs) {
		this.diffs = diffs;
	}

}
