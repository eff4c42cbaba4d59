/*
 * Maps the provider_id field of a JSON response and ignores other fields; Connection reads the
 * same field as its token.
 */
package com.seldevel.ecx.serviceprovider.common.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderResult {

    private String provider_id;

    public String getProvider_id() {
        return provider_id;
    }

}
