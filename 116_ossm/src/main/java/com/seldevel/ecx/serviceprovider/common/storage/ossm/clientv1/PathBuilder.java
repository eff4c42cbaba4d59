/*
 * Builds request paths for the device's REST API by chained calls, each appending one segment to a
 * buffer that starts at /api/v1beta; toString returns the result. Segments must come before any
 * query, because query writes ? on first use and & after, and a later segment call would land
 * after the query string. For example new PathBuilder().partner().id("7").query("force", "yes")
 * yields /api/v1beta/partner/7?force=yes.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.restclient.exception.InvalidUrlRestException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PathBuilder {
	
	private final StringBuilder sb = new StringBuilder("/api/v1beta");
	/**
	 * Records whether ? has been written, which decides the separator for the next query.
	 */
	private boolean hasQuery;

	public PathBuilder() {
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	/**
	 * A null id adds nothing, so pool().id(null) stays /api/v1beta/pool; the id is appended
	 * without URL encoding.
	 */
	public PathBuilder id(String id) {
		if (id != null) {
			sb.append("/");
			sb.append(id);
		}
		return this;
	}

	public PathBuilder auth() {
		sb.append("/auth");
		return this;
	}

	public PathBuilder volume() {
		sb.append("/volume");
		return this;
	}

	public PathBuilder pool() {
		sb.append("/pool");
		return this;
	}

	public PathBuilder network() {
		sb.append("/network");
		return this;
	}

	public PathBuilder snapshot() {
		sb.append("/snapshot");
		return this;
	}

	public PathBuilder share() {
		sb.append("/share");
		return this;
	}

	public PathBuilder queryPath() {
		sb.append("/query");
		return this;
	}

	public PathBuilder assignment() {
		sb.append("/assignment");
		return this;
	}

	public PathBuilder proxy() {
		sb.append("/proxy");
		return this;
	}

	public PathBuilder bundle() {
		sb.append("/bundle");
		return this;
	}

	public PathBuilder register() {
		sb.append("/register");
		return this;
	}

	public PathBuilder upgrade() {
		sb.append("/upgrade");
		return this;
	}

	public PathBuilder system() {
		sb.append("/system");
		return this;
	}
	
	public PathBuilder partner() {
		sb.append("/partner");
		return this;
	}
	
	public PathBuilder volumeGroup() {
		sb.append("/volumegroup");
		return this;
	}
	
	public PathBuilder relationship() {
		sb.append("/relationship");
		return this;
	}
	
	public PathBuilder session() {
		sb.append("/session");
		return this;
	}

	public PathBuilder show() {
		sb.append("/show");
		return this;
	}

	/**
	 * Starts the query string with ? the first time and joins later pairs with &, e.g. two calls
	 * give ?a=1&b=2.
	 */
	public PathBuilder query(String name, String value) {
		if (!hasQuery) {
			sb.append('?');
			hasQuery = true;
		} else {
			sb.append('&');
		}
		sb.append(name);
		sb.append('=');
		try {
			// Only the value is encoded, in form style so a space becomes +; the name is appended
			// as given. A null value throws NullPointerException from URLEncoder.
			sb.append(URLEncoder.encode(value, "UTF-8"));
		}
		catch(UnsupportedEncodingException e) {
			throw new InvalidUrlRestException("Could not encode query value: "+value, e);
		}
		return this;
	}

	/**
	 * Appends the provided query value if not null
	 *
	 * @throws InvalidUrlRestException
	 *             if value not null and could not be URL encoded
	 */
	private PathBuilder queryCheckNull(String name, String value) throws InvalidUrlRestException {
		// Lets the typed query helpers below skip absent filters, e.g. volumeIdQuery(null) leaves
		// the path unchanged.
		if (value == null) {
			return this;
		}
		return query(name, value);
	}

	public PathBuilder subsystemIdQuery(String subsystemId) throws InvalidUrlRestException {
		return queryCheckNull("subsystem_id", subsystemId);
	}

	public PathBuilder volumeTypeQuery(String volumeType) throws InvalidUrlRestException {
		return queryCheckNull("volume_type", volumeType);
	}

	public PathBuilder volumeIdQuery(String volumeId) throws InvalidUrlRestException {
		return queryCheckNull("volume_id", volumeId);
	}

	public PathBuilder partnerIdQuery(String partnerId) throws InvalidUrlRestException {
		return queryCheckNull("partner_id", partnerId);
	}

	/**
	 * Goes through query, so it uses ? or & like any other pair: pageSize(50) after one query adds
	 * &pageSize=50.
	 */
	public PathBuilder pageSize(int i) {
		query("pageSize", Integer.toString(i));
		return this;
	}
}
