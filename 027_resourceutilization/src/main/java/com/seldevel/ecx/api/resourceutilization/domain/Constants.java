/*
 * Format templates for String.format: a JSON filter with one %s for the hypervisor type, a filter
 * with no placeholders, and URLs on port 8082 whose %s path segments are filled in order, all
 * ending in from=recovery.
 */
package com.seldevel.ecx.api.resourceutilization.domain;

public class Constants {
	public static final String HYPERVISOR_TYPE_FILTER = "[{\"property\":\"hypervisorType\",\"value\":\"%s\",\"op\":\"=\"}]";
	public static final String APPLICATION_DB_FILTER = "[{\"property\":\"databaseGroupPk\",\"op\":\"NOT EXISTS\"}]";
	public static final String APPLICATIONS_TYPE_RECOVERY_URL = "http://localhost:8082/api/application" + "?from=recovery";
	public static final String APPLICATION_INSTANCE_RECOVERY_URL = "http://localhost:8082/api/application/%s/instance" + "?from=recovery";
	public static final String APPLICATION_INSTANCE_DB_RECOVERY_URL = "http://localhost:8082/api/application/%s/instance/%s/database" + "?from=recovery";
}
