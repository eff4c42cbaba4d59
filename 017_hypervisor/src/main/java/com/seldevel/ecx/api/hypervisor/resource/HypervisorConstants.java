/*
 * String constants that name hypervisor REST resource types and related words.
 * HypervisorContentResourceAssembler uses the type names here as a resource's resourceType and
 * passes them to link building. Most values are the constant name in lower case; the exceptions
 * below and HYPERVISOR_TYPE differ.
 */
package com.seldevel.ecx.api.hypervisor.resource;

public class HypervisorConstants {

	public static final String HOST = "host";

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

	public static final String CLUSTER = "cluster";

	public static final String VERSION = "version";

	public static final String LATEST = "latest";

	public static final String RECOVERYPOINT = "recoverypoint";

	public static final String COPY = "copy";

	public static final String CONTENT = "content";

	public static final String SUBENTITY = "subentity";

	public static final String TAGCATEGORY = "tagcategory";

	public static final String TAG = "tag";

	/**
	 * Unlike the other values, this one starts with a question mark and carries a parameter, so it
	 * is a complete query suffix rather than a bare word.
	 */
	public static final String ACTION_TEST = "?action=test";

	public static final String PROTECTIONPOINT = "protectionpoint";

	public static final String HYPERVISORHOSTKEY = "hypervisorHostKey";

	public static final String HOSTUSER = "hostuser";

	public static final String HOSTID = "hostid";

	public static final String DELETEFROMCATALOG = "deletefromcatalog";

	/**
	 * The value is resourcesummary, not vmsummary, so code that matches on the string must use the
	 * value rather than the constant name.
	 */
	public static final String VMSUMMARY = "resourcesummary";

	public static final String ATTACHMENT = "attachment";

}
