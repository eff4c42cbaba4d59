/*
 * Spring component that copies three injected property values into public static String fields.
 * Code without a bean reference, such as IBMSVCFCConsistGroup.setName, can then read them. The
 * fields stay null until Spring has created this bean and run its setters.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Initialize the following properties when 
 * the spring configuration files are loaded
 *
 */
@SuppressWarnings("PMD")
@Component
public class ConfigurationProperty {
	public static String mirrorLabelPrefix;
	
	/**
	 * An instance setter writes the static field because Spring does not inject values into static
	 * fields directly.
	 */
	@Autowired
    @Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
    public void setmirrorLabelPrefix(String mirrorLabelPrefix) {
    	ConfigurationProperty.mirrorLabelPrefix = mirrorLabelPrefix;
    }
	
	public static String FlexClonePrefix;
	@Autowired
    @Value("${recovery.netapp.FlexClonePrefix}")
    public void setFlexClonePrefix(String FlexClonePrefix) {
    	ConfigurationProperty.FlexClonePrefix = FlexClonePrefix;
    }
	
	public static String GfcPre;
	@Autowired
    @Value("${common.storage.ibmsvc.GfcPre}")
    public void setGfcPre(String GfcPre) {
    	ConfigurationProperty.GfcPre = GfcPre;
    }
}
