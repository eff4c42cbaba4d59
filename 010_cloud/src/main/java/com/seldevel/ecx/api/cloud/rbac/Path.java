/*
 * Builds RBAC resource paths for cloud providers at three levels, the root of all clouds, all
 * clouds of one type, and one cloud of a type, by filling type and id into fixed patterns.
 */
package com.seldevel.ecx.api.cloud.rbac;

import java.text.MessageFormat;

public class Path {
    private static final String S3PROVIDER_ROOT_PATH_FMT = "root:0/cloud:0";
    private static final String S3PROVIDER_PARENT_PATH_FMT = "root:0/cloud:0/cloudType:{0}";
    private static final String S3PROVIDER_PATH_FMT = "root:0/cloud:0/cloudType:{0}/cloud:{1}";

    private Path() {
    }

    public static String getCloudProviderPath() {
        return S3PROVIDER_ROOT_PATH_FMT;
    }

    public static String getCloudProviderPath(String type) {
        return MessageFormat.format(S3PROVIDER_PARENT_PATH_FMT, type);
    }

    /**
     * For type s3 and id 5 this gives root:0/cloud:0/cloudType:s3/cloud:5; a null argument is
     * written as the text null.
     */
    public static String getCloudProviderPath(String type, String cloudId) {
        return MessageFormat.format(S3PROVIDER_PATH_FMT, type, cloudId);
    }
}
