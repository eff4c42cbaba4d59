package com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;

/** One catalog object, shown as its stored properties less the excluded ones. */
public class CatalogObjectResource {

	private final Object catalogObject;
	private final JsonNode properties;

	/** excluded: property names to leave out, comma separated (may be null). */
	public CatalogObjectResource(Object catalogObject, String excluded) {
		this.catalogObject = catalogObject;
		JsonNode tree = CatalogOperations.toTree(catalogObject);
		if (excluded != null && tree instanceof ObjectNode) {
			for (String name : excluded.split(",")) {
				((ObjectNode) tree).remove(name.trim());
			}
		}
		this.properties = tree;
	}

	@JsonIgnore
	public Object getCatalogObject() {
		return catalogObject;
	}

	/** The object's name, or null. */
	@JsonIgnore
	public String getObjectName() {
		return catalogObject instanceof com.syncsort.dp.xsb.persistence.dto.DTOBase
				? ((com.syncsort.dp.xsb.persistence.dto.DTOBase) catalogObject).getName() : null;
	}

	@JsonValue
	public JsonNode getProperties() {
		return properties;
	}
}
