package com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An object related to a catalog object under a namespace (e.g. "_versions": an older version of
 * it), with the session it was stored in.
 */
public class BaseCatalogAssociation {

	private final String namespace;
	private final DTOBase object;

	public BaseCatalogAssociation(String namespace, DTOBase object) {
		this.namespace = namespace;
		this.object = object;
	}

	public String getNamespace() {
		return namespace;
	}

	public Object getAssociatedObject() {
		return object;
	}

	public Long getSessionId() {
		return object instanceof DTOProviderBase ? ((DTOProviderBase) object).getSessionId() : null;
	}
}
