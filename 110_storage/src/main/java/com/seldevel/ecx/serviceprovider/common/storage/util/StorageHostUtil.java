/*
 * Normalizes an initiator string by lowercasing it and dropping a leading "0x".
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

public class StorageHostUtil {
  public static String formatFcInit(String unformated) {
    // Null and empty input are returned unchanged.
    if (unformated == null || unformated.isEmpty()) {
      return unformated;
    }
    String formated = unformated.toLowerCase();
    if (formated.startsWith("0x")) {
      formated = formated.substring(2);
    }
    // Only a 16-character value is split into pairs, for example "0x10000000C9A1B2C3" becomes
    // "10:00:00:00:c9:a1:b2:c3"; any other length comes back lowercased and without the prefix.
    if (formated.length() == 16) {
      String hex = formated;
      formated = "";
      // split the 16 hex digits into colon-separated byte pairs
      for (int i = 0; i + 1 < hex.length(); i += 2) {
        if (!formated.isEmpty()) {
          formated += ":";
        }
        formated += hex.substring(i, i + 2);
      }
    }

    return formated;
  }
}
