/*
 * String keys and values used by the clients for request queries, statuses, cancel actions and
 * relationship types.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

/**
 * Constants shared by the OSS Manager API clients.
 */
public class OssmConstants {

	/**
	 * PartnerClientV1.createPartner sends the partner type under this query name.
	 */
	public static String PARTNER_TYPE = "partner_type";
	public static String PARTNER_TYPE_OSSM = "ossm";

	public static String VOLUME_GROUP_ID = "volume_group_id";
	public static String ACTION = "action";
	public static String ACTION_CANCEL = "cancel";

	public static String STATUS_FAILURE = "failure";
	public static String STATUS_SUCCESS = "success";

	public static String CANCEL_MESSAGE = "canceled";

	public static String RELATIONSHIP_TYPE = "relationship_type";
	public static String RELATIONSHIP_TYPE_REPLICATION = "OSSM_REPLICATION";

	/**
	 * PartnerClientV1.deletePartner pairs these two as force=yes.
	 */
	public static String QUERY_FORCE = "force";
	public static String YES = "yes";

}
