/*
 * Bean pairing an action string with a vol_id, each a package-visible field with a getter and
 * setter.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

public class VsnapHostModifyParam {
    
    String action;
    String vol_id;
   
    public String getAction() {
        return action;
    }
    
    public String getVol_id() {
        return vol_id;
    }
    
    public void setAction(String action) {
        this.action = action;
    }
   
    public void setVol_id( String vol_id) {
        this.vol_id = vol_id;
    }
}
