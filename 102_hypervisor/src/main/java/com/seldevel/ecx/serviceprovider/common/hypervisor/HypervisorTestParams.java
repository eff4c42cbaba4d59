/*
 * Holds the parameters of a hypervisor connection test: an identity href and an optional key with
 * its fingerprint and type, read and written through plain getters and setters.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import javax.validation.constraints.NotNull;

public class HypervisorTestParams
{
    /**
     * The NotNull constraint applies only when a bean validator checks this object; the setter
     * itself still accepts null.
     */
    @NotNull(message = "Must have identityHref parameter.")
    String identityHref;
    String key;
    String keyFingerprint;
    String keyType;

    public String getKey()
    {
        return key;
    }
    public void setKey(String key)
    {
        this.key = key;
    }
    public String getKeyFingerprint()
    {
        return keyFingerprint;
    }

    public void setKeyFingerprint(String keyFingerprint)
    {
        this.keyFingerprint = keyFingerprint;
    }
    public String getKeyType()
    {
        return keyType;
    }
    public void setKeyType(String keyType)
    {
        this.keyType = keyType;
    }
    public String getIdentityHref()
    {
        return identityHref;
    }
    public void setIdentityHref(String identityHref)
    {
        this.identityHref = identityHref;
    }
}
