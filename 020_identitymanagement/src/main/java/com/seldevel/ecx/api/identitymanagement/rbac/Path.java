/*
 * Builds colon-and-slash RBAC path strings for identities, from the root down to a single identity
 * of a given type, with the type names kept as constants.
 */
package com.seldevel.ecx.api.identitymanagement.rbac;

import java.text.MessageFormat;

public class Path {

    public static final String IDENTITY_TYPE_USER_CREDENTIAL = "credential";
    public static final String IDENTITY_TYPE_KEY = "key";

    public static final String RBACTYPE_KEY_IDENTITY = "identitykey";
    public static final String RBACTYPE_USER_IDENTITY = "identitycredential";

    private Path() {}

    public static String getIdentityPath() {
        return "root:0/identity:0";
    }

    public static String getIdentityPath(String identityType) {
        return MessageFormat.format("root:0/identity:0/identitytype:{0}", identityType);
    }

    /**
     * The type fills both placeholders, so type "key" and id "5" give
     * root:0/identity:0/identitytype:key/identitykey:5, whose last segment name matches
     * RBACTYPE_KEY_IDENTITY.
     */
    public static String getIdentityPath(String identityType, String id) {
        return MessageFormat.format("root:0/identity:0/identitytype:{0}/identity{0}:{1}", identityType, id);
    }

    public static String getIdentityTypePath(String identityType){
        return MessageFormat.format("root:0/identity:0/identitytype:{0}",identityType);
    }


}
