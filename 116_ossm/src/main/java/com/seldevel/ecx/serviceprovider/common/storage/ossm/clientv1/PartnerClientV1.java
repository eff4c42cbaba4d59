/*
 * Manages replication partners on the device through the partner path: listing, creating, fetching
 * by id and deleting.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Partner;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.PartnerClient;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpMethod;

public class PartnerClientV1 implements PartnerClient {

	private Connection connection;

	public PartnerClientV1(Connection connection) {
		this.connection = connection;
	}

	@Override
	public List<? extends Partner> getParntners() {
		String path = new PathBuilder().partner().toString();
		PartnerV1[] partners = connection.call(path).execute(HttpMethod.GET, PartnerV1[].class);
		// Expects a bare JSON array; Arrays.asList gives a fixed-size view, and a null body makes
		// it throw NullPointerException.
		return Arrays.asList(partners);
	}

	@Override
	public Partner createPartner(PartnerCreateParam partnerParam, String partnerType) {
		// The partner type goes in as the partner_type query and is URL-encoded; a null type
		// throws from URLEncoder.
		String path = new PathBuilder().partner().query(OssmConstants.PARTNER_TYPE, partnerType).toString();
		PartnerV1 partner = connection.call(path).requestBody(partnerParam).execute(HttpMethod.POST, PartnerV1.class);
		return partner;
	}

	@Override
	public Partner getPartnerById(String partnerId, String partnerType) {
		// partnerType is accepted but not sent; the lookup uses only the id.
		String path = new PathBuilder().partner().id(partnerId).toString();
		PartnerV1 partner = connection.call(path).execute(HttpMethod.GET, PartnerV1.class);
		return partner;
	}

	@Override
	public Partner getPartnerbyRemoteAddress(String remoteAddress) {
		// Returns null for every address, with no request sent.
		return null;
	}

	@Override
	public void deletePartner(String partnerId, String partnerType) {
		// Adds force=yes to the delete query.
		String path = new PathBuilder().partner().id(partnerId).query(OssmConstants.QUERY_FORCE, OssmConstants.YES)
				.toString();
		PartnerV1 partner = connection.call(path).execute(HttpMethod.DELETE, PartnerV1.class);

	}

}
