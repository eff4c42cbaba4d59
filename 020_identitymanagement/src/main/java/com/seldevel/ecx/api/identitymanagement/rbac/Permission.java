/*
 * Maps each identity operation to its permission string, which toString returns in place of the
 * constant name.
 */
package com.seldevel.ecx.api.identitymanagement.rbac;

public enum Permission {

    READ("identity.view"),
    DELETE("identity.delete"),
    CREATE("identity.create"),
    UPDATE("identity.edit");

    private String permissionString;

    Permission(String permission){
        this.permissionString = permission;
    }

    /**
     * Grants view, delete and edit, but not create.
     */
    public static String[] newIdentityPermissions() {
        return new String[]{READ.toString(), DELETE.toString(), UPDATE.toString()};
    }

    @Override
    public String toString() {
        return permissionString;
    }

}
