package com.syncsort.dp.xsb.api.endeavour.catalog.recovery;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * The recovery catalog (the "recovery" catalog the protection jobs write) by object type, as the
 * catalog REST clients read it at /api/endeavour/catalog/recovery/&lt;type&gt;; the types are the
 * recovery catalog's supported types.
 * <ul>
 * <li>GET &lt;type&gt;: the current objects matching "filter" (JSON; one naming a session, sessionId =, finds
 * that session's objects, current or stored copies), sorted by "sort", from
 * "pageStartIndex", "pageSize" (100) of them, as "children"; with embed=(children) each child is the
 * object's properties, else {links: {self}, properties}. When more match, links.nextPage names the next page.
 * <li>POST &lt;type&gt;?action=aggregate: the body {"op":[{operation, fieldname, outputname}], "group":[fields],
 * "copytype"} groups the matching objects (of the collection named by copytype, else the current ones) and
 * answers {"results":[{"_id":{group values}, outputname: value}]}.
 * <li>GET &lt;type&gt;/pk.&lt;pk&gt;: the object with its links: self, recoveryPoint (the recovery points of
 * its stored copies) and, on a recovery point, its snapshots by snapshot type.
 * <li>GET &lt;type&gt;/pk.&lt;pk&gt;/versions: every stored copy of the object, newest session first, as "contents".
 * </ul>
 * Properties are the stored fields plus "pk" and "parentPk" (its primary and parent primary keys).
 */
@RestController
@RequestMapping("/catalog/recovery")
public class RecoveryCatalogController {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String CATALOG = "recovery";
	private static final String RECOVERY_POINT = "recoverypoint";
	/** The snapshot types whose objects name their recovery point ("recoveryPoint"), linked from a recovery point. */
	private static final String[] RECOVERY_POINT_LINKS = { "emcvnxsnapshot", "storagesnapshot" };
	private static final String EMBED_PROPERTIES = "(children(properties))";
	private static final String NEWEST_FIRST = "[{\"property\":\"sessionId\",\"direction\":\"DESC\"}]";

	@Autowired
	private CatalogFactory catalogFactory;

	@GetMapping("/{type}")
	public JsonNode list(@PathVariable String type, @RequestParam(required = false) String filter,
			@RequestParam(required = false) String sort, @RequestParam(required = false) String embed,
			@RequestParam(defaultValue = "0") int pageStartIndex, @RequestParam(defaultValue = "100") int pageSize) {
		DTOCatalogProvider provider = provider();
		FilterWithOp session = Filters.fromString(filterText(filter)).getFilter("sessionId");
		List<DTOBase> found = provider.query(dto(provider, type), filterText(filter), sort, pageStartIndex, pageSize + 1,
				session != null && "=".equals(session.getOp()) ? CollectionCriteria.BASEANDVERSION.name() : null);
		ObjectNode result = MAPPER.createObjectNode();
		ArrayNode children = result.putArray("children");
		boolean flat = "(children)".equals(embed);
		for (DTOBase object : found.subList(0, Math.min(pageSize, found.size()))) {
			children.add(flat ? properties(object) : wrap(type, object));
		}
		ObjectNode links = result.putObject("links");
		if (found.size() > pageSize) {
			link(links, "nextPage", ServletUriComponentsBuilder.fromCurrentRequest()
					.replaceQueryParam("pageStartIndex", pageStartIndex + pageSize).build().toUriString());
		}
		return result;
	}

	@PostMapping(value = "/{type}", params = "action=aggregate")
	public JsonNode aggregate(@PathVariable String type, @RequestParam(required = false) String filter,
			@RequestBody JsonNode request) {
		DTOCatalogProvider provider = provider();
		Map<String, ObjectNode> ids = new LinkedHashMap<String, ObjectNode>();
		Map<String, List<JsonNode>> groups = new LinkedHashMap<String, List<JsonNode>>();
		String copyType = request.path("copytype").isTextual() ? request.path("copytype").asText() : null;
		for (DTOBase object : provider.query(dto(provider, type), filterText(filter), null, 0, 0, copyType)) {
			JsonNode node = properties(object);
			ObjectNode id = MAPPER.createObjectNode();
			for (JsonNode group : request.path("group")) {
				setPath(id, group.asText(), groupValue(node, group.asText()));
			}
			ids.putIfAbsent(id.toString(), id);
			groups.computeIfAbsent(id.toString(), k -> new ArrayList<JsonNode>()).add(node);
		}
		ObjectNode result = MAPPER.createObjectNode();
		ArrayNode results = result.putArray("results");
		for (Map.Entry<String, List<JsonNode>> group : groups.entrySet()) {
			ObjectNode row = results.addObject();
			row.set("_id", ids.get(group.getKey()));
			for (JsonNode op : request.path("op")) {
				row.set(op.path("outputname").asText(), apply(op.path("operation").asText(), op.path("fieldname").asText(),
						group.getValue()));
			}
		}
		return result;
	}

	@GetMapping("/{type}/pk.{pk}")
	public JsonNode get(@PathVariable String type, @PathVariable String pk) {
		DTOCatalogProvider provider = provider();
		DTOBase dto = dto(provider, type);
		List<DTOBase> found = provider.query(dto, equalFilter("pk", pk), null, 0, 1, null);
		if (found.isEmpty()) {
			throw new XSBResourceNotFound(type + " pk." + pk + " not found");
		}
		ObjectNode result = wrap(type, found.get(0));
		ObjectNode links = (ObjectNode) result.get("links");
		if (RECOVERY_POINT.equals(type)) {
			for (String snapshotType : RECOVERY_POINT_LINKS) {
				String snapshots = equalFilter("recoveryPoint", pk);
				if (provider.getTotalRecords(dto(provider, snapshotType), snapshots, null) > 0) {
					link(links, snapshotType, href(snapshotType, snapshots));
				}
			}
		} else {
			Set<String> recoveryPoints = new LinkedHashSet<String>();
			for (DTOBase copy : provider.query(dto, equalFilter("pk", pk), null, 0, 0, CollectionCriteria.BASEANDVERSION.name())) {
				for (JsonNode v : CatalogOperations.values(properties(copy), "protectionInfo.recoveryPoint")) {
					if (!v.isNull()) {
						recoveryPoints.add(v.asText());
					}
				}
			}
			if (!recoveryPoints.isEmpty()) {
				ArrayNode filter = MAPPER.createArrayNode();
				ObjectNode in = filter.addObject().put("property", "pk").put("op", "IN");
				recoveryPoints.forEach(in.putArray("value")::add);
				link(links, "recoveryPoint", href(RECOVERY_POINT, filter.toString()));
			}
		}
		return result;
	}

	@GetMapping("/{type}/pk.{pk}/versions")
	public JsonNode versions(@PathVariable String type, @PathVariable String pk) {
		DTOCatalogProvider provider = provider();
		ObjectNode result = MAPPER.createObjectNode();
		ArrayNode contents = result.putArray("contents");
		for (DTOBase copy : provider.query(dto(provider, type), equalFilter("pk", pk), NEWEST_FIRST, 0, 0,
				CollectionCriteria.BASEANDVERSION.name())) {
			contents.add(wrap(type, copy));
		}
		return result;
	}

	private DTOCatalogProvider provider() {
		return catalogFactory.getCatalog(CATALOG, null).connect(null);
	}

	private static DTOBase dto(DTOCatalogProvider provider, String type) {
		SupportedCatalogObject supported = provider.getSupportedObjectsMap().get(type);
		if (supported == null) {
			throw new XSBInvalidParameterException("Unsupported object " + type);
		}
		return supported.getObjectClass();
	}

	/**
	 * The filter as JSON. A filter the caller URL-encoded before its REST client encoded the URL
	 * again arrives still encoded once; it is decoded.
	 */
	private static String filterText(String filter) {
		if (filter == null) {
			return null;
		}
		String text = filter.trim();
		return text.startsWith("[") || text.startsWith("{") || text.isEmpty() ? text : StringUtils.decodeURL(text);
	}

	private static String equalFilter(String property, String value) {
		ArrayNode filter = MAPPER.createArrayNode();
		filter.addObject().put("property", property).put("op", "=").put("value", value);
		return filter.toString();
	}

	/** The stored fields with the primary and parent primary keys as "pk" and "parentPk". */
	private static ObjectNode properties(DTOBase object) {
		ObjectNode node = (ObjectNode) CatalogOperations.toTree(object);
		node.set("pk", node.get("primaryKey"));
		node.set("parentPk", node.get("parentPrimaryKey"));
		return node;
	}

	private static ObjectNode wrap(String type, DTOBase object) {
		ObjectNode properties = properties(object);
		ObjectNode wrapped = MAPPER.createObjectNode();
		link(wrapped.putObject("links"), "self", ServletUriComponentsBuilder.fromCurrentServletMapping()
				.path("/catalog/recovery/{type}/pk.{pk}").buildAndExpand(type, properties.path("pk").asText()).encode().toUriString());
		wrapped.set("properties", properties);
		return wrapped;
	}

	private static String href(String type, String filter) {
		return ServletUriComponentsBuilder.fromCurrentServletMapping().path("/catalog/recovery/" + type).toUriString()
				+ "?filter=" + StringUtils.encodeURL(filter) + "&embed=" + StringUtils.encodeURL(EMBED_PROPERTIES);
	}

	private static void link(ObjectNode links, String name, String href) {
		links.putObject(name).put("href", href);
	}

	/** The value at the dotted path: a list when the path runs through a list, else the one value (or null). */
	private static JsonNode groupValue(JsonNode node, String path) {
		List<JsonNode> values = CatalogOperations.values(node, path);
		boolean list = false;
		JsonNode n = node;
		for (String part : path.split("\\.")) {
			list |= n.isArray();
			n = (n.isArray() ? n.path(0) : n).path(part);
		}
		if (list || n.isArray()) {
			ArrayNode array = MAPPER.createArrayNode();
			values.forEach(array::add);
			return array;
		}
		return values.isEmpty() ? null : values.get(0);
	}

	private static void setPath(ObjectNode target, String path, JsonNode value) {
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			target = target.has(parts[i]) ? (ObjectNode) target.get(parts[i]) : target.putObject(parts[i]);
		}
		target.set(parts[parts.length - 1], value);
	}

	/** count: the objects of the group; max, min, sum, avg: over the numbers at the field. */
	private static JsonNode apply(String operation, String field, List<JsonNode> group) {
		if ("count".equalsIgnoreCase(operation)) {
			return MAPPER.getNodeFactory().numberNode(group.size());
		}
		JsonNode max = null, min = null;
		double sum = 0;
		int n = 0;
		for (JsonNode node : group) {
			for (JsonNode v : CatalogOperations.values(node, field)) {
				if (v.isNumber()) {
					max = max == null || v.asDouble() > max.asDouble() ? v : max;
					min = min == null || v.asDouble() < min.asDouble() ? v : min;
					sum += v.asDouble();
					n++;
				}
			}
		}
		switch (operation.toLowerCase()) {
		case "max":
			return max;
		case "min":
			return min;
		case "sum":
			return MAPPER.getNodeFactory().numberNode(sum);
		case "avg":
			return n == 0 ? null : MAPPER.getNodeFactory().numberNode(sum / n);
		default:
			throw new XSBInvalidParameterException("Unknown aggregate operation " + operation);
		}
	}
}
