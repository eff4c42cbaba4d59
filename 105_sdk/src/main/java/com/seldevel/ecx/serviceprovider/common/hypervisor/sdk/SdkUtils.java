/*
 * Builds and parses the dot-separated primary keys of SDK objects, laid out as
 * serverId.typeHypervisorType.objectId.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.syncsort.dp.xsb.commons.XSBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkUtils {
	private static final Logger logger = LoggerFactory.getLogger(SdkUtils.class);
	public static String TYPE = "awsec2";

	public static String createPk(String objectId, String objectType, String hypervisorType,
			String mangementServerId) {
		// For example, createPk("i-1", "VM", "sdk", "ms1") gives ms1.VMsdk.i-1, the same layout
		// the object constructors build.
		String pk = mangementServerId + "." + objectType + hypervisorType + "." + objectId;
		return pk;
	}

	public static String getObjectIdFromPk(String pk, String mangementServerId) {
		if (pk == null) {
			throw new XSBException("Cannot convert null pk to object id");
		}
		// With server ms1, ms1.VMsdk.i-1 splits into three parts and yields i-1; a pk without dots
		// is returned whole, and any other part count is rejected.
		if (pk.startsWith(mangementServerId) && (pk.indexOf('.') < 0 || pk.startsWith(mangementServerId + "."))) {
			String[] keySplit = pk.split("\\.");
			if (keySplit.length == 1) {// we have an object which was not cached and it used instance id as pk
				return keySplit[0];
			} else if (keySplit.length == 3) {
				return keySplit[2];
			} else {
				throw new XSBException("pk " + pk + " is incorrect");
			}
		} else {
			throw new XSBException("pk " + pk + " is not obect of mangement server " + mangementServerId);
		}
	}
}
