/*
 * Maps each cloud provider permission to the string the authorization library checks; toString
 * returns that string rather than the constant name, so perm.toString() can be passed straight to
 * the library.
 */
package com.seldevel.ecx.api.cloud.rbac;

public enum Permission {
    READ("cloudprovider.view"),
    DEREGISTER("cloudprovider.deregister"),
    REGISTER("cloudprovider.register"),
    UPDATE("cloudprovider.edit");

    private String permissionString;

    Permission(String permissionString) {
        this.permissionString = permissionString;
    }

    /**
     * Permissions given to the owner of a new Cloud Provider.
     */
    public static String[] newCloudProviderPermissions() {
        // The owner set leaves out REGISTER: the owner of a new provider gets view, deregister and
        // edit.
        return new String[] { READ.toString(), DEREGISTER.toString(), UPDATE.toString() };
    }

    @Override
    public String toString() {
        return permissionString;
    }
}
