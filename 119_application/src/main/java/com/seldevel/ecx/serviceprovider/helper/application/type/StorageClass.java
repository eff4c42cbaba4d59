/*
 * Extends ApplicationObjectDTO with one provisioner string, exposed through a plain getter and
 * setter.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

public class StorageClass extends ApplicationObjectDTO {

    private String provisioner;

    public String getProvisioner() {
        return provisioner;
    }

    public void setProvisioner(String provisioner) {
        this.provisioner = provisioner;
    }

}
