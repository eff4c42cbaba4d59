/*
 * Response resource that pairs an ApplicationTemplate with an rbacPath string on top of
 * BaseResourceSupport, for JSON serialization through Jackson.
 */
package com.seldevel.ecx.api.spec.resource;

import com.seldevel.ecx.api.spec.domain.ApplicationTemplate;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class ApplicationTemplateResource extends BaseResourceSupport {

    /**
     * Jackson writes the template's own properties directly into this resource's JSON object
     * instead of nesting them under a template key.
     */
    @JsonUnwrapped
    private ApplicationTemplate template;

    /**
     * Written as its own JSON property beside the template's inlined properties.
     */
    private String rbacPath;

    /**
     * @return the template
     */
    public ApplicationTemplate getTemplate() {
        return template;
    }

    /**
     * @param template
     *            the template to set
     */
    public void setTemplate(ApplicationTemplate template) {
        this.template = template;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }
}
