/*
 * Serves one GET at /schema that describes how to register and unregister storage, as a JSON
 * object with the keys links, schema and form. The identity provider is looked up once after
 * injection and reused on every request. Each request reads the current storages and storage types
 * from the session and builds parallel arrays. Entry 0 is for registering and entry 1 for
 * unregistering, so schema and form entries line up by index.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageControllerHelper;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.identitymanagementprovider.IdentitymanagementProvider;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstancesInterface;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/schema", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
public class StorageSchemaController extends StorageControllerBase {

	@Autowired
	private SiteDAO siteDAO;

	@Autowired
	private ServiceInstancesInterface<IdentitymanagementProvider> identitymanagementProviderInstances;

	private IdentitymanagementProvider identityProvider;

	/**
	 * Runs once after the autowired fields are set, so identityProvider is ready before any
	 * request reaches addSchemaAndForm; the service instance is picked by the key "IMPL".
	 */
	@PostConstruct
	void init() {
		identityProvider = identitymanagementProviderInstances.getSvcInstance("IMPL");
	}

	@RequestMapping(method = RequestMethod.GET)
	public HttpEntity<JSONObject> schemaRegisterStorage() {
		JSONObject retVal = new JSONObject();
		// Both link URIs come from StorageController's mapping: the first adds /schema to it, the
		// second is the controller link as is.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
		LinkHash linkHash = new LinkHash(controllerLink.slash("schema").toUri().toString(),
				controllerLink.toUri().toString());
		// json-lib cannot read the links' relation objects, so they go in as the map Jackson makes of them
		retVal.put("links", new ObjectMapper().convertValue(linkHash, Map.class));

		addSchemaAndForm(retVal);

		return new ResponseEntity<JSONObject>(retVal, HttpStatus.OK);
	}

	/**
	 * Fetches the storages first, so a retrieval failure surfaces as StorageProviderException
	 * before any schema or form key is written; the partly filled retVal is then dropped because
	 * the exception leaves the handler.
	 */
	private void addSchemaAndForm(JSONObject retVal) {
		List<Storage> storagesList = null;
		try {
			storagesList = getStorageSession().getStorages();
		} catch (RetrievalFailedException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}

		JSONArray schema = new JSONArray();
		// Register entries depend only on the storage types and unregister entries only on the
		// storages already fetched; the type list is asked for again when the form is built.
		schema.add(StorageControllerHelper.createSchemaRegisterParams(getStorageSession().getStorageTypes()));
		schema.add(StorageControllerHelper.createSchemaUnregisterParams(storagesList));
		retVal.put("schema", schema);

		JSONArray form = new JSONArray();
		form.add(StorageControllerHelper.createSchemaRegisterControls(siteDAO, identityProvider,
				getStorageSession().getStorageTypes()));
		form.add(StorageControllerHelper.createSchemaUnregisterControls(storagesList));
		retVal.put("form", form);
	}
}
