/*
 * Constants for storage profile audit logging: a resource type label and message keys built by
 * prefixing each action name.
 */
package com.seldevel.ecx.api.spec.logging;

public final class Messages {

	public static final String RESOURCE_TYPE = "SLA policies";

	public static final class Keys {

		public static final String CREATE_SUCCESS = prefix("CREATE_SUCCESS");
		public static final String UPDATE_SUCCESS = prefix("UPDATE_SUCCESS");
		public static final String RETRIEVE_SUCCESS = prefix("RETRIEVE_SUCCESS");
		public static final String DELETE_SUCCESS = prefix("DELETE_SUCCESS");

		private Keys() {
		}

		private static String prefix(final String value) {
			// For example, "CREATE_SUCCESS" becomes "AUDIT_LOG_STORAGE_PROFILE_CREATE_SUCCESS".
			return "AUDIT_LOG_STORAGE_PROFILE_" + value;
		}
	}

	private Messages() {
	}

}
