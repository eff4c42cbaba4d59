/*
 * Describes one application type: its task display name and cataloging implementation.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

public interface CatalogApplicationFactory {

	String getTaskDisplayName();
	
	String getApplicationType();

	CatalogApplicationSupport getCatalogApplicationSupport();
	
}
