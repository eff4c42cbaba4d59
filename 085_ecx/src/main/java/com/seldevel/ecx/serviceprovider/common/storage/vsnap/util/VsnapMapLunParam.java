/*
 * Bean holding host_id, action, vol_id and partner_id strings. Each getter and setter keeps the
 * snake_case field name, as in getHost_id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

public class VsnapMapLunParam {
    
    String host_id;
    String action;
    String vol_id;
    /**
     * Every field stays null until its setter is called.
     */
    String partner_id;
    
    public String getHost_id() {
        return host_id;
    }
    
    public void setHost_id(String host_id) {
        this.host_id = host_id;
    }
    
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
    
    public String getPartner_id() {
        return  partner_id;
    }
    
    public void setPartner_id( String partner_id) {
        this.partner_id = partner_id;
    }
}
