/*
 * File shares on volumes are looked up by id, listed, created as NFS shares for a host list, and
 * deleted. Each method builds its path with PathBuilder and sends one request through the shared
 * Connection, reading responses as ShareV1 or ShareV1 arrays. Creation nests a private
 * ShareOptions object inside a ShareV1 request body.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Share;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ShareClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpMethod;

public class ShareClientV1 implements ShareClient {

	private final Connection connection;

	public ShareClientV1(Connection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public Share getShare(String id) {

		String path = new PathBuilder().share().id(id).toString();

		ShareV1[] shares = connection.call(path).execute(HttpMethod.GET, ShareV1[].class);
		// The lookup is read as an array; an absent or empty array gives null, otherwise only the
		// first element is returned.
		if (shares == null || shares.length == 0)
			return null;

		return shares[0];
	}
	
	@Override
	public List<? extends Share> getShares() {

		try {
			String path = new PathBuilder().share().toString();
	
			ShareV1[] shares = connection.call(path).execute(HttpMethod.GET, ShareV1[].class);
	
			// Arrays.asList yields a fixed-size list backed by the response array; a
			// NotFoundRestException becomes an empty ArrayList instead of propagating.
			return Arrays.asList(shares);
		} catch (NotFoundRestException e) {
			return new ArrayList<>();
		}
	}	

	@Override
	public Share createShare(String volumeId, List<String> allowedHosts) {

		String path = new PathBuilder().volume().id(volumeId).share().toString();

		ShareV1 requestShare = new ShareV1();
		ShareOptions shareOptions = new ShareOptions();

		// Shares are always created as nfs4 and writable; allowedHosts is copied into an array, so
		// a null list throws NullPointerException before any request is sent.
		requestShare.setShareType("nfs4");
		shareOptions.setAllowed_hosts(allowedHosts.stream().toArray(String[]::new));
		shareOptions.setRead_only(false);
		requestShare.setShareOptions(shareOptions);

		ShareV1 share = connection.call(path).requestBody(requestShare).execute(HttpMethod.POST, ShareV1.class);

		return share;
	}

	@Override
	public void deleteShare(String volumeId) {

		String path = new PathBuilder().volume().id(volumeId).share().toString();

		// The delete addresses the volume's share path rather than a share id, and the response is
		// read only as a String.
		connection.call(path).execute(HttpMethod.DELETE, String.class);
	}

	private class ShareOptions {

		private boolean read_only;
		private String[] allowed_hosts;

		public String[] getAllowed_hosts() {
			return allowed_hosts;
		}

		public void setAllowed_hosts(String[] allowed_hosts) {
			this.allowed_hosts = allowed_hosts;
		}

		public boolean isRead_only() {
			return read_only;
		}

		public void setRead_only(boolean read_only) {
			this.read_only = read_only;
		}

	}

}
