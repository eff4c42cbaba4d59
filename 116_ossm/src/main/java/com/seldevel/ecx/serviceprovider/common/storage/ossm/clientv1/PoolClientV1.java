/*
 * Lists, initializes and deletes storage pools through the pool path of the device API.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Pool;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.PoolClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * Implements the PoolClient functionality to get/initialize/delete pools on a storage device. 
 */
public class PoolClientV1 implements PoolClient {

	private final Connection connection;

	public PoolClientV1(Connection connection) {
		this.connection = connection;
	}

	@Override
	public List<Pool> getPools() {
		List<Pool> arrayList = null;
		try {
			String path = new PathBuilder().pool().toString();
			PoolV1[] pools = connection.call(path).execute(HttpMethod.GET, PoolV1[].class);
			// The array view from Arrays.asList is fixed-size, unlike the ArrayList returned on
			// not-found.
			arrayList = Arrays.asList(pools);
		} catch (NotFoundRestException e) {
			arrayList = new ArrayList<Pool>();
		}
		return arrayList;
	}

	@Override
	public void initializePool(String id) {
		String path = new PathBuilder().pool().id(id).toString();
		// Initialization is a POST to pool/{id} with no body.
		connection.call(path).execute(HttpMethod.POST, String.class);
	}

	@Override
	public void deletePool(String id, boolean hardReset) {
		String path;
		// hardReset only picks the hardreset value, yes or no; the query is always sent, e.g. pool
		// 3 without hard reset gives /api/v1beta/pool/3?hardreset=no.
		if (hardReset) {
			path = new PathBuilder().pool().id(id).query("hardreset", "yes").toString();
		} else {
			path = new PathBuilder().pool().id(id).query("hardreset", "no").toString();
		}
		
		connection.call(path).execute(HttpMethod.DELETE, String.class);
	}

}
