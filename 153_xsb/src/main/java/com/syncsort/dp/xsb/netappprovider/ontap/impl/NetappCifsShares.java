/*
 * Lists, reads, creates and deletes the CIFS shares of one vserver through the ONTAP REST API. The
 * context and one OntapRestClient are fixed when the object is built and shared by every call.
 * Listing and lookup go through NetappOntapProvider.cifsShares. Creation posts a share body and
 * then reads the share back by name. Deletion addresses the share by the vserver's UUID, which it
 * fetches first.
 */
package com.syncsort.dp.xsb.netappprovider.ontap.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.netappprovider.exception.NetappQueryException;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShare;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The CIFS shares of the context's vserver, through the ONTAP REST API of the context's session. A share property
 * is switched on by its ONTAP name; "encrypt_data" is ONTAP's "encryption".
 */
public class NetappCifsShares {

	private static final String SHARES = "/api/protocols/cifs/shares";
	/**
	 * Only "encrypt_data" is translated; any other property name passed to createCifsShare is sent
	 * to ONTAP under the same name.
	 */
	private static final Map<String, String> PROPERTIES = Map.of("encrypt_data", "encryption");

	private final NetappProvCtx ctx;
	private final OntapRestClient client;

	public NetappCifsShares(NetappProvCtx ctx) {
		this.ctx = ctx;
		// The one client serves every call on this instance, all against the session the context
		// held at construction.
		this.client = new OntapRestClient(ctx.getSession());
	}

	public NetappCifsShare[] getCifsSharesOfVolume(String volumeName) {
		// A null share name is passed so that the listing is not narrowed to one share.
		List<NetappCifsShare> shares = NetappOntapProvider.cifsShares(client, ctx.getVserver(), volumeName, null);
		return shares.toArray(new NetappCifsShare[shares.size()]);
	}

	public NetappCifsShare getCifsShare(String volumeName, String shareName) {
		List<NetappCifsShare> shares = NetappOntapProvider.cifsShares(client, ctx.getVserver(), volumeName, shareName);
		if (shares.isEmpty()) {
			// An absent share is an error here, not a null; when several match, the first listed
			// is returned.
			throw new NetappQueryException("No CIFS share " + shareName + " of volume " + volumeName + " on vserver " + ctx.getVserver(), null);
		}
		return shares.get(0);
	}

	public NetappCifsShare createCifsShare(NetappCifsShareCreate create) {
		ObjectNode body = OntapRestClient.object().put("name", create.getShareName()).put("path", create.getPath());
		body.putObject("svm").put("name", ctx.getVserver());
		if (create.getComment() != null) {
			body.put("comment", create.getComment());
		}
		if (create.getOfflineFilesMode() != null) {
			// The mode is lowercased with Locale.ROOT so that the result does not depend on the
			// default locale; for example "MANUAL" is sent as "manual".
			body.put("offline_files", create.getOfflineFilesMode().toLowerCase(Locale.ROOT));
		}
		if (create.getShareProperties() != null) {
			for (String property : create.getShareProperties()) {
				// Each named property is set to true; "encrypt_data" becomes "encryption": true,
				// while a name with no mapping such as "browsable" is sent unchanged.
				body.put(PROPERTIES.getOrDefault(property, property), true);
			}
		}
		client.post(SHARES, body);
		// The new share is looked up with a null volume, so only the vserver and the share name
		// select it; if it is not listed, getCifsShare throws.
		return getCifsShare(null, create.getShareName());
	}

	public void deleteCifsShare(String shareName) {
		// The share's item path needs the SVM's UUID, not its name, so the SVM record is fetched
		// first by the context's vserver name.
		JsonNode svm = client.first("/api/svm/svms" + OntapRestClient.query("name", ctx.getVserver(), "fields", "uuid"));
		if (svm == null) {
			throw new NetappQueryException("No vserver " + ctx.getVserver(), null);
		}
		// The share name becomes a path segment, so it goes through OntapRestClient.segment rather
		// than being appended as is.
		client.delete(SHARES + "/" + svm.path("uuid").asText() + "/" + OntapRestClient.segment(shareName));
	}
}
