/*
 * Maps each cloud CLI option to its command-line flag text and supplies it through getKey() as a
 * Command.ArgumentKey. list() and execute() use these constants for mode, endpoint, credentials,
 * bucket, provider, output file and certificate file.
 */
package com.seldevel.ecx.managedb.client.cli.cloud;

import com.syncsort.dp.xsb.commons.command.Command;

/**
 *
 * ManageDB client CLI arguments relevant to CLOUD operations.
 *
 */
public enum ManageDbCliArgument implements Command.ArgumentKey {

    MODE("--mode"),
    CLOUD_ENDPOINT("--cloud-endpoint"),
    CLOUD_API_KEY("--cloud-api-key"),
    CLOUD_API_SECRET("--cloud-api-secret"),
    CLOUD_BUCKET("--cloud-bucket"),
    CLOUD_PROVIDER("--cloud-provider"),
    CLOUD_OUTPUT_FILE("--cloud-output-file"),
    CLOUD_CERT_FILE("--cloud-cert-file");

    private final String key;

    ManageDbCliArgument(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
