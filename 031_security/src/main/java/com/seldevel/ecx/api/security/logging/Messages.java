/*
 * Holds the audit-log message keys for the security API as string constants, grouped by resource
 * type into nested holder classes that cannot be instantiated. Each key is built once, at class
 * initialization, by passing a short suffix through the shared prefix helper in Keys, so every key
 * in this file starts with the same audit prefix. Each group also carries an unprefixed
 * resource-type label. Callers read the constants directly; there is no state to change and no
 * call order to follow.
 */
package com.seldevel.ecx.api.security.logging;

public final class Messages {

	/**
	 * This class is not meant to be instantiated.
	 */
	private Messages() {
		super();
	}

	/**
	 * Contains keys for use in obtaining messages.
	 */
	public static final class Keys {

		/**
		 * This class is not meant to be instantiated.
		 */
		private Keys() {
			super();
		}

		/**
		 * Constructs the full message key for the given value.
		 */
		private static String prefix(String value) {
			// For example, prefix("CREATE_USER_SUCCESS") yields
			// "AUDIT_LOG_SECURITY_CREATE_USER_SUCCESS"; the helper is private to Keys, yet the
			// nested groups can call it because they are nested inside Keys.
			return "AUDIT_LOG_SECURITY_" + value;
		}


		public static final class Users {

			/**
			 * Plain label, not passed through prefix, so its value is exactly "users".
			 */
			public static final String RESOURCE_TYPE = "users";
			
			public static final String RETRIEVE_SUCCESS = prefix("RETRIEVE_USER_SUCCESS");
			public static final String RETRIEVE_FAILURE_AUTHORIZE = prefix("RETRIEVE_USER_FAILURE_AUTHORIZE");
			
			public static final String CREATE_SUCCESS = prefix("CREATE_USER_SUCCESS");
			public static final String CREATE_FAILURE_AUTHORIZE = prefix("CREATE_USER_FAILURE_AUTHORIZE");
			
			public static final String UPDATE_SUCCESS = prefix("UPDATE_USER_SUCCESS");
			public static final String UPDATE_FAILURE_AUTHORIZE = prefix("UPDATE_USER_FAILURE_AUTHORIZE");
			
			public static final String DELETE_SUCCESS = prefix("DELETE_USER_SUCCESS");
			public static final String DELETE_FAILURE_AUTHORIZE = prefix("DELETE_USER_FAILURE_AUTHORIZE");
			
			public static final String CHANGE_PASSWORD_SUCCESS = prefix("CHANGE_PASSWORD_USER_SUCCESS");
			public static final String CHANGE_PASSWORD_FAILURE_AUTHORIZE = prefix("CHANGE_PASSWORD_USER_FAILURE_AUTHORIZE");
			
			/**
			 * Username changes have only a success key in this group; there is no matching
			 * authorize-failure constant.
			 */
			public static final String CHANGE_USERNAME_SUCCESS = prefix("CHANGE_USERNAME_USER_SUCCESS");
			
			/**
			 * These two resolve to "AUDIT_LOG_SECURITY_UPDATE_RESOURCE_SUCCESS" and
			 * "AUDIT_LOG_SECURITY_UPDATE_ROLE_SUCCESS"; the second is the same string as
			 * Roles.UPDATE_SUCCESS.
			 */
			public static final String UPDATE_RESOURCE_SUCCESS = prefix("UPDATE_RESOURCE_SUCCESS");
			public static final String UPDATE_ROLE_SUCCESS = prefix("UPDATE_ROLE_SUCCESS");

			/**
			 * This class is not meant to be instantiated.
			 */
			private Users() {
				super();
			}
		}

		public static final class ResourcePools {

			public static final String RESOURCE_TYPE = "resource pools";
			
			public static final String RETRIEVE_SUCCESS = prefix("RETRIEVE_RESOURCE_POOL_SUCCESS");
			public static final String RETRIEVE_FAILURE_AUTHORIZE = prefix("RETRIEVE_RESOURCE_POOL_FAILURE_AUTHORIZE");
			
			/**
			 * The create, update and delete success keys in this group use bare suffixes, so this
			 * one resolves to "AUDIT_LOG_SECURITY_CREATE_SUCCESS", while the failure keys include
			 * RESOURCE_POOL.
			 */
			public static final String CREATE_SUCCESS = prefix("CREATE_SUCCESS");
			public static final String CREATE_FAILURE_AUTHORIZE = prefix("CREATE_RESOURCE_POOL_FAILURE_AUTHORIZE");

			public static final String UPDATE_SUCCESS = prefix("UPDATE_SUCCESS");
			public static final String UPDATE_FAILURE_AUTHORIZE = prefix("UPDATE_RESOURCE_POOL_FAILURE_AUTHORIZE");
			
			public static final String DELETE_SUCCESS = prefix("DELETE_SUCCESS");
			public static final String DELETE_FAILURE_AUTHORIZE = prefix("DELETE_RESOURCE_POOL_FAILURE_AUTHORIZE");
			
			/**
			 * This class is not meant to be instantiated.
			 */
			private ResourcePools() {
				super();
			}
		}

		public static final class Roles {
			
			public static final String RESOURCE_TYPE = "roles";
			
			public static final String RETRIEVE_SUCCESS = prefix("RETRIEVE_ROLE_SUCCESS");
			public static final String RETRIEVE_FAILURE_AUTHORIZE = prefix("RETRIEVE_ROLE_FAILURE_AUTHORIZE");
			
			public static final String CREATE_SUCCESS = prefix("CREATE_ROLE_SUCCESS");
			public static final String CREATE_FAILURE_AUTHORIZE = prefix("CREATE_ROLE_FAILURE_AUTHORIZE");

			public static final String UPDATE_SUCCESS = prefix("UPDATE_ROLE_SUCCESS");
			public static final String UPDATE_FAILURE_AUTHORIZE = prefix("UPDATE_ROLE_FAILURE_AUTHORIZE");
			
			public static final String DELETE_SUCCESS = prefix("DELETE_ROLE_SUCCESS");
			public static final String DELETE_FAILURE_AUTHORIZE = prefix("DELETE_ROLE_FAILURE_AUTHORIZE");
			
			/**
			 * This class is not meant to be instantiated.
			 */
			private Roles() {
				super();
			}
		}
	}
}
