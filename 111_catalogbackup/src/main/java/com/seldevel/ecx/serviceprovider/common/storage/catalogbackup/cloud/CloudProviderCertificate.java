/*
 * Holds only links.edit.href of a certificate resource, which getCertificateForProvider follows to
 * download the certificate body; unknown JSON fields are ignored at every level.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Pojo for jackson decoding of the json response from platform services
 * describing a certificate.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProviderCertificate {

    @JsonProperty
    private Links links;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Links {

        @JsonProperty
        private Link edit;

        public Link getEdit() {
            return this.edit;
        }

        public void setEdit(Link edit) {
            this.edit = edit;
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Link {

        /**
         * Jackson fills this through the annotated field, since Link has no setter.
         */
        @JsonProperty
        private String href;

        public String getHref() {
            return this.href;
        }

    }

    public Links getLinks() {
        return this.links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }
}
