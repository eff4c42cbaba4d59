/*
 * Turns catalog API requests into calls on a DTOCatalogProvider. A supported object name is
 * resolved to its DTO instance through the supported object map, filters and sorts are built or
 * merged as JSON arrays, and the DTOs found are wrapped as CatalogObject or
 * BaseCatalogAssociation. Subclasses pass in the provider, so the map is the only state the
 * methods share, and it must be filled before any read. Reads that must find something, updates
 * and deletes raise XSBEmptyResultException when nothing matches, and bad JSON text becomes
 * XSBInvalidFilterException. Aggregation, distinct values and export read every match and do their
 * work in memory on the Jackson trees of the objects.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the catalog API's providers: reads, counts, aggregates, updates, deletes and exports the
 * objects of a {@link DTOCatalogProvider} by supported object name. The query parameters carry
 * "filter" and "sort" as JSON arrays; filters given as text are JSON arrays of
 * {"property","op","value"}.
 */
public abstract class BaseCatalogProvider {

	/**
	 * Shared by all methods for parsing and building filter, sort and result trees; Jackson's
	 * ObjectMapper is thread-safe once configured, and this private one is never reconfigured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	protected static final String FILTER = "filter";
	protected static final String SORT = "sort";
	/**
	 * Primary key property, used for key filters, the pk sort, the page seed and the default
	 * aggregation field.
	 */
	private static final String PK = "pk";

	/** VM objects whose permission path follows the resource group's type (host, tag, tag category). */
	protected static final Set<String> SUPPORTED_OBJECTS_HYPERVISOR_VM_CHECK_RG = new HashSet<String>(
			Arrays.asList("vm", "hypervisorvm"));

	/** Objects listed by the user's resource group selection. */
	protected static final Set<String> SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG = new HashSet<String>(
			Arrays.asList("vm", "hypervisorvm", "vdisk", "hypervisorvdisk", "vmconfiginfo", "hypervisorvmconfiginfo"));

	/** Supported object name to an (empty) instance of its DTO class. */
	private Map<String, DTOBase> supportedObjectMap = new HashMap<String, DTOBase>();

	public Map<String, DTOBase> getSupportedObjectMap() {
		return supportedObjectMap;
	}

	/**
	 * Replaces the whole map; dtoOf looks names up in whatever map is set at call time.
	 */
	public void setSupportedObjectMap(Map<String, DTOBase> supportedObjectMap) {
		this.supportedObjectMap = supportedObjectMap;
	}

	/**
	 * Every read and change starts here, so an unknown object name fails with
	 * XSBInvalidParameterException before the provider is called.
	 */
	protected DTOBase dtoOf(SupportedObject supportedObject) {
		DTOBase dto = supportedObjectMap.get(supportedObject.getName());
		if (dto == null) {
			throw new XSBInvalidParameterException("Unsupported object " + supportedObject.getName());
		}
		return dto;
	}

	// ------------------------------------------------------------------ filters

	/** A filter on the object id. */
	protected String getJsonFilterData(String id) {
		if (id == null) {
			throw new XSBInvalidFilterException("No object id given");
		}
		// Gives a one-element array holding a single equality condition on the id property.
		return createJsonFilterDataKey(id, "id");
	}

	protected String createJsonFilterDataPk(String pk) {
		if (pk == null) {
			throw new XSBInvalidFilterException("No primary key given");
		}
		return createJsonFilterDataKey(pk, PK);
	}

	protected String createJsonFilterDataKey(String value, String key) {
		return JsonFilterWithOp.toString(new JsonFilterWithOp[] { new JsonFilterWithOp(key, "=", value) });
	}

	protected String createJsonSortDataPk() {
		ArrayNode sort = MAPPER.createArrayNode();
		// Yields [{"property":"pk","direction":"ASC"}], the order the page-seed listing depends
		// on.
		sort.addObject().put("property", PK).put("direction", "ASC");
		return sort.toString();
	}

