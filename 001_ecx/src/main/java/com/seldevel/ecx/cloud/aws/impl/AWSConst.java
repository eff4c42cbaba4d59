/*
 * Holds shared string constants for the AWS code: credential attribute names, the default region,
 * HTTP error texts, filter keys, storage gateway and CHAP attribute keys, and endpoint option
 * keys. Each value is a public static final field, so it is fixed once the class is loaded.
 */
package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.regions.Regions;

public class AWSConst {
    // AWS Access Attributes in a cloud platform
    public static final String AWS_ACCESS_KEY_NAME =
        "aws_access_key_id";
    public static final String AWS_SECRET_KEY_NAME =
        "aws_secret_access_key";
    
    /**
     * Derived once, when the class initializes, from the SDK region enum constant for US East 1,
     * so it is whatever text that constant's toString gives.
     */
    public static final String AWS_DEFAULT_REGION =
        Regions.US_EAST_1.toString();
    public static final String AWS_PLATFORM_DESCRIPTION = 
            "Amazon Web Services Cloud Platform";
    
    public static final String XOPT_REGION_NAME = "REGION_NAME";
    
    /**
     * Each holds the status code followed by its reason phrase, as in a status line.
     */
    public static final String ERR_HTTP_301 = "301 Moved Permanently";
    public static final String ERR_HTTP_403 = "403 Forbidden";
    public static final String ERR_HTTP_404 = "404 Not Found";
    
    /**
     * Filter keys are lowercase and hyphenated, unlike the CamelCase attribute keys below.
     */
    public static final String FILTER_CREATE_TIME = "create-time";
    public static final String FILTER_DESCRIPTION = "description";
    public static final String FILTER_OWNER_ID = "owner-id";
    public static final String FILTER_SIZE = "size";
    public static final String FILTER_SNAPSHOT_ID = "snapshot-id";
    public static final String FILTER_START_TIME = "start-time";
    public static final String FILTER_STATUS = "status";
    public static final String FILTER_VOLUME_ID = "volume-id";
    public static final String FILTER_VOLUME_SIZE = "volume-size";
    public static final String FILTER_VOLUME_TYPE = "volume-type";


    /**
     * Attribute keys for a network interface, target ARN and LUN number, written in CamelCase.
     */
    public static final String NETWORK_INTERFACE_ID = "NetworkInterfaceId";
    public static final String NETWORK_INTERFACE_PORT = "NetworkInterfacePort";
    public static final String TARGET_ARN = "TargetARN";
    public static final String LUN_NUMBER = "LunNumber";


    public static final String CHAP_ENABLED = "ChapEnabled";
    public static final String IPV4_ADDRESS1 = "IP4Address1";
    public static final String GW_TYPE = "GatewayType";
    public static final String GW_STATE = "GatewayState";
    public static final String AWS_NAME = "ECXName";

    /**
     * Keys for the CHAP secrets of the initiator and the target, and for the guest initiator name.
     */
    public static final String AWS_SECRET_INITIATOR = "SecretToAuthenticateInitiator";
    public static final String AWS_SECRET_TARGET = "SecretToAuthenticateTarget";
    public static final String AWS_GUEST_INITIATORNAME = "InitiatorName";

    public static final String AWS_REGION = "Region";
    public static final String AWS_SERVICE_STORAGEGATEWAY = "StorageGateway";;

    /**
     * Lowercase CHAP keys, kept separate from the CamelCase secret keys above.
     */
    public static final String AWS_CLOUD_CHAP_NAME = "chapName";
    public static final String AWS_CLOUD_CHAP_SECRET = "chapSecret";


    /**
     * Both endpoint keys hold the same text "endpoint", so either name gives the same key.
     */
    public static final String MINIO_S3_ENDPOINT = "endpoint";
    public static final String SP_S3_ENDPOINT = "endpoint";
}
