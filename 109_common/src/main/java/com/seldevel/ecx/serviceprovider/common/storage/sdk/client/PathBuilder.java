/*
 * Builds storage API request paths in one buffer. The buffer starts at the storage root plus the
 * session id, then takes path segments and query parameters. Segment methods must come before any
 * query method: the first query call writes the '?', so a later segment would land inside the
 * query string. Each method returns the same builder, so calls chain and toString yields the
 * finished path.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.restclient.exception.InvalidUrlRestException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PathBuilder {
	private final StringBuilder sb;
	/**
	 * False until the first query parameter is written; it decides whether the next parameter is
	 * preceded by '?' or '&'.
	 */
	private boolean hasQuery;

	public PathBuilder(String sessionId) {
		this.sb = new StringBuilder("/api/storage/");
		sb.append(sessionId);
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	/**
	 * A null id appends nothing, so the path stays at the collection level.
	 */
	public PathBuilder id(String id) {
		if (id != null) {
			sb.append("/");
			sb.append(id);
		}
		return this;
	}

	public PathBuilder volume() {
		sb.append("/volume");
		return this;
	}

	public PathBuilder subsystem() {
		sb.append("/subsystem");
		return this;
	}

	public PathBuilder snapshot() {
		sb.append("/snapshot");
		return this;
	}

	public PathBuilder queryPath() {
		sb.append("/query");
		return this;
	}

	/**
	 * Example: query("a", "x y") then query("b", "1") appends "?a=x+y&b=1", because URLEncoder
	 * turns a space into a plus sign.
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
			sb.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new InvalidUrlRestException("Could not encode query value: " + value, e);
		}
		return this;
	}

	/**
	 * A null value is dropped entirely, with no separator written.
	 */
	private PathBuilder queryCheckNull(String name, String value) throws InvalidUrlRestException {
		if (value == null) {
			// skip null query values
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

	public PathBuilder pageSize(int size) {
		query("pageSize", Integer.toString(size));
		return this;
	}
}
