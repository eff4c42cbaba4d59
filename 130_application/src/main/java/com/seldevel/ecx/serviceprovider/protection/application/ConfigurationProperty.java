/*
 * Copies two configuration properties into static fields when Spring creates this bean, so code
 * without injection can read them through ConfigurationProperty. Until that bean is created, both
 * fields are null.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationProperty
{
    public static String mirrorLabelPrefix;
    public static String FlexClonePrefix;

    @Autowired
    @Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
    public void setmirrorLabelPrefix(String mirrorLabelPrefix)
    {
        ConfigurationProperty.mirrorLabelPrefix = mirrorLabelPrefix;
    }

    @Autowired
    @Value("${recovery.netapp.FlexClonePrefix}")
    public void setFlexClonePrefix(String FlexClonePrefix)
    {
        ConfigurationProperty.FlexClonePrefix = FlexClonePrefix;
    }
}