	/** The "filter" query parameter, else the "filter" of the JSON request body, else null. */
	protected String getJsonFilterDataFromParamOrRequest(Map<String, Object> queryParams, String request) {
		// A filter in the query parameters wins over one in the body, even when both are given.
		if (queryParams != null && queryParams.get(FILTER) != null) {
			return queryParams.get(FILTER).toString();
		}
		if (request != null && !request.trim().isEmpty()) {
			JsonNode body = readTree(request);
			if (body.has(FILTER)) {
				JsonNode filter = body.get(FILTER);
				// A body filter may be a JSON string holding the array or the array itself; both
				// come back as filter text.
				return filter.isTextual() ? filter.asText() : filter.toString();
			}
		}
		return null;
	}

	/** The filter narrowed by the provider's permission filters for the current user. */
	protected String applyPermissionFilter(SupportedObjectProvider objectProvider, SupportedObject supportedObject, String jsonFilterData) {
		JsonFilterWithOp[] permissions = objectProvider.getPermissionsFilters(supportedObject);
		// With no permission filters the caller's filter comes back unchanged, including null.
		if (permissions == null || permissions.length == 0) {
			return jsonFilterData;
		}
		ArrayNode merged = MAPPER.createArrayNode();
		// Conditions are appended, so the caller's come first and the permission ones after: [{a}]
		// plus permissions [{p}] gives [{a},{p}]; a single filter object is first wrapped into the
		// array.
		if (jsonFilterData != null && !jsonFilterData.trim().isEmpty()) {
			JsonNode given = readTree(jsonFilterData);
			if (given.isArray()) {
				merged.addAll((ArrayNode) given);
			} else {
				merged.add(given);
			}
		}
		merged.addAll((ArrayNode) readTree(JsonFilterWithOp.toString(permissions)));
		return merged.toString();
	}

	/** The parameters with their "filter" narrowed by the permission filters. */
	protected Map<String, Object> applyPermissionFilter(SupportedObjectProvider objectProvider, SupportedObject supportedObject,
			Map<String, Object> params) {
		// Works on a copy so the caller's map is not changed; a null map yields a new map that
		// holds a filter only if permissions add one.
		Map<String, Object> out = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
		Object filter = out.get(FILTER);
		String narrowed = applyPermissionFilter(objectProvider, supportedObject, filter == null ? null : filter.toString());
		if (narrowed != null) {
			out.put(FILTER, narrowed);
		}
		return out;
	}

	protected JsonFilterWithOp[] getPermissionsFilters(DTOCatalogProvider provider, SecurityHelper securityHelper,
			SupportedObject supportedObject) {
		String filter = provider.getSecurityFilterCriteria(securityHelper.getSessionId(), supportedObject.getName());
		// The provider builds the criteria from the current user's session; a null result means no
		// restriction.
		return filter == null ? null : JsonFilterWithOp.deSerialize(filter);
	}

	// ------------------------------------------------------------------ reads

	protected Long getTotalRecords(DTOCatalogProvider provider, SupportedObject supportedObject, Map<String, Object> params) {
		// Counts with the filter only; sort and paging play no part in the total.
		return provider.getTotalRecords(dtoOf(supportedObject), text(params, FILTER), null);
	}

	protected List<CatalogObject> listObjects(DTOCatalogProvider provider, SupportedObject supportedObject,
			Map<String, Object> params, int dataCount, int skipCount) {
		return listObjects(provider, supportedObject, params, dataCount, skipCount, null);
	}

	/** The matching objects of the collection that collectionCriteria names (null: the current objects). */
	protected List<CatalogObject> listObjects(DTOCatalogProvider provider, SupportedObject supportedObject,
			Map<String, Object> params, int dataCount, int skipCount, String collectionCriteria) {
		// The skip and count are passed straight to the provider, and the results keep its order.
		List<DTOBase> found = provider.query(dtoOf(supportedObject), text(params, FILTER), text(params, SORT), skipCount,
				dataCount, collectionCriteria);
		return toCatalogObjects(found);
	}

