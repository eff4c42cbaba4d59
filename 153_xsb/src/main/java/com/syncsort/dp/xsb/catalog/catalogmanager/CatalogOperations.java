package com.syncsort.dp.xsb.catalog.catalogmanager;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterValue;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The operations on the objects of one catalog, kept in the {@link CatalogStore} table. Objects are
 * stored as JSON of their fields; filters, sorting and paging run on the rows of one object kind.
 * In a catalog with versions, storing an object under a primary key already held turns the held
 * one into a version; without versions it replaces it.
 */
public class CatalogOperations {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	/** One sort key: a (dotted) property and its direction. */
	public static class SortKey {
		private final String property;
		private final boolean ascending;

		public SortKey(String property, boolean ascending) {
			this.property = property;
			this.ascending = ascending;
		}
	}

	private final CatalogStore store;
	private final String catalogName;
	private final boolean versioned;

	public CatalogOperations(CatalogStore store, String catalogName, boolean versioned) {
		this.store = store;
		this.catalogName = catalogName;
		this.versioned = versioned;
	}

	public String getCatalogName() {
		return catalogName;
	}

	private JdbcTemplate jdbc() {
		return store.getJdbc();
	}

	/** Stores the object as the current one of its primary key. */
	public void insert(DTOBase dto) {
		String kind = dto.getClass().getSimpleName();
		String pk = null;
		Long sessionId = null;
		if (dto instanceof DTOProviderBase) {
			pk = ((DTOProviderBase) dto).getPrimaryKey();
			sessionId = ((DTOProviderBase) dto).getSessionId();
		}
		ObjectNode node = MAPPER.valueToTree(dto);
		if (pk == null && node.hasNonNull("primaryKey")) {
			pk = node.get("primaryKey").asText();
		}
		if (sessionId == null && node.hasNonNull("sessionId") && node.get("sessionId").canConvertToLong()) {
			sessionId = node.get("sessionId").asLong();
		}
		if (pk != null) {
			if (versioned) {
				jdbc().update("UPDATE xsb_catalog SET base = FALSE WHERE catalog = ? AND kind = ? AND pk = ? AND base",
						catalogName, kind, pk);
			} else {
				jdbc().update("DELETE FROM xsb_catalog WHERE catalog = ? AND kind = ? AND pk = ?", catalogName, kind, pk);
			}
		}
		jdbc().update("INSERT INTO xsb_catalog (catalog, kind, pk, session_id, base, json) VALUES (?, ?, ?, ?, TRUE, ?)",
				catalogName, kind, pk, sessionId, toJson(node));
	}

	/** The objects of the kind matching the filter, sorted, from skipCount on, at most dataCount of them (0: all). */
	public <T> List<T> query(Class<T> type, String kind, FilterCriteria filter, List<SortKey> sorters, int skipCount, int dataCount) {
		List<ObjectNode> rows = rows(kind, filter);
		sort(rows, sorters);
		List<T> out = new ArrayList<T>();
		int from = Math.max(0, skipCount);
		for (int i = from; i < rows.size() && (dataCount <= 0 || out.size() < dataCount); i++) {
			out.add(MAPPER.convertValue(rows.get(i), type));
		}
		return out;
	}

	/**
	 * The matching objects of the kind, read as JSON pages (each object also carries its primary
	 * key as "pk"); an exhausted iterator gives "[]". Pages as DTO lists are not offered, the kind
	 * naming no class.
	 */
	public QueryIterator query(String kind, FilterCriteria filter) {
		final List<ObjectNode> rows = rows(kind, filter);
		return new QueryIterator() {
			private int position;

			@Override
			public <T extends DTOBase> List<T> nextAsList(int dataCount) {
				throw new XSBNotSupportedException();
			}

			@Override
			public <T extends DTOBase> List<T> nextAsList(int skipCount, int dataCount) {
				throw new XSBNotSupportedException();
			}

			@Override
			public String nextAsJson(int dataCount) {
				com.fasterxml.jackson.databind.node.ArrayNode page = MAPPER.createArrayNode();
				for (; position < rows.size() && page.size() < dataCount; position++) {
					ObjectNode row = rows.get(position);
					if (!row.has("pk") && row.has("primaryKey")) {
						row.set("pk", row.get("primaryKey"));
					}
					page.add(row);
				}
				return toJson(page);
			}

			@Override
			public void close() {
				position = rows.size();
			}
		};
	}

