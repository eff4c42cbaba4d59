/*
 * Groups two sets of string constants: lowercase power-state values (off, on, suspended and
 * running) and uppercase object-type labels such as VM, HOST and SNAPSHOT. The two groups differ
 * in case, and on and running are separate strings.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.utils;

public class SdkConstants {

	public static final String STATUS_POWEROFF = "off";
	public static final String STATUS_POWERON = "on";
	public static final String STATUS_SUSPEND = "suspended";
	public static final String STATUS_RUNNING = "running";

	public static final String OBJECT_TYPE_VM = "VM";
	public static final String OBJECT_TYPE_HOST = "HOST";
	public static final String OBJECT_TYPE_DC = "DC";
	public static final String OBJECT_TYPE_NETWORK = "NETWORK";
	public static final String OBJECT_TYPE_TAG = "TAG";
	public static final String OBJECT_TYPE_TAGCATEGORY = "TAGCATEGORY";
	public static final String OBJECT_TYPE_INTERFACE = "INTERFACE";
	public static final String OBJECT_TYPE_SNAPSHOT = "SNAPSHOT";

}
