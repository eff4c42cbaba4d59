package com.syncsort.dp.xsb.api.commons.association;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

/**
 * The usage graph of the resources: which resource uses which (edges labelled "USES" from the user
 * to the used resource). Used to refuse deleting a resource that is still in use and to link to
 * the resources that use one. Held in memory. The API base URL is the setting xsb.api.base.url.
 */
@Component
public class AssocLib {

	/** Kinds of vertex that a usage can name. */
	public enum VertexType {
		APPSERVER, CLOUD, EMCVNX, HYPERVISOR, IBMSVC, IDENTITYCREDENTIAL, IDENTITYKEY, NETAPP, POLICY,
		PURESTORAGE, RESOURCEPOOL, ROLE, SCRIPT, SCRIPTSERVER, SITE, STORAGE, STORAGEPROFILE, USER, VADP,
		UNKNOWN;

		/** The type of the given name (ignoring case), or UNKNOWN. */
		public static VertexType from(String name) {
			if (name != null) {
				for (VertexType t : values()) {
					if (t.name().equalsIgnoreCase(name)) {
						return t;
					}
				}
			}
			return UNKNOWN;
		}
	}

	private static final String ASSOCIATION_RESOURCE_PATH = "/api/endeavour/association/resource/";

	private final Map<Vertex, Vertex> vertices = new ConcurrentHashMap<Vertex, Vertex>();
	private final List<Edge> edges = new CopyOnWriteArrayList<Edge>();
	private final AtomicLong edgeIds = new AtomicLong();
	private final AtomicLong vertexIds = new AtomicLong();

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired(required = false)
	private SecurityHelper securityHelper;

	@Value("${xsb.api.base.url:http://localhost:8082}")
	private String apiBaseUrl = "http://localhost:8082";

	/** Adds the vertex, or updates the name of the existing one; returns the stored vertex. */
	public Vertex createVertex(Vertex vertex) {
		Vertex stored = vertices.putIfAbsent(vertex, vertex);
		if (stored == null) {
			vertex.setId(String.valueOf(vertexIds.incrementAndGet()));
			return vertex;
		}
		if (vertex.getName() != null) {
			stored.setName(vertex.getName());
		}
		return stored;
	}

	public Vertex createVertex(String type, String id) {
		return createVertex(new Vertex(type, id));
	}

	public Vertex createVertex(String type, String id, String name) {
		return createVertex(new Vertex(type, id, name));
	}

	/** Adds the edge (and its vertices) unless the same edge exists; returns the stored edge. */
	public synchronized Edge createEdge(Edge edge) {
		Vertex out = createVertex(edge.getOutVertex());
		Vertex in = createVertex(edge.getInVertex());
		for (Edge e : edges) {
			if (e.getOutVertex().equals(out) && e.getInVertex().equals(in) && Objects.equals(e.getLabel(), edge.getLabel())) {
				return e;
			}
		}
		edge.setOutVertex(out);
		edge.setInVertex(in);
		edge.setId(String.valueOf(edgeIds.incrementAndGet()));
		edges.add(edge);
		return edge;
	}

	/** Removes the vertex and every edge from or to it. */
	public synchronized void deleteVertex(String type, String id) {
		Vertex vertex = new Vertex(type, id);
		vertices.remove(vertex);
		edges.removeIf(e -> vertex.equals(e.getOutVertex()) || vertex.equals(e.getInVertex()));
	}

	/** Removes the edges from the vertex (what it uses). */
	public synchronized void deleteAllOutgoingEdges(String type, String id) {
		Vertex vertex = new Vertex(type, id);
		edges.removeIf(e -> vertex.equals(e.getOutVertex()));
	}

	/** The edges to the vertex (from the resources that use it). */
	public List<Edge> getIncomingEdges(String type, String id) {
		return getIncomingEdges(type, id, null);
	}

	/** The edges with the label (any label when null) to the vertex. */
	public List<Edge> getIncomingEdges(String type, String id, String label) {
		Vertex vertex = new Vertex(type, id);
		List<Edge> result = new ArrayList<Edge>();
		for (Edge e : edges) {
			if (vertex.equals(e.getInVertex()) && (label == null || label.equals(e.getLabel()))) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Reads the resource of the vertex from its API (GET /api/{type}/{resource id}, with the session
	 * of the current request) as the given resource type.
	 */
	public <T> T convertIncomingVertexIntoResource(Vertex vertex, Class<T> resourceType) {
		HttpHeaders headers = new HttpHeaders();
		if (securityHelper != null && securityHelper.getSessionId() != null) {
			headers.set(SecurityHelper.SESSION_HEADER, securityHelper.getSessionId());
		}
		String url = apiBaseUrl + "/api/" + vertex.getType() + "/" + vertex.getResourceId();
		return restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<Void>(headers), resourceType).getBody();
	}

	/** The edges with the label from vertices of the given type to the vertex. */
	public List<Edge> getIncomingEdges(String fromType, String type, String id, String label) {
		List<Edge> result = new ArrayList<Edge>();
		for (Edge e : getIncomingEdges(type, id, label)) {
			if (fromType == null || fromType.equals(e.getOutVertex().getType())) {
				result.add(e);
			}
		}
		return result;
	}

	/** The URL that lists the resources using the given one, on the given server (scheme://host:port). */
	public String getUrlToFindResourceUsage(String serverPart, String type, String id) {
		return serverPart + ASSOCIATION_RESOURCE_PATH + type + "/" + id + "?action=listUsingResources";
	}
}
