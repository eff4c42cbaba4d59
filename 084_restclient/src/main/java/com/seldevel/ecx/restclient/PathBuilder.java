/*
 * Builds a path and query string starting at "/": segments are joined with slashes and query pairs
 * with ? then &, their values URL-encoded as UTF-8.
 */
package com.seldevel.ecx.restclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PathBuilder<PathBuilderType extends PathBuilder<?>> {
	
	private final StringBuilder sb = new StringBuilder("/");
	private boolean hasQuery;
	
	public String toString() {
		return this.sb.toString();
	}
	
	@SuppressWarnings("unchecked")
	public PathBuilderType segment(String segment) {
		// Length 1 means only the leading slash is present, so segment("a").segment("b") gives
		// "/a/b".
		if (sb.length() > 1)
			sb.append("/");
        sb.append(segment);
        return (PathBuilderType) this;
    }
	
	public PathBuilder<?> query(String name, String value) throws UnsupportedEncodingException {
		if (!hasQuery) {
			sb.append('?');
			hasQuery = true;
		} else {
			sb.append('&');
		}
		sb.append(name);
        sb.append('=');
        // Only the value is encoded, so "a b" becomes "a+b"; the name is appended as given.
        sb.append(URLEncoder.encode(value, "UTF-8"));
		return this;
	}
	
	public PathBuilder<?> queryCheckNull(String name, String value) throws UnsupportedEncodingException {
		if (value == null)
			return this;
		return query(name, value);
	}
	
}
