/*
 * Every remote request goes through call, which builds the URL, Basic credentials and JSON headers
 * from a SecurityScanServerIn. call turns non-2xx answers and I/O failures into
 * SecurityServerExceptions. defineAndStartSecurityScan must succeed for a job before
 * monitorSecurityScan, cancelSecurityScan or clearSecurityScanData can name it, because those look
 * up the server in jobServers; clearing removes the entry. One HttpClient and one ObjectMapper
 * serve all calls on an instance.
 */
package com.ibm.cdm.securityscanserverprovider.impl.indexengine;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerIn;
import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerOut;
import com.ibm.cdm.securityscanserverprovider.common.SecurityServer;
import com.ibm.cdm.securityscanserverprovider.exception.SecurityServerExceptions;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Index Engine security scan server, reached over its REST API at the registered address (https unless the
 * address names a scheme) with HTTP Basic authentication by the registered user: a scan job is created and started
 * by POST /api/scans, read by GET /api/scans/{id} (its JSON status is the job status), cancelled by
 * POST /api/scans/{id}/cancel and its data removed by DELETE /api/scans/{id}; GET /api/version gives the version.
 * A started job's server is remembered by the job id for the calls that name only the job.
 */
public class IESecurityServer implements SecurityServer {

	/**
	 * Empty objects made once and returned by the getters; the request methods use the objects
	 * passed to them, not these.
	 */
	private final IESecurityScanServerIn serverIn = new IESecurityScanServerIn();
	private final IESecurityScanServerOut serverOut = new IESecurityScanServerOut();
	/**
	 * Maps each job id to a copy of the registration it was started with. A job started through
	 * another instance is unknown here.
	 */
	private final Map<String, SecurityScanServerIn> jobServers = new ConcurrentHashMap<String, SecurityScanServerIn>();
	/**
	 * A connection attempt may take up to 30 seconds; call also gives each request a two-minute
	 * timeout.
	 */
	private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
	private final ObjectMapper om = new ObjectMapper();

	@Override
	public SecurityScanServerIn getSecurityServerIn() {
		return serverIn;
	}

	@Override
	public SecurityScanServerOut getSecurityServerOut() {
		return serverOut;
	}

	@Override
	public String defineAndStartSecurityScan(SecurityScanServerIn in, SecurityScanServerOut out) throws SecurityServerExceptions {
		// Any other SecurityScanServerIn type makes this cast throw ClassCastException.
		IESecurityScanServerIn ieIn = (IESecurityScanServerIn) in;
		// LinkedHashMap keeps the JSON fields in the order policy, directory, emails, filters.
		Map<String, Object> scan = new LinkedHashMap<String, Object>();
		scan.put("policy", ieIn.getScanPolicy());
		scan.put("directory", ieIn.getScanDirectory());
		scan.put("emails", ieIn.getScanListOfEmailAddresses());
		scan.put("filters", ieIn.getScanFilters());
		try {
			JsonNode answer = om.readTree(call(in, "POST", "/api/scans", om.writeValueAsString(scan)));
			String jobId = answer.path("id").asText(null);
			if (jobId == null) {
				throw new SecurityServerExceptions("The security scan server answered no job id: " + answer);
			}
			// The copy keeps later changes to the caller's object from redirecting calls for this
			// job.
			jobServers.put(jobId, copyOf(in));
			return jobId;
		} catch (IOException e) {
			// This covers both writing the request JSON and parsing the answer; a
			// SecurityServerExceptions thrown inside the try passes through unchanged.
			throw new SecurityServerExceptions("Failed to read the security scan server's answer: " + e.getMessage(), e);
		}
	}

	@Override
	public HashMap<String, Object> monitorSecurityScan(String jobId) throws SecurityServerExceptions {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		// An unknown job id fails in serverOf before any request is sent.
		properties.put("jobStatus", call(serverOf(jobId), "GET", "/api/scans/" + jobId, null));
		return properties;
	}

	@Override
	public void cancelSecurityScan(String jobId) throws SecurityServerExceptions {
		call(serverOf(jobId), "POST", "/api/scans/" + jobId + "/cancel", "{}");
	}

	@Override
	public void clearSecurityScanData(String jobId) throws SecurityServerExceptions {
		// Besides skipping the call, this keeps null away from ConcurrentHashMap.get, which throws
		// NullPointerException on a null key.
		if (jobId == null) {
			return;
		}
		call(serverOf(jobId), "DELETE", "/api/scans/" + jobId, null);
		// The entry goes only after the DELETE succeeds; a failed DELETE throws first and leaves
		// the job known.
		jobServers.remove(jobId);
	}

	@Override
	public String getSecurityScanServerVersion(SecurityScanServerIn in) throws SecurityServerExceptions {
		try {
			// This uses the passed registration rather than a job's, so it works before any scan
			// exists; a missing version field gives null.
			return om.readTree(call(in, "GET", "/api/version", null)).path("version").asText(null);
		} catch (IOException e) {
			throw new SecurityServerExceptions("Failed to read the security scan server's version: " + e.getMessage(), e);
		}
	}

	private SecurityScanServerIn serverOf(String jobId) throws SecurityServerExceptions {
		SecurityScanServerIn in = jobServers.get(jobId);
		if (in == null) {
			throw new SecurityServerExceptions("No security scan job " + jobId + " was started here");
		}
		return in;
	}

	private static SecurityScanServerIn copyOf(SecurityScanServerIn in) {
		IESecurityScanServerIn copy = new IESecurityScanServerIn();
		// Only the registration properties are copied, since the job calls need nothing else.
		copy.setRegProperties(new HashMap<String, Object>(in.getRegProperties()));
		return copy;
	}

	private String call(SecurityScanServerIn in, String method, String path, String body) throws SecurityServerExceptions {
		String address = in.getHostAddress();
		if (address == null) {
			throw new SecurityServerExceptions("The security scan server has no address");
		}
		String base = address.contains("://") ? address : "https://" + address;
		String auth = Base64.getEncoder().encodeToString(
				(in.getUsername() + ":" + in.getPassword()).getBytes(StandardCharsets.UTF_8));
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofMinutes(2))
				.header("Authorization", "Basic " + auth).header("Accept", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		// Content-Type is set only when there is a body; GET and DELETE send noBody.
		if (body != null) {
			request.header("Content-Type", "application/json");
		}
		try {
			HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
			// Integer division treats 200 to 299 as success: 204 / 100 is 2, while 404 / 100 is 4.
			if (response.statusCode() / 100 != 2) {
				throw new SecurityServerExceptions(method + " " + path + " answered " + response.statusCode() + ": " + response.body());
			}
			return response.body();
		} catch (IOException e) {
			throw new SecurityServerExceptions("Failed to reach the security scan server at " + base + ": " + e.getMessage(), e);
		} catch (InterruptedException e) {
			// This restores the interrupt flag that was cleared when the exception was thrown, so
			// callers can still see it.
			Thread.currentThread().interrupt();
			throw new SecurityServerExceptions("Interrupted while calling the security scan server", e);
		}
	}
}
