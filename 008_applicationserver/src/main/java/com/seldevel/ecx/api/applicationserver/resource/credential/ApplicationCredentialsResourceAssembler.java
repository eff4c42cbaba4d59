package com.seldevel.ecx.api.applicationserver.resource.credential;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.seldevel.ecx.api.applicationserver.domain.ApplicationCredentialStore;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Lists the credentials of one application server and returns them as a JSON tree. Each credential
 * goes through the single-credential assembler, and the collection gets links for the server's
 * credential list. The mapper is configured once after injection with a name mixin on the
 * collection type, so the tree carries that naming.
 */
public class ApplicationCredentialsResourceAssembler {

	@Autowired
	private ApplicationCredentialResourceAssembler applicationCredentialResourceAssembler;

	@Autowired
	private ApplicationCredentialStore applicationCredentialStore;

	private ObjectMapper mapper;

	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, ApplicationCredentialsResourceNameMixIn.class);
	}

	/**
	 * @param appServerId appServerId
	 * @return Returns a resource collection
	 */
	public JsonNode toResource(String appServerId) {
		// Same as the two-argument form with no query options, which are then replaced by empty
		// ones.
		return toResource(appServerId, null);
	}

	/**
	 * @param appServerId appServerId
	 * @param queryOptions BaseQueryOptions
	 * @return Returns a resource collection
	 */
	public JsonNode toResource(String appServerId, BaseQueryOptions queryOptions) {

		// Empty options are substituted so the collection builder always gets a non-null options
		// object.
		if (queryOptions == null)
			queryOptions = new BaseQueryOptions(new HashMap<>());

		List<ApplicationCredential> credentials = applicationCredentialStore.listByAppServer(appServerId);
		return buildCredentialsResource(appServerId, credentials, queryOptions);
	}

	public void deleteResources(String appServerId) {
		// Removes the credentials tied to the given server through the store.
		applicationCredentialStore.deleteA(appServerId);
	}

	private JsonNode buildCredentialsResource(
			String appServerId,
			List<ApplicationCredential> credentials,
			BaseQueryOptions queryOptions) {

		List<ApplicationCredentialResource> resources = new ArrayList<>();
		// Each credential gets the caller's appServerId for its rbac path, but its links use the
		// server id stored on it.
		for (ApplicationCredential credential : credentials) {
			resources.add(
					applicationCredentialResourceAssembler.toResource(credential, appServerId));
		}
		ApplicationCredentialsResourceLinks links = new ApplicationCredentialsResourceLinks();
		links.buildLinks(appServerId);

		CollectionResource<ApplicationCredentialResource> resource = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						ApplicationServerController.class);

		// Converting to a tree rather than a string lets the caller embed or change the result
		// before it is written out.
		return mapper.valueToTree(resource);

	}

}
