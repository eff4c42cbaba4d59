/*
 * Reports whether a storage type string matches one of five StorageType constants, ignoring case.
 * Any other value gives false, and a null argument throws NullPointerException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

public class StorageTypeUtil {
  public static boolean isOldStorageType(String storageType) {
    boolean isOldStorageType = true;
    if(storageType.equalsIgnoreCase(StorageType.IBMSVC)) {
    }
    else if(storageType.equalsIgnoreCase(StorageType.NETAPP)) {
    }
    else if(storageType.equalsIgnoreCase(StorageType.EMCVNX)) {
    }
    else if(storageType.equalsIgnoreCase(StorageType.AWSGATEWAY)) {
    }
    else if(storageType.equalsIgnoreCase(StorageType.PURE)) {
    }
    else {
      isOldStorageType = false;
    }
    return isOldStorageType;
  }
}
