package com.syncsort.dp.xsb.catalog.catalogprovider;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;

/** An object type of a catalog: its name and an (empty) instance of its DTO class. */
public class SupportedCatalogObject {

	private final String name;
	private final DTOBase objectClass;

	public SupportedCatalogObject(String name, DTOBase objectClass) {
		this.name = name;
		this.objectClass = objectClass;
	}

	public String getName() {
		return name;
	}

	public DTOBase getObjectClass() {
		return objectClass;
	}
}
