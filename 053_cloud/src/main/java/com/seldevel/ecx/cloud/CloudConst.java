package com.seldevel.ecx.cloud;

/**
 * The Class CloudConst.
 */
public class CloudConst {

	//Gateways
	/** The Constant CLOUD_TYPE_STORAGEGATEWAY. */
	public static final  String CLOUD_TYPE_STORAGEGATEWAY = "STORAGEGATEWAY";
	
	/** The Constant CLOUD_SNAPSHOT_DESCRIPTION. */
	public static final  String CLOUD_SNAPSHOT_DESCRIPTION = "SnapshotDescription";

	/** The Constant CLOUD_SNAPSHOT_PREFIX. */
	public static final  String CLOUD_SNAPSHOT_PREFIX = "ECXsnapshot";	
	/** The Constant CLOUD_VOLUME_TYPE_CACHED. */
	public static final  String CLOUD_VOLUME_TYPE_CACHED = "Cached";

	/** The Constant CLOUD_VOLUME_IP4ADDRESS. */
	public static final  String CLOUD_VOLUME_IP4ADDRESS = "NetworkInterfaceId";

	/** The Constant CLOUD_VOLUME_TARGETIQN. */
	public static final  String CLOUD_VOLUME_TARGETIQN = "TargetIQN";

	/** The Constant CLOUD_SKIP_CREDENTIALS. */
	public static final  String CLOUD_SKIP_CREDENTIALS = "skipCredentials";
	
	/** The Constant CLOUD_CHAP_NAME. */
	public static final  String CLOUD_CHAP_NAME = "chapName";
	
	/** The Constant CLOUD_CHAP_SECRET. */
	public static final  String CLOUD_CHAP_SECRET = "chapSecret";

	/** The Constant CHAP_SECRET_INITIATOR. */
	public static final  String CHAP_SECRET_INITIATOR = "SecretToAuthenticateInitiator";
	/** The Constant CHAP_SECRET_TARGET. */
	public static final  String CHAP_SECRET_TARGET = "SecretToAuthenticateTarget";
	/** The Constant CHAP_GUEST_INITIATORNAME. */
	public static final  String CHAP_GUEST_INITIATORNAME = "InitiatorName";
	/** The Constant CHAP_ENABLED. */
	public static final  String CHAP_ENABLED = "ChapEnabled";
}
