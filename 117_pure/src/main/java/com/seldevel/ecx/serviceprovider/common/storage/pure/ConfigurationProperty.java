/*
 * Spring component whose property-injected setters copy three configuration strings into static
 * fields, so other code can read the values without holding a bean reference. The fields stay null
 * until Spring has created this bean and run its setters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationProperty {
    public static  String mirrorLabelPrefix ;
	
	public static String FlexClonePrefix ;
	public static String GfcPre ;

    /**
     * The setter writes to the shared static field, so every reader sees the value from the most
     * recent injection.
     */
    @Autowired
    @Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
    public void setmirrorLabelPrefix(String mirrorLabelPrefix) {
    	this.mirrorLabelPrefix = mirrorLabelPrefix;
	}
    
    @Autowired
    @Value("${recovery.netapp.FlexClonePrefix}")
    public void setFlexClonePrefix(String FlexClonePrefix) {
    	this.FlexClonePrefix = FlexClonePrefix;
	}
    
    @Autowired
    @Value("${common.storage.ibmsvc.GfcPre}")
    public void setGfcPre(String GfcPre) {
    	this.GfcPre = GfcPre;
	}
}
