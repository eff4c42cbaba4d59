/*
 * Bean holding a host name and a list of iqns.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import java.util.List;

public class VsnapHostCreateParam {
    String name;
    List<String> iqns;
    
    public String getName(){
        return name;
    }
    
    public List<String> getIqns() {
        return iqns;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * The given list is stored by reference, so later changes by the caller show up here.
     */
    public void setIqns( List<String> iqnns) {
        this.iqns = iqnns;
    }
}
