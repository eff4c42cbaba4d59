package com.syncsort.dp.xsb.api.commons.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Puts registered nodes into their inventory (catalog) jobs through the job manager API: each node
 * gets a catalog policy of the type its catalog job executor runs, with the node as its source, and
 * a job of that policy named after its type and id ("catalog_&lt;type&gt;_&lt;id&gt;"), which can be
 * started at once or later. Calls are made with the given session id.
 */
public final class AddToCatJob {

	public static final String SERVER_URL = "http://localhost:8082";

	public static final String JOB_URL = SERVER_URL + "/api/endeavour/job";

	public static final String POLICY_URL = SERVER_URL + "/api/endeavour/policy";

	/** Catalog instances a node's catalog policy keeps (spec.option.retention, which 091 and 094 condense by). */
	private static final String RETENTION = "3";

	/**
	 * Node type (as typeOf names it; "application" for every application server) → catalog policy
	 * type and the path of the node's resource; a storage node names its policy type itself.
	 */
	private static final Map<String, String[]> POLICIES = Map.of(
			"ibmsvc", new String[] { "com.seldevel.ecx.serviceprovider.catalog.ibmsvc", "/api/ibmsvc/" },
			"emcvnx", new String[] { "com.seldevel.ecx.serviceprovider.catalog.emcvnx", "/api/emcvnx/" },
			"emcvnxstorageparams", new String[] { "com.seldevel.ecx.serviceprovider.catalog.emcvnx", "/api/emcvnx/" },
			"purestorage", new String[] { "com.seldevel.ecx.serviceprovider.catalog.purestorage", "/api/pure/" },
			"hypervisorcommon", new String[] { "serviceprovider.catalog.hypervisor", "/api/hypervisor/" },
			"netappstorageparams", new String[] { "serviceprovider.catalog.storage", "/api/storage/" },
			"catnode", new String[] { "serviceprovider.catalog.storage", "/api/storage/" },
			"application", new String[] { "com.seldevel.ecx.serviceprovider.catalog.application", "/api/appserver/" });

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private AddToCatJob() {
	}

	/** Adds node details to the catalog job of a node. */
	public interface SourceNodeCallback {
		Map<String, Object> getMap(NodeId nodeId);
	}

	/** Creates the catalog job of the node; returns the job as answered by the job manager. */
	public static JsonNode addNode(NodeId node, RestOperations rest, String sessionId, SiteDAO siteDAO) {
		return addNode(node, rest, sessionId, siteDAO, false);
	}

	/** Creates the catalog job of the node and, when asked, starts it. */
	public static JsonNode addNode(NodeId node, RestOperations rest, String sessionId, SiteDAO siteDAO,
			boolean start) {
		JsonNode job = createJob(rest, node, null, sessionId);
		if (start) {
			startCatalog(rest, job, sessionId);
		}
		return job;
	}

	/**
	 * Creates the catalog policy of a node from the policy templates (header, default spec, source
	 * and schedule, all JSON) at policyURL, its job at jobURL and the job's schedule trigger at
	 * triggerURL; returns the job. An href in the source template is the base the node's id is
	 * appended to.
	 */
	public static JsonNode addNode(RestOperations rest, String sessionId, String nodeId, String nodeName,
			String siteId, String siteName, File policyTemplateHeader, File defaultTemplateSpec, File sourceTemplate,
			File schedTemplate, String policyURL, String jobURL, String triggerURL) {
		try {
			ObjectNode policy = (ObjectNode) MAPPER.readTree(policyTemplateHeader);
			ObjectNode spec = (ObjectNode) MAPPER.readTree(defaultTemplateSpec);
			ObjectNode source = (ObjectNode) MAPPER.readTree(sourceTemplate);
			source.put("id", nodeId).put("name", nodeName).put("siteId", siteId).put("siteName", siteName);
			if (source.hasNonNull("href")) {
				source.put("href", source.get("href").asText() + nodeId);
			}
			spec.putArray("source").add(source);
			policy.put("name", jobName("node", nodeId));
			policy.set("spec", spec);
			JsonNode createdPolicy = post(rest, policyURL, policy, sessionId);

			ObjectNode job = MAPPER.createObjectNode();
			job.put("name", jobName("node", nodeId));
			job.put("policyId", createdPolicy.path("id").asText());
			JsonNode createdJob = post(rest, jobURL, job, sessionId);

			ObjectNode trigger = (ObjectNode) MAPPER.readTree(schedTemplate);
			trigger.put("jobId", createdJob.path("id").asText());
			post(rest, triggerURL, trigger, sessionId);
			return createdJob;
		} catch (IOException e) {
			throw new AddToCatJobException("Cannot read the catalog policy templates: " + e.getMessage(), e);
		}
	}

	/** Starts the given catalog job. */
	public static void startCatalog(RestOperations rest, JsonNode job, String sessionId) {
		if (job == null || job.path("id").isMissingNode()) {
			throw new AddToCatJobException("No catalog job to start");
		}
		String url = UriComponentsBuilder.fromHttpUrl(JOB_URL).pathSegment(job.path("id").asText())
				.queryParam("action", "start").toUriString();
		post(rest, url, MAPPER.createObjectNode(), sessionId);
	}

	/** Runs the inventory of the node now: creates its catalog job when missing and starts it. */
	public static JsonNode catalogNode(NodeId node, String sessionId) {
		return catalogNode(node, sessionId, null);
	}

