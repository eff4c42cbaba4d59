/*
 * Holds the href of a link read from JSON; other fields are ignored.
 */
package com.seldevel.ecx.serviceprovider.common.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {

    private String href;

    public String getHref() {
        return href;
    }

}
