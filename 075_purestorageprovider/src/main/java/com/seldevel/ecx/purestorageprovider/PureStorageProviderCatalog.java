/*
 * Interface holding only a property-name constant and declaring no methods.
 */
package com.seldevel.ecx.purestorageprovider;

public interface PureStorageProviderCatalog {

	public static final String NAME_PROPERTY = "com.seldevel.ecx.purestorageprovidercatalog.name";

}