	public long count(String kind, FilterCriteria filter) {
		return rows(kind, filter).size();
	}

	/**
	 * Deletes the matching objects; returns how many. In a catalog with versions, a delete over the
	 * versions too makes the newest remaining version of a deleted current object current.
	 */
	public int delete(String kind, FilterCriteria filter) {
		int n = 0;
		boolean promote = versioned && (filter == null || filter.getCollectionCriteria() != CollectionCriteria.BASEONLY);
		for (Long id : ids(kind, filter)) {
			if (promote) {
				jdbc().update("UPDATE xsb_catalog SET base = TRUE WHERE id = (SELECT max(v.id) FROM xsb_catalog v JOIN xsb_catalog d ON v.catalog = d.catalog "
						+ "AND v.kind = d.kind AND v.pk = d.pk AND v.id <> d.id WHERE d.id = ? AND d.base)", id);
			}
			n += jdbc().update("DELETE FROM xsb_catalog WHERE id = ?", id);
		}
		return n;
	}

	/** Sets the values on the matching objects (a dotted name such as "resources.0.resourceId" sets a nested value); returns how many. */
	public int update(String kind, FilterCriteria filter, Map<String, Object> newValues) {
		int n = 0;
		for (Map<String, Object> row : select(kind, filter == null ? null : filter.getCollectionCriteria())) {
			ObjectNode node = parse((String) row.get("json"));
			if (matches(node, filter)) {
				for (Map.Entry<String, Object> e : newValues.entrySet()) {
					setPath(node, e.getKey().split("\\."), MAPPER.valueToTree(e.getValue()));
				}
				n += jdbc().update("UPDATE xsb_catalog SET json = ?, updated = now() WHERE id = ?", toJson(node), row.get("id"));
			}
		}
		return n;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getDistinctRecords(String kind, String field, CollectionCriteria criteria, FilterCriteria filter) {
		return getDistinctRecords(kind, field, criteria, filter, Object.class);
	}

	/** The distinct values of the field over the matching objects, in the order first met. */
	public <T> List<T> getDistinctRecords(String kind, String field, CollectionCriteria criteria, FilterCriteria filter, Class<T> type) {
		Set<T> out = new LinkedHashSet<T>();
		for (Map<String, Object> row : select(kind, criteria)) {
			ObjectNode node = parse((String) row.get("json"));
			if (matches(node, filter)) {
				for (JsonNode v : values(node, field)) {
					if (!v.isNull()) {
						out.add(MAPPER.convertValue(v, type));
					}
				}
			}
		}
		return new ArrayList<T>(out);
	}

	/** Counts of current objects and versions per kind. */
	public CatalogStats getStats() {
		CatalogStats stats = new CatalogStats();
		stats.setCatalogName(catalogName);
		for (Map<String, Object> row : jdbc().queryForList(
				"SELECT kind, base, count(*) AS n FROM xsb_catalog WHERE catalog = ? GROUP BY kind, base ORDER BY kind", catalogName)) {
			Map<String, Long> target = Boolean.TRUE.equals(row.get("base")) ? stats.getBaseCounts() : stats.getVersionCounts();
			target.put((String) row.get("kind"), ((Number) row.get("n")).longValue());
		}
		return stats;
	}

	/** The matching rows of the kind as JSON objects. */
	public List<ObjectNode> rows(String kind, FilterCriteria filter) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (Map<String, Object> row : select(kind, filter == null ? CollectionCriteria.BASEONLY : filter.getCollectionCriteria())) {
			ObjectNode node = parse((String) row.get("json"));
			if (matches(node, filter)) {
				out.add(node);
			}
		}
		return out;
	}

