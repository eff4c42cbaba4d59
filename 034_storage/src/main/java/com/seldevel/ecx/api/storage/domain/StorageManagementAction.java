/*
 * Lists the storage management actions; from matches a name ignoring case, so "rescan" gives
 * RESCAN, and returns null for unknown or null text.
 */
package com.seldevel.ecx.api.storage.domain;

public enum StorageManagementAction {
    
    INIT,
    INITWITHENCRYPTION,
    RESCAN,
    JOINACTIVEDIRECTORY,
    LEAVEACTIVEDIRECTORY;
    
    public static StorageManagementAction from(String action){
        for ( StorageManagementAction value : StorageManagementAction.values()){
            if(value.toString().equalsIgnoreCase( action))
                return value;
        }
        return null;
    }
    
}