	/** The page after the object whose primary key is pageSeed (from the first when null), by primary key. */
	protected List<CatalogObject> listObjects(DTOCatalogProvider provider, SupportedObject supportedObject,
			Map<String, Object> params, int dataCount, String pageSeed) {
		String filter = text(params, FILTER);
		// Keyset paging: with seed "A5" the given filter gets {pk > "A5"} appended, the sort is
		// forced to pk ascending and the skip is 0, so the next call passes the last primary key
		// of this page as its seed; any sort in params is ignored.
		if (pageSeed != null) {
			JsonFilterWithOp after = new JsonFilterWithOp(PK, ">", pageSeed);
			JsonNode given = filter == null ? MAPPER.createArrayNode() : readTree(filter);
			ArrayNode merged = given.isArray() ? (ArrayNode) given : MAPPER.createArrayNode().add(given);
			merged.addAll((ArrayNode) readTree(JsonFilterWithOp.toString(new JsonFilterWithOp[] { after })));
			filter = merged.toString();
		}
		List<DTOBase> found = provider.query(dtoOf(supportedObject), filter, createJsonSortDataPk(), 0, dataCount, null);
		return toCatalogObjects(found);
	}

	protected CatalogObject readObject(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData) {
		// Only the first match is fetched; with no sort the provider's order decides which one
		// when several match.
		List<DTOBase> found = provider.query(dtoOf(supportedObject), jsonFilterData, null, 0, 1, null);
		if (found.isEmpty()) {
			throw new XSBEmptyResultException("No " + supportedObject.getName() + " matches " + jsonFilterData);
		}
		return new CatalogObject(found.get(0));
	}

	/** The older versions of the object (and with a session id, only that session's). */
	protected List<BaseCatalogAssociation> readObjectVersionsByPk(DTOCatalogProvider provider, SupportedObject supportedObject,
			String objectPk, String namespace, String catalogName, String sessionId) {
		List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();
		filters.add(new JsonFilterWithOp(PK, "=", objectPk));
		// Without a session id every stored version under the key is returned.
		if (sessionId != null) {
			filters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
		}
		// VERSIONONLY restricts the query to the stored versions, leaving out the current object.
		List<DTOBase> found = provider.query(dtoOf(supportedObject), JsonFilterWithOp.toString(filters), null, 0, 0,
				CollectionCriteria.VERSIONONLY.name());
		List<BaseCatalogAssociation> out = new ArrayList<BaseCatalogAssociation>();
		for (DTOBase dto : found) {
			out.add(new BaseCatalogAssociation(namespace, dto));
		}
		return out;
	}

