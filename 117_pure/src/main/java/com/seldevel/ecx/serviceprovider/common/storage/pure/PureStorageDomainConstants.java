/*
 * Package-private string keys for version, revision and name.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

public class PureStorageDomainConstants {
	final static String VERSION = "Version";
	final static String REVISION = "Revision";
	final static String NAME = "name";
}
