/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management;

public class CommonStorageNetwork {
}
