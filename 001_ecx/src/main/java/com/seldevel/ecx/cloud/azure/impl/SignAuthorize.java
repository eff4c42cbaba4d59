/*
 * Builds the Azure Shared Key string to sign for one request and signs it with HMAC-SHA256.
 * getAuthorization appends the verb, then eleven standard headers in a fixed order, then the x-ms-
 * headers sorted by lowercase name, then the canonical resource (account, path and sorted query
 * parameters), and signs the text under the decoded account key. The object holds only the account
 * name and key, so the same instance can sign many requests.
 */
package com.seldevel.ecx.cloud.azure.impl;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Signs Azure Blob storage requests with the storage account's shared key: the Authorization value
 * is "SharedKey account:signature", the signature being the HMAC-SHA256 of the request's string to
 * sign under the account key.
 */
public class SignAuthorize {

    private final String storageAccount;
    /**
     * Base64 text, decoded again on every call to getAuthorization; text that is not valid Base64
     * fails there as an IllegalStateException, not in the constructor.
     */
    private final String storageAccountKey;

    public SignAuthorize(String storageAccount, String storageAccountKey) {
        this.storageAccount = storageAccount;
        this.storageAccountKey = storageAccountKey;
    }

    /**
     * headers must already hold the exact values that will be sent, because the server rebuilds
     * the same string from the request it receives; url supplies the raw path and query.
     */
    public String getAuthorization(HttpHeaders headers, HttpMethod method, URL url) {
        StringBuilder toSign = new StringBuilder();
        // Each of the eleven header slots ends in a newline even when that header is absent, so an
        // empty slot still keeps its position.
        toSign.append(method.name()).append('\n');
        for (String name : new String[] { "Content-Encoding", "Content-Language", "Content-Length", "Content-MD5",
                "Content-Type", "Date", "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range" }) {
            String value = headers.getFirst(name);
            // a zero content length is signed as empty
            toSign.append(value == null || ("Content-Length".equals(name) && "0".equals(value)) ? "" : value).append('\n');
        }
        // TreeMap orders the x-ms- headers by lowercased name, so x-ms-version and x-ms-date come
        // out as x-ms-date first; several values of one header are comma-joined and trimmed.
        Map<String, String> msHeaders = new TreeMap<>();
        headers.forEach((name, values) -> {
            if (name.toLowerCase().startsWith("x-ms-")) {
                msHeaders.put(name.toLowerCase(), String.join(",", values).trim());
            }
        });
        msHeaders.forEach((name, value) -> toSign.append(name).append(':').append(value).append('\n'));
        // Example: account myaccount and path /cont/a.txt give /myaccount/cont/a.txt; no newline
        // goes before it because the last header line already ended in one.
        toSign.append('/').append(storageAccount).append(url.getPath());
        // Query names are URL-decoded, lowercased and grouped, so ?comp=list&restype=container
        // appends \ncomp:list\nrestype:container after the path; a pair without '=' gets an empty
        // value.
        Map<String, List<String>> params = new TreeMap<>();
        if (url.getQuery() != null) {
            for (String pair : url.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase();
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        params.forEach((name, values) -> {
            // Repeated values of one parameter are sorted, then comma-joined, so b=2&b=1 becomes
            // b:1,2.
            values.sort(null);
            toSign.append('\n').append(name).append(':').append(String.join(",", values));
        });
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A failure anywhere in this try block, such as bad Base64 in the key or no HmacSHA256
            // provider, is rethrown as IllegalStateException.
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(storageAccountKey), "HmacSHA256"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            return "SharedKey " + storageAccount + ":" + signature;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to sign the request for storage account " + storageAccount, e);
        }
    }
}
