/*
 * Shared request handling for catalog controllers. Each method turns the object type name into a
 * SupportedObject, copies the request parameters into a query map, calls the
 * SupportedObjectProvider it is given, wraps the results in resource objects and answers 200 OK.
 * Only listSupportedObjects uses the injected catalog factory. Objects that cannot be read raise
 * XSBResourceNotFound, and bad paging values or unknown actions raise
 * XSBInvalidParameterException.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.controller;

import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Exclude;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.VersionsResource;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Base of the catalog controllers: lists a catalog's object types, pages and reads its objects,
 * shows versions, updates objects and runs actions (aggregate, distinct, exportdata) through the
 * module's {@link SupportedObjectProvider}. Query parameters: filter, sort (JSON), pageStartIndex,
 * pageSize (default 100).
 */
public abstract class BaseCatalogController {

	/**
	 * Page size used when the pageSize parameter is absent or blank.
	 */
	private static final int DEFAULT_PAGE_SIZE = 100;

	@Autowired
	private CatalogFactory catalogFactory;

	/** The object types of the named catalog, by name. */
	protected HttpEntity<SupportedObjectsResource> listSupportedObjects(Map<String, String> params, Embed embed, String catalogName) {
		// Only the names of the catalog's object types are kept, sorted by SupportedObject's own
		// ordering.
		List<SupportedObject> names = new ArrayList<SupportedObject>();
		for (SupportedCatalogObject object : catalogFactory.getCatalog(catalogName, null).connect(null).getSupportedCatalogObjects()) {
			names.add(new SupportedObject(object.getName()));
		}
		Collections.sort(names);
		return new ResponseEntity<SupportedObjectsResource>(new SupportedObjectsResource(names), HttpStatus.OK);
	}

	protected HttpEntity<CatalogObjectsResource> getSupportedObjects(String supportedObjectName, Map<String, String> params,
			Embed embed, Exclude exclude, SupportedObjectProvider provider) {
		SupportedObject supportedObject = new SupportedObject(supportedObjectName);
		// The query holds every request parameter, paging ones included, and the count and the
		// listing both receive this same query.
		Map<String, Object> query = toQuery(params);
		int skip = intParam(params, "pageStartIndex", 0);
		// pageStartIndex=200 with no pageSize asks the provider for 100 objects after skipping
		// 200; a non-numeric value throws.
		int size = intParam(params, "pageSize", DEFAULT_PAGE_SIZE);
		Long total = provider.getTotalRecords(supportedObject, query);
		List<CatalogObjectResource> objects = new ArrayList<CatalogObjectResource>();
		for (CatalogObject object : provider.listObjects(supportedObject, query, size, skip)) {
			// Each object is wrapped with the exclude value, or with null when no Exclude is
			// given.
			objects.add(new CatalogObjectResource(object.getObject(), excluded(exclude)));
		}
		return new ResponseEntity<CatalogObjectsResource>(new CatalogObjectsResource(objects, total), HttpStatus.OK);
	}

