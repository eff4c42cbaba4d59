/*
 * Builds the resource path strings used for access checks, as slash-separated "kind:id" segments
 * rooted at "root:0/app:0". Each deeper format is its parent format plus one segment.
 * MessageFormat fills the numbered placeholders in argument order. String arguments are inserted
 * as they are, and a null argument becomes the text "null".
 */
package com.seldevel.ecx.api.application.rbac;

import java.text.MessageFormat;

public class Path {
    private Path() {
    }

    private static final String APPLICATION_PARENT_PATH_FMT = "root:0/app:0";
    private static final String APPLICATION_TYPE_PATH_FMT = APPLICATION_PARENT_PATH_FMT + "/app.type:{0}";
    /**
     * {0} is the type and {1} the instance id, so ("sql", "7") gives
     * "root:0/app:0/app.type:sql/appinst:7".
     */
    private static final String APPLICATION_INSTANCE_PATH_FMT = APPLICATION_TYPE_PATH_FMT + "/appinst:{1}";
    private static final String APPLICATION_DB_PATH_FMT = APPLICATION_INSTANCE_PATH_FMT + "/appdb:{2}";
    /**
     * Group paths skip the instance level, so ("sql", "g1") gives
     * "root:0/app:0/app.type:sql/appdbgroup:g1".
     */
    private static final String APPLICATION_DB_GROUP_PATH_FMT = APPLICATION_PARENT_PATH_FMT + "/app.type:{0}/appdbgroup:{1}";
    private static final String APPLICATION_DB_GROUP_DB_PATH_FMT = APPLICATION_DB_GROUP_PATH_FMT + "/appdb:{2}";

    public static String getApplicationPath(String applicationResourceType) {
        return MessageFormat.format(APPLICATION_TYPE_PATH_FMT, applicationResourceType);
    }

    /**
     * Returned without formatting, because the parent path has no placeholders.
     */
    public static String getApplicationPath() {
        return APPLICATION_PARENT_PATH_FMT;
    }

    public static String getApplicationTypePath(String appType) {
        return MessageFormat.format(APPLICATION_TYPE_PATH_FMT, appType);
    }

    public static String getApplicationInstancePath(String appTypeForEndpoint, String appRsrcId) {
        return MessageFormat.format(APPLICATION_INSTANCE_PATH_FMT, appTypeForEndpoint, appRsrcId);
    }

    public static String getApplicationDBPath(String appTypeForEndpoint, String appInstanceId, String appDbId) {
        return MessageFormat.format(APPLICATION_DB_PATH_FMT, appTypeForEndpoint, appInstanceId, appDbId);
    }

    public static String getApplicationDBGroupPath(String appType, String dbGroupId) {
        return MessageFormat.format(APPLICATION_DB_GROUP_PATH_FMT, appType, dbGroupId);
    }

    public static String getApplicationDBGroupDBPath(String appType, String dbGroupId,
            String appDbId) {
        return MessageFormat.format(APPLICATION_DB_GROUP_DB_PATH_FMT, appType, dbGroupId, appDbId);
    }

}
