/*
 * Enumerates the permission names used in access checks. toString returns the dotted permission
 * name rather than the constant name, and that is the string sent to the authorization library.
 */
package com.seldevel.ecx.api.application.rbac;

public enum Permission {
    EDIT("application.edit"),
    READ("application.view"),
    MASKEDONLY("application.maskedonly"),
    LIMITEDVIEW_PERMISSION_ID("system.limitedview");

    private String permissionString;

    private Permission(String permissionString) {
        this.permissionString = permissionString;
    }

    /**
     * Default permission set: a one-element array holding "application.view".
     */
    public static String[] newApplicationPermissions() {
        return new String[] { READ.toString() };
    }

    @Override
    public String toString() {
        return permissionString;
    }

}
