/*
 * Carries a list of application copy resources as one REST resource. The no-argument constructor
 * leaves the list null until setFilesystems, which assigns the copies field, is called.
 */
package com.seldevel.ecx.api.application.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class ApplicationCopiesResource extends BaseResourceSupport {
    private List<ApplicationCopyResource> copies;

    public ApplicationCopiesResource(List<ApplicationCopyResource> copies) {
        this.copies = copies;
    }

    public ApplicationCopiesResource() {
    }

    /**
     * @return the copies
     */
    public List<ApplicationCopyResource> getCopies() {
        return copies;
    }

    public void setFilesystems(List<ApplicationCopyResource> copies) {
        this.copies = copies;
    }

}
