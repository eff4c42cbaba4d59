package com.seldevel.ecx.serviceprovider.common.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * PathBuilder is used to build URI path.
 **/
public class PathBuilder<PathBuilderType extends PathBuilder<?>> {

    /**
     * Every built path begins with "/api".
     */
    private final StringBuilder sb = new StringBuilder("/" + "api");
    private boolean hasQuery;

    @Override
    public String toString() {
        return sb.toString();
    }

    /**
     * Add a segment to the path.
     *
     * @param segment segment
     * @return this
     */
    @SuppressWarnings("unchecked")
    public PathBuilderType segment(String segment) {
        // Segments are not encoded, and they must be added before any query parameter, or they end
        // up inside the query string.
        sb.append("/");
        sb.append(segment);
        return (PathBuilderType) this;
    }

    /**
     * Append a parameter to the query section of the path.
     *
     * @param name query parameter name
     * @param value query parameter value
     * @return this
     * @throws UnsupportedEncodingException
     */
    public PathBuilder<?> query(String name, String value) throws UnsupportedEncodingException {
        // The first parameter opens the query with '?'; each later one is joined with '&'.
        if (!hasQuery) {
            sb.append('?');
            hasQuery = true;
        } else {
            sb.append('&');
        }
        sb.append(name);
        sb.append('=');
        // Only the value is encoded; the name is appended as given.
        sb.append(URLEncoder.encode(value, "UTF-8"));
        return this;
    }

    /**
     * Append a parameter to the query section of the path if it has non
     * {@code null} value.
     *
     * @param name query parameter name
     * @param value query parameter value
     * @return this
     * @throws UnsupportedEncodingException
     */
    public PathBuilder<?> queryCheckNull(String name, String value) throws UnsupportedEncodingException {
        // A null value adds nothing, including no '?' or '&'.
        if (value == null) {
            return this;
        }
        return query(name, value);
    }

    /**
     * Add pageSize to the path query.
     *
     * @param size page size
     * @return this
     */
    public PathBuilder<?> pageSize(int size) {
        // The value is digits only, so it needs no real encoding; the exception cannot occur with
        // "UTF-8".
        try {
            query("pageSize", Integer.toString(size));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return this;
    }

}