	/** The object type's fields and their Java types, as JSON. */
	protected String getSchema(DTOCatalogProvider provider, SupportedObject supportedObject) {
		ObjectNode schema = MAPPER.createObjectNode();
		schema.put("name", supportedObject.getName());
		ObjectNode properties = schema.putObject("properties");
		// Walks from the DTO class up to, but not including, Object; a field name already added by
		// a subclass is kept, so a shadowed superclass field does not replace it.
		for (Class<?> c = dtoOf(supportedObject).getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !properties.has(f.getName())) {
					properties.put(f.getName(), f.getType().getSimpleName());
				}
			}
		}
		return schema.toString();
	}

	/** The distinct values of the field over the matching objects. */
	protected List<String> getDistinct(DTOCatalogProvider provider, SupportedObject supportedObject, String fieldName,
			String jsonFilterData) {
		// Keeps first-seen order and drops duplicates and JSON nulls; scalars are added as their
		// text, arrays and objects as their JSON.
		Set<String> out = new LinkedHashSet<String>();
		for (DTOBase dto : provider.query(dtoOf(supportedObject), jsonFilterData, null, 0, 0, null)) {
			// A field path can yield several values per object, and each is taken separately.
			for (JsonNode v : CatalogOperations.values(CatalogOperations.toTree(dto), fieldName)) {
				if (!v.isNull()) {
					out.add(v.isValueNode() ? v.asText() : v.toString());
				}
			}
		}
		return new ArrayList<String>(out);
	}

	/**
	 * Aggregates the matching objects. The request is {"op":[{"operation":"count|sum|min|max|avg",
	 * "fieldname":f,"outputname":o}], "group":[fields]}; the result is a JSON array with one object
	 * per group holding the group values and the outputs.
	 */
	protected String getAggregation(DTOCatalogProvider provider, SupportedObject supportedObject, String request,
			String jsonFilterData) {
		// A null request has no groups and no ops, so each row holds only its key; with no group
		// fields all objects fall into one group keyed {}.
		JsonNode req = request == null ? MAPPER.createObjectNode() : readTree(request);
		List<String> group = new ArrayList<String>();
		for (JsonNode g : req.path("group")) {
			group.add(g.asText());
		}
		Map<String, List<JsonNode>> groups = new LinkedHashMap<String, List<JsonNode>>();
		Map<String, ObjectNode> keys = new LinkedHashMap<String, ObjectNode>();
		for (DTOBase dto : provider.query(dtoOf(supportedObject), jsonFilterData, null, 0, 0, null)) {
			JsonNode node = CatalogOperations.toTree(dto);
			ObjectNode key = MAPPER.createObjectNode();
			for (String g : group) {
				List<JsonNode> v = CatalogOperations.values(node, g);
				// A missing group field is stored as JSON null, so objects lacking it form their
				// own group.
				key.set(g, v.isEmpty() ? null : v.get(0));
			}
			// The key's JSON text identifies the group; groups keep first-seen order and objects
			// their query order within a group.
			groups.computeIfAbsent(key.toString(), k -> new ArrayList<JsonNode>()).add(node);
			keys.put(key.toString(), key);
		}
		ArrayNode result = MAPPER.createArrayNode();
		for (Map.Entry<String, List<JsonNode>> e : groups.entrySet()) {
			ObjectNode row = keys.get(e.getKey()).deepCopy();
			for (JsonNode op : req.path("op")) {
				// Defaults: the operation is count, the field is pk, and the output name is the
				// operation's name.
				String operation = op.path("operation").asText("count").toLowerCase();
				String field = op.path("fieldname").asText(PK);
				String output = op.path("outputname").asText(operation);
				long count = 0, numeric = 0;
				Double sum = null, min = null, max = null;
				for (JsonNode node : e.getValue()) {
					for (JsonNode v : CatalogOperations.values(node, field)) {
						if (v.isNull()) {
							continue;
						}
						// count counts non-null values, not objects, and non-numeric values still
						// count: values 2, "3" and "x" give count 3, sum 5, min 2, max 3 and avg
						// 2.5.
						count++;
						if (v.isNumber() || v.asText().matches("-?[0-9.]+([eE][-+]?[0-9]+)?")) {
							double d = v.asDouble();
							numeric++;
							sum = sum == null ? d : sum + d;
							min = min == null ? d : Math.min(min, d);
							max = max == null ? d : Math.max(max, d);
						}
					}
				}
				// A group with no numeric value gives null for sum, min, max and avg; an unknown
				// operation falls to the default and yields the count.
				switch (operation) {
				case "sum":
					row.put(output, sum);
					break;
				case "min":
					row.put(output, min);
					break;
				case "max":
					row.put(output, max);
					break;
				case "avg":
					row.put(output, sum == null || numeric == 0 ? null : sum / numeric);
					break;
				default:
					row.put(output, count);
				}
			}
			result.add(row);
		}
		return result.toString();
	}

	// ------------------------------------------------------------------ changes

	protected void update(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData,
			Map<String, Object> newValues) {
		DTOBase dto = dtoOf(supportedObject);
		// Checked first so a filter matching nothing raises XSBEmptyResultException, which the
		// catalog controllers' handler turns into 404; the update touches current objects only,
		// not versions.
		if (provider.getTotalRecords(dto, jsonFilterData, null) == 0) {
			throw new XSBEmptyResultException("No " + supportedObject.getName() + " matches " + jsonFilterData);
		}
		provider.update(dto, jsonFilterData, newValues, CollectionCriteria.BASEONLY.name());
	}

	/** Deletes the matching objects with their versions. */
	protected void deleteCatalogObject(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData) {
		DTOBase dto = dtoOf(supportedObject);
		// As in update, an empty match raises before anything is deleted; BASEANDVERSION covers
		// current objects and stored versions in one call.
		if (provider.getTotalRecords(dto, jsonFilterData, null) == 0) {
			throw new XSBEmptyResultException("No " + supportedObject.getName() + " matches " + jsonFilterData);
		}
		provider.delete(dto, jsonFilterData, CollectionCriteria.BASEANDVERSION.name());
	}

	/** Writes the matching objects to path/name, as CSV when the type is "csv", else as a JSON array. */
	protected void exportData(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData,
			String exportName, String exportPath, String exportType) {
		List<DTOBase> found = provider.query(dtoOf(supportedObject), jsonFilterData, null, 0, 0, null);
		// The file lies under exportPath; PrintWriter truncates an existing file of that name.
		File file = new File(exportPath, exportName);
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			if ("csv".equalsIgnoreCase(exportType)) {
				// Columns are the union of top-level field names in first-seen order, so every row
				// has a cell for each and a missing field becomes an empty cell.
				List<String> columns = new ArrayList<String>();
				List<JsonNode> rows = new ArrayList<JsonNode>();
				for (DTOBase dto : found) {
					JsonNode node = CatalogOperations.toTree(dto);
					rows.add(node);
					for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
						String c = it.next();
						if (!columns.contains(c)) {
							columns.add(c);
						}
					}
				}
				out.println(csvLine(columns));
				for (JsonNode node : rows) {
					List<String> cells = new ArrayList<String>();
					for (String c : columns) {
						JsonNode v = node.get(c);
						cells.add(v == null || v.isNull() ? "" : (v.isValueNode() ? v.asText() : v.toString()));
					}
					out.println(csvLine(cells));
				}
			} else {
				ArrayNode all = MAPPER.createArrayNode();
				for (DTOBase dto : found) {
					all.add(CatalogOperations.toTree(dto));
				}
				out.print(all.toString());
			}
			// PrintWriter swallows write failures, so checkError is the only way to see them; they
			// are raised as IOException and reported with the file name.
			if (out.checkError()) {
				throw new IOException("write error");
			}
		} catch (IOException e) {
			throw new XSBException("Export to " + file + " failed: " + e.getMessage(), e);
		}
	}

	private static String csvLine(List<String> cells) {
		StringBuilder line = new StringBuilder();
		for (String cell : cells) {
			if (line.length() > 0) {
				line.append(',');
			}
			// Every cell is quoted and inner quotes doubled, so a"b becomes "a""b" and commas or
			// quotes in values stay within one cell.
			line.append('"').append(cell.replace("\"", "\"\"")).append('"');
		}
		return line.toString();
	}

	private static List<CatalogObject> toCatalogObjects(List<DTOBase> found) {
		List<CatalogObject> out = new ArrayList<CatalogObject>();
		for (DTOBase dto : found) {
			out.add(new CatalogObject(dto));
		}
		return out;
	}

	/**
	 * Any parameter value is taken as its toString text.
	 */
	private static String text(Map<String, Object> params, String key) {
		Object v = params == null ? null : params.get(key);
		return v == null ? null : v.toString();
	}

	private static JsonNode readTree(String json) {
		try {
			return MAPPER.readTree(json);
		} catch (IOException e) {
			// The failure reports the text that did not parse; the parser's own message is not
			// kept.
			throw new XSBInvalidFilterException("Invalid JSON: " + json);
		}
	}
}
