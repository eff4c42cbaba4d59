/*
 * String keys shared by the progress API: resource-type path segments, property and query names,
 * and one ready-made query suffix.
 */
package com.seldevel.ecx.api.progress.resource;

public class ProgressConstants {

	public static final String HOST = "host";
	/**
	 * The value is the plain text "type", not a hypervisor-specific word, so it can collide with
	 * other properties named type.
	 */
	public static final String HYPERVISOR_TYPE = "type";
	public static final String NETWORK = "network";
	public static final String SNAPSHOT = "snapshot";
	public static final String STORAGECONTENT = "storagecontent";
	public static final String VDISK = "vdisk";
	public static final String SDISK = "sdisk";
	public static final String VM = "vm";
	public static final String VMGROUP = "vmgroup";
	public static final String VMCONFIGINFO = "vmconfiginfo";
	public static final String VMCONTENT = "vmcontent";
	public static final String TAGCONTENT = "tagcontent";
	public static final String HOSTCONTENT = "hostcontent";
	public static final String VNIC = "vnic";
	public static final String VOLUME = "volume";
	public static final String FOLDER = "folder";
	public static final String DATACENTER = "datacenter";
	public static final String CLUSTER= "cluster";
	public static final String VERSION = "version";
	public static final String LATEST = "latest";
	public static final String RECOVERYPOINT = "recoverypoint";
	public static final String COPY = "copy";
	public static final String CONTENT = "content";
	public static final String SUBENTITY = "subentity";
	public static final String TAGCATEGORY ="tagcategory";
	public static final String TAG ="tag";
	/**
	 * The value already starts with '?', so it is appended to a path that has no query string yet.
	 */
	public static final String ACTION_TEST ="?action=test";
	public static final String PROTECTIONPOINT ="protectionpoint";
	/**
	 * This key is camelCase, unlike the lower-case keys around it, so comparisons against it must
	 * keep that case.
	 */
	public static final String HYPERVISORHOSTKEY="hypervisorHostKey";
	public static final String HOSTUSER="hostuser";
	public static final String HOSTID="hostid";
	public static final String DELETEFROMCATALOG="deletefromcatalog";
	/**
	 * The name says VM but the value is "resourcesummary". ResourceSummaryResource reports this as
	 * its resourceType, and SummariesResourceAssembler.HYPERVISOR_VMSUMMARY holds the same text.
	 */
	public static final String VMSUMMARY="resourcesummary";
}