	private List<Long> ids(String kind, FilterCriteria filter) {
		List<Long> out = new ArrayList<Long>();
		for (Map<String, Object> row : select(kind, filter == null ? null : filter.getCollectionCriteria())) {
			if (matches(parse((String) row.get("json")), filter)) {
				out.add(((Number) row.get("id")).longValue());
			}
		}
		return out;
	}

	private List<Map<String, Object>> select(String kind, CollectionCriteria criteria) {
		String sql = "SELECT id, json FROM xsb_catalog WHERE catalog = ? AND kind = ?";
		if (criteria == CollectionCriteria.BASEONLY) {
			sql += " AND base";
		} else if (criteria == CollectionCriteria.VERSIONONLY) {
			sql += " AND NOT base";
		}
		return jdbc().queryForList(sql + " ORDER BY id", catalogName, kind);
	}

	/** True when the object meets every filter (a filter on a list property is met by any element). */
	public static boolean matches(JsonNode node, FilterCriteria filter) {
		if (filter == null) {
			return true;
		}
		for (FilterValue f : filter.getFilters()) {
			if (!matches(values(node, f.getProperty()), f)) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(List<JsonNode> found, FilterValue f) {
		FilterCriteria.FilterOp op = f.getOp() == null ? FilterCriteria.FilterOp.EQUAL : f.getOp();
		List<Object> wanted = flatten(f.getValues());
		boolean present = false;
		for (JsonNode v : found) {
			if (!v.isNull() && !v.isMissingNode()) {
				present = true;
			}
		}
		switch (op) {
		case EXISTS:
			return present;
		case NOT_EXISTS:
			return !present;
		case NOT_EQUAL:
		case NOT_IN:
			for (JsonNode v : found) {
				for (Object w : wanted) {
					if (compare(v, w) == 0) {
						return false;
					}
				}
			}
			return true;
		default:
			for (JsonNode v : found) {
				for (Object w : wanted) {
					if (test(op, v, w)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	private static boolean test(FilterCriteria.FilterOp op, JsonNode v, Object w) {
		if (v.isNull() || v.isMissingNode()) {
			return w == null;
		}
		switch (op) {
		case REGEX:
			return w != null && Pattern.compile(String.valueOf(w)).matcher(v.asText()).find();
		case REGEXCASEINSENSITIVE:
			return w != null && Pattern.compile(String.valueOf(w), Pattern.CASE_INSENSITIVE).matcher(v.asText()).find();
		case GREATER_THAN:
			return compare(v, w) > 0;
		case GREATER_THAN_OR_EQUAL:
			return compare(v, w) >= 0;
		case LESS_THAN:
			return compare(v, w) < 0;
		case LESS_THAN_OR_EQUAL:
			return compare(v, w) <= 0;
		default:
			return compare(v, w) == 0;
		}
	}

	private static List<Object> flatten(List<Object> values) {
		List<Object> out = new ArrayList<Object>();
		if (values != null) {
			for (Object o : values) {
				if (o instanceof Collection) {
					out.addAll((Collection<?>) o);
				} else if (o instanceof Object[]) {
					for (Object e : (Object[]) o) {
						out.add(e);
					}
				} else {
					out.add(o);
				}
			}
		}
		return out;
	}

	/** Numbers compare by value, booleans and text by their text; a missing value sorts first. */
	private static int compare(JsonNode v, Object w) {
		if (w == null) {
			return (v == null || v.isNull() || v.isMissingNode()) ? 0 : 1;
		}
		if (w instanceof JsonNode) {
			w = ((JsonNode) w).isNumber() ? ((JsonNode) w).numberValue() : ((JsonNode) w).asText();
		}
		String text = v.isValueNode() ? v.asText() : v.toString();
		Double a = number(text);
		Double b = number(String.valueOf(w));
		if (a != null && b != null) {
			return Double.compare(a, b);
		}
		return text.compareTo(String.valueOf(w));
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The values at the dotted path; lists along the path give one value per element. */
	public static List<JsonNode> values(JsonNode node, String path) {
		if ("pk".equals(path) && !node.has("pk")) {
			path = "primaryKey";
		} else if ("parentPk".equals(path) && !node.has("parentPk")) {
			path = "parentPrimaryKey";
		} else if ("flags".equals(path) && !node.has("flags")) {
			// a record's flags are 0 (live) until one is set (136's maintenance sets 1)
			return List.of(IntNode.valueOf(0));
		}
		List<JsonNode> current = new ArrayList<JsonNode>();
		current.add(node);
		for (String part : path.split("\\.")) {
			List<JsonNode> next = new ArrayList<JsonNode>();
			for (JsonNode n : current) {
				if (n.isArray()) {
					for (JsonNode e : n) {
						if (e.has(part)) {
							next.add(e.get(part));
						}
					}
				} else if (n.has(part)) {
					next.add(n.get(part));
				}
			}
			current = next;
		}
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (JsonNode n : current) {
			if (n.isArray()) {
				n.forEach(out::add);
			} else {
				out.add(n);
			}
		}
		return out;
	}

	private static void sort(List<ObjectNode> rows, List<SortKey> sorters) {
		if (sorters == null || sorters.isEmpty()) {
			return;
		}
		Comparator<ObjectNode> cmp = null;
		for (SortKey key : sorters) {
			Comparator<ObjectNode> c = (a, b) -> {
				List<JsonNode> va = values(a, key.property);
				List<JsonNode> vb = values(b, key.property);
				JsonNode x = va.isEmpty() ? null : va.get(0);
				JsonNode y = vb.isEmpty() ? null : vb.get(0);
				int r;
				if (x == null || x.isNull()) {
					r = (y == null || y.isNull()) ? 0 : -1;
				} else if (y == null || y.isNull()) {
					r = 1;
				} else {
					r = compare(x, y);
				}
				return key.ascending ? r : -r;
			};
			cmp = cmp == null ? c : cmp.thenComparing(c);
		}
		rows.sort(cmp);
	}

	/** The object as the JSON tree it is stored as. */
	public static JsonNode toTree(Object object) {
		return MAPPER.valueToTree(object);
	}

	public static <T> T convert(JsonNode node, Class<T> type) {
		return MAPPER.convertValue(node, type);
	}

	/** Sets the value at the path; numeric parts index arrays, and missing objects/arrays (and array slots) are added. */
	private static void setPath(JsonNode node, String[] path, JsonNode value) {
		for (int i = 0; i < path.length; i++) {
			boolean last = i == path.length - 1;
			JsonNode child;
			if (node instanceof ArrayNode) {
				ArrayNode array = (ArrayNode) node;
				int index = Integer.parseInt(path[i]);
				while (array.size() <= index) {
					array.addObject();
				}
				if (last) {
					array.set(index, value);
					return;
				}
				child = array.get(index);
			} else {
				if (last) {
					((ObjectNode) node).set(path[i], value);
					return;
				}
				child = node.get(path[i]);
			}
			if (child == null || !child.isContainerNode()) {
				child = path[i + 1].matches("\\d+") ? MAPPER.createArrayNode() : MAPPER.createObjectNode();
				if (node instanceof ArrayNode) {
					((ArrayNode) node).set(Integer.parseInt(path[i]), child);
				} else {
					((ObjectNode) node).set(path[i], child);
				}
			}
			node = child;
		}
	}

	private static ObjectNode parse(String json) {
		try {
			return (ObjectNode) MAPPER.readTree(json);
		} catch (JsonProcessingException e) {
			throw new XSBException(e.getMessage(), e);
		}
	}

	private static String toJson(JsonNode node) {
		try {
			return MAPPER.writeValueAsString(node);
		} catch (JsonProcessingException e) {
			throw new XSBException(e.getMessage(), e);
		}
	}
}