	public static JsonNode catalogNode(NodeId node, String sessionId, SourceNodeCallback callback) {
		RestTemplate rest = new RestTemplate();
		JsonNode job = findJob(rest, node, sessionId);
		if (job == null) {
			job = createJob(rest, node, callback == null ? null : callback.getMap(node), sessionId);
		}
		startCatalog(rest, job, sessionId);
		return job;
	}

	public static void catalogNodes(List<NodeId> nodes, String sessionId) {
		for (NodeId node : nodes) {
			catalogNode(node, sessionId);
		}
	}

	/** Deletes the catalog job of the node, if any, and its policy. */
	public static void removeNode(NodeId node, RestOperations rest, String sessionId) {
		JsonNode job = findJob(rest, node, sessionId);
		if (job != null) {
			String url = UriComponentsBuilder.fromHttpUrl(JOB_URL).pathSegment(job.path("id").asText()).toUriString();
			rest.exchange(url, HttpMethod.DELETE, new HttpEntity<Void>(headers(sessionId)), String.class);
			url = UriComponentsBuilder.fromHttpUrl(POLICY_URL).pathSegment(job.path("policyId").asText()).toUriString();
			rest.exchange(url, HttpMethod.DELETE, new HttpEntity<Void>(headers(sessionId)), String.class);
		}
	}

	/** Renames the node in its catalog job. */
	public static void updateNodeName(NodeId node, String newName, String sessionId) {
		RestTemplate rest = new RestTemplate();
		JsonNode job = findJob(rest, node, sessionId);
		if (job != null) {
			ObjectNode update = MAPPER.createObjectNode();
			update.put("nodeName", newName);
			String url = UriComponentsBuilder.fromHttpUrl(JOB_URL).pathSegment(job.path("id").asText()).toUriString();
			rest.exchange(url, HttpMethod.PUT, new HttpEntity<String>(update.toString(), headers(sessionId)),
					String.class);
		}
	}

	private static String typeOf(NodeId node) {
		if (node instanceof StorageNodeId) {
			return ((StorageNodeId) node).getTypeName();
		}
		if (node instanceof AppId) {
			return "application." + ((AppId) node).getApplicationType();
		}
		return node.getClass().getSimpleName().toLowerCase();
	}

	private static String jobName(String type, String nodeId) {
		return "catalog_" + type + "_" + nodeId;
	}

	/** Creates the catalog policy of the node (the node's resource as its one source) and its job. */
	private static JsonNode createJob(RestOperations rest, NodeId node, Map<String, Object> extra, String sessionId) {
		String type = typeOf(node);
		String[] policyType = node instanceof StorageNodeId ? new String[] { type, "/api/storage/" }
				: POLICIES.get(node instanceof AppId ? "application" : type);
		if (policyType == null) {
			throw new AddToCatJobException("No catalog policy type for nodes of type " + type);
		}
		ObjectNode policy = MAPPER.createObjectNode();
		policy.put("name", jobName(type, node.getNodeId()));
		policy.put("type", policyType[0]);
		ObjectNode spec = policy.putObject("spec");
		if (node instanceof AppId) {
			spec.put("applicationtype", ((AppId) node).getApplicationType());
		}
		spec.putObject("option").put("retention", RETENTION);
		ObjectNode source = spec.putArray("source").addObject();
		source.put("href", SERVER_URL + policyType[1] + node.getNodeId()).put("id", node.getNodeId())
				.put("name", node.getName()).put("siteId", node.getSiteId()).put("siteName", node.getSiteName())
				.put("include", true);
		source.putObject("metadata").put("name", node.getName());
		if (node instanceof AppId) {
			source.put("resourceType", "appserver");
		}
		if (extra != null) {
			source.set("properties", MAPPER.valueToTree(extra));
		}
		ObjectNode job = MAPPER.createObjectNode();
		job.put("name", policy.path("name").asText());
		job.put("policyId", post(rest, POLICY_URL, policy, sessionId).path("id").asText());
		return post(rest, JOB_URL, job, sessionId);
	}

	/** The catalog job of the node, or null. */
	private static JsonNode findJob(RestOperations rest, NodeId node, String sessionId) {
		String filter = "[{\"property\":\"name\",\"op\":\"=\",\"value\":\"" + jobName(typeOf(node), node.getNodeId())
				+ "\"}]";
		URI url = UriComponentsBuilder.fromHttpUrl(JOB_URL).queryParam("filter", "{filter}").encode()
				.buildAndExpand(filter).toUri();
		try {
			JsonNode answer = MAPPER.readTree(
					rest.exchange(url, HttpMethod.GET, new HttpEntity<Void>(headers(sessionId)), String.class).getBody());
			for (JsonNode job : answer.path("jobs")) {
				return job;
			}
			return null;
		} catch (IOException | RestClientException e) {
			throw new AddToCatJobException("Cannot read the catalog jobs: " + e.getMessage(), e);
		}
	}

	private static JsonNode post(RestOperations rest, String url, JsonNode body, String sessionId) {
		try {
			String answer = rest.exchange(url, HttpMethod.POST, new HttpEntity<String>(body.toString(), headers(sessionId)),
					String.class).getBody();
			return answer == null || answer.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(answer);
		} catch (IOException | RestClientException e) {
			throw new AddToCatJobException("Catalog job request " + url + " failed: " + e.getMessage(), e);
		}
	}

	private static HttpHeaders headers(String sessionId) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		headers.set(SecurityHelper.SESSION_HEADER, sessionId);
		return headers;
	}
}
