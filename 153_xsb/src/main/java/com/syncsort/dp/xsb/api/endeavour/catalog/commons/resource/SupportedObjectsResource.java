/*
 * Response body listing the object types a catalog supports, each serialized with its name.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;

import java.util.List;

/** The object types of a catalog. */
public class SupportedObjectsResource extends BaseResourceSupport {

	private List<SupportedObject> supportedObjects;

	public SupportedObjectsResource(List<SupportedObject> supportedObjects) {
		this.supportedObjects = supportedObjects;
	}

	public List<SupportedObject> getSupportedObjects() {
		return supportedObjects;
	}
}
