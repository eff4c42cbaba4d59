/*
 * An authentication token that adds credentials to a REST Call and carries an id that Connection
 * uses to tell tokens apart.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import com.seldevel.ecx.restclient.Call;

public interface Auth extends Verifiable {
	Call addAuthorization(Call call);

	String id();
}