	/** Runs the action with the JSON request body: aggregate, distinct or exportdata. */
	protected HttpEntity<CatalogActionResultsResource> actionCatalog(String request, String action, Map<String, String> params,
			String supportedObjectName, SupportedObjectProvider provider) {
		SupportedObject supportedObject = new SupportedObject(supportedObjectName);
		Map<String, Object> query = toQuery(params);
		String results;
		// Action names match ignoring case; results holds the text that the response resource
		// carries.
		if ("aggregate".equalsIgnoreCase(action)) {
			results = provider.getAggregation(supportedObject, request, query);
		} else if ("distinct".equalsIgnoreCase(action)) {
			// Distinct values become a JSON array of strings with only backslashes and double
			// quotes escaped: values x and a"b give ["x","a\"b"].
			results = provider.getDistinct(supportedObject, request, query).stream()
					.map(v -> "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
					.collect(Collectors.joining(",", "[", "]"));
		} else if ("exportdata".equalsIgnoreCase(action)) {
			// Export produces no data, so the result is the text null.
			provider.exportData(supportedObject, request, query);
			results = "null";
		} else {
			// An unknown action throws before the provider is called.
			throw new XSBInvalidParameterException("Unknown catalog action: " + action);
		}
		return new ResponseEntity<CatalogActionResultsResource>(new CatalogActionResultsResource(action, results), HttpStatus.OK);
	}

	/** The request body as text. */
	protected String processHttpServletRequest(HttpServletRequest request) {
		try {
			// Lines are joined with \n, so \r\n endings become \n and a final line break is
			// dropped; a read failure becomes an XSBException that keeps the cause.
			return request.getReader().lines().collect(Collectors.joining("\n"));
		} catch (IOException e) {
			throw new XSBException("Cannot read the request: " + e.getMessage(), e);
		}
	}

	protected HttpEntity<String> getObject(String supportedObjectName, String objectId, Embed embed, Exclude exclude,
			SupportedObjectProvider provider, String sessionId) {
		CatalogObject object = provider.readObject(new SupportedObject(supportedObjectName), objectId);
		if (object == null) {
			throw new XSBResourceNotFound(supportedObjectName + " " + objectId + " not found");
		}
		// The body is the string form of the resource's properties rather than the resource
		// itself.
		return new ResponseEntity<String>(new CatalogObjectResource(object.getObject(), excluded(exclude)).getProperties().toString(),
				HttpStatus.OK);
	}

	protected HttpEntity<CatalogObjectResource> getObjectByPk(String supportedObjectName, String objectPk,
			SupportedObjectProvider provider, Exclude exclude, Embed embed) {
		// The object is looked up by primary key through readObjectPk; a miss throws
		// XSBResourceNotFound.
		CatalogObject object = provider.readObjectPk(new SupportedObject(supportedObjectName), objectPk);
		if (object == null) {
			throw new XSBResourceNotFound(supportedObjectName + " pk." + objectPk + " not found");
		}
		return new ResponseEntity<CatalogObjectResource>(new CatalogObjectResource(object.getObject(), excluded(exclude)), HttpStatus.OK);
	}

	protected HttpEntity<VersionsResource> getObjectVersionsByPk(String supportedObjectName, String objectPk,
			SupportedObjectProvider provider, Exclude exclude, String sessionId) {
		List<CatalogObjectResource> versions = new ArrayList<CatalogObjectResource>();
		// Each version is the associated object of an association returned for the primary key;
		// the session id is passed on to the provider.
		for (BaseCatalogAssociation version : provider.readObjectVersionsByPk(new SupportedObject(supportedObjectName), objectPk, sessionId)) {
			versions.add(new CatalogObjectResource(version.getAssociatedObject(), excluded(exclude)));
		}
		return new ResponseEntity<VersionsResource>(new VersionsResource(versions), HttpStatus.OK);
	}

	protected HttpEntity<CatalogObjectResource> updateObject(String supportedObjectName, String objectId, Map<String, Object> params,
			SupportedObjectProvider provider) {
		SupportedObject supportedObject = new SupportedObject(supportedObjectName);
		// The update runs first and the object is then read back so the response shows the stored
		// state; if that read finds nothing, XSBResourceNotFound is thrown after the update has
		// already been applied.
		provider.update(supportedObject, objectId, params);
		CatalogObject object = provider.readObject(supportedObject, objectId);
		if (object == null) {
			throw new XSBResourceNotFound(supportedObjectName + " " + objectId + " not found");
		}
		// The updated object is returned without any exclusion.
		return new ResponseEntity<CatalogObjectResource>(new CatalogObjectResource(object.getObject(), null), HttpStatus.OK);
	}

	private static Map<String, Object> toQuery(Map<String, String> params) {
		// Copies the parameters so the caller's map is never changed; null gives an empty query.
		return params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
	}

	private static String excluded(Exclude exclude) {
		return exclude == null ? null : exclude.getValue();
	}

	private static int intParam(Map<String, String> params, String name, int fallback) {
		String value = params == null ? null : params.get(name);
		// Blank values use the fallback; other values are trimmed, so " 50 " reads as 50, and
		// negative numbers pass through unchanged.
		if (value == null || value.trim().isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			// An invalid number such as "abc" becomes an XSBInvalidParameterException naming the
			// parameter.
			throw new XSBInvalidParameterException("Invalid " + name + ": " + value);
		}
	}
}
