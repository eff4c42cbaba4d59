/*
 * Holds package-private string keys; the private constructor keeps the class from being
 * instantiated.
 */
package com.seldevel.ecx.serviceprovider.common.storage.store;

public class StorageCommonConstants {

	static final String VERSION = "Version";

	static final String REVISION = "Revision";

	static final String NAME = "name";

	private StorageCommonConstants() {

	}

}
