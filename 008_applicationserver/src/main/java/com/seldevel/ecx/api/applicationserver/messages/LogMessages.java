package com.seldevel.ecx.api.applicationserver.messages;

/**
 * Enum which carries the log messages ID.
 *
 */
public enum LogMessages {
  
  /**
   * Constants act as message IDs, so rename one only together with its message lookups.
   */
  APPSERVER_MSG_UNUSED, APPSERVER_DECRYPT_FAILED, APPCREDENTIAL_DECRYPT_FAILED

}
