package com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/** One object read from a catalog: the stored DTO and its primary key. */
public class CatalogObject {

	private final DTOBase object;

	public CatalogObject(DTOBase object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public String getPrimaryKey() {
		return object instanceof DTOProviderBase ? ((DTOProviderBase) object).getPrimaryKey() : null;
	}
}
