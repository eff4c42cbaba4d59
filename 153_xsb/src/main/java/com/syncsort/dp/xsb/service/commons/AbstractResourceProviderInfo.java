package com.syncsort.dp.xsb.service.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the {@link ResourceProviderInfo}s: resources have no site and no identities, and are
 * checked for use before deletion, unless a subclass says otherwise.
 */
public abstract class AbstractResourceProviderInfo implements ResourceProviderInfo {

	@Override
	public String getSiteId(long providerId) {
		return "";
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		return new ArrayList<>();
	}

	@Override
	public boolean useDefaultDeletionInUseCheck() {
		return true;
	}

	/**
	 * The stored resource with this id; parts that keep their resources as DTOs (017, 034, 036)
	 * override it.
	 */
	protected com.syncsort.dp.xsb.persistence.dto.DTOBase findById(long id) {
		return null;
	}
}
