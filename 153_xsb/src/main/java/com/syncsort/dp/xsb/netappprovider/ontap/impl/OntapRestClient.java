/*
 * Sends JSON requests to the ONTAP REST API of one NetApp system and returns the parsed answers.
 * The constructor turns a session request into a base URL, a basic-auth header and an optional
 * per-request timeout. get, post, patch and delete all go through send, and records and first go
 * through get. send maps transport failures, 401 and other status codes of 300 or more to the
 * program's exceptions. When an answer names a job, send blocks in waitForJob, which polls that
 * job through get (and so through send again) until it ends. query and segment let callers build
 * URL-encoded paths.
 */
package com.syncsort.dp.xsb.netappprovider.ontap.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.exception.NetappQueryException;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The ONTAP REST API (/api/...) of the NetApp system a session request names: its host, NO_SSL (http instead of
 * https), PORT_NUMBER (none or 0: the scheme's port) and COMMUNICATION_TIMEOUT (seconds), with basic
 * authentication. A change the system runs as a job (202 with a job link) is waited for until the job ends.
 */
class OntapRestClient {

	/**
	 * Shared by every instance; it parses answers and creates the empty object nodes that object()
	 * hands out.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * Pause in milliseconds between two polls of a running job.
	 */
	private static final long JOB_POLL_MILLIS = 1000;
	/**
	 * One client is shared by all instances and carries no settings of its own, so the timeout is
	 * set on each request instead.
	 */
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	private final NetappSessionReq request;
	/**
	 * Scheme plus host plus an optional port, with no trailing slash, so every path given to send
	 * must begin with "/".
	 */
	private final String base;
	private final String authorization;
	/**
	 * Null when the COMMUNICATION_TIMEOUT option is absent; requests then carry no timeout of
	 * their own.
	 */
	private final Duration timeout;

	OntapRestClient(NetappSession session) {
		this(session.getRequest());
	}

	OntapRestClient(NetappSessionReq request) {
		this.request = request;
		Map<String, String> options = request.getOptions();
		String noSsl = options == null ? null : options.get("NO_SSL");
		String port = options == null ? null : options.get("PORT_NUMBER");
		String seconds = options == null ? null : options.get(NetappSession.Options.COMMUNICATION_TIMEOUT.name());
		// parseBoolean is true only for "true" in any case, so an absent or other NO_SSL value
		// keeps https.
		boolean ssl = !Boolean.parseBoolean(noSsl);
		// An IPv6 literal must be bracketed inside a URI: "fd00::5" becomes "[fd00::5]", while an
		// already bracketed host is left as it is.
		String hostPort = request.getHost().contains(":") && !request.getHost().startsWith("[") ? "[" + request.getHost() + "]" : request.getHost();
		if (port != null && Integer.parseInt(port) > 0) {
			hostPort += ":" + port;
		}
		this.base = (ssl ? "https://" : "http://") + hostPort;
		// Built once: Base64 of "user:password" in UTF-8, which every request then sends
		// unchanged.
		this.authorization = "Basic " + Base64.getEncoder().encodeToString(
				(request.getUser() + ":" + request.getPassword()).getBytes(StandardCharsets.UTF_8));
		this.timeout = seconds == null ? null : Duration.ofSeconds(Long.parseLong(seconds));
	}

	/**
	 * Arguments alternate name and value, so the array needs an even length. Pairs whose value is
	 * null are skipped, and names are not encoded. Example: query("fields", "state,message") gives
	 * "?fields=state%2Cmessage", and no arguments give "".
	 */
	static String query(Object... namesAndValues) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] == null) {
				continue;
			}
			query.append(query.length() == 0 ? "?" : "&").append(namesAndValues[i]).append('=')
					.append(segment(String.valueOf(namesAndValues[i + 1])));
		}
		return query.toString();
	}

	/** A value as one segment of a path. */
	static String segment(String value) {
		// URLEncoder uses form encoding, which turns a space into "+". A literal "+" is already
		// encoded as %2B, so this replacement only reaches spaces: "vol 1" becomes "vol%201".
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	static ObjectNode object() {
		return MAPPER.createObjectNode();
	}

	/** GET of one object. */
	JsonNode get(String path) {
		return send("GET", path, null);
	}

	/** GET of a collection: its records. */
	List<JsonNode> records(String path) {
		// A body with no "records" field yields an empty list rather than an error.
		List<JsonNode> records = new ArrayList<JsonNode>();
		get(path).path("records").forEach(records::add);
		return records;
	}

	/** The first record of a collection, or null when it is empty. */
	JsonNode first(String path) {
		List<JsonNode> records = records(path);
		return records.isEmpty() ? null : records.get(0);
	}

	JsonNode post(String path, JsonNode body) {
		return send("POST", path, body);
	}

	JsonNode patch(String path, JsonNode body) {
		return send("PATCH", path, body);
	}

	JsonNode delete(String path) {
		return send("DELETE", path, null);
	}

	private JsonNode send(String method, String path, JsonNode body) {
		// The body is serialised through toString, which writes it as JSON text.
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + path))
				.header("Authorization", authorization).header("Accept", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
		// Content-Type is sent only when a body is sent.
		if (body != null) {
			builder.header("Content-Type", "application/json");
		}
		if (timeout != null) {
			builder.timeout(timeout);
		}
		HttpResponse<String> response;
		try {
			// Blocks until the whole answer has arrived as a string.
			response = HTTP.send(builder.build(), HttpResponse.BodyHandlers.ofString());
		} catch (HttpTimeoutException e) {
			throw new XSBCommunicationTimeOutException(method + " " + base + path + " timed out after " + timeout.getSeconds() + " s");
		} catch (IOException e) {
			throw new XSBCommunicationException("Cannot reach NetApp " + request.getHost() + ": " + e, e);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so that code further up can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new XSBCommunicationException("Interrupted calling NetApp " + request.getHost(), e);
		}
		// The body is parsed before the status is checked, so that the error message below can be
		// read from it.
		JsonNode answer = parse(response.body());
		// 401 is tested before the general failure check so that refused credentials get their own
		// exception.
		if (response.statusCode() == 401) {
			throw new XSBAuthenticationException("NetApp " + request.getHost() + " refused the credentials of user " + request.getUser());
		}
		// Redirects count as failures too. The message is the answer's error.message when present,
		// or else the raw body.
		if (response.statusCode() >= 300) {
			throw new NetappQueryException(method + " " + path + " on NetApp " + request.getHost() + " failed (" + response.statusCode() + "): "
					+ answer.path("error").path("message").asText(response.body()), null);
		}
		// asText(null) gives null when no job link is present. When a job is present, the job's
		// end is awaited, but the original answer is what is returned.
		String job = answer.path("job").path("uuid").asText(null);
		if (job != null) {
			waitForJob(job);
		}
		return answer;
	}

	private static JsonNode parse(String body) {
		try {
			// An empty body, or one that is not valid JSON, becomes an empty object, so send never
			// works on null.
			return body == null || body.isEmpty() ? object() : MAPPER.readTree(body);
		} catch (IOException e) {
			return object();
		}
	}

	/**
	 * Only "success" or "failure" ends the loop. Any other state, including a missing one, leads
	 * to another poll after JOB_POLL_MILLIS. Each poll is a full send, with its own timeout and
	 * error mapping.
	 */
	private void waitForJob(String uuid) {
		while (true) {
			// Only state and message are asked for. The uuid is appended to the path without
			// encoding.
			JsonNode job = get("/api/cluster/jobs/" + uuid + query("fields", "state,message"));
			String state = job.path("state").asText();
			if ("success".equals(state)) {
				return;
			}
			if ("failure".equals(state)) {
				throw new NetappQueryException("Job " + uuid + " on NetApp " + request.getHost() + " failed: " + job.path("message").asText(), null);
			}
			try {
				Thread.sleep(JOB_POLL_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new NetappQueryException("Interrupted waiting for job " + uuid + " on NetApp " + request.getHost(), e);
			}
		}
	}
}
