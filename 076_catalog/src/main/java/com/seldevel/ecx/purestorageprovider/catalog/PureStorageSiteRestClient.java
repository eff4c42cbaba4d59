/*
 * Subclasses RestClient without adding fields or methods, so it behaves exactly as its parent.
 */
package com.seldevel.ecx.purestorageprovider.catalog;

import com.syncsort.dp.xsb.restclient.RestClient;

public class PureStorageSiteRestClient extends RestClient {
}
