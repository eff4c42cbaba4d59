/*
 * Defines the storage resource label and the audit log message keys for storage register,
 * retrieve, unregister and update operations that succeed or fail.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.logging;

public class Messages {

  /**
   * Passed as a parameter to the shared retrieve-all failure key.
   */
  public static final String RESOURCE_TYPES = "storages";

  public static final class Keys {

    public static final String REGISTER_SUCCESS = prefix("REGISTER_SUCCESS");
    public static final String REGISTER_FAILURE = prefix("REGISTER_FAILURE");
    public static final String RETRIEVE_SUCCESS = prefix("RETRIEVE_SUCCESS");
    public static final String RETRIEVE_FAILURE = prefix("RETRIEVE_FAILURE");
    public static final String UNREGISTER_SUCCESS = prefix("UNREGISTER_SUCCESS");
    public static final String UNREGISTER_FAILURE = prefix("UNREGISTER_FAILURE");
    public static final String UPDATE_SUCCESS = prefix("UPDATE_SUCCESS");
    public static final String UPDATE_FAILURE = prefix("UPDATE_FAILURE");

    /**
     * Builds each key by putting a fixed namespace in front, so REGISTER_SUCCESS becomes
     * AUDIT_LOG_STORAGE_REGISTER_SUCCESS.
     */
    private static String prefix(String key) {
      return "AUDIT_LOG_STORAGE_" + key;
    }

  }

}
